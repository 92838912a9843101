/*
 * RecyclerView adapter for the news list: binds an Information's title, source, stamp text and
 * picture, and on tap opens InformationActivity with the item id and a fixed type of 0. The list
 * is stored by reference and replaced only through setList, after which the caller must notify.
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
import com.ixnera.jishi.model.Information;
import com.ixnera.jishi.ui.x.InformationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 资讯列表：标题、来源、时间和图片；点击打开资讯详情
 */
public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.InformationHolder> {
    private Context mContext;
    private ArrayList<Information> list;

    public ArrayList<Information> getList() {
        return list;
    }

    public void setList(ArrayList<Information> list) {
        this.list = list;
    }

    public InformationAdapter(Context mContext, ArrayList<Information> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public InformationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InformationHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_information_list, parent, false));
    }

    @Override
    public void onBindViewHolder(InformationHolder holder, int position) {
        // Captured as final for the click listener; since every bind sets a new listener, a
        // recycled row always opens the item it currently shows.
        final Information information = list.get(position);
        holder.tvTitle.setText(information.getTitle());
        holder.tvSource.setText(information.getSource());
        // The stamp string is shown as received, with no date formatting.
        holder.tvTime.setText(information.getStamp());

        // Only the original download is cached on disk; the background colour fills the view while
        // loading or when loading fails.
        Glide.with(mContext)
                .load(information.getPic())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.color.backgroundColor)
                .error(R.color.backgroundColor)
                .crossFade()
                .into(holder.ivIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //资讯详情（type 0）
                Intent intent = new Intent(mContext, InformationActivity.class);
                // The id goes in as a String extra and type as an int extra, so the receiving
                // screen must read them with matching types.
                intent.putExtra("id", information.getId());
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list makes this throw, so a non-null list is required.
        return list.size();
    }

    class InformationHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle, tvSource, tvTime;

        public InformationHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvSource = (TextView) itemView.findViewById(R.id.tvSimple_source);
            tvTime = (TextView) itemView.findViewById(R.id.tvSimple_time);
        }
    }
}
