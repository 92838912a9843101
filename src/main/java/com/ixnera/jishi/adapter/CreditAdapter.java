/*
 * RecyclerView adapter that binds each Bank's name and logo into a layout chosen at construction,
 * loading logos with Glide behind a background-colour placeholder. Tap and long-press are
 * forwarded to an OnItemClickListener with the holder's current position. The list is read through
 * getList() on every bind and count, and setList only swaps the reference.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Bank;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 信用卡页的银行宫格：银行标志和银行名；点击交给 CreditCardActivity 处理。
 */
public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.CreditHolder> {
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private List<Bank> list;
    /**
     * Layout resource used for every row; it must contain ivSimple_icon and tvSimple_title.
     */
    private int layout;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public List<Bank> getList() {
        return list;
    }

    /**
     * 只替换列表，调用方需要自己 notify
     */
    public void setList(List<Bank> list) {
        this.list = list;
    }

    public CreditAdapter(Context mContext, List<Bank> list) {
        this(mContext, list, R.layout.simple_credit_list);
    }

    /**
     * Package-private so subclasses in this package can pass their own row layout.
     */
    CreditAdapter(Context mContext, List<Bank> list, int layout) {
        this.mContext = mContext;
        this.list = list;
        this.layout = layout;
    }

    @Override
    public CreditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final CreditHolder holder, int position) {
        Bank bank = getList().get(position);
        holder.tvName.setText(bank.getBankName());
        // ALL caches both the downloaded source and the resized result; the same colour shows
        // while loading and on failure.
        Glide.with(mContext)
                .load(bank.getBankLogo())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.color.backgroundColor)
                .placeholder(R.color.backgroundColor)
                .into(holder.ivLogo);
        // Listeners are attached only during bind, so a listener set after rows are bound reaches
        // only rows bound later or after a notify.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so it stays correct after items move
                    // without a rebind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also fire when the finger lifts.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    class CreditHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo;
        TextView tvName;

        CreditHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
            tvName = (TextView) itemView.findViewById(R.id.tvSimple_title);
        }
    }
}
