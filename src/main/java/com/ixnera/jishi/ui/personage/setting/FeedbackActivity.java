/*
 * Collects free-text feedback and posts it to a remote endpoint. The header's right text acts as a
 * Send button, enabled by a text watcher; tapping it builds an ordered parameter map with device,
 * content, mobile number and Android id, adds an MD5 signature and an action name, and posts it
 * through OkHttpUtils. A response whose ret is "1" shows the server message and closes the screen;
 * any other ret shows the message and keeps the text for another try. Requests are tagged with the
 * activity so onDestroy can cancel any still in flight.
 */
package com.ixnera.jishi.ui.personage.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.Constants;
import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle, tvRight;
    private EditText editText;
    /**
     * Rebuilt on every send, so no values from an earlier attempt carry over.
     */
    private Map<String, String> param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvRight = (TextView) findViewById(R.id.tvHeader_Right);
        editText = (EditText) findViewById(R.id.etFeedback);

        tvTitle.setText("意见反馈");
        tvRight.setText("发送");
        tvRight.setVisibility(View.VISIBLE);
        // Starts disabled because the watcher only runs after the first edit, so an untouched
        // empty box cannot be sent.
        tvRight.setEnabled(false);
        tvRight.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Sending is only enabled once the feedback has at least 5 characters
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example "good" (4 characters) keeps Send disabled while "great" (5) enables
                // it; spaces count toward the length.
                if (editable.length() >= 5) {
                    tvRight.setEnabled(true);
                } else {
                    tvRight.setEnabled(false);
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
            case R.id.tvHeader_Right:
                onFeedback();
                break;
        }
    }

    private void onFeedback() {
        // userId is filled with the Android id, and the mobile number comes from the app
        // singleton.
        String phone = MyApp.getInstance().mobile();
        String deviceId = Constants.getAndroidId(this);
        String content = editText.getText().toString();
        // LinkedHashMap keeps the params in insertion order; the sign input repeats device,
        // fContent, mobile and userId in that same order, so changing one of those params without
        // the signed string makes them disagree.
        param = new LinkedHashMap<>();
        param.put("device", "Android");
        param.put("fContent", content);
        param.put("mobile", phone);
        param.put("userId", deviceId);
        // Request signature: MD5 over the posted values followed by the shared salt
        String sign = MD5.stringToMD5("Android" + content + phone + deviceId + "YOUR_SIGN_SALT");
        param.put("sign", sign);
        param.put("action", "GetFeedback");
        OkHttpUtils
                .post()
                .url("http://app.feedback-host.example/api/GetFeedback.aspx?")
                .params(param)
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
                            // A missing ret or msg throws JSONException, which is only logged, so
                            // the screen stays open and no toast appears.
                            if (response.getString("ret").equals("1")) {
                                LogTest.showShort(response.getString("msg"));
                                finish();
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
        // Cancels requests tagged with this activity so a late response does not call finish() or
        // show a toast for a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
