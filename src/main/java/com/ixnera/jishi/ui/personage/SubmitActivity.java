/*
 * Shows a read-only summary of a loan application in one of two modes, chosen by the integer
 * "type" intent extra, or shows an error panel for any other value. onCreate binds the views, then
 * init reads the mode and posts a message to mHandler. The handler fills the labels from either a
 * "param" string map or a "loanApply" object taken from the intent. The submit button switches the
 * page to the second mode and posts again. The query link opens a bottom sheet that can launch
 * WebActivity.
 */
package com.ixnera.jishi.ui.personage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.LoanApply;
import com.ixnera.jishi.ui.WebActivity;

import java.util.Map;

/**
 * 类描述：提交页面  显示进度
 */
public class SubmitActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle, tvTop, tvContent, tvName, tvMobile, tvAge, tvIncome, tvLoan,
            tvDeadline, tvAddress, tvQuery, tvText1, tvText2;
    private Button btnSubmit;
    /**
     * Display mode read from the intent, default 0. Values 1 and 2 select the two summary modes
     * and anything else selects the error panel; onClick can later set it to 2.
     */
    private int type;
    /**
     * Form values loaded lazily by apply() from the "param" extra, then reused on later messages.
     */
    private Map<String, String> param;
    /**
     * Loaded lazily by query() from the "loanApply" extra and reused afterwards.
     */
    private LoanApply loanApply;
    private LinearLayout layout, lyError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        initView();
        init();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvTop = (TextView) findViewById(R.id.tvSubmit_top);
        tvContent = (TextView) findViewById(R.id.tvSubmit_content);
        tvName = (TextView) findViewById(R.id.tvSubmit_name);
        tvMobile = (TextView) findViewById(R.id.tvSubmit_mobile);
        tvAge = (TextView) findViewById(R.id.tvSubmit_age);
        tvIncome = (TextView) findViewById(R.id.tvSubmit_income);
        tvLoan = (TextView) findViewById(R.id.tvSubmit_loan);
        tvDeadline = (TextView) findViewById(R.id.tvSubmit_deadline);
        tvAddress = (TextView) findViewById(R.id.tvSubmit_address);
        tvQuery = (TextView) findViewById(R.id.tvSubmit_query);
        tvText1 = (TextView) findViewById(R.id.tvSubmit_text1);
        tvText2 = (TextView) findViewById(R.id.tvSubmit_text2);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        layout = (LinearLayout) findViewById(R.id.lySubmit);
        lyError = (LinearLayout) findViewById(R.id.lySubmit_Error);
    }

    private void init() {
        tvTitle.setText("提交成功");
        // The message is handled on a later pass of the thread's loop, so rendering happens after
        // init returns. The what value 0 is ignored; only the type field decides the branch.
        type = getIntent().getIntExtra("type", 0);
        mHandler.sendEmptyMessage(0);

        ivBack.setOnClickListener(this);
        tvQuery.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

    }
    //处理事件 根据提交的类型确定 显示什么
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (type) {
                case 1://进度查询
                    // On the first message both sources are still null, so mode 1 fills from the
                    // "param" map. Trace: type 1, loanApply null, so apply() loads param.
                    if (loanApply != null) {
                        query();
                    } else {
                        apply();
                    }
                    btnSubmit.setVisibility(View.VISIBLE);
                    tvQuery.setVisibility(View.GONE);
                    tvContent.setText(R.string.Submit_query_text);
                    tvText1.setText("● 该产品需要电话审核");
                    tvText2.setText("● 如您申请后三个工作日内未有电话联系，您可能未通过初审，建议尝试其他产品");
                    break;
                case 2://立即申请
                    // This mirrors mode 1: on the first message param is null, so query() loads
                    // loanApply. If the user pressed the submit button in mode 1, param is already
                    // loaded, so this branch reruns apply() and shows the same map under the mode
                    // 2 texts.
                    if (param != null) {
                        apply();
                    } else {
                        query();
                    }
                    btnSubmit.setVisibility(View.GONE);
                    tvQuery.setVisibility(View.VISIBLE);
                    tvContent.setText(R.string.Submit_apply_text);
                    tvText1.setText("● 此产品可能会需您提供近14日的信用报告");
                    tvText2.setText("● 提供信用报告有利于更快处理您的贷款申请");
                    break;
                // Mode 3 and every unlisted value, including the default 0 when no extra was sent,
                // hide the summary and show lyError.
                case 3://显示错误界面
                    layout.setVisibility(View.GONE);
                    lyError.setVisibility(View.VISIBLE);
                    break;
                default://显示错误界面
                    layout.setVisibility(View.GONE);
                    lyError.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Copies seven map entries into the labels. Income and loan get the unit 元 appended, so "5000"
     * shows as "5000元"; an absent key concatenates as "null元".
     */
    private void apply() {
        if (param == null) {
            param = (Map<String, String>) getIntent().getSerializableExtra("param");
        }
        tvName.setText(param.get("name"));
        tvMobile.setText(param.get("mobile"));
        tvAge.setText(param.get("age"));
        tvIncome.setText(param.get("income")+"元");
        tvLoan.setText(param.get("loan")+"元");
        tvDeadline.setText(param.get("dateLimit"));
        tvAddress.setText(param.get("city"));
    }

    /**
     * Fills the same seven labels from the LoanApply getters, with the same unit suffix on income
     * and loan.
     */
    private void query() {
        if (loanApply == null) {
            loanApply = (LoanApply) getIntent().getSerializableExtra("loanApply");
        }
        tvName.setText(loanApply.getName());
        tvMobile.setText(loanApply.getMobile());
        tvAge.setText(loanApply.getAge());
        tvIncome.setText(loanApply.getIncome() +"元");
        tvLoan.setText(loanApply.getLoan() + "元");
        tvDeadline.setText(loanApply.getDateLimit());
        tvAddress.setText(loanApply.getCity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnSubmit:
                // Switches to mode 2 and renders again through the handler rather than directly,
                // so both entry paths share one switch.
                type = 2;
                mHandler.sendEmptyMessage(0);
                break;
            case R.id.tvSubmit_query:
                showLoan();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出信用报告查询提示框
     */
    private void showLoan() {
        // Inflated without a parent because the dialog supplies the container.
        View view = LayoutInflater.from(this).
                inflate(R.layout.view_query, null, false);
        final Dialog dialog = new Dialog(this, R.style.about_dialog);
        dialog.setContentView(view);
        //设置dialog显示的位置
        Window dialogWindow = dialog.getWindow();
        // The attributes are edited in place and applied with setAttributes after gravity and
        // animation are set, which makes the sheet full width, only as tall as its content, and
        // anchored to the bottom edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        dialogWindow.setAttributes(lp);
        //设置点击外部取消
        dialog.setCanceledOnTouchOutside(true);

        Button btnReset = (Button) view.findViewById(R.id.btnLoan_reset);
        Button btnConfirm = (Button) view.findViewById(R.id.btnLoan_confirm);
        // Reset only closes the sheet.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm opens WebActivity on the credit report page with type 0, then closes the
                // sheet so it is gone when the user comes back.
                Intent intent = new Intent(SubmitActivity.this, WebActivity.class);
                intent.putExtra("url", "http://credit.loanhub.example/");
                intent.putExtra("type", 0);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
