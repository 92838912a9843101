/*
 * Drives the sign-up screen: field listeners turn the code and register buttons on or off, and the
 * code button sends a signed SendCode request and starts a 180-second countdown. The register
 * button checks the inputs and then runs a chain of POST requests: RegUser, then ModifyInfo, then
 * UserInfo. After that it loads the user's picture with Glide, saves the user through UserInfo and
 * calls MyApp.exit(). The loading dialog opens when RegUser starts and is closed on a ret failure
 * at any step, on a network error, or after the save. The isCode flag links the SendCode reply,
 * the countdown and the register check. All requests carry this activity as their tag, and
 * onDestroy cancels them along with the timer.
 */
package com.ixnera.jishi.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.Constants;
import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.okhttp.callback.StringCallback;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.utils.Des2;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.NetworkUtil;
import com.ixnera.jishi.utils.SimulateDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etName, etMobile, etCode, etPassword, etAgain;
    private Button btnCode, btnRegister;
    private TextView tvProtocol, tvPinAn, tvLogin;
    private CheckBox checkBox, cbPinAn;
    private Intent intent;
    /**
     * Set true only by a SendCode reply whose ret is "1". Set false by any other SendCode reply
     * and when the countdown ends. Registering is refused while it is false, and while it is true
     * afterTextChanged does not turn the code button back on.
     */
    private boolean isCode = false;
    private SimulateDialog dialog;
    /**
     * Shared by onGetCode, onRegister and getData. Each of them replaces it with a new map before
     * its own request, so no request reuses an earlier request's entries.
     */
    private Map<String,String> params;
    private String url;
    private String key;
    /**
     * Built once in init and included in both the SendCode and the RegUser parameters and
     * signatures.
     */
    private String userId;
    private User user;
    private UserInfo userInfo;
    /**
     * Null until the first code request. A new timer is created on each such click and only the
     * latest one is kept for onDestroy to cancel.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Registers the activity with MyApp, which lets the MyApp.getInstance().exit() call after
        // a successful save close this screen too.
        MyApp.getInstance().addActivity(this);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        etName = (EditText) findViewById(R.id.etRegister_name);
        etMobile = (EditText) findViewById(R.id.etRegister_mobile);
        etCode = (EditText) findViewById(R.id.etRegister_code);
        etPassword = (EditText) findViewById(R.id.etRegister_password);
        etAgain = (EditText) findViewById(R.id.etRegister_again);
        btnCode = (Button) findViewById(R.id.btnRegister_code);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        checkBox = (CheckBox) findViewById(R.id.cbRegister);
        cbPinAn = (CheckBox) findViewById(R.id.cbRegister_pa);
        tvProtocol = (TextView) findViewById(R.id.tvRegister_protocol);
        tvPinAn = (TextView) findViewById(R.id.tvRegister_pa);
        tvLogin = (TextView) findViewById(R.id.tvRegister_Login);

        // Joins the Android id, an em dash, the channel, an underscore and the app name. For
        // example, "abc", "store" and "App" give "abc—store_App". If getChannel returns null, the
        // concatenation writes the text "null" in its place.
        userId = Constants.getAndroidId(this) +"—"+ getChannel(this) + "_" + getResources().getString(R.string.app_name);
        url = "http://app.backend.example/api/GetInfo.aspx?";
        key = "SIGN_KEY_PLACEHOLDER";

        tvTitle.setText("注册");

        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvPinAn.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        // One shared watcher covers all five fields, so editing any of them re-evaluates both
        // buttons.
        etMobile.addTextChangedListener(watcher);
        etAgain.addTextChangedListener(watcher);
        etName.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);

        // The agreement checkbox changes no text, so it needs its own listener to refresh the
        // register button.
        checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRegisterEnabled();
            }
        });
    }
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        /*
         * 文本框内容改变的时候的回调
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /*
         * 文本框内容改变后的回调
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Turns the code button on only for a valid number while no code is active. During a
            // countdown, onTick also disables it every second, so typing cannot keep it enabled.
            if (isMatches()){
                if (!isCode){
                    btnCode.setEnabled(true);
                }
            }else {
                btnCode.setEnabled(false);
            }
            // The register button is refreshed after every edit, even when the code button state
            // does not change.
            setRegisterEnabled();
        }

    };

    private void setRegisterEnabled() {
        // Checks only lower bounds: name of at least 2 characters, password and confirmation of at
        // least 6, a non-empty code, matching passwords, a ticked agreement and a valid number.
        // The 20-character name limit and the isCode check happen only on click.
        if (isMatches() && checkBox.isChecked() && etAgain.getText().toString().equals(etPassword.getText().toString()) && etCode.length() > 0 && etName.length() >= 2 && etAgain.length() >= 6 && etPassword.length() >= 6){
                btnRegister.setEnabled(true);
        }else {
            btnRegister.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnRegister_code:
                // The request is sent and the countdown started only for a number that passes
                // isMatches. Otherwise only a field error is shown and nothing goes out.
                if (isMatches()){
                    onGetCode();
                    // 180000 ms with a 1000 ms interval gives about 180 ticks. The button reads
                    // about "180秒" and counts down once per second.
                    timeCount = new TimeCount(180000, 1000);// 分别为总时长,计时间隔
                    timeCount.start();
                }else {
                    etMobile.setError("请输入正确电话号码");
                }
                break;
            case R.id.tvRegister_pa:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/pinan.html");
                startActivity(intent);
                break;
            case R.id.tvRegister_protocol:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/yaqi.loan1.html");
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.btnRegister:
                // Checks run in a fixed order and stop at the first failure: agreement, name
                // length 1 to 20 split into empty versus out of range, phone, password,
                // confirmation, code, isCode, and finally password equality. Only when all pass is
                // onRegister called.
                if (checkBox.isChecked()){
                    if (etName.length() == 0){
                        etName.setError("姓名不得为空");
                    }else if (etName.length() >= 2 && etName.length() <= 20){
                        if (isMatches()){
                            if (etPassword.length() > 5){
                                if (etAgain.length() > 5){
                                    if (etCode.length() > 0){
                                        if (isCode){
                                            if (etAgain.getText().toString().equals(etPassword.getText().toString())){
                                                onRegister();
                                            }else {
                                                LogTest.showShort("俩次输入的密码不一致");
                                            }
                                        }else {
                                            LogTest.showShort("验证码过期");
                                        }
                                    }else {
                                        etCode.setError("请填写验证码");
                                    }
                                }else {
                                    etAgain.setError("请确认您的密码");
                                }
                            }else {
                                etPassword.setError("请输入最少6位数的密码");
                            }
                        }else {
                            etMobile.setError("请输入正确电话号码");
                        }
                    }else {
                        etName.setError("请输入2 ~ 20 大小之间的中英文");
                    }
                }else {
                    LogTest.showShort("请先同意《用户协议》");
                }
                break;
            case R.id.tvRegister_Login:
                finish();
                break;
        }
    }

    /**
     验证手机格式
     */
    private boolean isMatches() {
        String mobile = etMobile.getText().toString();
        // An optional leading 0, then 13, 14, 15, 17 or 18, then nine digits, matched against the
        // whole text. "13812345678" and "013812345678" match, while "16812345678" and "1381234567"
        // do not.
        String pattern = "0?(13|14|15|18|17)[0-9]{9}";

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    private void onGetCode() {
        String mobile = etMobile.getText().toString();
        String action = "SendCode";
        // The signed values are joined in alphabetical order of their parameter names, mobile then
        // userId, followed by key. Reordering them changes the sign.
        String sign = MD5.stringToMD5(mobile + userId + key);
        params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("action", action);
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // The reply's ret value decides isCode, and its msg is shown in both
                            // cases. A reply without ret or msg throws JSONException, which is
                            // only printed, so isCode stays unchanged.
                            if (response.getString("ret").equals("1")) {
                                LogTest.showShort(response.getString("msg"));
                                isCode = true;
                            } else {
                                LogTest.showShort(response.getString("msg"));
                                isCode = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the fields at call time. It relies on onClick having already checked them, because it
     * does no checks of its own.
     */
    private void onRegister() {
        String mobile ;// 手机号码
        String name;//姓名
        String code;
        String password;
        // Starts as an empty string, so if Des2.encrypt throws, the request still goes out with an
        // empty password, and the sign is computed over that empty value.
        String encrypted = "";
        String device = "Android";

        String action = "RegUser";

        mobile = etMobile.getText().toString();
        name = etName.getText().toString();
        code = etCode.getText().toString();
        password = etPassword.getText().toString();
        try {
            encrypted = Des2.encrypt(password, "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Joins code, device, mobile, name, the encrypted password and userId, which is
        // alphabetical order of the parameter names, then appends key. action is not part of the
        // sign.
        String sign = MD5.stringToMD5(code + device + mobile + name + encrypted + userId + key);
        params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("name", name);
        params.put("code", code);
        params.put("password", encrypted);
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("device", device);
        params.put("action", action);

        OkHttpUtils
                .post()
                .url(url)
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is created on first use and reused on later attempts. It
                        // stays open across the later chained requests until one of them closes
                        // it.
                        if (dialog == null){
                            dialog = new SimulateDialog(RegisterActivity.this);
                        }
                        dialog.showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                        // The dialog is guaranteed here only because onBefore has already created
                        // it for this request.
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // On success the dialog stays open, because updateData and the steps
                            // after it are responsible for closing it.
                            if (response.getString("ret").equals("1")) {
                                LogTest.showShort(response.getString("msg"));
                                updateData();
                                // Sent only when the second checkbox is ticked. It runs next to
                                // updateData and does not wait for it.
                                if (cbPinAn.isChecked()){
                                    commitPingAn();
                                }
                            } else {
                                LogTest.showShort(response.getString("msg"));
                                if (dialog != null){
                                    dialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fire-and-forget: every callback is empty, so its result, or a failure, never affects
     * registration or the dialog.
     */
    private void commitPingAn() {
        String mobile = etMobile.getText().toString();
        String sex = "男士";
        String name = etName.getText().toString();
        String birth = "19820606";
        // The source value is a fixed prefix followed by the channel from getChannel, which may be
        // the text "null".
        String src = "贷呗_" + getChannel(this);
        String site = "app";
        String action = "UserInfo";
        Map<String, String> param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        param.put("sex", sex);
        param.put("name", name);
        param.put("birth", birth);
        param.put("src", src);
        param.put("site", site);
        param.put("action", action);
        // A local url, separate from the url field used by the other requests.
        String url = "http://hd.backend.example/pingansx/m/Ajax.aspx?";

        OkHttpUtils
                .post()
                .url(url)
                .params(param)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }

                });
    }

    /**
     * Sends a fixed gender, an empty pic, and the city and province from MyApp. On a ret of "1" it
     * goes on to getData with the same mobile.
     */
    private void updateData() {
        String mobile = etMobile.getText().toString();
        String gender = "男";
        String name = etName.getText().toString();
        String pic = "";
        String city = MyApp.getInstance().address();
        String province = MyApp.getInstance().province();
        // Joins city, gender, mobile, name and province, alphabetical by parameter name, then a
        // fixed key. pic and action are not signed.
        String sign = MD5.stringToMD5(city + gender + mobile + name + province + "SIGN_KEY_PLACEHOLDER");
        Map<String, String> param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        param.put("gender", gender);
        param.put("name", name);
        param.put("province", province);
        param.put("city", city);
        param.put("pic", pic);
        param.put("sign", sign);
        param.put("action", "ModifyInfo");
        String url = "http://app.backend.example/api/GetInfo.aspx?";

        OkHttpUtils
                .post()
                .url(url)
                .params(param)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                // The mobile captured at the top of updateData is passed on, so
                                // getData does not read the field again.
                                getData(mobile);
                            } else {
                                LogTest.showShort(response.getString("msg"));
                                if (dialog != null){
                                    dialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches the stored profile for the mobile and, on a ret of "1", hands the parsed User to
     * saveBitmap. Other outcomes show msg or a network message and close the dialog.
     */
    private void getData(String mobile) {
        String sign = MD5.stringToMD5(mobile + "SIGN_KEY_PLACEHOLDER");
        String url = "http://app.backend.example/api/GetInfo.aspx?";
        LogTest.d(mobile);
        params = new LinkedHashMap<>();
        try {
            // URLDecoder.decode returns plain digits unchanged, so "13812345678" is sent as is. A
            // '+' or '%' sequence in a value would be decoded before sending.
            params.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            params.put("sign", URLDecoder.decode(sign, "UTF-8"));
            params.put("action", URLDecoder.decode("UserInfo", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                LogTest.e("Login", response.toString());
                                // Created just before the save, so saveBitmap's callback finds it
                                // set. saveBitmap is only reached from this branch.
                                userInfo = new UserInfo(RegisterActivity.this);
                                user = NetworkUtil.getObjFromJson(response.optString("userInfo"), User.class);
                                saveBitmap(user);
                            } else {
                                LogTest.showShort(response.getString("msg"));
                                if (dialog != null){
                                    dialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads user.getPic() as a Bitmap and stores it on the user before the profile is saved. If
     * loading fails, the default portrait is used, so the save still happens.
     */
    private void saveBitmap(final User user) {
        Glide.with(this)
                .load(user.getPic())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        user.setPortrait(resource);
                        // Updates the stored record when one exists and saves a new one otherwise,
                        // so repeated registrations on the device do not take this branch twice
                        // with no data.
                        if (userInfo.hasData()){
                            userInfo.updateData(user);
                        }else {
                            userInfo.saveData(user);
                        }
                        // Closes the activities registered with MyApp, this one included, and only
                        // then dismisses the dialog.
                        MyApp.getInstance().exit();
                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Reuses the success path with the bundled default portrait and a null
                        // animation. The animation argument is not used there.
                        onResourceReady(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default_portrait), null);
                    }
                });
    }

    /**
     * Shows the remaining seconds on the code button and, when time runs out, marks the code as no
     * longer valid.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Clearing isCode here makes a later register click fail the isCode check, even with a
            // code already typed, until a new SendCode reply with ret "1" arrives.
            isCode = false;
            btnCode.setText("重新获取");
            btnCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnCode.setEnabled(false);
            // Integer division drops the remainder, so 179600 ms left shows as "179秒".
            btnCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback updates views after the
        // screen is gone. The timer is cancelled for the same reason.
        OkHttpUtils.getInstance().cancelTag(this);
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * 获取渠道名
     * @param context 上下文
     * @return 如果没有获取成功，那么返回值为空
     */
    public String getChannel(Context context) {
        // Null is returned here, and also when there is no PackageManager, when the package has no
        // meta-data, or when the package lookup throws NameNotFoundException.
        if (context == null) {
            return null;
        }
        String channel = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // Reads the channel entry from the application's manifest meta-data. getString
                    // returns null when the entry is absent.
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
