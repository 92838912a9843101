/*
 * RecyclerView adapter for the discovery list: binds a Found's title, mark and picture, and on tap
 * starts WebActivity with the item's urlStr as the "url" extra. The list is held by reference;
 * setList only swaps it, and the caller must notify.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.Found;
import com.ixnera.jishi.ui.WebActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 发现列表：图片、标题和简介；点击打开对应的网页
 */
public class FoundAdapter extends RecyclerView.Adapter<FoundAdapter.FoundHolder> {
    private Context mContext;
    private ArrayList<Found> list;

    public ArrayList<Found> getList() {
        return list;
    }

    public void setList(ArrayList<Found> list) {
        this.list = list;
    }

    public FoundAdapter(Context mContext, ArrayList<Found> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public FoundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_found_list, parent, false));
    }

    @Override
    public void onBindViewHolder(FoundHolder holder, int position) {
        // Captured as final for the click listener; each bind replaces the listener, so a recycled
        // row never keeps an earlier item's link.
        final Found found = list.get(position);
        holder.tvTitle.setText(found.getTitle());
        holder.tvContent.setText(found.getMark());

        // SOURCE caches only the original download; crossFade animates the change from placeholder
        // to image.
        Glide.with(mContext)
                .load(found.getPic())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.color.backgroundColor)
                .error(R.color.backgroundColor)
                .crossFade()
                .into(holder.ivIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The URL is passed unchanged, so a null urlStr becomes a null "url" extra.
                intent.putExtra("url", found.getUrlStr());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws if the list is null, so the constructor and setList need a non-null list.
        return list.size();
    }

    class FoundHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle, tvContent;

        /**
         * Looks the three views up once per inflated row.
         */
        public FoundHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) itemView.findViewById(R.id.tvSimple_content);
        }
    }
}
