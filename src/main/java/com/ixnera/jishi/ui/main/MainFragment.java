/*
 * Builds the home screen: a pull-to-refresh page with an auto-turning image banner, a loan product
 * list, a credit card list, and a row of tabs that open other screens. onCreateView binds the
 * views, then init shows five empty loan rows, sizes the banner from the screen width and sends
 * three form POSTs whose callbacks replace the banner pages and list contents. Each list keeps its
 * own maxId and page values, which are sent and signed with every request, updated from each
 * reply, and reset on refresh. The chosen city lives in the "Address" shared preferences under
 * "address". It is written either from the address screen's result or, after the user confirms the
 * dialog in setAddress, through the handler.
 */
package com.ixnera.jishi.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.MainCardAdapter;
import com.ixnera.jishi.adapter.MainLoanAdapter;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.BankClassify;
import com.ixnera.jishi.model.Banner;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.builder.PostFormBuilder;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.SearchActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.personage.LoanApplyActivity;
import com.ixnera.jishi.ui.personage.MessageActivity;
import com.ixnera.jishi.utils.DensityUtil;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.widget.banner.CBViewHolderCreator;
import com.ixnera.jishi.widget.banner.ConvenientBanner;
import com.ixnera.jishi.widget.banner.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
 * Describe : 首页界面
 */
    
public class MainFragment extends Fragment implements OnItemClickListener, View.OnClickListener{

