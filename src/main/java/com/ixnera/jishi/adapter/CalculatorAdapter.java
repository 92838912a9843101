/*
 * List adapter that shows one row per instalment from a list of amounts, numbering rows from one
 * and formatting each amount with at most two decimals. Row views are recycled through a holder
 * stored in the view's tag, so view lookups happen once per inflated row.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnera.jishi.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 等额本金还款明细：每行一期，第 i+1 期和该期的还款金额
 */
public class CalculatorAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Double> list;//每月还款金额
    private LayoutInflater mInflater;
    /**
     * The pattern drops trailing zeros and rounds half-even: 1200.0 shows as 1200 and 1234.567 as
     * 1234.57.
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    public CalculatorAdapter(Context mContext, ArrayList<Double> list) {
        this.mContext = mContext;
        // The list is stored by reference, so the caller's later changes appear after
        // notifyDataSetChanged.
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.simple_calculator_list, parent, false);
            holder = new ViewHolder();
            holder.tvMonth = (TextView) convertView.findViewById(R.id.tvSimple_month);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvSimple_money);
            convertView.setTag(holder);
        } else {
            // A recycled view always carries the holder that was attached when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        //第几期，月供保留两位小数
        holder.tvMonth.setText("第" + (position + 1) + "期");
        holder.tvMoney.setText(df.format(list.get(position)) + "元");
        return convertView;
    }

    private class ViewHolder {
        TextView tvMonth, tvMoney;
    }
}
