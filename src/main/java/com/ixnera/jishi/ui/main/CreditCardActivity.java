/*
 * Shows banks in a two-column grid, loaded from the card API by pull-down refresh only, with
 * load-more disabled. getBankData always requests the first page of eight entries of type 1, and a
 * successful response replaces the adapter's whole list. Tapping a bank with no showUrl opens
 * BankClassifyActivity for that bank. Otherwise the showUrl opens in WebActivity if the user is
 * logged in, and LoginActivity opens if not. Requests are tagged with the activity so that
 * onDestroy can cancel any still pending.
 */
package com.ixnera.jishi.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.CreditAdapter;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Bank;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.ToastUtil;
import com.ixnera.jishi.widget.DividerGridItemDecoration;
import com.ixnera.jishi.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.ixnera.jishi.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private Intent intent;
    /**
     * Starts empty from initData and is replaced by each successful response.
     */
    private List<Bank> list;
    private RecyclerView rvList;
    private TwinklingRefreshLayout refreshLayout;
    private CreditAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        init();
    }
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rvCredit);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.spCard);
        // The list must exist before the adapter is built from it below.
        initData();
        rvList.setLayoutManager(new GridLayoutManager(this, 2));
        rvList.addItemDecoration(new DividerGridItemDecoration(this));
        mAdapter = new CreditAdapter(this, list);
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bank b = mAdapter.getList().get(position);
                // An empty showUrl means the bank is browsed inside the app. The bank's id and
                // name are passed, along with the fixed values theme "0" and isAll false.
                if (b.getShowUrl().isEmpty()) {
                    intent = new Intent(CreditCardActivity.this, BankClassifyActivity.class);
                    intent.putExtra("bank", b.getId());
                    intent.putExtra("name", b.getBankName());
                    intent.putExtra("theme", "0");
                    intent.putExtra("isAll", false);
                    startActivity(intent);
                }else {
                    // Web pages need a logged-in user. Otherwise only the login screen opens.
                    if (MyApp.getInstance().isLogin()) {
                        intent = new Intent(CreditCardActivity.this, WebActivity.class);
                        intent.putExtra("url", b.getShowUrl());
                        startActivity(intent);
                    }else {
                        intent = new Intent(CreditCardActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        SinaRefreshView refreshView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(refreshView);
        // Only pull-down refresh is used, since every request fetches the same first page.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getBankData();
            }
        });
        // Starts the first load through the onRefresh listener registered just above.
        refreshLayout.startRefresh();
        tvTitle.setText("信用卡");
        ivBack.setOnClickListener(this);
    }

    private void initData() {
        list = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void getBankData() {
        // Every request uses the same cursor, page, page size and type, so a refresh always
        // reloads the first eight banks.
        String maxId = "0";
        int page = 1;//分页index
        String pageCount = "8";
        String type = "1";
        // The sign is the MD5 of maxId, page, pageCount, type and a fixed salt, concatenated in
        // that order. Here that is "0" + "1" + "8" + "1", that is "0181", followed by the salt.
        String sign = MD5.stringToMD5(maxId + page + pageCount + type + "YOUR_SIGN_SALT");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId",maxId);
        params.put("page",""+page);
        params.put("pageCount",pageCount);
        params.put("type",type);
        params.put("sign",sign);
        params.put("action","GetBankListNew");
        OkHttpUtils
                .post()
                .url("http://api.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Stops the refresh spinner on failure without showing a message.
                        refreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        LogUtil.e("TAG",response.toString());
                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                list = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>(){}.getType());
                                // init normally sets mAdapter before any response arrives, so this
                                // branch replaces its list. The else branch builds an adapter only
                                // if none exists.
                                if (mAdapter != null) {
                                    mAdapter.setList(list);
                                    mAdapter.notifyDataSetChanged();
                                }else {
                                    mAdapter = new CreditAdapter(CreditCardActivity.this, list);
                                    rvList.setAdapter(mAdapter);
                                }
                            }else {
                                ToastUtil.showInfo(CreditCardActivity.this,response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, after a ret other than "1" and after a
                        // JSONException, so the spinner stops in each of these cases.
                        refreshLayout.finishRefreshing();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this activity's tag, which getBankData sets with
        // tag(this).
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
