/*
 * RecyclerView adapter showing one search term per row, with tap and long-press forwarded to an
 * OnItemClickListener along with the row's current position. Listeners are wired once per created
 * holder, so binding only sets the text.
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

import java.util.ArrayList;

/**
 * 搜索历史：每行一个搜索词，点击交给 OnItemClickListener
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryHolder> {
    private Context mContext;
    private ArrayList<String> list;
    private OnItemClickListener onItemClickListener;

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SearchHistoryAdapter(Context mContext, ArrayList<String> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final HistoryHolder holder = new HistoryHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_text_item, parent, false));
        //监听器在点击时再取，适配器设置之后才设监听器也能用
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reading the position at click time keeps the index correct after rows shift
                    // without a rebind.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, pos);
                }
                // Returning false leaves the long press unconsumed, so the tap listener may still
                // run when the finger lifts.
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        // The row text is the stored string itself; the list is held by reference, so setList
        // needs a notify before rows change.
        holder.textView.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list would throw here, so a list must be set before the view asks for items.
        return list.size();
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public HistoryHolder(View itemView) {
            super(itemView);
            // simple_text_item must contain a TextView with id tvSimple_content.
            textView = (TextView) itemView.findViewById(R.id.tvSimple_content);
        }
    }
}
