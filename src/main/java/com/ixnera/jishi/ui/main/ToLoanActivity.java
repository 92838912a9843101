/*
 * Lists loan categories fetched from the server in a pull-to-refresh RecyclerView and, on a tap,
 * opens ToLoanDActivity with that category's products and name. init wires the views and starts a
 * refresh at once, so the refresh listener performs the first load as well as later ones.
 * getLoanList posts the request and, on a success code, builds a new adapter for the parsed list.
 * The click handler then indexes that list by position.
 */
package com.ixnera.jishi.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.ToLoanAdapter2;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.ToLoan;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.ToastUtil;
import com.ixnera.jishi.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.ixnera.jishi.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ToLoanActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvList;
    private ProgressBar progressBar;
    private TwinklingRefreshLayout refreshLayout;
    private ToLoanAdapter2 mAdapter;
    /**
     * Latest parsed category list. It is replaced on each successful load and read by the item
     * click handler.
     */
    private ArrayList<ToLoan> toLoans;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_loan);
        init();
    }
   
    private void init() {
        ivBack= (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle= (TextView) findViewById(R.id.tvHeader_Title);
        rvList= (RecyclerView) findViewById(R.id.lvToLoan);
        progressBar= (ProgressBar) findViewById(R.id.pbToLoan);
        refreshLayout= (TwinklingRefreshLayout) findViewById(R.id.spToLoan);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        tvTitle.setText("我要贷款");
        ivBack.setOnClickListener(this);
        SinaRefreshView refreshView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(refreshView);
        //禁止上滑加载更多
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getLoanList();
            }
        });
        // Starting a refresh from code fires onRefresh, which runs the first getLoanList call.
        refreshLayout.startRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void getLoanList() {
        // The sign is the MD5 of a constant string, so every request sends the same value.
        String sign = MD5.stringToMD5("YOUR_SIGN_KEY");
        // Posts the sign and action form fields, and the response reaches the callback below as a
        // JSONObject.
        OkHttpUtils
                .post()
                .url("http://app.appsite.example/api/GetProduct.aspx?")
                .tag(this)
                .addParams("sign",sign)
                .addParams("action","GetKindProductList")
                .build()
                .execute(new JSONCallBack() {

                    // Hides the first-load spinner and ends the pull-to-refresh animation, so the
                    // next pull can start another request.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a toast is shown; the current list and adapter are left as they
                        // were.
                        ToastUtil.showInfo(R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        LogTest.d(response.toString());
                        try {
                            // Only ret "1" counts as success, and any other value leaves the list
                            // unchanged with no message. A missing ret makes getString throw
                            // JSONException, which is caught below.
                            if (response.getString("ret").equals("1")){
                                Gson gson=new Gson();
                                toLoans=gson.fromJson(response.optString("productKindInfoList"),
                                        new TypeToken<List<ToLoan>>(){}.getType());
                                // A new adapter is created on every successful refresh instead of
                                // updating the old one, so the click listener is attached again
                                // each time.
                                mAdapter=new ToLoanAdapter2(ToLoanActivity.this,toLoans);
                                rvList.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // ToLoanDActivity reads "loan" with getSerializableExtra
                                        // and casts it to ArrayList<Loan>, and reads "title" as a
                                        // String, so these keys and types must stay in step.
                                        intent = new Intent(ToLoanActivity.this, ToLoanDActivity.class);
                                        intent.putExtra("loan", toLoans.get(position).getProductInfoList());
                                        String title=toLoans.get(position).getKind();
                                        intent.putExtra("title",title);
                                        Map<String,String> map=new HashMap<String, String>();
                                        // The event carries the category name, for example "贷款推荐分类
                                        // : " followed by the kind.
                                        map.put("url","贷款推荐分类 : "+title);
                                        map.put("type", "贷款推荐分类");
                                        MobclickAgent.onEvent(ToLoanActivity.this, "um_majia_main",map);
                                        startActivity(intent);
                                    }

                                    // Long presses are ignored.
                                    @Override
                                    public void onItemLongClick(View view, int position) {

                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
