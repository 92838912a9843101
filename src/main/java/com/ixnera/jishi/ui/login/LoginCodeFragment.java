/*
 * Logs a user in with a mobile number and an SMS code. The chain is onGetInfo(1) to send the code,
 * onGetInfo with any other index to log in, getData to fetch the profile, and saveBitmap to load
 * the portrait and store the user. The last step asks the host to finish. The host must implement
 * OnLoginListener: onAttach throws otherwise, and loading dialogs and screen switches go through
 * it. isCode gates the login button, and timeCount blocks repeat code requests for three minutes.
 */
package com.ixnera.jishi.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.Constants;
import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.sina.weibo.sdk.utils.LogUtil;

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

/**
 * 验证码登录
 */
public class LoginCodeFragment extends Fragment implements View.OnClickListener{

    private ImageView ivBack;
    private Button btnLogin;
    private Button btnPasswordLogin;
    private EditText etMobile;
    private EditText etCode;
    private Button btnCode;
    private TextView tvRegister;

    /**
     * Shared by onGetInfo and getData; a new map is built before each request.
     */
    private Map<String, String> params;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnLoginListener mListener;
    /**
     * Both are set in getData's success reply and read by the Glide target in saveBitmap.
     */
    private User user;
    private UserInfo userInfo;

    /**
     * Set true as soon as a code request is sent; reset to false if the server rejects that
     * request.
     */
    private boolean isCode = false;
    private TimeCount timeCount;


    public LoginCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_code, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        ivBack = (ImageView) view.findViewById(R.id.ivLogin_back);
        btnPasswordLogin = (Button) view.findViewById(R.id.btnLogin_2);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnCode = (Button) view.findViewById(R.id.btnLogin_code);
        etMobile = (EditText) view.findViewById(R.id.etLogin_mobile);
        etCode = (EditText) view.findViewById(R.id.etLogin_code);
        tvRegister = (TextView) view.findViewById(R.id.tvLogin_register);
        tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvRegister.getPaint().setAntiAlias(true);// 抗锯齿

        btnLogin.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnPasswordLogin.setOnClickListener(this);

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button stays disabled while a countdown runs, however the number is
                // edited.
                if (isMatches() && timeCount == null) {
                    btnCode.setEnabled(true);
                } else {
                    btnCode.setEnabled(false);
                }
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The login button needs a valid number and at least 4 code characters; e.g. "123"
                // keeps it disabled. Only code edits re-run this check.
                if (isMatches() && etCode.getText().length() >= 4) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements OnLoginListener, which LoginActivity does.
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    private boolean isMatches() {
        String mobile = etMobile.getText().toString();
        String pattern = "0?(13|14|15|18|17)[0-9]{9}"; //正则表达式
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(mobile);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLogin_back:
                getActivity().finish();
                break;
            case R.id.btnLogin:

                // The login button only sends once a code request has gone out.
                if (!isCode) {
                    ToastUtil.showInfo(getActivity(), "请先获取验证码");
                } else {
                    if (!isMatches()) {
                        ToastUtil.showInfo(getActivity(), "请输入正确电话号码");
                    } else {
                        // Any index other than 1 takes onGetInfo's login branch.
                        onGetInfo(2);
                    }
                }

                break;
            case R.id.tvLogin_register:
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);

