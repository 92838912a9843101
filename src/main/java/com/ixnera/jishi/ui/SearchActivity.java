/*
 * Search screen that runs a typed keyword, or a saved history entry, as three separate signed POST
 * searches: loan products, insurance and bank cards. Each search callback shows or hides its own
 * section, records success in its flag and then posts a delayed message to a handler. When all
 * three flags are false, the handler swaps the results view for a fallback list of loan products,
 * which is fetched once at startup from a randomly chosen product kind. Search history lives as a
 * string set in SharedPreferences, mirrored in memory, and is shown whenever the search box is
 * empty. Hot tags come from the launching intent or, when that list is empty, from the server.
 * Every request is tagged with the activity and cancelled in onDestroy.
 */
package com.ixnera.jishi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.LoanDetailAdapter;
import com.ixnera.jishi.adapter.MainBankAdapter;
import com.ixnera.jishi.adapter.SearchAdapter;
import com.ixnera.jishi.adapter.SearchHistoryAdapter;
import com.ixnera.jishi.adapter.SearchHotAdapter;
import com.ixnera.jishi.adapter.SearchInsuranceAdapter;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Bank;
import com.ixnera.jishi.model.Insurance;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.model.MainTop;
import com.ixnera.jishi.model.ToLoan;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.main.ApplyActivity;
import com.ixnera.jishi.ui.main.BankClassifyActivity;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.SimulateDialog;
import com.ixnera.jishi.utils.ToastUtil;
import com.ixnera.jishi.widget.MyGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, clear and clear-history icons, and as the item click
 * listener for the bank and insurance grids; both dispatch on the view id.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private RecyclerView rvHot, rvHistory;
    private RecyclerView lvLoan;
    private ArrayList<Loan> loans;
    private MyGridView lvBank;
    private ArrayList<Bank> mainBanks;
    private ImageView ivBack, ivDelete, ivDeleteHistory;
    /**
     * Each flag starts true and is written only by its request's callbacks: true on a "1" ret,
     * false on any other ret or on error. The fallback view therefore needs all three searches to
     * have reported no result.
     */
    private boolean isBank = true,isLoan = true,isInsurance = true;
    private EditText editText;
    private LinearLayout lyHistory;
    private InputMethodManager imm;
    private Intent intent;
    /**
     * Product kinds from the fallback request; one of them is picked at random to fill the
     * fallback list.
     */
    private ArrayList<ToLoan> toLoans;
    private SearchHotAdapter hotAdapter;
    private SearchHistoryAdapter historyAdapter;
    private LoanDetailAdapter defeatAdapter;
    private SimulateDialog simulateDialog;
    private LinearLayout lyInsurance;
    private MyGridView lvInsurance;
    private ArrayList<Insurance> insurances;
    private SearchInsuranceAdapter insuranceAdapter;
    private SearchAdapter loanAdapter;
    private ArrayList<MainTop> hotList;
    private NestedScrollView svSucceed;
    /**
     * In-memory copy of the saved history. Additions and clears go here first, and
     * updateHistoryView redraws the list from this set rather than from preferences.
     */
    private Set<String> historySet;
    private SharedPreferences.Editor editor;
    private LinearLayout lyDefeat;
    private RecyclerView rvDefeat;
    private MainBankAdapter mBankAdapter;
    private LinearLayout lyLoan,lyBank;
    private SharedPreferences history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivSearch_back);
        ivDelete = (ImageView) findViewById(R.id.ivSearch_delete);
        editText = (EditText) findViewById(R.id.etSearch);

        svSucceed = (NestedScrollView) findViewById(R.id.svSearch_succeed);
        lyLoan = (LinearLayout) findViewById(R.id.lySearch_loan);
        lyBank = (LinearLayout) findViewById(R.id.lySearch_bank);
        lyInsurance = (LinearLayout) findViewById(R.id.lySearch_insurance);
        lvLoan = (RecyclerView) findViewById(R.id.lvSearch_loan);
        lvBank = (MyGridView) findViewById(R.id.lvSearch_bank);
        lvInsurance = (MyGridView) findViewById(R.id.lvSearch_insurance);

        lyHistory = (LinearLayout) findViewById(R.id.lySearch_history);
        lyDefeat = (LinearLayout) findViewById(R.id.lySearch_defeat);
        ivDeleteHistory = (ImageView) findViewById(R.id.ivSearch_deleteH);
        rvHot = (RecyclerView) findViewById(R.id.rvSearch_hot);
        rvHistory = (RecyclerView) findViewById(R.id.rvSearch_history);
        rvDefeat = (RecyclerView) findViewById(R.id.rvSearch_defeat);

        //从SharedPreferences获取历史记录数据
        history = getSharedPreferences("Search_history", MODE_PRIVATE);
        // A new HashSet is built from the stored set, so later adds change only this copy and
        // never the set instance the preferences object returned.
        historySet = new HashSet<>(history.getStringSet("search_history", new HashSet<String>()));
        //获取编辑器
        editor = history.edit();
        //得到输入管理对象
        imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        //设置布局管理器
        lvLoan.setNestedScrollingEnabled(false);
        lvLoan.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvHot.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Reverse layout places item 0 at the bottom of the history list, with later items stacked
        // above it.
        rvHistory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        rvDefeat.setLayoutManager(new LinearLayoutManager(this));
        //获取搜索标签
        hotList = (ArrayList<MainTop>) getIntent().getSerializableExtra("topList");
        if (hotList.size() <= 0) {
            getTopTitleList();
        }else{
            hotAdapter = new SearchHotAdapter(hotList,this);
            rvHot.setAdapter(hotAdapter);
        }
        //获取历史记录数据
        Set<String> savedHistory = history.getStringSet("search_history", new HashSet<String>());
        ArrayList<String> historyList = new ArrayList<>();
        for (String s : savedHistory) {
            historyList.add(s);
        }
        //创建历史记录适配器
        historyAdapter = new SearchHistoryAdapter(this, historyList);
        rvHistory.setAdapter(historyAdapter);
        // Scrolls toward the end of the history list as soon as the adapter is attached.
        rvHistory.smoothScrollToPosition(historyAdapter.getItemCount());

        // Tapping a history entry fills the box, hides the keyboard, switches to the results view
        // and starts all three searches. Unlike the keyboard search action, it does not write to
        // history. The setText call also fires afterTextChanged with non-empty text, which only
        // shows the clear icon.
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //改变搜索框文本
                editText.setText(historyAdapter.getList().get(position));
                //移动光标至末尾
                editText.setSelection(editText.length());
                String s = editText.getText().toString();
                //收键盘
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                }
                //显示搜索数据的页面
                lyHistory.setVisibility(View.GONE);
                lyDefeat.setVisibility(View.GONE);
                svSucceed.setVisibility(View.VISIBLE);

                //开始搜索
                if (simulateDialog == null) {
                    simulateDialog = new SimulateDialog(SearchActivity.this);
                }
                simulateDialog.showLoading();
                getLoanData(s);
                getInsuranceData(s);
                getBankData(s);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // Only afterTextChanged acts. Whenever the box becomes empty, whether by deleting
        // characters or through the clear icon, the screen returns to the history view.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //显示清空按钮
                if (s.length() > 0) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    //当搜索框为空时隐藏清空按钮
                    ivDelete.setVisibility(View.INVISIBLE);
                    svSucceed.setVisibility(View.GONE);
                    lyDefeat.setVisibility(View.GONE);
                    lyHistory.setVisibility(View.VISIBLE);
                    //显示历史记录数据
                    updateHistoryView();
                }
            }
        });
        // Treats GO, DONE and SEARCH as a submit. Returning true consumes those actions, and
        // returning false lets the editor handle any other action normally.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    lyHistory.setVisibility(View.GONE);
                    lyDefeat.setVisibility(View.GONE);
                    svSucceed.setVisibility(View.VISIBLE);

                    //开始搜索
                    if (simulateDialog == null) {
                        simulateDialog = new SimulateDialog(SearchActivity.this);
                    }
                    simulateDialog.showLoading();
                    String s = editText.getText().toString();
                    //保存历史记录
                    if (historySet.size() <= 10) {
                        historySet.add(s);
                    }

                    // The whole set is written each time, and apply persists it in the background
                    // without blocking the UI thread.
                    editor.putStringSet("search_history", historySet);
                    editor.apply();
                    getLoanData(s);
                    getInsuranceData(s);
                    getBankData(s);
                    return true;
                }
                return false;
            }
        });
        svSucceed.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
        // The fallback recommendations are requested once, at startup, so they are already loaded
        // when a search comes back empty.
        getDefeatData();
        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivDeleteHistory.setOnClickListener(this);
    }

    //三类搜索都无结果时显示默认推荐
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isLoan&&!isInsurance&&!isBank){
                svSucceed.setVisibility(View.GONE);
                lyDefeat.setVisibility(View.VISIBLE);
                lyHistory.setVisibility(View.GONE);
            }

        }
    };
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Fetches the input manager again and hides the keyboard before the default back handling
        // closes the screen.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch_back:
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                }
                finish();
                break;
            // setText("") already fires afterTextChanged, which performs the same switch to the
            // history view. These explicit calls then leave the history view showing.
            case R.id.ivSearch_delete:
                editText.setText("");
                svSucceed.setVisibility(View.GONE);
                lyDefeat.setVisibility(View.GONE);
                lyHistory.setVisibility(View.VISIBLE);
                //显示历史记录数据
                updateHistoryView();
                break;
            // clear removes every key in the "Search_history" file, not only "search_history".
            // commit writes synchronously, and the in-memory set is replaced so the redrawn list
            // is empty.
            case R.id.ivSearch_deleteH:
                editor.clear();
                editor.commit();
                historySet = new HashSet<>();
                updateHistoryView();
                break;
            default:
                break;
        }
    }

    /**
     * 更新历史记录数据显示
     */
    private void updateHistoryView() {
        ArrayList<String> historyList = new ArrayList<>();
        for (String s : historySet) {
            historyList.add(s);
        }
        historyAdapter.setList(historyList);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 获取搜索贷款数据
     */
    private void getLoanData(String key) {
        String loanOp = "0";
        String dateOp = "3";
        String pageCount = "3";
        String maxId = "0";
        int page = 1;

        // The digest covers dateOp, key, loanOp, maxId, page and pageCount in that exact order,
        // followed by the fixed suffix. Example for key "car": "3"+"car"+"0"+"0"+"1"+"3" gives
        // "3car0013" before the suffix. Changing any value or the order changes the sign that is
        // sent.
        String sign = MD5.stringToMD5(dateOp + key + loanOp + maxId + page + pageCount + "<SIGN_SALT>");
        OkHttpUtils.post()
                .url("http://app.loanhub.example/api/GetProduct.aspx?")
                .addParams("loanOp", loanOp)
                .addParams("key", key)
                .addParams("dateOp", dateOp)
                .addParams("pageCount", pageCount)
                .addParams("maxId", maxId)
                .addParams("page", page + "")
                .addParams("sign", sign)
                .addParams("action", "GetProductList")
                .tag(this)
                .build()
                .execute(new LoanCallBack());
    }


    /**
     * Only the bank and insurance grids register this listener. A bank opens BankClassifyActivity
     * with its id, its name, theme "0" and isAll false. An insurance item opens WebActivity on its
     * URL.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvSearch_bank:
                Bank bank = (Bank) parent.getAdapter().getItem(position);
                intent = new Intent(this, BankClassifyActivity.class);
                intent.putExtra("bank", bank.getId());
                intent.putExtra("name", bank.getBankName());
                intent.putExtra("theme", "0");
                intent.putExtra("isAll", false);
                startActivity(intent);
                break;
            case R.id.lvSearch_insurance:
                Insurance insurance = (Insurance) parent.getAdapter().getItem(position);
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", insurance.getUrlStr());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取搜索保险数据
     */
    private void getInsuranceData(String key) {
        String maxId = "0";
        int page = 1;
        String pageCount = "4";
        // Sign order is key, maxId, page, pageCount, then the suffix. Example for "car":
        // "car"+"0"+"1"+"4" gives "car014" before the suffix.
        String sign = MD5.stringToMD5(key + maxId + page + pageCount + "<SIGN_SALT>");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId);
        params.put("key", key);
        params.put("page", page + "");
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "GetInsurance");
        OkHttpUtils.post()
                .url("http://app.loanhub.example/api/GetProduct.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    // Of the three search callbacks, only this one dismisses the loading dialog.
                    // The dialog therefore closes when the insurance request finishes, whatever
                    // state the loan and bank requests are in.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mHandler.sendEmptyMessageDelayed(0, 500);
                        if (simulateDialog != null) {
                            simulateDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        lyInsurance.setVisibility(View.GONE);
                        isInsurance = false;
                    }

                    // A "ret" of "1" shows the section and fills it from insuranceInfoList; any
                    // other value hides it and clears the flag. If "ret" is absent, the
                    // JSONException is only logged, and both the flag and the section keep their
                    // previous state.
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                lyInsurance.setVisibility(View.VISIBLE);
                                isInsurance = true;
                                Gson gson = new Gson();
                                insurances = gson.fromJson(response.optString("insuranceInfoList"), new TypeToken<List<Insurance>>() {
                                }.getType());
                                // The first successful search creates the adapter and attaches the
                                // click listener. Later searches replace the contents of the
                                // adapter's existing list in place, so the grid keeps the same
                                // list instance.
                                if (insuranceAdapter == null) {
                                    insuranceAdapter = new SearchInsuranceAdapter(insurances, SearchActivity.this);
                                    lvInsurance.setAdapter(insuranceAdapter);
                                    lvInsurance.setOnItemClickListener(SearchActivity.this);
                                } else {
                                    insuranceAdapter.getList().clear();
                                    insuranceAdapter.getList().addAll(insurances);
                                    insuranceAdapter.notifyDataSetChanged();
                                }
                            } else {
                                isInsurance = false;
                                lyInsurance.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取搜索银行卡数据
     */
    private void getBankData(String key) {
        String bankMaxId = "0";
        int bankPage = 1;
        String bankPageCount = "4";
        String type = "1";
        // Sign order is key, maxId, page, pageCount, type, then the suffix. Example for "car":
        // "car"+"0"+"1"+"4"+"1" gives "car0141" before the suffix.
        String sign = MD5.stringToMD5(key+bankMaxId + bankPage + bankPageCount + type + "<SIGN_SALT>");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("key", key);
        params.put("maxId", bankMaxId);
        params.put("page", bankPage + "");
        params.put("pageCount", bankPageCount);
        params.put("type", type);
        params.put("sign", sign);
        params.put("action", "GetBankListNew");

        OkHttpUtils.post()
                .url("http://card.loanhub.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Posts the all-empty check but leaves the loading dialog alone, unlike
                        // the insurance callback.
                        mHandler.sendEmptyMessageDelayed(0,500);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        lyBank.setVisibility(View.GONE);
                      isBank = false;
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                lyBank.setVisibility(View.VISIBLE);
                                isBank = true;
                                Gson gson = new Gson();
                                mainBanks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>() {
                                }.getType());
                                // After the first search, the parsed list is handed to the
                                // existing adapter instead of building a new one, so the click
                                // listener is attached only once.
                                if (mBankAdapter != null) {
                                    mBankAdapter.setList(mainBanks);
                                    mBankAdapter.notifyDataSetChanged();
                                } else {
                                    mBankAdapter = new MainBankAdapter(SearchActivity.this, mainBanks);
                                    lvBank.setAdapter(mBankAdapter);
                                    lvBank.setOnItemClickListener(SearchActivity.this);
                                }
                            } else {
                                isBank = false;
                                lyBank.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取默认数据
     */
    private void getDefeatData(){

        String sign = MD5.stringToMD5("<SIGN_SALT>");

        OkHttpUtils.post()
                .url("http://app.loanhub.example/api/GetProduct.aspx?")
                .tag(this)
                .addParams("sign", sign)
                .addParams("action", "GetKindProductList")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // This is the only request in the activity whose failure is shown to the
                        // user, as a network error toast.
                        ToastUtil.showInfo(R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")){
                                Gson gson = new Gson();
                                toLoans = gson.fromJson(response.optString("productKindInfoList"), new TypeToken<List<ToLoan>>() {}.getType());
                                // A null or empty kind list leaves the fallback list as it was,
                                // which on the first load means no adapter is attached.
                                if (toLoans == null || toLoans.isEmpty()) {
                                    return;
                                }

                                // nextInt(size) returns an index from 0 to size−1. Example: with 3
                                // kinds the index is 0, 1 or 2.
                                Random ra = new Random();
                                int index = ra.nextInt(toLoans.size());
                                if (defeatAdapter == null){
                                    List<Loan> shown = new ArrayList<>();
                                    List<Loan> products = toLoans.get(index).getProductInfoList();
                                    // Shows at most the first four products of the chosen kind.
                                    // Example: 7 products shows items 0 to 3, and 2 products shows
                                    // both.
                                    if (products.size() > 4){
                                        for(int i =0 ; i < 4 ; i ++ ){
                                            shown.add(products.get(i));
                                        }
                                    }else{
                                        shown.addAll(products);
                                    }
                                    defeatAdapter = new LoanDetailAdapter(SearchActivity.this,shown);
                                    rvDefeat.setAdapter(defeatAdapter);
                                    // A product with pType "1" opens WebActivity on its URL, with
                                    // type 3 and the product id. Any other product opens
                                    // ApplyActivity when the user is logged in, and LoginActivity
                                    // otherwise, without carrying the product id.
                                    defeatAdapter.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            Loan loan = defeatAdapter.getList().get(position);
                                            if (loan.getpType().equals("1")) {
                                                intent = new Intent(SearchActivity.this, WebActivity.class);
                                                intent.putExtra("url", loan.getUrlStr());
                                                intent.putExtra("type",3);
                                                intent.putExtra("id",loan.getId());
                                                startActivity(intent);
                                            } else {
                                                if (MyApp.getInstance().isLogin()){
                                                    intent = new Intent(SearchActivity.this, ApplyActivity.class);
                                                    intent.putExtra("id",loan.getId());
                                                    startActivity(intent);
                                                }else{
                                                    intent = new Intent(SearchActivity.this, LoginActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                        @Override
                                        public void onItemLongClick(View view, int position) {
                                        }
                                    });
                                }else {
                                    // Builds the same capped list from the newly chosen kind and
                                    // hands it to the existing adapter, keeping the click listener
                                    // set up in the branch above.
                                    List<Loan> shown = new ArrayList<>();
                                    List<Loan> products = toLoans.get(index).getProductInfoList();
                                    if (products.size() > 4){
                                        for(int i =0 ; i < 4 ; i ++ ){
                                            shown.add(products.get(i));
                                        }
                                    }else{
                                        shown.addAll(products);
                                    }
                                    defeatAdapter.setList(shown);
                                    defeatAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获得搜索头部数据
     */
    private void getTopTitleList(){
        String sign = MD5.stringToMD5("<SIGN_SALT>");
        OkHttpUtils.post()
                .url("http://app.loanhub.example/api/GetProduct.aspx?")
                .addParams("sign", sign)
                .addParams("action", "GetSearchList")
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                hotList = gson.fromJson(response.optString("searchInfoList"), new TypeToken<List<MainTop>>() {}.getType());
                                // The adapter is null here whenever this method was reached from
                                // init, because init builds it only for a non-empty intent list.
                                if (hotAdapter == null){
                                    hotAdapter = new SearchHotAdapter(hotList,SearchActivity.this);
                                    rvHot.setAdapter(hotAdapter);
                                }else{
                                    hotAdapter.setList(hotList);
                                    hotAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request the methods above tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Callback for the loan search. Like the bank and insurance callbacks, it sets isLoan, shows
     * or hides the loan section, and posts the delayed all-empty check from onAfter.
     */
    private class LoanCallBack extends JSONCallBack {
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mHandler.sendEmptyMessageDelayed(0,500);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            lyLoan.setVisibility(View.GONE);
            isLoan = false;
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                if (response.getString("ret").equals("1")) {
                    Gson gson = new Gson();
                    // The section is made visible and the flag set before parsing. productInfoList
                    // is read with optString, so a missing list does not throw.
                    lyLoan.setVisibility(View.VISIBLE);
                    isLoan = true;
                    loans = gson.fromJson(response.optString("productInfoList"), new TypeToken<List<Loan>>() {}.getType());
                    if (loanAdapter == null) {
                        loanAdapter = new SearchAdapter(SearchActivity.this, loans);
                        lvLoan.setAdapter(loanAdapter);
                    } else {
                        loanAdapter.setList(loans);
                        loanAdapter.notifyDataSetChanged();
                    }
                } else {
                    isLoan = false;
                    lyLoan.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
