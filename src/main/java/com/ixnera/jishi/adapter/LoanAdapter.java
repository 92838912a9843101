/*
 * RecyclerView adapter for Loan cards showing a HOT/NEW label, the monthly rate, the maximum
 * amount, the quoted mark, the name and an icon. A tap checks the login state on MyApp at click
 * time. When logged out, it opens LoginActivity. When logged in, pType "1" opens WebActivity with
 * the url, type 3 and the id, and any other pType opens ApplyActivity with the id. Both logged-in
 * paths log a Umeng "um_majia_loan" event first.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.main.ApplyActivity;
import com.ixnera.jishi.widget.HotView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoanAdapter extends RecyclerView.Adapter<LoanAdapter.LoanViewHolder> {
    private Context context;
    private ArrayList<Loan> list;
    /**
     * Shared by all rows and reassigned on every click; it is only used inside the click handlers.
     */
    private Intent intent;

    public void setList(ArrayList<Loan> list) {
        this.list = list;
    }

    public ArrayList<Loan> getList() {
        return list;
    }

    public LoanAdapter(Context context, ArrayList<Loan> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoanViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_loan, parent, false));
    }

    @Override
    public void onBindViewHolder(LoanViewHolder holder, int position) {
        final Loan product = getList().get(position);
        // getIsHot must not return null, because a switch on a null String throws
        // NullPointerException. "1" shows HOT and "2" shows NEW, each with its own colour. Any
        // other value hides both views, so a recycled row drops a previous label.
        switch (product.getIsHot()) {
            case "1":
                holder.ivLabel.setColor(Color.parseColor("#ff2641"), Color.WHITE);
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
        // "#.##" keeps at most two decimals and drops trailing zeros: "1.50" shows as 1.5 and
        // "0.666" as 0.67. Double.valueOf throws NumberFormatException on a rate that is not
        // numeric.
        DecimalFormat df = new DecimalFormat("#.##");
        Double rate = Double.valueOf(product.getRate());
        holder.tvRate.setText("参考月利率: " + df.format(rate) + "%");
        // The amount from getLoanOp is inserted as is, between fixed prefix and suffix text.
        holder.tvLines.setText("额度: 最高" + product.getLoanOp() + "万");
        holder.tvContent.setText("\"" + product.getMark() + "\"");
        holder.tvTitle.setText(product.getName());
        // crossFade fades the icon in once it is loaded. On failure, the background colour is
        // shown.
        Glide.with(context)
                .load(product.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .crossFade()
                .into(holder.ivIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when the row is tapped, not when it is bound, so logging in
                // later takes effect without rebinding.
                if (MyApp.getInstance().isLogin()) {
                    // Only the exact string "1" goes to the web page; every other value, including
                    // an empty one, goes to ApplyActivity.
                    if (product.getpType().equals("1")) {
                        intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", product.getUrlStr());
                        intent.putExtra("type", 3);
                        intent.putExtra("id", product.getId());
                        // The Umeng event records the name prefixed with fixed text, plus a fixed
                        // type value.
                        Map<String, String> m = new HashMap<>();
                        m.put("url", "找贷款" + product.getName());
                        m.put("type", "找贷款");
                        MobclickAgent.onEvent(context, "um_majia_loan", m);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, ApplyActivity.class);
                        intent.putExtra("id", product.getId());
                        Map<String, String> m = new HashMap<>();
                        m.put("url", "找贷款" + product.getName());
                        m.put("type", "找贷款");
                        MobclickAgent.onEvent(context, "um_majia_loan", m);
                        context.startActivity(intent);
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    /**
     * Only notifies the RecyclerView. The caller must already have inserted the item into the list
     * at the same position.
     */
    public void onAdd(int position) {
        notifyItemInserted(position);
    }

    class LoanViewHolder extends RecyclerView.ViewHolder {
        HotView ivLabel;
        ImageView ivIcon;
        TextView tvTitle, tvLabel, tvRate, tvLines, tvContent;

        LoanViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
            ivLabel = (HotView) itemView.findViewById(R.id.ivSimple_Label);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvLabel = (TextView) itemView.findViewById(R.id.tvSimple_Label);
            tvRate = (TextView) itemView.findViewById(R.id.tvSimple_rate);
            tvLines = (TextView) itemView.findViewById(R.id.tvSimple_lines);
            tvContent = (TextView) itemView.findViewById(R.id.tvSimple_content);
        }
    }
}
