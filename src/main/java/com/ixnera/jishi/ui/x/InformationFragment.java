/*
 * Shows a paged news list with a pull-to-refresh header and, in feed mode, a banner card above it.
 * The uId argument picks the mode: "0" gives the general feed with the banner, and any other value
 * gives a favorites list with a back button and no banner. A refresh resets paging and requests
 * page one plus the banner list. A load-more bumps the page and requests the next one, and
 * InformationCallback then replaces or appends the adapter data based on the shared pages counter.
 * Both requests are tagged with the fragment, so onDestroy can cancel them together.
 */
package com.ixnera.jishi.ui.x;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.InformationAdapter;
import com.ixnera.jishi.model.Banner;
import com.ixnera.jishi.model.Information;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.utils.DensityUtil;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.ixnera.jishi.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯界面
 */

public class InformationFragment extends Fragment implements View.OnClickListener {
    /**
     * Key under which newInstance stores the user id and onCreate reads it back.
     */
    private static final String ARG_PARAM = "param";

    /**
     * "0" selects the general feed; it stays "0" when the fragment has no arguments.
     */
    private String uId = "0";

    private RecyclerView rlInformation;
    private FrameLayout frameLayout;
    private ImageView ivError;
    private ProgressBar pbError;
    private TwinklingRefreshLayout refreshLayout;
    private TextView tvTitle, tvTop;
    private ImageView ivBack, ivTop;
    private CardView cvTop;
    private InformationAdapter mAdapter;

    /**
     * Last page parsed from a list response; on page one it becomes the adapter's backing list.
     */
    private ArrayList<Information> list;
    /**
     * Banner list, null until the first successful banner response, which is why toWeb checks it
     * before indexing.
     */
    private ArrayList<Banner> bigImages;

    /**
     * 1-based page number; InformationCallback.onAfter reads it to tell whether a refresh or a
     * load-more just ended.
     */
    private int pages = 1;
    /**
     * Cursor returned by the last successful list response and sent back with the next page
     * request; "0" means start fresh.
     */
    private String maxId = "0";

    public InformationFragment() {
        // Required empty public constructor
    }

    /**
     * Pass "0" for the general feed, or another user id for that user's favorites.
     */
    public static InformationFragment newInstance(String param1) {
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uId = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_information, container, false);

        initView(view);

