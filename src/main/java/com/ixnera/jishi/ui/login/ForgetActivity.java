/*
 * Runs a password reset for a mobile number in three server steps: send a code, validate it, then
 * submit a new password. All three steps use one POST endpoint, and the index field picks the
 * step. onClick sets index and calls onGetInfo, which builds the signed parameters for that step.
 * The response callback reads index again to decide what follows, so index, isCode and isCodeTrue
 * carry the flow between clicks and replies. A validated code swaps the mobile panel for the
 * password panel, and a successful reset closes the activity. TimeCount blocks the code button for
 * three minutes, and onDestroy cancels it along with pending requests.
 */
package com.ixnera.jishi.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnera.jishi.Constants;
import com.ixnera.jishi.R;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.Des2;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.SimulateDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//忘记密码
public class ForgetActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout lyPassword;
    private LinearLayout lyMobile;
    private EditText etMobile;
    private EditText etCode;
    private EditText etPassword;
    private EditText etAgain;
    private Button btnForget;
    private Button btnCode;
    private SimulateDialog dialog;

    /**
     * Device id from Constants.getAndroidId; it is sent with the code request and is part of that
     * request's sign.
     */
    private String userId;
    private String url;
    /**
     * Rebuilt by every onGetInfo call before the request is posted.
     */
    private Map<String, String> params;
    /**
     * Step selector: 1 sends a code, 2 validates it, 3 changes the password. onClick sets it
     * before onGetInfo, and the callback rereads it when the reply arrives.
     */
    private int index = 1;
    /**
     * Set true by any reply whose ret is "1", whatever the step; gates the submit button.
     */
    private boolean isCode = false;
    /**
     * Set true only after a successful validation reply; from then on the submit button runs the
     * password branch.
     */
    private boolean isCodeTrue = false;
    /**
     * Non-null while the three-minute countdown runs; TimeCount.onFinish sets it back to null.
     */
    private TimeCount timeCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        init();
    }

    private void init() {

        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        lyPassword = (LinearLayout) findViewById(R.id.lyForget_password);
        lyMobile = (LinearLayout) findViewById(R.id.lyForget_mobile);
        btnForget = (Button) findViewById(R.id.btnForget);
        btnCode = (Button) findViewById(R.id.btnForget_code);
        etMobile = (EditText) findViewById(R.id.etForget_mobile);
        etCode = (EditText) findViewById(R.id.etForget_code);
        etPassword = (EditText) findViewById(R.id.etForget_password);
        etAgain = (EditText) findViewById(R.id.etForget_again);

        // The query part is empty; every field travels in the POST body through params.
        url = "https://api.example/api/GetInfo.aspx?";

        userId = Constants.getAndroidId(this);
        tvTitle.setText("忘记密码");

        ivBack.setOnClickListener(this);
        btnForget.setOnClickListener(this);
        btnCode.setOnClickListener(this);

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Requiring timeCount == null keeps the code button disabled while a countdown
                // runs, even if the number is edited into a valid one.
                if (isMatches() && timeCount == null) {
                    btnCode.setEnabled(true);
                } else {
                    btnCode.setEnabled(false);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnForget:
                // When isCode is false, isCodeTrue is also false, because it is only set by a
                // successful reply, which sets isCode first. So after this toast the branches
                // below send nothing.
                if (!isCode) {
                    LogTest.showShort("请先获取验证码");
                } else {
                    if (!isMatches()) {
                        LogTest.showShort("请输入正确电话号码");
                        break;
                    }
                }
                if (isCodeTrue) {
                    //第二个页面
                    if (etPassword.length() <= 5) {
                        LogTest.showShort("请输入最少6位数的密码");
                    } else if (etAgain.length() <= 5) {
                        LogTest.showShort("请再次输入最少6位数的密码");
                    } else if (!etAgain.getText().toString().equals(etPassword.getText().toString())) {
                        LogTest.showShort("俩次密码不一致");
                    } else {
                        index = 3;
                        onGetInfo();
                    }
                } else {    //第一个页面
                    if (isCode) {
                        index = 2;
                        onGetInfo();
                    }
                }
                break;
            case R.id.btnForget_code:
                // Reset to 1 so the reply to this request takes the send-code branch, even after
                // an earlier validation set index to 2.
                index = 1;
                if (!isMatches()) {
                    LogTest.showShort("请输入正确电话号码");
                } else {
                    onGetInfo();
                    // 180000 ms is three minutes, ticking every 1000 ms. The timer starts as soon
                    // as the request is queued, whatever the server answers.
                    timeCount = new TimeCount(180000, 1000);
                    timeCount.start();    //三分钟
                }

                break;
        }
    }

    /**
     * Matches the whole text: an optional leading 0, a prefix of 13, 14, 15, 17 or 18, then
     * exactly 9 digits. "13812345678" and "013812345678" pass; "12812345678" and "1381234567"
     * fail.
     */
    private boolean isMatches() {
        String mobile = etMobile.getText().toString();
        String pattern = "0?(13|14|15|18|17)[0-9]{9}"; //正则表达式
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(mobile);
        return m.matches();
    }

    /**
     * 获取信息
     */
    private void onGetInfo() {
        String mobile = etMobile.getText().toString();
        String code = etCode.getText().toString();
        String password = "";
        String again = "";
        String sign;
        // Both password fields are encrypted with a fixed key on every call, even for steps that
        // don't send them. If encryption throws, password and again stay as empty strings.
        try {
            // 对密码进行加密
            password = Des2.encrypt(etPassword.getText().toString(), "DES_KEY_PLACEHOLDER");
            again = Des2.encrypt(etAgain.getText().toString(), "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each case builds a new LinkedHashMap, which keeps insertion order in the body. Sign is
        // the MD5 of fields joined in a fixed order plus a fixed salt; for step 2 that is code +
        // mobile + salt. Reordering the concatenation changes the digest.
        switch (index) {
            case 1:     //获取验证码
                sign = MD5.stringToMD5(mobile + userId + "SIGN_SALT_PLACEHOLDER");
                params = new LinkedHashMap<>();
                params.put("mobile", mobile);
                params.put("userId", userId);
                params.put("sign", sign);
                params.put("action", "SendCode");
                break;
            case 2:     //验证验证码
                sign = MD5.stringToMD5(code + mobile + "SIGN_SALT_PLACEHOLDER");
                params = new LinkedHashMap<>();
                params.put("mobile", mobile);
                params.put("code", code);
                params.put("sign", sign);
                params.put("action", "ValidCode");
                break;
            case 3:     //更改密码
                // The sign covers the encrypted password values, not the typed text.
                sign = MD5.stringToMD5(code + mobile + password + again + "SIGN_SALT_PLACEHOLDER");
                params = new LinkedHashMap<>();
                params.put("mobile", mobile);
                params.put("password", password);
                params.put("passwordAgain", again);
                params.put("code", code);
                params.put("sign", sign);
                params.put("action", "ForgetPassword");
                break;
        }
        // tag(this) lets onDestroy cancel this request by tag.
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag(this)
                .build().execute(new JSONCallBack() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Dismisses the dialog that onBefore created or reused.
                dialog.dismiss();
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog is created once, on the first request, and reused by later ones.
                if (dialog == null) {
                    dialog = new SimulateDialog(ForgetActivity.this);
                }
                dialog.showLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort("网络出错");

            }

            @Override
            public void onResponse(JSONObject response, int id) {

                try {
                    // Only ret "1" counts as success; the server's msg is shown in both branches.
                    if (response.getString("ret").equals("1")) {
                        isCode = true;
                        LogTest.showShort(response.getString("msg"));
                        // Reads the field as it is now, so the branch follows the most recent
                        // value set by onClick.
                        switch (index) {
                            case 1:     //获取验证码

                                isCode = true;

                                break;
                            case 2:     //验证验证码
                                // Hides the mobile and code inputs and shows the password inputs,
                                // and the button becomes the submit action.
                                lyMobile.setVisibility(View.GONE);
                                lyPassword.setVisibility(View.VISIBLE);
                                btnForget.setText("提交");
                                isCodeTrue = true;
                                break;
                            case 3:     //更改密码
                                finish();
                                break;
                        }

                    } else {
                        LogTest.showShort(response.getString("msg"));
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
        // Cancels requests tagged with this activity and stops the timer, so neither callback
        // touches views after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * Inner class, so it writes the activity's timeCount and btnCode directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {         // 计时完毕时触发
            // Clearing timeCount lets the mobile watcher enable the button again.
            timeCount = null;
            btnCode.setText("重新获取");
            btnCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {           // 计时过程显示
            btnCode.setEnabled(false);
            // Integer division truncates; e.g. 59500 ms remaining shows "59秒".
            btnCode.setText(millisUntilFinished / 1000 + "秒");
        }

    }
}