    private ConvenientBanner convenientBanner;//首页广告图
    private ArrayList<Banner> banners;//广告条数据
    private ArrayList<String> imageUrls;//广告条图片链接
    private ImageView ivMore;//功能更多
    private RecyclerView lvLoan;//热门贷款列表
    private RecyclerView lvCard;//推荐信用列表
    private MainLoanAdapter loanAdapter;//热门贷款适配器
    private MainCardAdapter mainCardAdapter;
    /**
     * Shared by every click path; each one overwrites it before starting a screen.
     */
    private Intent intent;
    /**
     * Event attributes for the MobclickAgent event "um_majia_main"; a fresh map is built for each
     * event.
     */
    private  Map<String, String> m;
    /**
     * Created lazily by the apply tab or the more menu, then reused.
     */
    private UserInfo userInfo;
    private ArrayList<BankClassify> cardList;//信用卡列表数据
    private SwipeRefreshLayout refreshLayout;
    private TextView tvAddress;//地址
    private ImageView lySearch;//搜索
    private LinearLayout lyTabLoan;//贷款
    private LinearLayout lyTabCard;//信用卡
    private LinearLayout lyTabLimit;//额度测试
    private LinearLayout lyTabApply;//贷款申请
    /**
     * Request code passed to startActivityForResult for the address screen and matched in
     * onActivityResult.
     */
    private final int ADDRESS = 100;
    /**
     * Null until init runs, so setAddress ignores calls made before the view exists.
     */
    private SharedPreferences sp;
    private ArrayList<Loan> loanList;
    private String id;
    /**
     * Starts at "0" for a first page, is replaced by the server's "maxId" after each successful
     * reply, and is part of the request signature.
     */
    private String loanMaxId ="0";
    private String cardMaxId ="0";
    /**
     * A value of 1 makes the reply replace the list; any other value appends to it.
     * Pull-to-refresh sets it back to 1.
     */
    private int loanPage = 1;//页码
    private int cardPage = 1;//页码


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // initView must run first because init and everything it calls use the bound view fields.
        initView(view);
        init();
        return view;
    }

    private void init() {

        // Both lists are vertical, and each shows the rows the server returns, five per request.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        lvLoan.setLayoutManager(layoutManager);
        lvCard.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvLoan.setNestedScrollingEnabled(false);
        lvCard.setNestedScrollingEnabled(false);
        // The lists are made unfocusable and the banner takes focus, so initial focus lands at the
        // top of the page instead of on a list.
        lvLoan.setFocusable(false);
        lvCard.setFocusable(false);
        convenientBanner.setFocusable(true);
        convenientBanner.setFocusableInTouchMode(true);
        convenientBanner.requestFocus();
        // Installs the placeholder loan adapter before any request is sent, so the loan reply
        // normally takes the setList path.
        initData();

        //获取屏幕分辨率相关参数
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int w = metric.widthPixels;
        //设置首页滚动条默认高度
        double imageHeight = w * 0.4637681;

        sp = getActivity().getSharedPreferences("Address", Context.MODE_PRIVATE);
        // Falls back to "上海市" when no address has been stored yet.
        tvAddress.setText(sp.getString("address", "上海市"));

        refreshLayout.setColorSchemeResources(R.color.colorAccent);//进度条颜色
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts both lists again from the first page. Only the loan callback
                // stops the spinner, in its onAfter.
                loanMaxId = "0";
                cardMaxId = "0";
                loanPage = 1;
                cardPage = 1;
                onBannerImage();
                getLoanData();
                getCardData();
            }
        });
        // Three empty URLs give the banner three blank pages, which UpdateUI paints in the
        // background colour until onBannerImage replaces them.
        imageUrls = new ArrayList<>();
        imageUrls.add("");
        imageUrls.add("");
        imageUrls.add("");
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) imageHeight + DensityUtil.dip2px(getActivity(), 20));
        convenientBanner.setLayoutParams(bannerParams);
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, imageUrls).setOffscreenPageLimit(3).setPointViewVisible(false)               //设置是否隐藏页码
        .setPageIndicator(new int[]{R.mipmap.dot_focus, R.mipmap.dot_blur}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(this);

        // The three requests run independently, so their replies can arrive in any order.
        getLoanData();//获取贷款数据，默认每页显示5条
        getCardData();//获取信用卡数据，默认每页显示5
        onBannerImage();//获取广告图片地址
        onListener();
    }


    /**
     * 初始化
     */
    private void initData() {
        loanList = new ArrayList<>();
        loanList.add(new Loan());
        loanList.add(new Loan());
        loanList.add(new Loan());
        loanList.add(new Loan());
        loanList.add(new Loan());
        loanAdapter = new MainLoanAdapter(getActivity(), loanList);
        lvLoan.setAdapter(loanAdapter);
    }

    /**
     * 监听
     */
    private void onListener() {
        tvAddress.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        lySearch.setOnClickListener(this);
        lyTabLoan.setOnClickListener(this);
        lyTabCard.setOnClickListener(this);
        lyTabLimit.setOnClickListener(this);
        lyTabApply.setOnClickListener(this);
    }

    /**
     * 绑定控件
     * @param view          View
     */
    private void initView(View view) {
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        lvLoan = (RecyclerView) view.findViewById(R.id.lvMain_loan);
        lvCard = (RecyclerView) view.findViewById(R.id.lvMain_card);
        ivMore = (ImageView) view.findViewById(R.id.ivMain_more);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.svMain);
        tvAddress = (TextView) view.findViewById(R.id.tvMain_Address);
        lySearch = (ImageView) view.findViewById(R.id.ivMain_search);
        lyTabLoan = (LinearLayout) view.findViewById(R.id.lyMain_tabLoan);
        lyTabCard = (LinearLayout) view.findViewById(R.id.lyMain_tabCard);
        lyTabLimit = (LinearLayout) view.findViewById(R.id.lyMain_tabLimit);
        lyTabApply = (LinearLayout) view.findViewById(R.id.lyMain_tabApply);
    }

    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////Banner////////////////////////////////////////////
    private class NetworkImageHolderView implements com.ixnera.jishi.widget.banner.Holder<String> {
        private ImageView imageView;
        private View view;

        @Override
        public View createView(Context context) {

            view = LayoutInflater.from(context).inflate(R.layout.view_image, null, false);
            imageView = (ImageView) view.findViewById(R.id.image);

            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {

            // Non-empty URLs load through Glide, with the background colour as both placeholder
            // and error image and the source image cached on disk. Empty strings just show the
            // background colour.
            if (!data.isEmpty()) {
                Glide.with(MainFragment.this).load(data)
                        .error(R.color.backgroundColor).placeholder(R.color.backgroundColor).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            } else {
                imageView.setImageResource(R.color.backgroundColor);
            }
        }
    }

    /**
     * 获取首页广告banner信息
     */
    private void onBannerImage() {

        // This request has no variable parameters, so its signature is the MD5 of the fixed salt
        // string alone.
        String sign = MD5.stringToMD5("YOUR_SIGN_SALT");

        OkHttpUtils.post().url("http://app.example/api/GetMainPageInfo.aspx?").tag(this).addParams("sign", sign).addParams("action", "GetBannerList").build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // Only ret "1" is used. On any other value, or on error, the banner
                            // keeps its current pages.
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                banners = gson.fromJson(response.optString("bannerInfoList"), new TypeToken<List<Banner>>() {
                                }.getType());

                                // URLs are rebuilt in the same order as banners, so a page
                                // position clicked in onItemClick indexes the matching Banner.
                                imageUrls = new ArrayList<>();
                                for (Banner banner : banners) {
                                    imageUrls.add(banner.getPic());
                                }
                                convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                                    @Override
                                    public NetworkImageHolderView createHolder() {
                                        return new NetworkImageHolderView();
                                    }
                                }, imageUrls);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Logs every response, successful or not.
                        LogTest.d(response.toString());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    // 停止自动翻页
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }

    @Override
    public void onItemClick(int position) {
        // Banner clicks require login; otherwise the login screen opens instead.
        if (isLogin()) {
            // banners stays null until the first successful banner reply, so clicks on the blank
            // placeholder pages do nothing.
            if (banners != null) {
                Banner banner = banners.get(position);
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", banner.getUrlStr());
                // The web screen receives the banner's URL and id, plus the type 3.
                intent.putExtra("type", 3);
                intent.putExtra("id", banner.getId());

                m = new HashMap<>();
                m.put("url", "mainBanner(Web) : " + banner.getTitle());
                m.put("type", "mainBanner");
                MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                startActivity(intent);
            }
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Runs on the thread that created the fragment. It receives the confirmed address in msg.obj,
     * stores it under "address" and shows it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SharedPreferences sp = getActivity().getSharedPreferences("Address", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("address", msg.obj.toString());
            edit.apply();
            tvAddress.setText(msg.obj.toString());
        }
    };

    /**
     * Takes a located address from outside the fragment. Nothing happens for null, the literal
     * string "null", or an address equal to the stored one. Otherwise a dialog asks whether to
     * switch.
     */
    public void setAddress(final String address) {

        if (sp != null && address != null && !address.equals("null")) {
            String loacalSite = sp.getString("address", "上海市");
            if (!loacalSite.equals(address)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("地址切换");
                builder.setNegativeButton("取消", null);
                builder.setMessage("是否切换到当前地址 (" + address + ")");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends the address to the handler, which saves and displays
                        // it. Cancelling leaves the stored address unchanged.
                        Message message = new Message();
                        message.obj = address;
                        handler.sendMessage(message);
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Most tabs log an analytics event with "url" and "type" set to the tab's label, then
        // start their screen.
        switch (v.getId()){
            //地址
            case R.id.tvMain_Address:
                intent = new Intent(getActivity(), AddressActivity.class);
                m = new HashMap<>();
                m.put("url", "地址");
                m.put("type", "地址");
                MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                // Started for a result so the chosen address comes back to onActivityResult under
                // ADDRESS.
                startActivityForResult(intent,ADDRESS);
                break;
            //搜索
            case R.id.ivMain_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                // The search screen is given an empty "topList".
                intent.putExtra("topList", new ArrayList<String>());
                m = new HashMap<>();
                m.put("url", "搜索");
                m.put("type", "搜索");
                MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                startActivity(intent);
                break;
            //更多
            case R.id.ivMain_more:
                showMore(v);
                break;
            //贷款
            case R.id.lyMain_tabLoan:
                intent = new Intent(getActivity(), ToLoanActivity.class);
                m = new HashMap<>();
                m.put("url", "快速贷款");
                m.put("type", "快速贷款");
                MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                startActivity(intent);
                break;
            //信用卡
            case R.id.lyMain_tabCard:
                intent = new Intent(getActivity(), CreditCardActivity.class);
                m = new HashMap<>();
                m.put("url", "信用卡");
                m.put("type", "信用卡");
                MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                startActivity(intent);
                break;
            //额度测试
            case R.id.lyMain_tabLimit:
                intent = new Intent(getActivity(), LimitActivity.class);
                m = new HashMap<>();
                m.put("url", "额度测试");
                m.put("type", "额度测试");
                MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                startActivity(intent);

                break;
            //贷款申请
            case R.id.lyMain_tabApply:
                // The apply tab needs stored user data. The user's id is passed as "uId"; without
                // it, the login screen opens.
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    intent = new Intent(getActivity(), LoanApplyActivity.class);
                    intent.putExtra("uId", userInfo.getUser().getId());
                    m = new HashMap<>();
                    m.put("type", "贷款申请");
                    MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;

            default:
                break;
        }
    }

    /**
     * 显示更多信息布局及其点击事件
     */
    private void showMore(final View more) {
        // Builds a popup menu from R.menu.main_help, anchored at the "more" icon. The help item
        // opens directly, while the message item checks login through the app instance.
        if (userInfo == null) {
            userInfo = new UserInfo(getActivity());
        }
        PopupMenu popupMenu = new PopupMenu(getActivity(), more);
        popupMenu.getMenuInflater().inflate(R.menu.main_help, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    //使用帮助
                    case R.id.menu_help:
                        intent = new Intent(getActivity(), HelpActivity.class);
                        m = new HashMap<>();
                        m.put("url", "使用帮助");
                        m.put("type", "使用帮助");
                        MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                        startActivity(intent);
                        break;
                    //消息
                    case R.id.menu_message:
                        if (MyApp.getInstance().isLogin()) {
                            intent = new Intent(getActivity(), MessageActivity.class);
                            intent.putExtra("main", true);
                            m = new HashMap<>();
                            m.put("url", "消息");
                            m.put("type", "消息");
                            MobclickAgent.onEvent(getActivity(), "um_majia_main", m);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }

                        break;
                    default:
                        break;
                }
                // Both menu items are handled above, yet the listener still returns false.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * 获取贷款信息
     */
    private void getLoanData() {

        // Loan filters are fixed here. Only maxId and page change between requests, and five items
        // are asked for per page.
        String loanOp = "0";
        String key = "";
        String dateOp = "3";
        String pageCount = "5";
        // The signature joins values in an order that differs from the parameter order: dateOp,
        // key, loanOp, maxId, page, pageCount, then the salt. For a first page this gives "3" + ""
        // + "0" + "0" + "1" + "5", i.e. "30015" followed by the salt, hashed with MD5.
        String allSign = dateOp + key + loanOp + loanMaxId + loanPage + pageCount + "YOUR_SIGN_SALT";
        String sign = MD5.stringToMD5(allSign);

        // Tagged with this fragment so onDestroy can cancel it.
        OkHttpUtils.post().url("http://app.example/api/GetProduct.aspx?").addParams("loanOp", loanOp).addParams("key", key).addParams("dateOp", dateOp).addParams("pageCount", pageCount).addParams("maxId", loanMaxId).addParams("page", "" + loanPage)
                .addParams("sign", sign).addParams("action", "GetProductList").tag(this).build().execute(new LoanCallBack());
    }

    /**
     * Handles loan list replies. Its onAfter stops the refresh spinner after the request finishes,
     * whether it succeeded or failed.
     */
    private class LoanCallBack extends JSONCallBack {

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                if (response.getString("ret").equals("1")) {
                    Gson gson = new Gson();
                    // The next request's maxId comes from this reply. It is taken before the list
                    // is parsed, so a later JSON failure still leaves it updated.
                    loanMaxId = response.getString("maxId");
                    loanList = gson.fromJson(response.optString("productInfoList"), new TypeToken<List<Loan>>() {}.getType());
                    // On the first page the adapter's list is replaced, or an adapter is created
                    // if none exists. Later pages append to the adapter's existing list.
                    if (loanPage == 1) {
                        if (loanAdapter == null) {
                            loanAdapter = new MainLoanAdapter(getActivity(), loanList);
                            lvLoan.setAdapter(loanAdapter);
                        } else {
                            loanAdapter.setList(loanList);
                            loanAdapter.notifyDataSetChanged();
                        }
                    } else if (loanAdapter != null) {
                        loanAdapter.getList().addAll(loanList);
                        loanAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取信用卡信息
     * */
    private void getCardData() {
        String cType = "";
        String bankId = "0";
        String cScore = "0";
        String kind = "";
        // Signature order: bankId, cScore, cType, kind, maxId, page, then the literal page size
        // "5" joined with the salt. A first page gives "0" + "0" + "" + "" + "0" + "1", i.e.
        // "0001", followed by "5" and the salt.
        String allSign = bankId + cScore + cType + kind + cardMaxId+cardPage+"5YOUR_SIGN_SALT";

        String sign = MD5.stringToMD5(allSign);

        // A LinkedHashMap keeps the form fields in insertion order. The page size "5" here must
        // stay equal to the "5" inside the signature.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bankId", bankId);
        params.put("cScore", cScore);
        params.put("cType", cType);
        params.put("kind", kind);
        params.put("maxId", cardMaxId);
        params.put("page", "" + cardPage);
        params.put("pageCount", "5");
        params.put("sign", sign);
        params.put("action", "CardList");
        PostFormBuilder builder = OkHttpUtils.post().url("http://card.example/api/GetCard.aspx?").tag(this);

        builder.params(params).build().execute(new JSONCallBack() {

            // Unlike LoanCallBack, this onAfter does not stop the refresh spinner.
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
                    if (response.getString("ret").equals("1")) {
                        // maxId is saved first, so the next card page request continues from the
                        // server's reported position.
                        cardMaxId = response.getString("maxId");
                        Gson gson = new Gson();
                        cardList = gson.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>() {
                        }.getType());
                        if (cardPage == 1) {
                            // init creates no card adapter, so the first successful reply creates
                            // and attaches one. Later first-page replies only swap its list.
                            if (mainCardAdapter == null) {
                                mainCardAdapter = new MainCardAdapter(getActivity(), cardList);
                                lvCard.setAdapter(mainCardAdapter);
                            } else {
                                mainCardAdapter.setList(cardList);
                                mainCardAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (mainCardAdapter != null) {
                                mainCardAdapter.getList().addAll(cardList);
                                mainCardAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, as when the address screen closes without a result, is ignored.
        // resultCode is not checked.
        if (data != null) {
            switch (requestCode) {
                //设置定位信息
                case ADDRESS:
                    // Stores and shows the returned address the same way the handler does, so both
                    // paths keep the preference and the label in step.
                    String address = data.getStringExtra("address");
                    SharedPreferences sp = getActivity().getSharedPreferences("Address", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("address", address);
                    edit.apply();
                    tvAddress.setText(address);
                    break;
            }
        }
    }

    private boolean isLogin() {
        return MyApp.getInstance().isLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, which covers all three requests sent by
        // this class.
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
