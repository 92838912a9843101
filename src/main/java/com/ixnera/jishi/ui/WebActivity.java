/*
 * Shows a page in a JavaScript-enabled WebView, with the page's own title in the header. Depending
 * on the intent's type, it also reports a product view or marks a message read through a signed
 * form POST. Both reports are tagged with the activity so onDestroy can cancel them. Their results
 * are only logged, or shown as a network-error toast.
 */
package com.ixnera.jishi.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 网页界面：显示 "url" 指向的页面（网址或 file:///android_asset/ 下的本地页面）
 */

public class WebActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private WebView webView;
    private String url;
    //0：普通页面  3：产品（记一次浏览）  4：消息（标为已读）
    private int type;
    /**
     * id carries the product or message id and uId the user id. Both are filled only for the
     * matching type.
     */
    private String id, uId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        ivBack  = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        webView = (WebView) findViewById(R.id.wbWeb);

        url = getIntent().getStringExtra("url");
        // Without a type extra, the page is treated as a plain page of type 0.
        type = getIntent().getIntExtra("type", 0);

        webView.getSettings().setJavaScriptEnabled(true);
        //页面内的链接仍在本界面打开
        webView.setWebViewClient(new WebClient());
        //页面标题作为标题栏文字
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });
        // Loading starts before the type-specific request, and neither one waits for the other.
        webView.loadUrl(url);

        // Any type other than 3 or 4, including the default 0, only loads the page.
        switch (type) {
            case 3:
                //产品
                id = getIntent().getStringExtra("id");
                updatePV();
                break;
            case 4:
                //消息
                id = getIntent().getStringExtra("id");
                uId = getIntent().getStringExtra("uId");
                updateMsg();
                break;
        }

        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    /**
     * 产品浏览量加一
     */
    private void updatePV() {
        // The sign is the MD5 of the product id followed by a fixed suffix, sent next to the id it
        // covers.
        String sign = MD5.stringToMD5(id + "SIGN_SALT_PLACEHOLDER");
        OkHttpUtils.post().tag(this).url("http://api.loanapp.example/api/GetProduct.aspx?")
                .addParams("id", id)
                .addParams("sign", sign)
                .addParams("action", "AddProductPV")
                .build().execute(new PVCallBack());
    }

    /**
     * 消息标为已读
     */
    private void updateMsg() {
        // Here the sign covers the message id, then the user id, then a fixed suffix, matching the
        // two id fields sent.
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
     * Shared by both reports. Errors give a toast, a parsed reply is only logged, and the page
     * itself never changes.
     */
    private class PVCallBack extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort(R.string.NetWork_Error);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
        }
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return false;
        }
    }

    //返回上一页面而不是退出页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the calls tagged with this activity. A cancelled call delivers no callback
        // through OkHttpUtils, so PVCallBack never runs after the activity is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
