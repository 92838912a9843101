/*
 * Shows a two-column grid of insurance items loaded page by page from a server. init wires the
 * views and a pull-to-refresh layout: a refresh resets page and maxId, a load-more moves page
 * forward, and both then call getData. getData posts signed paging parameters, and its callback
 * either builds a new adapter (page 1) or appends to the existing one, then stops both refresh
 * indicators. The listener and the callback share page and maxId: maxId is taken from each
 * successful response, and page is stepped back when a request fails.
 */
package com.ixnera.jishi.ui.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.InsuranceAdapter;
import com.ixnera.jishi.model.Insurance;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.ixnera.jishi.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceActivity extends AppCompatActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlInsurance;
    private TwinklingRefreshLayout refreshLayout;
    private InsuranceAdapter mAdapter;
    private ArrayList<Insurance> list;
    /**
     * Cursor sent with each request and replaced by the "maxId" of each successful response; "0"
     * is sent for a fresh start.
     */
    private String maxId = "0";
    /**
     * One-based page index; page 1 makes onResponse build a new adapter instead of appending.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.spInsurance);
        rlInsurance = (RecyclerView) findViewById(R.id.rlInsurance);
        tvTitle.setText("保险");
        rlInsurance.setLayoutManager(new GridLayoutManager(this,2));
        list = new ArrayList<>();
        SinaRefreshView refreshView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(refreshView);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                maxId = "0";
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // page only moves forward once an adapter exists, so a load-more before the first
                // successful page-1 response asks for page 1 again and creates the adapter instead
                // of appending to null.
                if (mAdapter != null) {
                    page++;
                }
                getData();
            }
        });
        getData();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getData() {
        String pageSize = "30";
        // The signature covers maxId, page, pageSize and a fixed string, concatenated in that
        // order, e.g. "0" + 1 + "30" gives "0130" before the fixed string. Any change to these
        // parameter values must keep the signature in step.
        String sign = MD5.stringToMD5(maxId + page + pageSize + "SIGN_SALT");
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("maxId",maxId);
        params.put("page",page+"");
        params.put("pageCount",pageSize);
        params.put("sign",sign);
        params.put("action","GetInsurance");
        OkHttpUtils.post().url("http://service.example/api/GetProduct.aspx?")
                .tag(this)
                .params(params)
                .build().execute(new JSONCallBack(){
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Both indicators are finished whichever gesture started the request, and this
                // runs after success or failure.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort(R.string.NetWork_Error);
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    if (response.getString("ret").equals("1")){
                    maxId = response.getString("maxId");
                    Gson gson = new Gson();
                    // The list field is replaced by this page's items only, not by the accumulated
                    // list.
                    list = gson.fromJson(response.optString("insuranceInfoList"),new TypeToken<List<Insurance>>(){}.getType());
                    if (page == 1){
                        mAdapter = new InsuranceAdapter(InsuranceActivity.this,list);
                        rlInsurance.setAdapter(mAdapter);
                    }else {
                        // Adds the new page to the list returned by the adapter's getList and
                        // redraws the grid.
                        mAdapter.getList().addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }else {
                    // Any "ret" other than "1" shows the server's "msg" text, and the grid is left
                    // as it was.
                    LogTest.showShort(response.getString("msg"));
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
