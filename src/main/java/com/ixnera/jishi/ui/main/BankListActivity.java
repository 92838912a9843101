/*
 * Shows a paged list of banks fetched from a remote card API, and sends a tapped bank to a web
 * page or to a service screen, depending on the "flag" extra the activity was started with.
 * Pull-down refresh resets page and maxId and reloads, while pull-up load-more increments page and
 * fetches the next page. getBankData posts a signed request. Its callback filters the parsed banks
 * through getBankList, then either replaces the adapter's list on page 1 or appends to it on later
 * pages. The fields page, maxId, banks and flag are shared by the refresh listener, the request
 * callback and the filter.
 */
package com.ixnera.jishi.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.BankListAdapter;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Bank;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.WebActivity;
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

public class BankListActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvList;
    private TwinklingRefreshLayout refreshLayout;

    private Intent intent;
    /**
     * Paging cursor sent with each request. It is reset to "0" on refresh and replaced by the
     * server's maxId after every successful response.
     */
    private String maxId = "0";
    private int page = 1;//分页index
    /**
     * Holds the most recently parsed page. onResponse reassigns it, so after the first response it
     * is no longer the list the adapter was built with.
     */
    private List<Bank> banks;
    private BankListAdapter mAdapter;
    /**
     * Read once from the launching intent. It selects both the filtering in getBankList and the
     * screen an item click opens.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rlBank);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.spBankList);
        flag = getIntent().getStringExtra("flag");
        tvTitle.setText("银行列表");
        rvList.setLayoutManager(new LinearLayoutManager(this));
        SinaRefreshView refreshView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(refreshView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh restarts from the first page with the cursor cleared, so its response
                // replaces the list rather than appending to it.
                page = 1;
                maxId = "0";
                getBankData();
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // page is incremented before the request, and onResponse checks page to decide
                // between replacing and appending.
                page++;
                getBankData();
            }
        });
        // Starts the first load through the onRefresh listener registered above, which resets page
        // and maxId before calling getBankData.
        refreshLayout.startRefresh();
        banks = new ArrayList<>();
        mAdapter = new BankListAdapter(this, banks);
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from the adapter's current list, which is the filtered one, so the
                // position matches the row on screen.
                Bank bank = mAdapter.getBanks().get(position);
                // BankSchedule opens the bank's url1 and BankActivation opens its url2 in
                // WebActivity. Any other flag passes the whole Bank to BankServiceActivity.
                switch (flag) {
                    case "BankSchedule":
                        intent = new Intent(BankListActivity.this, WebActivity.class);
                        intent.putExtra("url", bank.getUrl1Str());
                        startActivity(intent);
                        break;
                    case "BankActivation":
                        intent = new Intent(BankListActivity.this, WebActivity.class);
                        intent.putExtra("url", bank.getUrl2Str());
                        startActivity(intent);
                        break;
                    default:
                        intent = new Intent(BankListActivity.this, BankServiceActivity.class);
                        intent.putExtra("bank", bank);
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        ivBack.setOnClickListener(this);
    }
    private void initEmpty() {}
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }
    private void getBankData() {
        String pageCount = "40";
        // The sign is the MD5 of maxId, page, pageCount and a fixed salt, concatenated in that
        // order. For the first page this hashes "0" + "1" + "40", that is "0140", followed by the
        // salt.
        String sign = MD5.stringToMD5(maxId + page + pageCount + "YOUR_SIGN_SALT");
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId",maxId);
        params.put("page",""+page);
        params.put("pageCount",pageCount);
        params.put("sign",sign);
        params.put("action","GetBankList");

        OkHttpUtils
                .post()
                .url("http://api.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Both indicators are stopped because either a refresh or a load-more may
                        // have started this request.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort(R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        Log.d("BankList", "onResponse: "+response.toString());
                        try {
                            // Only ret "1" counts as success. Otherwise the server's msg is shown
                            // and the list is left unchanged.
                            if (response.getString("ret").equals("1")) {
                                // Keeps the cursor returned by the server for the next load-more
                                // request.
                                maxId = response.getString("maxId");
                                Gson gson = new Gson();
                                banks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>(){}.getType());
                                // Page 1 (initial load or pull-down) swaps in a new list. Later
                                // pages append their filtered results to the adapter's existing
                                // list.
                                if(page == 1){//下拉刷新 或初始化
                                    mAdapter.setBanks(getBankList());
                                    mAdapter.notifyDataSetChanged();
                                }else {//上拉加载下一页
                                    mAdapter.getBanks().addAll(getBankList());
                                    mAdapter.notifyDataSetChanged();
                                }

                            }else {
                                LogTest.showShort(response.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Filters the last parsed page by flag. BankSchedule keeps banks whose url1 is non-empty and
     * BankActivation keeps those with a non-empty url2. Any other flag returns the parsed list
     * itself, not a copy. For example, with BankSchedule and three parsed banks, one of which has
     * an empty url1, two banks are returned.
     */
    private List<Bank> getBankList() {
        List<Bank> list;
        switch (flag){
            case "BankSchedule":
                list = new ArrayList<>();
                for (Bank bank:banks) {
                    if (!bank.getUrl1Str().isEmpty()) {
                        list.add(bank);
                    }
                }
                break;
            case "BankActivation":
                list = new ArrayList<>();
                for (Bank bank:banks) {
                    if (!bank.getUrl2Str().isEmpty()) {
                        list.add(bank);
                    }
                }
                break;
                default:
                    list= banks;
                    break;

        }
        return list;
    }
}
