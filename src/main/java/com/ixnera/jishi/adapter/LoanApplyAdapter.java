/*
 * RecyclerView adapter for LoanApply records, showing the product name, date limit, stamp, amount
 * with a 元 suffix, and an icon. Clicks and long clicks are forwarded to an optional
 * OnItemClickListener, together with the row's current layout position. addData inserts into the
 * backing list and notifies in one step, so the two stay in step.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.LoanApply;
import com.ixnera.jishi.widget.RoundImageViewByXfermode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class LoanApplyAdapter extends RecyclerView.Adapter<LoanApplyAdapter.LViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private ArrayList<LoanApply> list;

    /**
     * Rows bound before this call get no click handlers until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public ArrayList<LoanApply> getList() {
        return list;
    }

    public LoanApplyAdapter(Context context, ArrayList<LoanApply> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_loan_apply_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final LViewHolder holder, int position) {
        LoanApply loanApply = getList().get(position);
        holder.tvTitle.setText(loanApply.getProName());
        holder.tvDeadline.setText(loanApply.getDateLimit());
        holder.tvTime.setText(loanApply.getStamp());
        // The amount is shown exactly as the string from getLoan, with 元 appended.
        holder.tvMoney.setText(loanApply.getLoan() + "元");
        Glide.with(mContext)
                .load(loanApply.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .into(holder.ivIcon);
        // Handlers are attached on every bind and replace the ones from the previous item shown in
        // this holder.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects insertions made after the
                    // bind rather than the position passed to onBindViewHolder.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * position must be between 0 and the list size. Position 0 puts the new record at the top.
     */
    public void addData(int position, LoanApply msg) {
        list.add(position, msg);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    class LViewHolder extends RecyclerView.ViewHolder {
        RoundImageViewByXfermode ivIcon;
        TextView tvTitle, tvDeadline, tvTime, tvMoney;

        public LViewHolder(View itemView) {
            super(itemView);
            ivIcon = (RoundImageViewByXfermode) itemView.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvDeadline = (TextView) itemView.findViewById(R.id.tvSimple_deadline);
            tvTime = (TextView) itemView.findViewById(R.id.tvSimple_time);
            tvMoney = (TextView) itemView.findViewById(R.id.tvSimple_money);
        }
    }
}
