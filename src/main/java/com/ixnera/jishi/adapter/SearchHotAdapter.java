/*
 * Shows MainTop entries as hot-search text rows with their titles. A tap opens WebActivity with
 * the entry's URL straight away, with no login check and no analytics event, unlike the main
 * search adapter.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.MainTop;
import com.ixnera.jishi.ui.WebActivity;

import java.util.ArrayList;

public class SearchHotAdapter extends RecyclerView.Adapter<SearchHotAdapter.SearchHotHolder> {
    private ArrayList<MainTop> list;
    private Context mContext;

    public ArrayList<MainTop> getList() {
        return list;
    }

    public void setList(ArrayList<MainTop> list) {
        // Replaces the reference only, so the caller must notify the adapter to redraw.
        this.list = list;
    }

    public SearchHotAdapter(ArrayList<MainTop> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public SearchHotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchHotHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_search_hot_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchHotHolder holder, int position) {
        // Reads the list directly, so it must be non-null and hold at least as many entries as
        // getItemCount reported.
        final MainTop mainTop = list.get(position);
        holder.textView.setText(mainTop.getTitle());
        // Each bind installs a new listener that captures this entry, so a reused row opens the
        // URL of the entry bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", mainTop.getUrlStr());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public  class SearchHotHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        public SearchHotHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvSimple_content);
        }
    }
}
