/*
 * Shows the user's loan applications as a paged list fetched from the server ten rows at a time,
 * for the uId passed in the launching Intent. onResume and pull-to-refresh reset page to 1 before
 * calling onLoanApply, while load-more increments page first. All three paths share the single
 * jsonCallBack. That callback builds a new adapter for page 1 and appends to the existing
 * adapter's list for later pages, so the page field must still hold the requested page when the
 * response arrives. Tapping a row opens SubmitActivity with the chosen item.
 */
package com.ixnera.jishi.ui.personage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.LoanApplyAdapter;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.LoanApply;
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
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的贷款申请
 */
public class LoanApplyActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rlList;
    private String uId;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Current page, starting at 1. It is set before each request and read again in the callback to
     * choose between replacing and appending rows.
     */
    private int page = 1;
    private LoanApplyAdapter mAdapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_apply);
        init();
    }

    private void init() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        TextView tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvEmpty = (TextView) findViewById(R.id.tvLoan_empty);
        rlList = (RecyclerView) findViewById(R.id.rlLoan_Apply);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.svLoan_Apply);
        // Read once here and reused by every request and its signature.
        uId = getIntent().getStringExtra("uId");
        tvTitle.setText("我的贷款申请");
        rlList.setLayoutManager(new LinearLayoutManager(this));
        rlList.setItemAnimator(new DefaultItemAnimator());
        SinaRefreshView refreshView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(refreshView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                onLoanApply();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Advanced before the request, so a load-more from page 2 sends page=3 and the
                // callback appends its rows.
                page++;
                onLoanApply();
            }
        });
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded from page 1 on every resume, including the first one, because
        // onCreate itself never loads. This also refreshes the list after returning from
        // SubmitActivity.
        page = 1;
        onLoanApply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void onLoanApply() {
        // request signature: MD5 of the parameters followed by the shared salt
        String sign = MD5.stringToMD5(page+"10"+uId+ "YOUR_SIGN_SALT");
        OkHttpUtils.post()
                .url("https://api.example/api/GetProduct.aspx?")
                .tag(this)
                .addParams("sign",sign)
                .addParams("page",page+"")
                .addParams("action","GetMyProductList")
                .addParams("pageCount","10")
                .addParams("uId",uId)
                .build()
                .execute(jsonCallBack);
    }
    /** 请求回调接口*/
    private JSONCallBack jsonCallBack = new JSONCallBack() {
        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort(R.string.NetWork_Error);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
            try {
                // ret is compared as a string, so it must be exactly "1". Any other value only
                // updates the empty view and leaves the current rows in place.
                if (response.getString("ret").equals("1")) {
                    Gson gson = new Gson();
                    ArrayList<LoanApply> list = gson.fromJson(response.optString("myProInfoList")
                            , new TypeToken<List<LoanApply>>() {
                            }.getType());
                    // Emptiness is decided by total, not by the size of this page, so an empty
                    // later page keeps the list visible.
                    toVisibility(response.getString("total").equals("0"));
                    if (page == 1) {
                        // Page 1 always builds a fresh adapter, which drops rows from earlier
                        // pages, so the click listener must be attached again to the new adapter.
                        mAdapter = new LoanApplyAdapter(LoanApplyActivity.this, list);
                        rlList.setAdapter(mAdapter);
                        mAdapter.setOnItemClickListener(onItemClickListener);
                    } else {
                        for (LoanApply loanApply : list) {
                            // Rows are added straight into the adapter's backing list, so the
                            // notifyDataSetChanged call below is what makes the RecyclerView
                            // redraw.
                            mAdapter.getList().add(loanApply);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    toVisibility(response.getString("total").equals("0"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Both the load-more and refresh indicators are stopped here, whichever gesture
            // started the request.
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
        }
    };

    private void toVisibility(boolean isEmpty) {
        if (isEmpty){
            tvEmpty.setVisibility(View.VISIBLE);
            // Hiding the refresh layout also removes the pull-to-refresh gesture, so after an
            // empty result the list is next reloaded by onResume.
            refreshLayout.setVisibility(View.GONE);
            rlList.setVisibility(View.GONE);
        }else {
            tvEmpty.setVisibility(View.GONE);
            rlList.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the adapter's current list, which includes any appended pages.
            LoanApply loanApply = mAdapter.getList().get(position);
            Intent intent = new Intent(LoanApplyActivity.this, SubmitActivity.class);
            // putExtra needs LoanApply to be Serializable or Parcelable.
            intent.putExtra("loanApply",loanApply);
            intent.putExtra("type",2);
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            Toast.makeText(LoanApplyActivity.this, position + " onItemLongClick", Toast.LENGTH_SHORT).show();
        }
    };
}
