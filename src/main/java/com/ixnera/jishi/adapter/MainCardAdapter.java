/*
 * Shows a RecyclerView list of BankClassify cards, each with its name, mark text and a picture
 * loaded by Glide, and turns a tap into navigation. onCreateViewHolder inflates the card layout
 * and CardHolder caches its views. onBindViewHolder fills those views from the list entry at that
 * position and installs a click listener. The listener checks login state at tap time: a logged-in
 * user gets WebActivity with the card's URL plus an analytics event, and anyone else gets
 * LoginActivity.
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

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.model.BankClassify;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainCardAdapter extends RecyclerView.Adapter<MainCardAdapter.CardHolder> {

    /**
     * Backing data shared by binding and getItemCount. It must be non-null before the RecyclerView
     * asks for a count.
     */
    private ArrayList<BankClassify> list;
    private Context mContext;

    public ArrayList<BankClassify> getList() {
        return list;
    }

    /**
     * Only swaps the reference, so the caller must call a notify method afterwards or the
     * RecyclerView keeps showing the old rows.
     */
    public void setList(ArrayList<BankClassify> list) {
        this.list = list;
    }

    public MainCardAdapter(Context mContext, ArrayList<BankClassify> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_card_item,parent,false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        final BankClassify card = getList().get(position);
        holder.tvTitle.setText(card.getName());
        holder.tvContent.setText(card.getMark());
        // ALL caches both the downloaded source and the resized result. The background colour
        // stands in while loading and on failure, so a recycled holder shows the colour rather
        // than the previous card's picture while the new one loads.
        Glide.with(mContext)
                .load(card.getPic())
                .error(R.color.backgroundColor)
                .placeholder(R.color.backgroundColor)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivPic);

        // Each bind replaces the holder's listener with one that captures this card, so a reused
        // holder opens the URL of the card bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApp.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url",card.getUrlStr());
                    Map<String,String> m = new HashMap<>();
                    m.put("url","首页信用卡列表URL: "+card.getUrlStr());
                    m.put("type","首页和搜索信用卡推荐列表");
                    // The event is sent before the activity starts. It uses the same event id as
                    // the loan adapters and carries the URL and list source as parameters.
                    MobclickAgent.onEvent(mContext, "um_majia_main",m);
                    mContext.startActivity(intent);

                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CardHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;
        TextView tvType;

        CardHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) view.findViewById(R.id.tvSimple_content);
            tvType = (TextView) view.findViewById(R.id.tvSimple_type);
        }
    }
}
