/*
 * Shows a filterable, paged list of loan products fetched from a remote API. Pull-to-refresh,
 * load-more, taps on the error panel and picks in the two drop-down filters all lead to onData.
 * onData builds a signed POST from the shared fields kind, loanOp, maxId and page. LoanCallBack
 * then either replaces the adapter's data on page 1 or appends to it, and switches the error panel
 * and progress bars. Each drop-down is a PopupWindow over a PopupAdapter; opening one rotates its
 * arrow up and records it in lastIndex, so dismissal rotates the same arrow back down.
 */
package com.ixnera.jishi.ui.loan;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.LoanAdapter;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.DensityUtil;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.ixnera.jishi.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link LoanFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoanFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the initial category value that onCreate copies
     * into kind.
     */
    private static final String ARG_PARAM = "param";
    private RecyclerView rlLoan;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Holds the page most recently parsed in onResponse; on page 1 it is handed to the adapter,
     * and on later pages its items are copied into the adapter's own list.
     */
    private ArrayList<Loan> list;
    private LoanAdapter adapter;
    private ProgressBar progressBar, pbLoading;
    private FrameLayout frameLayout;
    private ImageView[] imageViews;
    private TextView tvLines, tvClassify;
    /**
     * lastIndex is the arrow of the open popup; linesIndex and classifyIndex are the positions of
     * the current picks, passed to PopupAdapter so it highlights them.
     */
    private int lastIndex = 0, linesIndex = 0, classifyIndex = 0;
    private LinearLayout lyLines, lyClassify;
    private ImageView ivLines, ivClassify;
    /**
     * Category value sent as the kind parameter; "0" matches the first entry of getClassifyData
     * and is the default when no argument was given.
     */
    private String kind = "0";
    /**
     * One-based page number; every refresh, filter change and retry resets it to 1, and only
     * load-more increments it.
     */
    private int page = 1;
    /**
     * loanOp is the amount value sent to the server; maxId starts at "0" and is replaced by the
     * maxId of each successful response, which later page requests send back.
     */
    private String loanOp = "0", maxId = "0";

    public LoanFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param Parameter 1.
     * @return A new instance of fragment LoanFragment.
     */
    public static LoanFragment newInstance(String param) {
        LoanFragment fragment = new LoanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only overrides the default when arguments exist; the value must equal one of the
            // values after the comma in getClassifyData for init to highlight a label.
            kind = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_loan, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        lyLines = (LinearLayout) view.findViewById(R.id.lyLoan_money);
        lyClassify = (LinearLayout) view.findViewById(R.id.lyLoan_classify);
        tvLines = (TextView) view.findViewById(R.id.tvLoan_money);
        tvClassify = (TextView) view.findViewById(R.id.tvLoan_classify);
        ivLines = (ImageView) view.findViewById(R.id.ivLoan_money);
        ivClassify = (ImageView) view.findViewById(R.id.ivLoan_classify);
        frameLayout = (FrameLayout) view.findViewById(R.id.flLoan_error);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoan);
        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoan_loading);
        rlLoan = (RecyclerView) view.findViewById(R.id.rlLoan);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.svLoan);
        rlLoan.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlLoan.setItemAnimator(new DefaultItemAnimator());
        SinaRefreshView refreshView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(refreshView);
        // A refresh restarts from page 1 with maxId "0", while load-more keeps the current maxId
        // and only advances page; both use the same request and callback.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                maxId = "0";
                onData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                page++;
                onData();
            }
        });
        // Order must match the indexes toUp receives from linesOnclick (0) and classifyOnclick
        // (1).
        imageViews = new ImageView[]{ivLines, ivClassify};
        // kind was already set in onCreate, so requests use the preselected category; the loop
        // below only updates the label, colour and selected index.
        refreshLayout.startRefresh();
        if (!kind.equals("0")) {
            int l = 0;
            for (String s : getClassifyData()) {
                // Entries are "label,value", and the text after the first comma is compared with
                // kind. For example, kind "5" matches position 4 of the category list, so
                // classifyIndex becomes 4 and that entry's label is shown.
                int i = s.indexOf(",");
                if (s.substring(i + 1).equals(kind)) {
                    classifyIndex = l;
                    tvClassify.setText(s.substring(0, i));
                    tvClassify.setTextColor(Color.parseColor("#ff2641"));
                    // Image tinting is applied only on API 21 and later; older devices keep the
                    // default arrow colour and only the text turns red.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        defaultImage();
                        ivClassify.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff2641")));
                    }
                }
                l++;
            }
        }
        frameLayout.setOnClickListener(this);
        lyLines.setOnClickListener(this);
        lyClassify.setOnClickListener(this);
    }

    /**
     * Resets both labels and arrows to grey and turns the amount filter red, then rotates its
     * arrow and opens the amount popup with the current pick highlighted.
     */
    private void linesOnclick(View view) {
        defaultText();
        tvLines.setTextColor(Color.parseColor("#ff2641"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivLines.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff2641")));
        }
        toUp(0, ivLines);
        // flag 1 makes the popup's click handler write the chosen value into loanOp rather than
        // kind.
        showPopupWindow(getLinesData(), view, linesIndex, false, 1, "");
    }

    private void classifyOnclick(View view) {
        defaultText();
        tvClassify.setTextColor(Color.parseColor("#ff2641"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivClassify.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff2641")));
        }
        toUp(1, ivClassify);
        showPopupWindow(getClassifyData(), view, classifyIndex, false, 2, "");
    }

    /**
     * 贷款额度
     */
    private ArrayList<String> getLinesData() {
        // Each entry is a display label followed, after the comma, by the value sent as loanOp;
        // the first entry's value "0" equals the default loanOp.
        ArrayList<String> data = new ArrayList<>();
        data.add("额度不限,0");
        data.add("最高2000,0.2");
        data.add("最高1万,1");
        data.add("最高5万,5");
        data.add("最高15万,10");
        data.add("最高20万,20");
        data.add("最高50万,50");
        data.add("最高100万,100");
        return data;
    }

    /**
     * 贷款分类
     */
    private ArrayList<String> getClassifyData() {
        // Each entry is a display label followed, after the comma, by the value sent as kind; the
        // values are not in list order, so the selected position and kind are tracked separately.
        ArrayList<String> data = new ArrayList<>();
        data.add("全部贷款分类,0");
        data.add("低息贷,2");
        data.add("小额速贷,1");
        data.add("大额贷,6");
        data.add("购车贷款,5");
        data.add("热门专区,7");
        data.add("新品专区,8");
        data.add("极速放款,9");
        return data;
    }

    /**
     * 默认图像颜色
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void defaultImage() {
        ivLines.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivClassify.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }

    /**
     * 默认文字颜色
     */
    private void defaultText() {
        tvClassify.setTextColor(Color.parseColor("#333333"));
        tvLines.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * 箭头向上
     */
    private void toUp(int index, ImageView imageView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 180f);
        animator.setDuration(500);
        animator.start();
        lastIndex = index;
    }

    /**
     * 箭头向下
     */
    private void toDown() {
        // Continues from 180 to 360 degrees, leaving the arrow in its starting orientation, so the
        // next toUp again starts at 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageViews[lastIndex], "rotation", 180f, 360f);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lyLoan_money:
                linesOnclick(v);
                break;
            case R.id.lyLoan_classify:
                classifyOnclick(v);
                break;
            case R.id.flLoan_error:
                // The error panel acts as a retry button: it puts every filter value back to "0"
                // and page to 1 before requesting again, but leaves the labels as they are.
                progressBar.setVisibility(View.VISIBLE);
                page = 1;
                maxId = "0";
                kind = "0";
                loanOp = "0";
                onData();
                break;
        }
    }

    /**
     * 请求数据
     */
    private void onData() {
        // dateOp, key and pageCount are fixed for every request; pageCount asks for 30 items per
        // page.
        String dateOp = "3", key = "", pageCount = "30";
        // The sign is an MD5 of the same values sent below, joined in a fixed order and followed
        // by a constant suffix. With the defaults (kind "0", loanOp "0", maxId "0", page 1) the
        // part before the suffix is "3000130".
        String sign = MD5.stringToMD5(dateOp + key + kind + loanOp + maxId + page + pageCount + "YOUR_SIGN_SALT");
        OkHttpUtils.post().url("http://app.example/api/GetProduct.aspx?")
                .addParams("loanOp", loanOp)
                .addParams("key", key)
                .addParams("kind", kind)
                .addParams("dateOp", dateOp)
                .addParams("pageCount", pageCount)
                .addParams("maxId", maxId)
                .addParams("page", page + "")
                .addParams("sign", sign)
                .addParams("action", "GetProductList")
                .tag(getActivity())
                .build()
                .execute(new LoanCallBack());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with the hosting activity, which is the tag onData sets.
        OkHttpUtils.getInstance().cancelTag(getActivity());
    }

    /**
     * @param index     当前显示文字位置
     * @param isBank    是否适用于贷款机构
     * @param flag      标记数字 1:额度 2:分类
     * @param bankClass 贷款机构分类
     */
    private void showPopupWindow(final ArrayList<String> list, View view, int index, boolean isBank, final int flag, String bankClass) {
        // Builds a new popup on each tap: full width, 220 dp tall, focusable, dismissed by outside
        // touches and anchored below the tapped filter row.
        final PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bank_classify, null, false);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(DensityUtil.dip2px(getActivity(), 220));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        RecyclerView rvList = (RecyclerView) contentView.findViewById(R.id.rvSimple);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With isBank false, the adapter highlights the row at index rather than comparing rows
        // against bankClass.
        PopupAdapter popupAdapter = new PopupAdapter(getActivity(), list, index, isBank, bankClass);
        rvList.setAdapter(popupAdapter);
        popupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The value after the first comma goes to loanOp (flag 1) or kind (flag 2). For
                // example, picking amount position 3 sets linesIndex to 3 and loanOp to "5".
                String item = list.get(position);
                int comma = item.indexOf(",");
                switch (flag) {
                    case 1:
                        linesIndex = position;
                        tvLines.setText(item.substring(0, comma));
                        loanOp =  item.substring(comma+1);
                        break;
                    case 2:
                        classifyIndex = position;
                        tvClassify.setText(item.substring(0, comma));
                        kind =  item.substring(comma+1);
                        break;
                }
                // Any new pick restarts paging at page 1 with maxId "0", so onResponse replaces
                // the list instead of appending to it.
                page = 1;
                maxId = "0";
                onData();
                popupWindow.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        Drawable dw;
        //这个地方是Build,不是build
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dw = getActivity().getDrawable(R.drawable.shape_popupwindow);
        } else {
            dw = getResources().getDrawable(R.drawable.shape_popupwindow);
        }
        popupWindow.setBackgroundDrawable(dw);
        // Whether the popup closes by a pick or by an outside touch, dismissal rotates the arrow
        // recorded in lastIndex back down.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toDown();
            }
        });
        popupWindow.showAsDropDown(view);
    }

    /**
     * Lists "label,value" strings, showing only the label, and colours the selected row red and
     * the others grey.
     */
    private class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupHolder> {

        private Context context;
        private List<String> datas;
        private int index;
        private boolean isBank;
        private String name;

        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        PopupAdapter(Context context, List<String> datas, int index, boolean isBank, String name) {
            this.context = context;
            this.datas = datas;
            this.index = index;
            this.isBank = isBank;
            this.name = name;
        }

        @Override
        public PopupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final PopupHolder holder = new PopupHolder(LayoutInflater.from(context).inflate(R.layout.simple_popup_text_list, parent, false));
            // Listeners are attached only if the listener is already set when rows are created;
            // showPopupWindow sets it before the popup is shown.
            if (mOnItemClickListener != null) {
                //为ItemView设置监听器
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time, so
                        // a recycled holder reports the row it currently shows.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed, so a normal click can
                        // still follow.
                        return false;
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(PopupHolder holder, int position) {
            String item = datas.get(position);
            int comma = item.indexOf(",");
            String text = item.substring(0, comma);
            holder.tvText.setText(text);
            // In bank mode the whole "label,value" string is compared with name; otherwise the row
            // at index is highlighted.
            if (isBank) {
                if (item.equals(name)) {
                    holder.tvText.setTextColor(Color.parseColor("#ff2641"));
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                }
            } else {
                if (position == index) {
                    holder.tvText.setTextColor(Color.parseColor("#ff2641"));
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class PopupHolder extends RecyclerView.ViewHolder {
            TextView tvText;

            PopupHolder(View itemView) {
                super(itemView);
                tvText = (TextView) itemView.findViewById(R.id.tvSimple);
            }
        }
    }

    /**
     * Handles every onData response, so one callback serves the first page, load-more, filter
     * changes and retries.
     */
    private class LoanCallBack extends JSONCallBack {

        /**
         * Runs after success or error and finishes both the refresh and load-more animations,
         * since the callback cannot tell which one started the request.
         */
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            pbLoading.setVisibility(View.GONE);
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }

        /**
         * Hides the list and shows the error panel, whose click handler retries.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            refreshLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
            try {
                // A "ret" of "1" means success; any other value shows the server's "msg" and keeps
                // the current list.
                if (response.getString("ret").equals("1")) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // Saved for the next load-more request, which sends it back with the
                    // incremented page.
                    maxId = response.getString("maxId");
                    Gson gson = new Gson();
                    list = gson
                            .fromJson(response.optString("productInfoList")
                                    , new TypeToken<List<Loan>>() {
                                    }.getType());
                    // Page 1 replaces the data and creates the adapter on the first load; later
                    // pages append the parsed items to the adapter's existing list.
                    if (page == 1) {
                        if (adapter == null) {
                            adapter = new LoanAdapter(getActivity(), list);
                            rlLoan.setAdapter(adapter);
                        } else {
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        for (Loan loan : list) {
                            adapter.getList().add(loan);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    LogTest.showShort(response.getString("msg"));
                    progressBar.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A missing "ret", "maxId" or "msg" ends up here; the exception is only printed,
                // and the views keep their current state.
                e.printStackTrace();
            }
        }

    }
}
