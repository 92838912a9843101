/*
 * Shows one detail page, either a news item or a message, chosen by the "type" extra. For news,
 * onData posts the id, the user id and an MD5 sign to fetch the item, and InformationCallBack
 * fills the title, source and time and renders the HTML body in the WebView. For a message, the
 * fields come from a serialized Msg extra and updateMsg posts a "SetRead" request. The more button
 * opens a SharpDialog set up with the id, title and fetched news info, and its refresh callback
 * fetches the news again. Requests are tagged with the activity and cancelled on destroy; share
 * results and page analytics are forwarded from lifecycle callbacks.
 */
package com.ixnera.jishi.ui.x;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.Msg;
import com.ixnera.jishi.model.NewsPerInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.NetworkUtil;
import com.ixnera.jishi.utils.SharpDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情，消息详情
 */

public class InformationActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivMore;
    private TextView tvTitle, tvContent, tvTime, tvSource;
    private WebView webView;
    /**
     * News or message id from the "id" extra; it is sent in both requests and is part of both
     * signs.
     */
    private String id;
    //0：资讯  1：消息
    private int type;
    /**
     * Set by InformationCallBack on success; it stays null until the news has loaded.
     */
    private NewsPerInfo newsPerInfo;
    private SharpDialog dialog;
    /**
     * Set only from fetched news, so it is null for messages and before the first response.
     */
    private String title;
    private LinearLayout lyTop;
    /**
     * Created lazily by onData or updateMsg, whichever runs first.
     */
    private UserInfo userInfo;
    private User user;

    /**
     * Makes sure newsPerInfo is handed to the dialog only once, on the first click after it has
     * loaded.
     */
    private boolean isFirst = true;

    private Msg msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        init();
    }

    private void init() {
        ivBack    = (ImageView) findViewById(R.id.ivInformation_Back);
        ivMore    = (ImageView) findViewById(R.id.ivInformation_more);
        tvTitle   = (TextView) findViewById(R.id.tvInformation_title);
        tvContent = (TextView) findViewById(R.id.tvInformation_content);
        tvTime    = (TextView) findViewById(R.id.tvInformation_time);
        tvSource  = (TextView) findViewById(R.id.tvInformation_source);
        webView   = (WebView) findViewById(R.id.wbInformation);
        lyTop     = (LinearLayout) findViewById(R.id.lyInformation_top);

        id = getIntent().getStringExtra("id");
        // The default of 0 means a missing "type" extra is treated as news; values other than 0
        // and 1 load nothing.
        type = getIntent().getIntExtra("type", 0);

        tvTitle.setText("资讯详情");

        switch (type) {
            case 0:
                onData();
                break;
            case 1:
                //消息
                msg = (Msg) getIntent().getSerializableExtra("msg");

                tvTitle.setText("消息详情");
                tvTime.setText(msg.getStamp());
                tvSource.setText("示例资讯");
                tvContent.setText(msg.getName());
                // The more button is hidden for messages, so the dialog is only reachable for
                // news.
                ivMore.setVisibility(View.GONE);
                Log.d("Information", msg.getnContent());
                setWeb(msg.getnContent());

                // Tells the server this message has been read; the reply is only logged.
                updateMsg();

                break;
        }

        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivInformation_Back:

                finish();

                break;

            case R.id.ivInformation_more:

                // The dialog is created on the first click and reused; its id and title are set
                // only at that point.
                if (dialog == null) {
                    dialog = new SharpDialog(this);
                    dialog.setId(id);
                    dialog.setTitle(title);
                }
                if (isFirst && newsPerInfo != null) {
                    dialog.setNewsPerInfo(newsPerInfo);
                    isFirst = false;
                }

                // The listener is replaced on each click; a refresh closes the dialog and fetches
                // the news again, but only for type 0.
                dialog.setRefreshViewListener(new SharpDialog.RefreshViewListener() {
                    @Override
                    public void refresh() {
                        dialog.dismiss();
                        if (type == 0) {
                            onData();
                        }
                    }
                });

                dialog.show(1);

                break;
        }
    }

    /**
     * Uses the stored user's id when UserInfo has data, otherwise "0"; the sign hashes id then uId
     * then a fixed suffix, for example id "15" as a guest gives "150" plus the suffix.
     */
    private void onData() {
        if (userInfo == null) {
            userInfo = new UserInfo(this);
        }

        String uId = "0";

        if (userInfo.hasData()) {

            user = userInfo.getUser();
            uId = user.getId();
        }

        String sign = MD5.stringToMD5(id + uId + "YOUR_SIGN_SALT");

        OkHttpUtils.post()
                .url("http://api.newsapp.example/api/GetNews.aspx?")
                .tag(this)
                .addParams("id", id)
                .addParams("uId", uId)
                .addParams("sign", sign)
                .addParams("action", "GetNewsInfo")
                .build()
                .execute(new InformationCallBack());
    }
    /**
     * Same user-id and sign scheme as onData, but the id is sent as "mId" to the message endpoint.
     */
    private void updateMsg() {

        if (userInfo == null) {
            userInfo = new UserInfo(this);
        }

        String uId = "0";

        if (userInfo.hasData()) {

            user = userInfo.getUser();
            uId  = user.getId();
        }

        String sign = MD5.stringToMD5(id + uId + "YOUR_SIGN_SALT");
        OkHttpUtils.post()
                .tag(this)
                .url("http://api.newsapp.example/api/GetMessage.aspx?")
                .addParams("mId", id)
                .addParams("uId", uId)
                .addParams("sign", sign)
                .addParams("action", "SetRead")
                .build()
                .execute(new PVCallBack());
    }
    /**
     * Result of the read-mark request: failures show a network-error message and successes are
     * only logged.
     */
    private class PVCallBack extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort("网络异常");
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
        }
    }

    private class InformationCallBack extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort("网络异常");
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
            try {
                // Only a "ret" of "1" updates the page; other replies leave the views as they are.
                if (response.getString("ret").equals("1")) {
                    newsPerInfo = NetworkUtil.getObjFromJson(response.optString("newsPerInfo"), NewsPerInfo.class);
                    String html = newsPerInfo.getnContent();
                    title = newsPerInfo.getTitle();
                    // The news title goes into the content TextView and is also kept in the title
                    // field for the dialog.
                    tvContent.setText(title);
                    tvSource.setText(newsPerInfo.getSource());
                    tvTime.setText(newsPerInfo.getStamp());

                    setWeb(html);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Renders an HTML string with an about:blank base URL, enables JavaScript and installs
     * WebClient; news and messages both go through here.
     */
    private void setWeb(String html) {
        webView.loadDataWithBaseURL("about:blank", html,  "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load the link itself instead of passing it to
            // another app.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    //返回上一页面而不是退出页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only when there is none does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so share or login flows that return here can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both news and messages are tracked under the page name "Message".
        MobclickAgent.onPageStart("Message");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Message");
        MobclickAgent.onPause(this);
    }
}
