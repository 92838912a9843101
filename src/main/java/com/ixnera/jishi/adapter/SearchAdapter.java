/*
 * Binds Loan search results into rows showing the name, mark, HOT/NEW badge, rate, amount, icon
 * and a coloured product-kind tag. onBindViewHolder picks the badge style from getIsHot and the
 * tag's colour and background from getpKind, then installs a click listener. The listener checks
 * login at tap time. Logged-in users go to WebActivity with the loan URL and an analytics event is
 * sent; everyone else goes to LoginActivity.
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
import com.ixnera.jishi.widget.HotView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MainHolder> {
    private ArrayList<Loan> list;
    private Context mContext;

    public ArrayList<Loan> getList() {
        return list;
    }

    /**
     * Only swaps the reference, so the caller must notify the adapter for the new rows to appear.
     */
    public void setList(ArrayList<Loan> list) {
        this.list = list;
    }

    public SearchAdapter(Context mContext, ArrayList<Loan> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainHolder holder, int position) {
        final Loan loan = getList().get(position);

        // Follows the same badge rule as the main loan list: "1" gives a red HOT badge, "2" a blue
        // NEW badge, and anything else hides both. getIsHot must be non-null for the switch.
        switch (loan.getIsHot()) {
            case "1":
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.ivLabel.setColor(Color.parseColor("#ff2641"), Color.WHITE);
                holder.tvLabel.setText("HOT");
                break;
            case "2":
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.ivLabel.setColor(Color.parseColor("#00aaef"), Color.WHITE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText("NEW");
                break;
            default:
                holder.ivLabel.setVisibility(View.INVISIBLE);
                holder.tvLabel.setVisibility(View.INVISIBLE);
                break;
        }

        // Shows at most two decimals and drops trailing zeros, so 3.456 shows "3.46%" and 6.0
        // shows "6%". Zero or below shows "0" with no percent sign.
        DecimalFormat df = new DecimalFormat("#.##");
        Double rate   =  Double.valueOf(loan.getRate());
        holder.tvContent.setText(loan.getMark());
        holder.tvTitle.setText(loan.getName());

        if (rate > 0.0) {
            holder.tvRate.setText(df.format(rate) + "%");
        } else {
            holder.tvRate.setText("0");
        }

        // The amount is shown raw, without the prefix and unit the main loan list adds.
        holder.tvPrice.setText(loan.getLoanOp());

        // Only an error colour is set here, with no placeholder. SOURCE caches the original
        // download.
        Glide.with(mContext)
                .load(loan.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .crossFade()
                .into(holder.ivIcon);

        String kind = loan.getpKind();
        // getpKind must be non-null. An empty kind hides the tag with GONE, so the tag takes no
        // space; any other kind makes it visible again, which matters for reused holders.
        if (kind.isEmpty()) {
            holder.tvType.setVisibility(View.GONE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            // Case fall-through gives the first two kinds one text colour and rounded background
            // and the next two another. 大额贷 has its own style, and any other non-empty kind gets
            // the default colour and background.
            switch (kind) {
                case "汽车贷":
                case "购车贷款":
                    holder.tvType.setTextColor(Color.parseColor("#29ab91"));
                    holder.tvType.setBackgroundResource(R.drawable.main_shape_round_blue2);
                    break;
                case "低息贷":
                case "优选产品":
                    holder.tvType.setTextColor(Color.parseColor("#ff2641"));
                    holder.tvType.setBackgroundResource(R.drawable.main_shape_round_red2);
                    break;
                case "大额贷":
                    holder.tvType.setTextColor(Color.parseColor("#faaf12"));
                    holder.tvType.setBackgroundResource(R.drawable.main_shape_round_gold);
                    break;
                default:
                    holder.tvType.setTextColor(Color.parseColor("#00aaef"));
                    holder.tvType.setBackgroundResource(R.drawable.main_shape_round_blue);
                    break;
            }
            // The tag always shows the raw kind string, whichever style was chosen.
            holder.tvType.setText(kind);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when the row is tapped, not when it is bound.
                if (MyApp.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", loan.getUrlStr());
                    Map<String,String> m = new HashMap<>();
                    // The event id and labels are the same as in the main loan adapter, so these
                    // events do not show whether a tap came from search or the main list.
                    m.put("url","首页贷款列表URL: "+loan.getUrlStr());
                    m.put("type","首页和搜索贷款推荐列表");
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

    class MainHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        HotView ivLabel;
        TextView tvTitle;
        TextView tvContent;
        TextView tvRate;
        TextView tvPrice;
        TextView tvLabel;
        TextView tvType;

        MainHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.ivSimple_icon);
            ivLabel = (HotView) view.findViewById(R.id.ivSimple_Label);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) view.findViewById(R.id.tvSimple_content);
            tvRate = (TextView) view.findViewById(R.id.tvSimple_rate);
            tvPrice = (TextView) view.findViewById(R.id.tvSimple_price);
            tvLabel = (TextView) view.findViewById(R.id.tvSimple_Label);
            tvType = (TextView) view.findViewById(R.id.tvSimple_type);
        }
    }
}
