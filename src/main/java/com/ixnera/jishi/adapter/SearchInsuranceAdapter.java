/*
 * Adapter that shows one insurance picture per cell, loaded with Glide; getItem returns the
 * Insurance so the screen's item-click handler can use its fields directly.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.Insurance;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 搜索结果里的保险：每格一张图片；点击由界面的 OnItemClickListener 处理（打开保险页面）
 */
public class SearchInsuranceAdapter extends BaseAdapter {
    private ArrayList<Insurance> list;
    private Context mContext;

    public ArrayList<Insurance> getList() {
        return list;
    }

    /**
     * Takes the list before the context, the reverse order of the other adapters here.
     */
    public SearchInsuranceAdapter(ArrayList<Insurance> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Insurance getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_search_insurance_item, parent, false);
        }
        // No holder is kept, so the image view is looked up on every call, recycled or not.
        imageView = (ImageView) convertView.findViewById(R.id.ivSimple_icon);

        Insurance insurance = list.get(position);
        // Glide replaces any pending load on this ImageView, so a recycled cell shows only the
        // current item's picture.
        Glide.with(mContext)
                .load(insurance.getPic())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.color.backgroundColor)
                .error(R.color.backgroundColor)
                .into(imageView);
        return convertView;
    }
}
