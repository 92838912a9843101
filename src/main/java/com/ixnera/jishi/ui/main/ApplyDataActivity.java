/*
 * Collects a loan application in two steps and posts it to a server. The first press of the apply
 * button checks the name, age, income and loan fields and shows the second pane. The next press
 * calls onSubmit. The picker rows open a SimulateDialog or a city picker, and the index field
 * records which row opened the wheel, so the confirm click writes into the right TextView.
 * onSubmit builds a signed form, and when ret is 1 the callback passes that same parameter map to
 * SubmitActivity and closes this screen.
 */
package com.ixnera.jishi.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.builder.PostFormBuilder;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.personage.SubmitActivity;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.SimulateDialog;
import com.ixnera.jishi.widget.city.CityPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own rows and buttons and for the wheel dialog's confirm and
 * cancel views, so one onClick handles all of them.
 */
public class ApplyDataActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView tvApply1, tvApply2, tvTitle, tvMobile, tvTime, tvDeadline, tvUse, tvAddress, tvProfession;
    private EditText etName, etAge, etIncome, etLoan;
    private RelativeLayout rlTime, rlDeadline, rlUse, rlProfession, rlAddress;
    private LinearLayout lyApply1, lyApply2;
    private Button btnApply;
    private ImageView ivBack, ivLine;
    /**
     * Picker shared by the time, deadline, use and profession rows; the time row always builds a
     * new one, while the other rows create one only when none exists yet.
     */
    private SimulateDialog dialog;
    private RadioGroup rgCard, rgLoaned;
    private UserInfo userInfo;
    private User user;
    /**
     * Built by onSubmit and kept as a field so the response callback can forward the same map to
     * SubmitActivity.
     */
    private Map<String, String> param;
    private String uId, mobile, pId;
    /**
     * Row that opened the current picker: 0 time, 1 deadline, 2 use, 3 profession; read when the
     * wheel confirm is clicked.
     */
    private int index;
    private ArrayList<String> data;
    /**
     * True until the first pane passes validation; after that the apply button submits instead of
     * validating.
     */
    private boolean isComfit = true;
    /**
     * Values sent if the user never touches the city picker or the radio groups; card and loaned
     * hold the yes/no strings the server receives.
     */
    private String province = "上海", city = "上海市", card = "否", loaned = "否";
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_data);
        initId();
        // initId must run first because init uses the views it looks up.
        init();
    }

    private void initId()
    {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvApply1 = (TextView) findViewById(R.id.tvApply_1);
        tvApply2 = (TextView) findViewById(R.id.tvApply_2);
        tvMobile = (TextView) findViewById(R.id.tvApply_mobile);
        ivLine = (ImageView) findViewById(R.id.ivApply_line);

        btnApply = (Button) findViewById(R.id.btnApply);
        lyApply1 = (LinearLayout) findViewById(R.id.lyApply_01);
        lyApply2 = (LinearLayout) findViewById(R.id.lyApply_02);
        rlTime = (RelativeLayout) findViewById(R.id.rlApply_time);
        rlDeadline = (RelativeLayout) findViewById(R.id.rlApply_deadline);
        rlUse = (RelativeLayout) findViewById(R.id.rlApply_use);
        rlAddress = (RelativeLayout) findViewById(R.id.rlApply_address);
        rlProfession = (RelativeLayout) findViewById(R.id.rlApply_profession);

        tvTime = (TextView) findViewById(R.id.tvApply_time);
        tvDeadline = (TextView) findViewById(R.id.tvApply_deadline);
        tvUse = (TextView) findViewById(R.id.tvApply_use);
        tvAddress = (TextView) findViewById(R.id.tvApply_address);
        tvProfession = (TextView) findViewById(R.id.tvApply_profession);
        rgCard = (RadioGroup) findViewById(R.id.rgApply_card);
        rgLoaned = (RadioGroup) findViewById(R.id.rgApply_loaned);

        etName = (EditText) findViewById(R.id.etApply_name);
        etAge = (EditText) findViewById(R.id.etApply_age);
        etIncome = (EditText) findViewById(R.id.etApply_inCome);
        etLoan = (EditText) findViewById(R.id.etApply_loan);
    }

    private void init()
    {
        userInfo = new UserInfo(this);
        user = userInfo.getUser();
        uId = user.getId();
        pId = getIntent().getStringExtra("pId");
        mobile = user.getMobile();
        // Masks the middle digits, so 13812345678 becomes 138****5678; the number needs at least
        // seven characters for substring(7).
        tvMobile.setText(mobile.substring(0, 3) + "****" + mobile.substring(7) + ", 您好!");

        rgLoaned.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than the yes button counts as no.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                if (radioButton.getId() == R.id.rbApply_loanedYes) {
                    loaned = "是";
                } else {
                    loaned = "否";
                }
            }
        });
        rgCard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                if (radioButton.getId() == R.id.rbApply_cardYes) {
                    card = "是";
                } else {
                    card = "否";
                }
            }
        });

        tvTitle.setText("申请贷款");
        ivBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlDeadline.setOnClickListener(this);
        rlUse.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        rlProfession.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnApply:
                // First press runs the checks in this order: name length, name pattern, age
                // present, income present, loan present, then age range; only the first failure
                // shows a toast.
                if (isComfit)
                {
                    // Allows Latin letters, underscore, hyphen and CJK unified ideographs, so 张三
                    // or Anna-Li match but 李1 does not.
                    String pattern = "[A-Za-z_\\-\\u4e00-\\u9fa5]+";
                    Pattern r = Pattern.compile(pattern);
                    Matcher m = r.matcher(etName.getText().toString());
                    if (etName.getText().length() >= 2 && etName.getText().length() <= 20)
                    {
                        if (m.matches())
                        {
                            if (etAge.getText().length() > 0)
                            {
                                if (etIncome.getText().length() > 0)
                                {
                                    if (etLoan.getText().length() > 0)
                                    {
                                        // Parsed only after the empty check; for example 17 gets
                                        // the minimum-age toast and 61 the maximum-age toast.
                                        int age = Integer.parseInt(etAge.getText().toString());
                                        if (age >= 18)
                                        {
                                            if (age <= 60)
                                            {
                                                // Marks step two as active and swaps the panes; the
                                                // picker rows are not checked before the next press
                                                // submits.
                                                ivLine.setBackgroundColor(Color.RED);
                                                tvApply2.setBackgroundResource(R.drawable.circle_red);
                                                lyApply1.setVisibility(View.GONE);
                                                lyApply2.setVisibility(View.VISIBLE);
                                                btnApply.setText("确认提交");
                                                isComfit = false;
                                            }
                                            else
                                            {
                                                LogTest.showShort("最大年龄60岁");
                                            }
                                        }
                                        else
                                        {
                                            LogTest.showShort("最小年龄18岁");
                                        }
                                    }
                                    else
                                    {
                                        LogTest.showShort("请输入您的贷款金额");
                                    }
                                }
                                else
                                {
                                    LogTest.showShort("请输入您的月收入");
                                }
                            }
                            else
                            {
                                LogTest.showShort("请输入您的年龄");
                            }
                        }
                        else
                        {
                            LogTest.showShort("请输入正确的中文名称");
                        }
                    }
                    else
                    {
                        LogTest.showShort("请输入2 ~ 20位的姓名");
                    }
                }
                else {
                    onSubmit();
                }
                break;
            case R.id.rlApply_time:
                // A new dialog every time, so later wheel rows reuse this instance instead of
                // creating their own.
                dialog = new SimulateDialog(this);
                dialog.showTime(this, this);
                // Hides the day column so only year and month are picked, which getTimeNoDay reads
                // back.
                dialog.setDayVisibility(View.GONE);
                index = 0;
                break;
            case R.id.rlApply_deadline:
                if (dialog == null) {
                    dialog = new SimulateDialog(this);
                }
                dialog.showWheel(this, this);
                // The option list is rebuilt on every open and handed to the wheel; getWheelText
                // later returns the chosen entry.
                data = new ArrayList<>();
                data.add("3个月");
                data.add("6个月");
                data.add("9个月");
                data.add("12个月");
                data.add("18个月");
                data.add("24个月");
                data.add("36个月");
                dialog.setWheelData(data);
                index = 1;
                break;
            case R.id.rlApply_use:
                if (dialog == null) {
                    dialog = new SimulateDialog(this);
                }
                dialog.showWheel(this, this);
                data = new ArrayList<>();
                data.add("投资");
                data.add("买房");
                data.add("装修");
                data.add("购车");
                data.add("旅游");
                data.add("日常消费");
                data.add("结婚");
                data.add("医疗");
                data.add("创业");
                data.add("教育培训");
                data.add("家居");
                data.add("其他");
                dialog.setWheelData(data);
                index = 2;
                break;
            case R.id.rlApply_address:
                showAddressDialog();
                break;
            case R.id.rlApply_profession:
                if (dialog == null) {
                    dialog = new SimulateDialog(this);
                }
                dialog.showWheel(this, this);
                data = new ArrayList<>();
                data.add("上班族");
                data.add("个体户");
                data.add("学生族");
                data.add("企业主");
                data.add("无固定职业");
                dialog.setWheelData(data);
                index = 3;
                break;
            // Arrives here through the listener passed to showTime or showWheel; index decides
            // which TextView receives the picked value.
            case R.id.tvWheel_confirm:
                switch (index)
                {
                    case 0:
                        tvTime.setText(dialog.getTimeNoDay());
                        break;
                    case 1:
                        tvDeadline.setText(dialog.getWheelText());
                        break;
                    case 2:
                        tvUse.setText(dialog.getWheelText());
                        break;
                    case 3:
                        tvProfession.setText(dialog.getWheelText());
                        break;
                }
                dialog.dismiss();
                break;
            case R.id.tvWheel_cancel:
                // Cancel only dismisses, so the row keeps its previous text.
                dialog.dismiss();
                break;
        }
    }

    /**
     * Shows a city picker without districts, anchored to the bottom of the screen. Its confirm and
     * cancel views get their own listeners, so these clicks never reach onClick and leave index
     * unchanged.
     */
    private void showAddressDialog()
    {
        int mScreenWidth = MyApp.getInstance().getScreenWidth();
        int mScreenHeight = MyApp.getInstance().getScreenHeight();
        View view = LayoutInflater.from(this).inflate(R.layout.view_city, null, false);
        // This local dialog hides the field of the same name, so the city picker never replaces
        // the shared SimulateDialog.
        final Dialog dialog = new Dialog(this, R.style.about_dialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = mScreenWidth;
        // Height is 35% of the screen; a 1920 px screen gives 672 px.
        lp.height = (int) (mScreenHeight * 0.35);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView tvConfirm = (TextView) view.findViewById(R.id.tvWheel_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvWheel_cancel);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.tpCity);
        cityPicker.setDistrictVisibility(View.GONE);

        tvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<String> list = cityPicker.getSelect();
                // The selection list is read as province at index 0 and city at index 1; only the
                // city is shown in the row.
                province = list.get(0);
                city = list.get(1);
                tvAddress.setText(city);

                String zipCode = cityPicker.getSelectZip();
                // The zip code is only logged and is not sent with the form.
                LogTest.d("邮编", zipCode);

                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads every field as currently displayed, so a picker row the user never set sends whatever
     * text the layout gives it.
     */
    private void onSubmit()
    {
        String age = etAge.getText().toString();
        String dateLimit = tvDeadline.getText().toString();
        String device = "Android";
        String income = etIncome.getText().toString();
        String loan = etLoan.getText().toString();
        String name = etName.getText().toString();
        String useFor = tvUse.getText().toString();
        String career = tvProfession.getText().toString();
        String workDate = tvTime.getText().toString();

        // The signature string joins the values in alphabetical order of their keys, device
        // included, then a fixed suffix. action and sign are left out, and the server must build
        // the same string for the MD5 to match.
        String str = age + card + career + city +  dateLimit + device + income + loan + loaned + mobile + name + pId + province + uId + useFor + workDate + "YOUR_SIGN_SALT";
        String sign = MD5.stringToMD5(str);
        // LinkedHashMap keeps insertion order and is Serializable, which the cast in the callback
        // needs.
        param = new LinkedHashMap<>();

        param.put("age", age);
        param.put("city", city);
        param.put("dateLimit", dateLimit);
        param.put("device", device);
        param.put("income", income);
        param.put("loan", loan);
        param.put("mobile", mobile);
        param.put("name", name);
        param.put("pId", pId);
        param.put("province", province);
        param.put("uId", uId);
        param.put("useFor", useFor);
        param.put("action", "ProductReg");
        param.put("loaned", loaned);
        param.put("card", card);
        param.put("career", career);
        param.put("workDate", workDate);
        param.put("sign", sign);

        LogTest.d(param.toString());
        PostFormBuilder builder = OkHttpUtils.post();
        String url = "http://app.loanservice.example/api/GetProduct.aspx?";
        // Tagged with this activity so that onDestroy can cancel the request.
        builder.url(url).tag(this).params(param).build().execute(new ApplyDataCallBack());
    }

    /**
     * Handles the submit response on behalf of the activity and uses its param and intent fields.
     */
    private class ApplyDataCallBack extends JSONCallBack
    {
        @Override
        public void onError(Call call, Exception e, int id)
        {
            LogTest.showShort("网络异常");
        }

        @Override
        public void onResponse(JSONObject response, int id)
        {
            try
            {
                // Success only when ret is the string 1; any other value shows the server's msg. A
                // missing key throws JSONException, which is only printed, so the user sees
                // nothing.
                if (response.getString("ret").equals("1"))
                {
                    intent = new Intent(ApplyDataActivity.this, SubmitActivity.class);
                    // Forwards the exact map that was posted, with type 1, to the next screen
                    // before closing this one.
                    intent.putExtra("param", (Serializable) param);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    LogTest.showShort(response.getString("msg"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels any request still in flight that onSubmit tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
