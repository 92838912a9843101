/*
 * Shows the personal-centre screen, with a header holding the user's portrait, name and mobile
 * number and a set of entries that open other screens. On each resume it either shows a sign-in
 * prompt or fills the header from the locally stored UserInfo, then posts a signed request for
 * fresh profile data. A successful reply becomes a User, whose portrait Glide fetches as a bitmap;
 * the user is then written back to UserInfo and the header is redrawn from the store. All clicks
 * go through one switch that logs an Umeng event per entry and sends some entries to login first.
 */
package com.ixnera.jishi.ui.personage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.main.BankListActivity;
import com.ixnera.jishi.ui.main.GeneralCalculatorActivity;
import com.ixnera.jishi.ui.main.HelpActivity;
import com.ixnera.jishi.ui.main.InsuranceActivity;
import com.ixnera.jishi.ui.main.LoanRateActivity;
import com.ixnera.jishi.ui.personage.setting.SettingActivity;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.NetworkUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonageFragment extends Fragment implements View.OnClickListener {

    /**
     * Local profile store. setView creates it and saveBitmap's callback reads it again, so setView
     * must have run before a portrait arrives.
     */
    private UserInfo userInfo;
    /**
     * Profile last read from the store or parsed from the server reply. getData reads its mobile
     * number, so setView has to fill it first.
     */
    private User user;
    private ImageView ivPortrait,ivSetting,ivMessage;
    /**
     * Shared by every navigation; each click overwrites it before calling startActivity.
     */
    private Intent intent;
    private TextView tvName,tvMobile;
    private LinearLayout lyGJJ, lySchedule, lyActivation, lyStaging, lyInsure, lyInterest, lyCalculator, lyService;
    private RelativeLayout rlCreditReport,rlHelp;
    private NestedScrollView scrollView;
    /**
     * params holds the form fields of the profile request in insertion order. eventParams is
     * rebuilt on each click with a single type label.
     */
    private Map<String,String> params,eventParams;//用于友盟统计
    /**
     * Kept so onPause can clear a pending portrait load; it stays null until saveBitmap has run
     * once.
     */
    private Target<Bitmap> portraitTarget;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_personage, container, false);
        initView(view);
        return view;
    }

    /**
     * Looks up the header views and entries and routes all their clicks to onClick. The collect
     * entry gets no field because only its listener is needed.
     */
    private void initView(View view) {

        rlCreditReport = ((RelativeLayout) view.findViewById(R.id.rlMy_creditReport));
        ivSetting = ((ImageView) view.findViewById(R.id.ivMy_setting));
        rlHelp = ((RelativeLayout) view.findViewById(R.id.rlMy_help));
        tvName = ((TextView) view.findViewById(R.id.tvMy_name));
        tvMobile = ((TextView) view.findViewById(R.id.tvMy_mobile));
        ivPortrait =((ImageView) view.findViewById(R.id.ivMy_portrait));
        ivMessage=((ImageView)view.findViewById(R.id.ivMy_Message)) ;

        lyGJJ = ((LinearLayout) view.findViewById(R.id.lyMy_gjj));
        lySchedule = ((LinearLayout) view.findViewById(R.id.lyMy_schedule));
        lyActivation = ((LinearLayout) view.findViewById(R.id.lyMy_Activation));
        lyStaging = ((LinearLayout) view.findViewById(R.id.lyMy_staging));
        lyInsure = ((LinearLayout) view.findViewById(R.id.lyMy_insure));
        lyInterest = ((LinearLayout) view.findViewById(R.id.lyMy_interest));
        lyCalculator = ((LinearLayout) view.findViewById(R.id.lyMy_calculator));
        lyService = ((LinearLayout) view.findViewById(R.id.lyMy_service));

        scrollView=(NestedScrollView)view.findViewById(R.id.svMy);

        ivPortrait.setOnClickListener(this);
        rlCreditReport.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        rlHelp.setOnClickListener(this);

        lyGJJ.setOnClickListener(this);
        lySchedule.setOnClickListener(this);
        lyActivation.setOnClickListener(this);
        lyStaging.setOnClickListener(this);
        lyInsure.setOnClickListener(this);
        lyInterest.setOnClickListener(this);
        lyCalculator.setOnClickListener(this);
        lyService.setOnClickListener(this);
        view.findViewById(R.id.lyMy_collect).setOnClickListener(this);
    }

    /**
     * Most entries log the event um_majia_my with a type label before starting their screen, so
     * the statistics count taps rather than completed visits. Message, collect and portrait open
     * LoginActivity instead when nobody is logged in, while settings and the tool entries open
     * either way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivMy_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMy_Message:
                if(MyApp.getInstance().isLogin()){
                    intent = new Intent(getActivity(), MessageActivity.class);
                    intent.putExtra("main",true);
                    eventParams = new HashMap<>();
                    eventParams.put("type","我的信息");
                    MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                    startActivity(intent);
                }else{
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lyMy_collect://我的收藏
                // Same login gate as the message and portrait entries, chosen here in a single
                // expression.
                intent = new Intent(getActivity(), MyApp.getInstance().isLogin() ? CollectActivity.class : LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMy_portrait:
                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(getActivity(), DataActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lyMy_insure:
                intent = new Intent(getActivity(), InsuranceActivity.class);
                eventParams = new HashMap<>();
                eventParams.put("type","保险");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.rlMy_creditReport:
                intent = new Intent(getActivity(), WebActivity.class);
                // WebActivity receives the page to load in url and a mode of 0 in type.
                intent.putExtra("url", "http://credit.lender.example/");
                intent.putExtra("type", 0);
                eventParams = new HashMap<>();
                eventParams.put("type","征信查询");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.rlMy_help:
                intent = new Intent(getActivity(), HelpActivity.class);
                eventParams = new HashMap<>();
                eventParams.put("type","使用帮助");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_schedule://申卡进度
                intent = new Intent(getActivity(), BankListActivity.class);
                // BankListActivity serves three entries here, which differ only in the flag extra
                // they pass: BankSchedule, BankActivation or status.
                intent.putExtra("flag", "BankSchedule");
                eventParams = new HashMap<>();
                eventParams.put("type","申卡进度");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_gjj://公积金
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://act.lender.example/fund/m/Index.aspx?src=77");
                intent.putExtra("type", 0);
                eventParams = new HashMap<>();
                eventParams.put("type","公积金");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_Activation://卡片激活
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "BankActivation");
                eventParams = new HashMap<>();
                eventParams.put("type","卡片激活");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_interest://贷款利率
                intent = new Intent(getActivity(), LoanRateActivity.class);
                eventParams = new HashMap<>();
                eventParams.put("type","贷款利率");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_staging:
                intent = new Intent(getActivity(), RateActivity.class);
                eventParams = new HashMap<>();
                eventParams.put("type","分期计算");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_calculator://通用计算器
                intent = new Intent(getActivity(), GeneralCalculatorActivity.class);
                eventParams = new HashMap<>();
                eventParams.put("type","通用计算器");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_service:
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "status");
                eventParams = new HashMap<>();
                eventParams.put("type","银行服务");
                MobclickAgent.onEvent(getActivity(),"um_majia_my", eventParams);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs on every return to the screen, so a login or logout done elsewhere shows up here.
     * setView must come before getData because getData reads the user that setView loads.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (MyApp.getInstance().isLogin()) {
            setView();
            getData();
        } else {
            setDefaultView();
        }


    }

    /**
     * Signed-out header: the default portrait, a login/register prompt in the name slot, and the
     * mobile line hidden.
     */
    private void setDefaultView() {
        ivPortrait.setImageResource(R.mipmap.icon_default_portrait);
        tvName.setText("登录/注册");
        tvMobile.setVisibility(View.GONE);
    }

    /**
     * Fills the header from the cached user. If the store is empty, the views and the user field
     * keep whatever they held before.
     */
    private void setView() {
        userInfo = new UserInfo(getActivity());
        if (userInfo.hasData()) {
            user = userInfo.getUser();
            tvName.setText(user.getName());
            tvMobile.setVisibility(View.VISIBLE);
            tvMobile.setText("手机号: " +user.getMobile());
            ivPortrait.setImageBitmap(user.getPortrait());
        }
    }

    /**
     * Builds a form of mobile, sign and action and posts it. sign is the MD5 digest of the mobile
     * number with a fixed suffix appended.
     */
    private void getData() {
        final String mobile = user.getMobile();
        String sign = MD5.stringToMD5(mobile + "SIGN_SALT_PLACEHOLDER");
        LogTest.d(mobile);
        // A LinkedHashMap keeps the form fields in the order they are put.
        params = new LinkedHashMap<>();
        try {
            params.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            params.put("sign", URLDecoder.decode(sign, "UTF-8"));
            params.put("action", URLDecoder.decode("UserInfo", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Tagged Personage so that onPause and onDestroy can cancel the request by that tag.
        OkHttpUtils
                .post()
                .url("http://app.lender.example/api/GetInfo.aspx?")
                .params(params)
                .tag("Personage")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // Only ret equal to 1 counts as success, and any other value shows the
                            // server's msg as a short toast. A missing ret or msg key throws
                            // JSONException, which is only printed.
                            if (response.getString("ret").equals("1")) {
                                LogTest.d(response.toString());
                                // The userInfo field carries the profile as a JSON string, which
                                // is mapped onto a new User that replaces the cached one.
                                user = NetworkUtil.getObjFromJson(response.optString("userInfo"), User.class);
                                // Ties the Umeng statistics session to this mobile number.
                                MobclickAgent.onProfileSignIn(user.getMobile());
                                // The reply is persisted only once the portrait bitmap has loaded,
                                // so the store is not touched if the image never arrives.
                                saveBitmap(user);
                            } else {
                                LogTest.showShort(response.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Loads the user's picture address as a Bitmap and sets it on the user. It then updates the
     * existing stored record or creates one, and redraws the header from the store. userInfo here
     * is the instance set by the latest setView.
     */
    private void saveBitmap(final User user) {
        portraitTarget = Glide.with(this.getActivity())
                .load(user.getPic())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        user.setPortrait(resource);
                        if (userInfo.hasData()) {
                            userInfo.updateData(user);
                        } else {
                            userInfo.saveData(user);
                        }
                        // Redraws from the store rather than from this object, so the header shows
                        // exactly what was just persisted.
                        setView();
                    }
                });
    }

    /**
     * 离开页面时取消资料刷新, onResume 重新刷新: 其间注销的用户不会被迟到的结果重新存入
     */
    @Override
    public void onPause() {
        super.onPause();
        OkHttpUtils.getInstance().cancelTag("Personage");
        if (portraitTarget != null) {
            Glide.clear(portraitTarget);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag("Personage");
    }
}