        return view;
    }

    /**
     * Binds the views, sizes the banner card in feed mode, wires the refresh listener and then
     * starts the first refresh.
     */
    private void initView(View view) {
        rlInformation = (RecyclerView) view.findViewById(R.id.rlInformation);
        frameLayout = (FrameLayout) view.findViewById(R.id.flInformation_error);

        ivError = (ImageView) view.findViewById(R.id.ivError_Network);
        pbError = (ProgressBar) view.findViewById(R.id.pbError);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.svInformation);

        tvTitle = (TextView) view.findViewById(R.id.tvNews_title);
        tvTop = (TextView) view.findViewById(R.id.tvInformation_top);
        ivBack = (ImageView) view.findViewById(R.id.ivNews_Back);
        ivTop = (ImageView) view.findViewById(R.id.ivInformation);
        cvTop = (CardView) view.findViewById(R.id.cvInformation);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);  //平滑滚动
        layoutManager.setAutoMeasureEnabled(true);  //自动计算
        rlInformation.setHasFixedSize(true);
        rlInformation.setNestedScrollingEnabled(false);
        rlInformation.setLayoutManager(layoutManager);
        rlInformation.setItemAnimator(new DefaultItemAnimator());
        // The list is made non-focusable and the banner image takes focus, so initial focus lands
        // on the top of the page rather than on the list.
        rlInformation.setFocusable(false);

        ivTop.setFocusable(true);
        ivTop.setFocusableInTouchMode(true);
        ivTop.requestFocus();

        // Any id other than "0" switches to the favorites layout: back arrow shown, title changed,
        // banner image, card and caption hidden.
        if (!uId.equals("0")) {
            ivBack.setVisibility(View.VISIBLE);
            tvTitle.setText("我的收藏");
            ivTop.setVisibility(View.GONE);
            cvTop.setVisibility(View.GONE);
            tvTop.setVisibility(View.GONE);
        } else {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metric);
            int w = metric.widthPixels;     // 屏幕宽度（像素）

            // The width leaves 12 dp on each side, while the height scales from the full screen
            // width. For example, on a 1080 px screen where dip2px gives 36, the width is 1008 and
            // the height is (int) 438.26 = 438.
            double imageWight = w - DensityUtil.dip2px(getActivity(), 12) * 2;
            double imageHeight = w * 0.4057971;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) imageWight, (int) imageHeight);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            cvTop.setLayoutParams(layoutParams);

        }

        SinaRefreshView refreshView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(refreshView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Both cursor values go back to their start so the server returns the newest items
                // as page one; the banners are reloaded with them.
                pages = 1;
                maxId = "0";
                onInformation();
                getBigImage();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // maxId from the previous response is kept, so the next page continues from that
                // cursor.
                pages = pages + 1;
                onInformation();
            }
        });

        // Called after the listener is registered, so this first refresh reaches onRefresh and
        // loads page one and the banners.
        refreshLayout.startRefresh();

        frameLayout.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivTop.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onInformation() {
        // The page size is both a parameter and part of the signature, so the two must stay in
        // step. The sign string joins maxId, page, pageCount and uId in that order, e.g. "0", 1,
        // "40", "0" give "01400" before the salt.
        String pageCount = "40";
        // request signature: MD5 over the parameters plus a shared salt
        String sign = MD5.stringToMD5(maxId + pages + pageCount + uId + "SIGN_SALT_PLACEHOLDER");
        OkHttpUtils
                .post()
                .url("http://app.newsfeed.example/api/GetNews.aspx?")
                .tag(this)
                .addParams("page", pages + "")
                .addParams("pageCount", pageCount)
                .addParams("uId", uId)
                .addParams("maxId", maxId)
                .addParams("sign", sign)
                .addParams("action", "GetNewsList")
                .build()
                .execute(new InformationCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNews_Back:
                getActivity().finish();
                break;
            // Index 5 is the same banner whose picture and title getBigImage puts into ivTop and
            // tvTop.
            case R.id.ivInformation: //大图
                toWeb(5);
                break;
            // Retry from the error frame: shows the spinner and reloads page one, leaving maxId as
            // it is.
            case R.id.flInformation_error:
                ivError.setVisibility(View.GONE);
                pbError.setVisibility(View.VISIBLE);
                pages = 1;
                onInformation();
                break;
        }
    }

    /**
     * Logged-out users are sent to the login screen. Logged-in users get the banner's URL in
     * WebActivity only when the list holds that index; otherwise the tap does nothing.
     */
    private void toWeb(int position) {
        if (MyApp.getInstance().isLogin()) {
            if (bigImages != null && bigImages.size() > position) {
                Banner banner = bigImages.get(position);
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", banner.getUrlStr());
                Map<String, String> m = new HashMap<>();
                m.put("type", "资讯大图");
                // Records an analytics event for the banner tap before the page opens.
                MobclickAgent.onEvent(getActivity(), "um_majia_found", m);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }

    private void getBigImage() {
        // The banner request has no variable parameters, so its signature covers only the salt.
        String sign = MD5.stringToMD5("SIGN_SALT_PLACEHOLDER");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("action", "GetBannerProAllList");

        OkHttpUtils.post().url("http://app.newsfeed.example/api/GetMainPageInfo.aspx?").tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    String ret = response.getString("ret");
                    if (ret.equals("1")) {
                        Gson gson = new Gson();
                        bigImages = gson.fromJson(response.optString("bannerInfoList"), new TypeToken<List<Banner>>() {
                        }.getType());
                        // Only the banner at index 5 is shown; with five or fewer banners, ivTop
                        // and tvTop keep whatever they showed before.
                        if (bigImages.size() > 5) {
                            Glide.with(getActivity())
                                    .load(bigImages.get(5).getPic())
                                    .error(R.color.backgroundColor)
                                    .placeholder(R.color.backgroundColor)
                                    .placeholder(R.drawable.main_banner)
                                    .into(ivTop);
                            tvTop.setText(bigImages.get(5).getTitle());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * An empty result hides the list. A non-empty one shows the list and hides the error frame.
     */
    private void toVisibility(boolean isEmpty) {
        if (isEmpty) {
            refreshLayout.setVisibility(View.GONE);

        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both the list and banner requests, since each was tagged with this fragment.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Handles list responses; it shares pages, maxId and the views with the fragment.
     */
    private class InformationCallback extends JSONCallBack {

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Puts the error frame back to its icon after a retry, whatever the outcome.
            ivError.setVisibility(View.VISIBLE);
            pbError.setVisibility(View.GONE);
            // The same pages value that was sent decides which refresh indicator to stop.
            if (pages == 1) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed request swaps the list for the tappable error frame, which onClick uses to
            // retry.
            refreshLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                String ret = response.getString("ret");
                if (ret.equals("1")) {
                    // A "total" of "0" hides the list.
                    toVisibility(response.getString("total").equals("0"));
                    // The new cursor is stored before parsing, so the next load-more sends it.
                    maxId = response.getString("maxId");

                    Gson gson = new Gson();
                    list = gson.fromJson(response.optString("newsInfoList"), new TypeToken<List<Information>>() {
                    }.getType());

                    // An empty page only shows a toast; the adapter keeps its previous items.
                    if (list.size() <= 0) {
                        LogTest.showShort("暂无数据");
                    } else {
                        // Page one replaces the adapter's list, creating the adapter on first use;
                        // later pages append to the list the adapter already holds.
                        if (pages == 1) {
                            if (mAdapter == null) {
                                mAdapter = new InformationAdapter(getActivity(), list);
                                rlInformation.setAdapter(mAdapter);
                            } else {
                                mAdapter.setList(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mAdapter.getList().addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Any ret other than "1" still updates the list's visibility from "total" and
                    // shows the server's msg as a toast.
                    toVisibility(response.getString("total").equals("0"));
                    LogTest.showShort(response.getString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
