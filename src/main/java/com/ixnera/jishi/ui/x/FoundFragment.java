/*
 * Shows a paged discover list in a RecyclerView with pull-to-refresh and load-more. Every fetch
 * goes through onFound, which posts the page number, page size, maxId and an MD5 sign to the news
 * API, and FoundCallback either replaces the adapter list (page 1) or appends to it. The fields
 * pages and maxId carry the paging state between calls: refresh resets both, load-more advances
 * pages, and each successful response stores the server's maxId for the next request. A failed
 * request hides the list and shows a tappable error frame that retries with pages reset to 1.
 * Requests are tagged with the fragment and cancelled in onDestroy.
 */
package com.ixnera.jishi.ui.x;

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
import android.widget.ProgressBar;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.FoundAdapter;
import com.ixnera.jishi.model.Found;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.ixnera.jishi.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现fragment
 */

public class FoundFragment extends Fragment implements View.OnClickListener {

    /**
     * 1-based page index sent as "page"; set back to 1 by refresh and by the error retry, and
     * advanced by load-more once an adapter exists.
     */
    private int pages = 1;
    /**
     * Cursor echoed back to the server; each successful response overwrites it, and refresh puts
     * it back to "0" to start a fresh listing.
     */
    private String maxId = "0";
    private RecyclerView rlFound;
    /**
     * Latest page parsed from a response; on page 1 it becomes the adapter's list, on later pages
     * it is appended to that list.
     */
    private ArrayList<Found> data;
    private TwinklingRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private FoundAdapter mAdapter;
    /**
     * Error overlay; it is shown by onError and clicking it triggers a retry through onClick.
     */
    private FrameLayout frameLayout;
    private ImageView ivError;
    private ProgressBar pbError;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, container, false);

        initView(view);

        return view;
    }

    /**
     * Binds the views, sets up the list and refresh header, and issues the first request at once,
     * so the list loads without a pull.
     */
    private void initView(View view) {
        rlFound     = (RecyclerView) view.findViewById(R.id.rlFound);
        frameLayout = (FrameLayout) view.findViewById(R.id.flFound_error);
        ivError     = (ImageView) view.findViewById(R.id.ivError_Network);
        pbError     = (ProgressBar) view.findViewById(R.id.pbError);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.svFound);
        progressBar = (ProgressBar) view.findViewById(R.id.pbFound);


        // 设置布局管理器
        rlFound.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 设置Item增加、移除动画
        rlFound.setItemAnimator(new DefaultItemAnimator());

        final SinaRefreshView headerView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(headerView);
        //加载监听器
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                pages = 1;
                maxId = "0";
                onFound();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Pages only advance once an adapter exists, so a load-more before any successful
                // first page asks for page 1 again.
                if (mAdapter != null) {
                    pages++;
                }
                onFound();
            }
        });

        // Initial load; the pbFound progress bar stays visible until onAfter hides it.
        onFound();

        frameLayout.setOnClickListener(this);
    }

    private void onFound() {
        String pageCount = "40";
        // The sign is the MD5 of maxId, page, page size and a fixed suffix concatenated in that
        // order; for example maxId "0", page 1 and size "40" hash "0140" followed by the suffix.
        String sign = MD5.stringToMD5(maxId + pages + pageCount + "YOUR_SIGN_SALT");
        // tag(this) groups the request so onDestroy can cancel it.
        OkHttpUtils.post()
                .url("http://api.newsapp.example/api/GetNews.aspx?")
                .tag(this)
                .addParams("page", "" + pages)
                .addParams("pageCount", pageCount)
                .addParams("sign", sign)
                .addParams("maxId", maxId)
                .addParams("action", "GetDiscover")
                .build()
                .execute(new FoundCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.flFound_error:

                // Swaps the error icon for a spinner while the retry runs; with pages at 1, a
                // success replaces the list rather than appending, while maxId keeps its last
                // stored value.
                ivError.setVisibility(View.GONE);
                pbError.setVisibility(View.VISIBLE);

                pages = 1;

                onFound();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under this fragment's tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private class FoundCallback extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int id) {

            // On failure the list is hidden behind the error frame, and both refresh and load-more
            // animations are ended so neither stays spinning.
            refreshLayout.setVisibility(View.GONE);
            ivError.setVisibility(View.VISIBLE);
            pbError.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                // A "ret" of "1" means success; any other value passes "msg" to LogTest.showShort,
                // and a missing key throws JSONException, which is caught below.
                if (response.getString("ret").equals("1")) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    ivError.setVisibility(View.VISIBLE);
                    pbError.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.GONE);

                    // The new cursor is stored before parsing, so the next load-more sends it.
                    maxId = response.getString("maxId");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Found>>(){}.getType();
                    data = gson.fromJson(response.optString("discoverInfoList"), type);


                    // On page 1 the first success creates and attaches the adapter; later
                    // refreshes swap its list and redraw.
                    if (pages == 1) {
                        if (mAdapter == null) {
                            mAdapter = new FoundAdapter(getActivity(), data);
                            rlFound.setAdapter(mAdapter);
                        } else {
                            mAdapter.setList(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Later pages are appended in place to the adapter's existing list.
                        mAdapter.getList().addAll(data);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    LogTest.showShort(response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after success, a non-success reply or a parse error alike; page 1 may come from
            // a pull or from the initial load, so both animations are ended.
            if (pages == 1) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            } else {
                refreshLayout.finishLoadmore();
            }
        }

        @Override
        public void onAfter(int id) {
            // After a request finishes, this hides the retry spinner and the initial-load progress
            // bar and restores the error icon.
            super.onAfter(id);
            ivError.setVisibility(View.VISIBLE);
            pbError.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

}
