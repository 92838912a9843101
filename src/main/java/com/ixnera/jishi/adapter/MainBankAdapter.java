/*
 * ListView adapter that shows each Bank's logo and name in the search-result layout, with Glide
 * loading logos behind a background-colour placeholder. It sets no click handling itself; getItem
 * returns the Bank, so a list's item-click callback can read it without a cast.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.Bank;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 搜索结果里的银行：图标和名称；点击由界面的 OnItemClickListener 处理（打开该行的信用卡）
 */
public class MainBankAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Bank> list;

    /**
     * Only replaces the reference; notifyDataSetChanged is needed before the list redraws.
     */
    public void setList(ArrayList<Bank> list) {
        this.list = list;
    }

    public MainBankAdapter(Context mContext, ArrayList<Bank> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Bank getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created with the view and stored as its tag, so recycled rows skip the
        // view lookups.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_search_bank_item, parent, false);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivSimple_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvSimple_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bank bank = list.get(position);
        holder.tvName.setText(bank.getBankName());
        // Glide cancels any earlier request on the same ImageView, so a recycled row does not end
        // up with a previous bank's logo.
        Glide.with(mContext)
                .load(bank.getBankLogo())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.color.backgroundColor)
                .error(R.color.backgroundColor)
                .into(holder.ivLogo);
        return convertView;
    }

    private class ViewHolder {
        ImageView ivLogo;
        TextView tvName;
    }
}