                break;
            case R.id.btnLogin_code:
                if (!isMatches()) {
                    ToastUtil.showInfo(getActivity(), "请输入正确电话号码");
                } else {
                    onGetInfo(1);
                    // Three minutes at one-second ticks; the timer starts without waiting for the
                    // server's reply.
                    timeCount = new TimeCount(180000, 1000);
                    timeCount.start();    //三分钟
                }
                break;
            case R.id.btnLogin_2:
                mListener.showPasswordLogin();
                break;
        }
    }

    // 三分钟倒计时
    private class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {         // 计时完毕时触发
            // Clearing timeCount lets the mobile watcher re-enable the code button.
            timeCount = null;
            btnCode.setText("重新获取");
            btnCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {           // 计时过程显示
            btnCode.setEnabled(false);
            // E.g. 59500 ms remaining shows "59秒".
            btnCode.setText(millisUntilFinished / 1000 + "秒");
        }

    }


    /**
     * 获取信息
     */
    private void onGetInfo(final int index) {

        final String mobile = etMobile.getText().toString();
        String code = etCode.getText().toString();
        String userId = Constants.getAndroidId(getActivity());
        String sign;
        switch (index) {
            case 1:     //获取验证码
                // Set before any reply arrives, so the login button works at once. onResponse sets
                // it back to false if the server rejects the code request.
                isCode = true;
                sign = MD5.stringToMD5(mobile + userId + "SIGN_SALT_PLACEHOLDER");
                params = new LinkedHashMap<>();
                params.put("mobile", mobile);
                params.put("userId", userId);
                params.put("sign", sign);
                params.put("action", "SendCode");
                break;
            default:
                // The digest covers code + "Android" + mobile + userId + salt in that order,
                // matching the values put below.
                sign = MD5.stringToMD5(code + "Android" + mobile + userId + "SIGN_SALT_PLACEHOLDER");
                params = new LinkedHashMap<>();
                params.put("mobile", mobile);
                params.put("code", code);
                params.put("userId", userId);
                params.put("device", "Android");
                params.put("sign", sign);
                params.put("action", "UserLoginByCode");
                break;
        }
        OkHttpUtils.post()
                .url("https://api.example/api/GetInfo.aspx?")
                .params(params)
                .tag(this)
                .build().execute(new JSONCallBack() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // The loading dialog lives in the host: onBefore shows it through mListener and
                // onAfter hides it.
                mListener.onDismiss();
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                mListener.showLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showInfo(getActivity(), "网络出错");

            }

            @Override
            public void onResponse(JSONObject response, int id) {
                LogUtil.e("Data", response.toString()
                );

                try {
                    if (response.getString("ret").equals("1")) {
                        switch (index) {
                            case 1:
                                ToastUtil.showInfo(getActivity(), response.getString("msg"));
                                isCode = true;
                                break;
                            default:
                                // On login success, fetches the profile for the mobile captured
                                // when this request was made.
                                getData(mobile);
                                break;
                        }
                    } else {
                        if (index == 1) {
                            isCode = false;
                        }
                        ToastUtil.showInfo(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void getData(String mobile) {

        // The profile request is signed with only the mobile and the fixed salt.
        String sign = MD5.stringToMD5(mobile + "SIGN_SALT_PLACEHOLDER");
        params = new LinkedHashMap<>();
        try {
            // URLDecoder returns digit-only text, such as a validated mobile or a hex digest,
            // unchanged. UTF-8 is always supported, so the catch does not run for this charset.
            params.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            params.put("sign", URLDecoder.decode(sign, "UTF-8"));
            params.put("action", URLDecoder.decode("UserInfo", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url("https://api.example/api/GetInfo.aspx?")
                .params(params)
                .tag(this)
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showInfo(getActivity(), "网络出错");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    if (response.getString("ret").equals("1")) {
                        LogUtil.d("Login", response.toString());
                        // Created before saveBitmap so the Glide callback can store the user.
                        userInfo = new UserInfo(getActivity());
                        // getObjFromJson returns null if Gson throws.
                        user = getObjFromJson(response.optString("userInfo"), User.class);
                        saveBitmap(user);

                    } else {
                        ToastUtil.showInfo(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    private void saveBitmap(final User user) {

        // Loads the user's picture as a Bitmap and attaches it to the user. It then updates the
        // stored record if UserInfo already holds data, or saves a new one otherwise. Last, it
        // tells the host to finish.
        Glide.with(getActivity()).load(user.getPic())
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                user.setPortrait(resource);
                if (userInfo.hasData()) {
                    userInfo.updateData(user);
                } else {
                    userInfo.saveData(user);
                }
                mListener.onFinish();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Falls back to the bundled default portrait and runs the same save path, so login
                // completes even when the picture can't be loaded.
                onResourceReady(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default_portrait), null);
            }
        });
    }

    /**
     * Parses with a new Gson each call; any exception is printed and null is returned.
     */
    public <T> T getObjFromJson(String jsonString ,Class<T> cls){
        T obj = null;
        try{
            Gson gson = new Gson();
            obj = gson.fromJson(jsonString, cls);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }


}
