/*
 * RecyclerView adapter for Loan rows in the simple_to_loan_list layout, showing the name, the
 * HTML-rendered mark, a HOT/NEW label and an icon. Click handlers are wired once per holder in
 * onCreateViewHolder rather than on every bind. So the OnItemClickListener must be set before the
 * first holders are created, and holders created without it stay without handlers. The position
 * reported is the holder's layout position at click time.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.widget.HotView;
import com.ixnera.jishi.widget.RoundImageViewByXfermode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class LoanDetailAdapter extends RecyclerView.Adapter<LoanDetailAdapter.LDHolder> {
    private Context context;
    private List<Loan> list;
    private OnItemClickListener onItemClickListener;

    public List<Loan> getList() {
        return list;
    }

    /**
     * Swaps the list without notifying; the caller must refresh the RecyclerView itself.
     */
    public void setList(List<Loan> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LoanDetailAdapter(Context context, List<Loan> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public LDHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LDHolder viewHolder = new LDHolder(LayoutInflater.from(context).inflate(R.layout.simple_to_loan_list, parent, false));
        // Checked only when a holder is created. Setting a listener later does not reach holders
        // that already exist.
        if (onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays correct after items move
                    // without rebinding.
                    int pos = viewHolder.getLayoutPosition();
                    onItemClickListener.onItemClick(viewHolder.itemView, pos);
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = viewHolder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(viewHolder.itemView, pos);
                    // false leaves the long click unconsumed.
                    return false;
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LDHolder holder, int position) {
        Loan product = list.get(position);
        holder.tvTitle.setText(product.getName());
        String mark = product.getMark();
        // An empty mark hides the content view but keeps its space. getMark must not return null.
        if (mark.isEmpty()) {
            holder.tvContent.setVisibility(View.INVISIBLE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(Html.fromHtml(mark, null, null));
        }
        // getIsHot must not return null. "1" shows HOT, using a different colour from LoanAdapter,
        // and "2" shows NEW. Other values hide both views, so a recycled row loses its old label.
        switch (product.getIsHot()) {
            case "1":
                holder.ivLabel.setColor(Color.parseColor("#FFFF0000"), Color.WHITE);
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText("HOT");
                break;
            case "2":
                holder.ivLabel.setColor(Color.parseColor("#6bd5e2"), Color.WHITE);
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText("NEW");
                break;
            default:
                holder.ivLabel.setVisibility(View.INVISIBLE);
                holder.tvLabel.setVisibility(View.INVISIBLE);
                break;
        }
        // SOURCE caches the original download on disk. A failed load shows the background colour.
        Glide.with(context)
                .load(product.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .into(holder.ivIcon);
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return list.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    class LDHolder extends RecyclerView.ViewHolder {
        TextView tvContent, tvTitle, tvLabel;
        HotView ivLabel;
        RoundImageViewByXfermode ivIcon;

        public LDHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvSimple_content);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvLabel = (TextView) itemView.findViewById(R.id.tvSimple_Label);
            ivLabel = (HotView) itemView.findViewById(R.id.ivSimple_Label);
            ivIcon = (RoundImageViewByXfermode) itemView.findViewById(R.id.ivSimple_icon);
        }
    }
}
