/*
 * Drives password login for a host activity that must implement OnLoginListener. The mobile and
 * password fields gate the login button, and a tap posts the mobile, the DES-encrypted password, a
 * device id and an MD5 sign. When the reply's ret is "1", a second signed request fetches the user
 * record, which is parsed into a User. Glide then loads its portrait, falling back to a bundled
 * image, and the user is written into the local UserInfo store before the listener's onFinish
 * runs. Every request is tagged with the fragment and cancelled in onDestroy.
 */
package com.ixnera.jishi.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.ixnera.jishi.utils.Des2;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.NetworkUtil;
import com.ixnera.jishi.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
 * 密码登录
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private ImageView ivBack;
    private Button btnLogin;
    private Button btnCode;//切换到验证码登录
    private EditText etMobile;
    private EditText etPassword;
    private TextView tvRegister;
    private TextView tvForget;

    /**
     * Rebuilt for each request. The builder keeps this map by reference, so it is replaced rather
     * than cleared between the two calls.
     */
    private Map<String, String> params;

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private OnLoginListener mListener;
    private User user;
    /**
     * Both are set in getData's response and read later by the Glide callback in saveBitmap.
     */
    private UserInfo userInfo;


    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        ivBack = (ImageView) view.findViewById(R.id.ivLogin_back);
        btnCode = (Button) view.findViewById(R.id.btnLogin_1);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        etMobile = (EditText) view.findViewById(R.id.etLogin_mobile);
        etPassword = (EditText) view.findViewById(R.id.etLogin_password);
        tvRegister = (TextView) view.findViewById(R.id.tvLogin_register);
        tvForget = (TextView) view.findViewById(R.id.tvLogin_forget);
        tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvRegister.getPaint().setAntiAlias(true);// 抗锯齿

        btnLogin.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // 手机号正确且填了密码才能登录
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher on both fields re-evaluates both whenever either changes. Until the
                // first edit, the button keeps the enabled state from the layout.
                if (isMatches() && etPassword.getText().length() > 0) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        };
        etMobile.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive login events, instead of hitting a
        // null listener later.
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    private boolean isMatches() {
        String mobile = etMobile.getText().toString();
        // The whole string must match: an optional leading 0, a prefix of 13, 14, 15, 17 or 18,
        // then nine digits. For example, 13812345678 and 013812345678 pass, while 16012345678 and
        // +8613812345678 fail.
        String pattern = "0?(13|14|15|18|17)[0-9]{9}"; //正则表达式
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(mobile);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ivLogin_back:
                getActivity().finish();
                break;
            case R.id.btnLogin:
                // The number is checked again on tap, even though the watcher only enables the
                // button for a valid one.
                if (!isMatches()) {
                    ToastUtil.showInfo(getActivity(), "请输入正确电话号码");
                } else {
                    onLogin();
                }
                break;
            case R.id.tvLogin_register:
                intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tvLogin_forget:
                intent = new Intent(getActivity(), ForgetActivity.class);
                startActivity(intent);
                break;
            case R.id.btnLogin_1:
                mListener.showCodeLogin();
                break;
        }
    }


    /**
     * 密码登录
     */
    private void onLogin() {

        final String mobile = etMobile.getText().toString();
        String password = "";
        String userId = Constants.getAndroidId(getActivity());
        String device = "Android";
        // If encryption throws, password stays empty and the request is still sent with that empty
        // value and a sign computed over it.
        try {
            // 对密码进行加密
            password = Des2.encrypt(etPassword.getText().toString(), "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sign is the MD5 of device, mobile, encrypted password, userId and a fixed suffix
        // concatenated in that order, so it changes whenever any sent value does.
        String sign = MD5.stringToMD5(device + mobile + password + userId + "SIGN_SALT_PLACEHOLDER");
        // LinkedHashMap keeps insertion order, so the form fields go out in the order they are
        // put.
        params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("userId", userId);
        params.put("device", device);
        params.put("sign", sign);
        params.put("action", "UserLogin");

        OkHttpUtils.post()
                .url("https://api.example/api/GetInfo.aspx?")
                .params(params)
                .tag(this)
                .build().execute(new JSONCallBack() {
            // onAfter follows onResponse or onError, so the loading view is dismissed right after
            // getData's request has been started. That second request has no loading hooks of its
            // own.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mListener.onDismiss();
            }

            // onBefore runs synchronously inside execute, on the calling thread, before the call
            // is enqueued.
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
                LogUtil.e("Data", response.toString());
                try {
                    // A ret of "1" leads to the profile request, and any other value shows msg. A
                    // missing key throws JSONException, which is only printed.
                    if (response.getString("ret").equals("1")) {
                        getData(mobile);
                    } else {
                        ToastUtil.showInfo(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 获取用户信息并保存到本地
     */
    private void getData(String mobile) {

        // This request's sign covers only the mobile and a fixed suffix.
        String sign = MD5.stringToMD5(mobile + "SIGN_SALT_PLACEHOLDER");
        params = new LinkedHashMap<>();
        try {
            // URLDecoder.decode returns strings without '%' or '+' unchanged, so 13812345678 stays
            // 13812345678. FormBody then URL-encodes each value when the request is built.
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
                        userInfo = new UserInfo(getActivity());
                        // The user record is read from the reply's userInfo member; optString
                        // yields an empty string when that member is missing.
                        user = NetworkUtil.getObjFromJson(response.optString("userInfo"), User.class);
                        // Storage and onFinish wait for the portrait, so login completes only
                        // after Glide has answered.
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
        // Cancels both login requests tagged with this fragment, so their callbacks, which use
        // getActivity and mListener, do not run after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void saveBitmap(final User user) {

        Glide.with(getActivity()).load(user.getPic())
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                user.setPortrait(resource);
                // hasData decides between updating the existing local record and saving a new one.
                if (userInfo.hasData()) {
                    userInfo.updateData(user);
                } else {
                    userInfo.saveData(user);
                }
                mListener.onFinish();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed download falls back to the bundled default portrait and reuses
                // onResourceReady, so the user is stored and onFinish is called either way. The
                // null animation is never read there.
                onResourceReady(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default_portrait), null);
            }
        });
    }

}
