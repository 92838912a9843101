/*
 * Lets the user change the account password. onClick checks the three fields, then opens a
 * SimulateDialog asking for confirmation, and a click on tvView_left calls updatePassword.
 * updatePassword encrypts each field with Des2, signs the values with an MD5 digest, and posts
 * them with the action ChangePassword. A loading dialog covers the request from onBefore to
 * onAfter, and a reply with ret "1" closes the screen. onDestroy cancels any request still tagged
 * with this activity.
 */
package com.ixnera.jishi.ui.personage;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.Des2;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.SimulateDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：更新密码
 */
public class UpdatePasswordActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etOld, etNew, etAgain;
    private Button btnCommit;
    /**
     * Confirmation dialog, created only after the checks pass. The tvView_left and tvView_right
     * branches dismiss it, so they depend on it having been created.
     */
    private SimulateDialog dialog;
    private Dialog loadingDialog;
    /**
     * Request body, rebuilt on each submit.
     */
    private Map<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        init();
    }
    /** 初始化 */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        etOld = (EditText) findViewById(R.id.etUpdate_oldPassword);
        etNew = (EditText) findViewById(R.id.etUpdate_newPassword);
        etAgain = (EditText) findViewById(R.id.etUpdate_again);
        btnCommit = (Button) findViewById(R.id.btnUpdate);

        tvTitle.setText("修改密码");

        ivBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnUpdate:
                // The checks run in order and stop at the first failure with a single message: old
                // empty, new empty, repeat empty, repeat differs from new, new equals old.
                // Example: old "abc", new "abc", repeat "abc" passes the first four checks and
                // fails the last.
                if (etOld.length() <= 0){
                    LogTest.showShort("请输入您的原密码");
                    break;
                }else if (etNew.length() <= 0) {
                    LogTest.showShort("请输入您的新密码");
                    break;
                }else if (etAgain.length() <= 0){
                    LogTest.showShort("请确认您的密码");
                    break;
                }else if (!etAgain.getText().toString().equals(etNew.getText().toString())){
                    LogTest.showShort("俩次输入密码不一致");
                    break;
                }else if (etNew.getText().toString().equals(etOld.getText().toString())){
                    LogTest.showShort("新密码不能喝原密码一致");
                    break;
                }
                // A new dialog is created on each valid press; the tvView_left and tvView_right
                // cases below handle its two choices.
                dialog = new SimulateDialog(UpdatePasswordActivity.this);
                dialog.showDialog(UpdatePasswordActivity.this, UpdatePasswordActivity.this);
                dialog.getTopView().setText("确定修改密码吗?");
                break;
            // Left confirms: it closes the prompt and then sends the request.
            case R.id.tvView_left:
                dialog.dismiss();
                updatePassword();
                break;
            case R.id.tvView_right:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
//修改密码
    private void updatePassword() {
        String mobile = MyApp.getInstance().mobile();
        String password = "", newPassword = "", passwordAgain = "";
        // All three fields use the same Des2 key. If a call throws, the stack trace is printed,
        // that value and any after it stay empty strings, and the request is still sent.
        try {
            password = Des2.encrypt(etOld.getText().toString(),"DES_KEY_PLACEHOLDER");
            newPassword = Des2.encrypt(etNew.getText().toString(), "DES_KEY_PLACEHOLDER");
            passwordAgain = Des2.encrypt(etAgain.getText().toString(), "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //创建签名
        String sign = MD5.stringToMD5(mobile + newPassword + password + passwordAgain + "SIGN_SALT_PLACEHOLDER");
        // LinkedHashMap keeps insertion order, so the fields go out as listed. The sign built just
        // above joins mobile, newPassword, password, passwordAgain and a fixed salt in that order,
        // so any change to those values or their order changes the digest.
        params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        params.put("newPassword", newPassword);
        params.put("password", password);
        params.put("passwordAgain", passwordAgain);
        params.put("sign", sign);
        params.put("action", "ChangePassword");
        //使用okhttp进行网络请求
        OkHttpUtils.post().url("http://app.loanhub.example/api/GetInfo.aspx?").params(params).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    // A ret of "1" counts as success: the server msg is shown and the screen
                    // closes. Any other ret shows msg and keeps the form open, and a missing key
                    // throws JSONException, which is only printed.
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

            @Override
            public void onError(Call call, Exception e, int id) {
                // The form stays as typed, so the user can press the button again.
                LogTest.showShort("网络出错");
            }

            @Override
            public void onBefore(Request request, int id) {
                // loading() creates the dialog that onAfter dismisses, so onAfter relies on
                // onBefore having run first.
                super.onBefore(request, id);
                loading();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                loadingDialog.dismiss();
            }
        });
    }

    /**加载*/
    private void loading(){
        // Centered on screen and not cancelled by a touch outside it, so it stays up until
        // onAfter.
        loadingDialog = new Dialog(this,R.style.Loading_dialog);
        View view = LayoutInflater.from(this).
                inflate(R.layout.view_loading, null, false);
        loadingDialog.setContentView(view);

        Window window = loadingDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so their callbacks do not run after it is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }


}
