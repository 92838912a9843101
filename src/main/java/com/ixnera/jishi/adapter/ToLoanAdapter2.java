/*
 * Shows a list of ToLoan entries as image cards in a RecyclerView, each card sized from the screen
 * width and filled with its kind picture through Glide. Clicks and long clicks on a card go to an
 * OnItemClickListener along with the holder's current layout position. The listener is read only
 * when a holder is created, so it has to be set before the adapter starts creating rows.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.ToLoan;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class ToLoanAdapter2 extends RecyclerView.Adapter<ToLoanAdapter2.TLHolder> {

    private Context context;
    private ArrayList<ToLoan> toLoans;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ToLoanAdapter2(Context context, ArrayList<ToLoan> toLoans) {
        this.context = context;
        this.toLoans = toLoans;
    }

    @Override
    public TLHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TLHolder holder = new TLHolder(LayoutInflater.from(context).inflate(R.layout.simple_to_loan_2, parent, false));
        // When no listener is set at creation time, the holder gets no click handlers, and setting
        // one later does not reach holders that already exist.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // follows the row's current place in the layout.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return toLoans.size();
    }

    @Override
    public void onBindViewHolder(TLHolder holder, int position) {
        // 获取屏幕宽度
        WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Every size below is a fraction of the screen width in pixels, so cards scale with the
        // device.
        int width = metric.widthPixels;

        // For a 1080 px wide screen the card is 993 x 390, because 993.6 and 390.96 are truncated
        // by the int cast, and each side margin is 43, so 43 + 993 + 43 = 1079 fits within the
        // width.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * 0.92), (int) (width * 0.362));
        layoutParams.leftMargin = (int) (width * 0.04);
        layoutParams.rightMargin = (int) (width * 0.04);
        // With no bottom margin, the 21 px top margin on a 1080 px screen is the only gap between
        // stacked cards.
        layoutParams.topMargin = (int) (width * 0.02);

        holder.itemView.setLayoutParams(layoutParams);

        // The white placeholder shows while the image loads and backgroundColor replaces it if
        // loading fails; DiskCacheStrategy.ALL keeps both the source and the resized image on
        // disk.
        Glide.with(context).load(toLoans.get(position).getKindPic())
                .error(R.color.backgroundColor)
                .placeholder(R.color.white)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivIcon);
    }

    /**
     * Holds the ImageView found once at creation, so binding does not repeat the findViewById
     * lookup.
     */
    class TLHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TLHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
        }
    }
}
