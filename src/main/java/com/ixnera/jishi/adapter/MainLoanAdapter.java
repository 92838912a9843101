/*
 * Binds Loan entries into RecyclerView rows that show the name, a HOT/NEW badge, a reference rate,
 * a maximum amount, mark text and an icon. MainLoanHolder finds its views through field
 * initializers. onBindViewHolder skips entries that are null or have no name, styles the badge
 * from getIsHot, formats the rate and loads the icon. Tapping a row opens WebActivity with the
 * loan URL and logs an analytics event when the user is logged in, and opens LoginActivity
 * otherwise.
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

public class MainLoanAdapter extends RecyclerView.Adapter<MainLoanAdapter.MainLoanHolder> {
    private ArrayList<Loan> list;
    private Context mContext;

    public ArrayList<Loan> getList() {
        return list;
    }

    /**
     * Replaces the reference only, so the RecyclerView redraws only after the caller sends a
     * notify call.
     */
    public void setList(ArrayList<Loan> list) {
        this.list = list;
    }

    public MainLoanAdapter(Context mContext, ArrayList<Loan> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MainLoanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainLoanHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_loan_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MainLoanHolder holder, int position) {
        final Loan loan = getList().get(position);
        // Returning early leaves the holder's views and click listener as they were from its
        // previous binding.
        if (loan == null || loan.getName() == null) {
            return;
        }

        // 产品属性的更换
        switch (loan.getIsHot()) {
            // getIsHot must not be null, because switching on a null String throws. "1" shows a
            // red HOT badge, "2" shows a blue NEW badge, and any other value hides both views.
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
                // Both views are reset here because holders are reused. INVISIBLE keeps the space
                // the badge takes in the layout.
                holder.ivLabel.setVisibility(View.INVISIBLE);
                holder.tvLabel.setVisibility(View.INVISIBLE);
                break;
        }

        // "#.##" keeps at most two decimals and drops trailing zeros, so a rate of 12.5 shows
        // "参考利率: 12.5%" and 8.0 shows "参考利率: 8%".
        DecimalFormat df = new DecimalFormat("#.##");
        Double rate   =  Double.valueOf(loan.getRate());
        holder.tvTitle.setText(loan.getName());
        if (rate > 0.0) {
            holder.tvRate.setText("参考利率: " + df.format(rate) + "%");
        } else {
            holder.tvRate.setText("参考利率: 0%");
        }
        // The amount is placed between "最高" and "万" with no formatting, so a value of 5 gives "额度:
        // 最高5万".
        holder.tvLines.setText("额度: 最高" + loan.getLoanOp()+"万");
        holder.tvContent.setText(loan.getMark());
        // SOURCE caches only the original download. crossFade fades the icon in over the
        // placeholder colour.
        Glide.with(mContext)
                .load(loan.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .placeholder(R.color.backgroundColor)
                .crossFade()
                .into(holder.ivIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is read at tap time, so logging in after the list is shown takes effect
                // without rebinding.
                if (MyApp.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", loan.getUrlStr());
                    Map<String,String> m = new HashMap<>();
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


    /**
     * Field initializers run after super(view) returns, so itemView is already set when
     * findViewById is called.
     */
    class MainLoanHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
        HotView ivLabel = (HotView)itemView.findViewById(R.id.ivSimple_Label);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
        TextView tvLabel = (TextView)itemView.findViewById(R.id.tvSimple_Label);
        TextView tvRate = (TextView) itemView.findViewById(R.id.tvSimple_rate);
        TextView tvLines = (TextView) itemView.findViewById(R.id.tvSimple_lines);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tvSimple_content);

        MainLoanHolder(View view) {
            super(view);
        }
    }
}
