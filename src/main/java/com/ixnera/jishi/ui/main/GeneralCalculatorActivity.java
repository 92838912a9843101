/*
 * Loan calculator screen: the user enters an amount, which is scaled by 10000, and a yearly
 * percent rate, picks a term from a two-wheel dialog, and switches between two repayment modes.
 * Each text edit, mode tap and term confirmation posts a Message to mHandler whose what is the
 * mode (1 or 2). The handler restyles the mode toggle and shows or hides rows. Once both fields
 * have text, it calls benxi or benjin and formats the results they leave in shared fields.
 * showTime must run before the confirm branch of onClick, because it creates the dialog and wheel
 * views that branch reads.
 */
package com.ixnera.jishi.ui.main;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.CalculatorAdapter;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.widget.MyListView;
import com.ixnera.jishi.widget.WheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GeneralCalculatorActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etMoney, etRate;
    private ScrollView svCalculator;
    private RelativeLayout rlYear, rlMonth;
    private View vLine;
    private TextView tvA, tvB, tvMonth, tvYear,
            tvDetail, tvPrice, tvAccrual;
    private MyListView lvList;
    private ImageView ivBack;
    private TextView tvTitle, tvHelp;

    private Dialog dialog;
    private WheelView wheelView1, wheelView2;

    /**
     * Each sender builds a new Message instead of resending this one, because a Message that is
     * still queued cannot be sent again.
     */
    private Message message;

    /**
     * Wheel labels whose position equals their count: yData runs from 0 to 10 years and mData from
     * 0 to 12 months. This lets the selected indexes be used directly in the term arithmetic.
     */
    private ArrayList<String> yData;
    private ArrayList<String> mData;


    /*default 12*/
    private int mTime = 12;

    private CalculatorAdapter mAdapter;
    /**
     * Per-month payments from the last benjin run, one entry per month of mTime, rebuilt on every
     * run and handed to CalculatorAdapter.
     */
    private ArrayList<Double> list;
    /**
     * Current mode, 1 or 2, reused as message.what, so text edits and term changes recalculate in
     * whichever mode was last chosen.
     */
    private int index = 1;
    /**
     * Results of the last calculation, read by mHandler right after benxi or benjin returns.
     */
    private double mAccrual = 0, aMoney = 0, aAccrual;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_calculator);

        init();
    }


    private void init() {
        etMoney = (EditText) findViewById(R.id.etCalculator_number);
        etRate = (EditText) findViewById(R.id.etCalculator_rate);

        svCalculator = (ScrollView) findViewById(R.id.svCalculator);
        rlYear = (RelativeLayout) findViewById(R.id.rlCalculator_Year);
        rlMonth = (RelativeLayout) findViewById(R.id.rlCalculator_month);
        vLine = findViewById(R.id.vLine);

        tvA = (TextView) findViewById(R.id.tvCalculator_A);
        tvB = (TextView) findViewById(R.id.tvCalculator_B);

        tvMonth = (TextView) findViewById(R.id.tvCalculator_month);
        tvYear = (TextView) findViewById(R.id.tvCalculator_year);
        tvDetail = (TextView) findViewById(R.id.tvCalculator_detail);

        tvPrice = (TextView) findViewById(R.id.tvCalculator_price);
        tvAccrual = (TextView) findViewById(R.id.tvCalculator_accrual);
        lvList = (MyListView) findViewById(R.id.lvCalculator);

        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvHelp = (TextView) findViewById(R.id.tvCalculator_help);

        tvTitle.setText("通用贷款计算器");
        svCalculator.smoothScrollTo(0, 10);

        // Must run before any tap on rlYear, since showTime feeds yData and mData to the wheels.
        setData();

        ivBack.setOnClickListener(this);
        tvA.setOnClickListener(this);
        tvB.setOnClickListener(this);
        rlYear.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        // Each field gets its own watcher, and any edit to either one triggers a recalculation in
        // the current mode.
        etMoney.addTextChangedListener(new TextChange());
        etRate.addTextChangedListener(new TextChange());
    }


    private void setData() {
        yData = new ArrayList<>();
        mData = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            yData.add(i + " 年");
        }
        for (int i = 0; i <= 12; i++) {
            mData.add(i + " 个月");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCalculator_Year:
                showTime();
                break;
            case R.id.tvCalculator_A:
                message = new Message();
                message.what = 1;
                index = 1;
                mHandler.sendMessage(message);
                break;
            case R.id.tvCalculator_B:
                message = new Message();
                message.what = 2;
                index = 2;
                mHandler.sendMessage(message);
                break;
            case R.id.tvCalculator_help:
                showDetail();
                break;
            case R.id.tvCalculator_detail:
                // Only reachable in mode 2, where tvDetail is visible. It toggles the per-month
                // list that mode 2 filled.
                if (lvList.getVisibility() == View.VISIBLE) {
                    lvList.setVisibility(View.GONE);
                } else {
                    lvList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivHeader_Back:
                this.finish();
                break;
            case R.id.tvWheel_cancel:
                dialog.dismiss();
                break;
            case R.id.tvWheel_confirm:
                // Worked example: wheel 1 at index 2 and wheel 2 at index 6 give mTime 2 * 12 + 6
                // = 30.
                int y = wheelView1.getSelected();
                int m = wheelView2.getSelected();
                mTime = y * 12 + m;
                String year = wheelView1.getSelectedText();
                String month = wheelView2.getSelectedText();
                // For that example the label reads "2 年6 个月 ( 30 ) ".
                tvYear.setText(year + month + " ( " + mTime + " ) ");
                LogTest.d("G", mTime + "");
                // Resends the current mode so the results are recomputed with the new term.
                message = new Message();
                message.what = index;
                mHandler.sendMessage(message);
                dialog.dismiss();
                break;
        }
    }


    /**
     * Created on the main thread as a field initializer, so messages are handled on the UI thread
     * after the current event returns, not inline.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Mode 1 shows the monthly-payment row and hides both the detail toggle and the
                // list.
                case 1:
                    tvA.setBackgroundResource(R.drawable.shape_left_select);
                    tvA.setTextColor(Color.WHITE);
                    tvB.setBackgroundResource(R.drawable.shape_right_normal);
                    tvB.setTextColor(getResources().getColor(R.color.colorAccent));
                    rlMonth.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);
                    tvDetail.setVisibility(View.GONE);
                    lvList.setVisibility(View.GONE);
                    // The calculation runs only when both fields have text. Text that is not a
                    // number, such as a lone ".", counts as 0 in benxi.
                    if ((etMoney.length() > 0) && (etRate.length() > 0)) {
                        benxi();
                        // "#.##" keeps at most two decimals and drops trailing zeros, so 8556.10
                        // is shown as "8556.1".
                        DecimalFormat df = new DecimalFormat("#.##");
                        tvMonth.setText(df.format(mAccrual));
                        tvAccrual.setText(df.format(aAccrual));
                        tvPrice.setText(df.format(aMoney));
                    }
                    break;
                // Mode 2 hides the single monthly-payment row because payments differ from month
                // to month, and offers the detail toggle instead. The list starts hidden until
                // that toggle is tapped.
                case 2:
                    tvA.setBackgroundResource(R.drawable.shape_left_normal);
                    tvA.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvB.setBackgroundResource(R.drawable.shape_right_select);
                    tvB.setTextColor(Color.WHITE);
                    rlMonth.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                    tvDetail.setVisibility(View.VISIBLE);
                    lvList.setVisibility(View.GONE);
                    if ((etMoney.length() > 0) && (etRate.length() > 0)) {
                        benjin();
                        DecimalFormat df = new DecimalFormat("#.##");
                        tvAccrual.setText(df.format(aAccrual));
                        tvPrice.setText(df.format(aMoney));
                        // A new adapter is built on every run, because benjin replaces list with a
                        // new object.
                        mAdapter = new CalculatorAdapter(GeneralCalculatorActivity.this, list);
                        lvList.setAdapter(mAdapter);
                    }
                    break;
            }
        }
    };


    /**
     * 贷款计算器，等额本息
     */
    private void benxi() {
        // Equal-payment (annuity) schedule. Money is the entered amount times 10000; mRate is the
        // yearly percent divided by 100 and by 12. Example: 10 and 4.8 over 12 months gives Money
        // 100000, mRate 0.004, and a monthly payment near 8556.
        // Money and mRate stay 0 when either field does not parse, as in benjin.
        double Money = 0;
        double mRate = 0;
        try {
            Money = 10000 * Double.parseDouble(etMoney.getText().toString());
            mRate = (Double.parseDouble(etRate.getText().toString()) / 100) / 12;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // X is (1 + mRate) raised to mTime, so payment = Money * mRate * X / (X - 1). When mRate
        // is 0, X - 1 is 0, so the payment is the principal spread evenly over the months.
        double X = Math.pow(1 + mRate, mTime);
        mAccrual = mRate == 0 ? Money / mTime : (Money * mRate * X) / (X - 1);
        aMoney = mAccrual * mTime;
        aAccrual = aMoney - Money;
    }

    /**
     * 贷款计算器，等额本金
     */
    private void benjin() {
        // Equal-principal schedule. Money and yRate stay 0 when either field does not parse, so
        // the schedule is built from zeros instead of throwing.
        double Money = 0;
        double yRate = 0;
        try {
            Money = 10000 * Double.parseDouble(etMoney.getText().toString());
            yRate = (Double.parseDouble(etRate.getText().toString()) / 100);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        double mRate = yRate / 12;
        list = new ArrayList<>();
        // S is the fixed principal repaid each month. Example: Money 120000 over 12 months gives S
        // 10000.
        double S = Money / mTime;
        for (int i = 0; i < mTime; i++) {
            // Each payment is the fixed principal plus interest on the balance still owed. With
            // mRate 0.004, month 0 pays 10000 + 120000 * 0.004 = 10480 and month 11 pays 10040,
            // for 3120 interest in total. This local shadows the field, so benjin leaves the
            // field's last benxi value unchanged.
            double mAccrual = S + (Money - i * S) * mRate;
            list.add(mAccrual);
        }
        // Reset first, because the field still holds the previous result.
        aMoney = 0;
        for (Double payment : list) {
            aMoney += payment;
        }
        aAccrual = aMoney - Money;
    }


    private void showDetail() {
        int mScreenWidth = MyApp.getInstance().getScreenWidth();
        int mScreenHeight = MyApp.getInstance().getScreenHeight();
        final View view = LayoutInflater.from(GeneralCalculatorActivity.this).inflate(R.layout.view_calculator_detail, null, false);
        // This local shadows the dialog field, so it never replaces the time picker that onClick
        // dismisses. It closes through its own button or by an outside touch.
        final Dialog dialog = new Dialog(GeneralCalculatorActivity.this, R.style.about_dialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Centered at 80% of screen width and 60% of screen height.
        lp.width = (int) (mScreenWidth * 0.8);
        lp.height = (int) (mScreenHeight * 0.6);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        Button button = (Button) view.findViewById(R.id.tvView_know);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void showTime() {
        int mScreenWidth = MyApp.getInstance().getScreenWidth();
        int mScreenHeight = MyApp.getInstance().getScreenHeight();
        // Stored in the field because the cancel and confirm branches of onClick dismiss it
        // through that field. A new dialog is built on each tap.
        dialog = new Dialog(this, R.style.about_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.view_calculator_time, null, false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Full width, 40% of screen height, anchored to the bottom.
        lp.width = mScreenWidth;
        lp.height = (int) (mScreenHeight * 0.4);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvCancel = (TextView) view.findViewById(R.id.tvWheel_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tvWheel_confirm);
        wheelView1 = (WheelView) view.findViewById(R.id.wheel1);
        wheelView2 = (WheelView) view.findViewById(R.id.wheel2);

        wheelView1.setData(yData);
        wheelView2.setData(mData);

        // Both wheels start at index 0 each time, not at the previously chosen term.
        wheelView1.setDefault(0);
        wheelView2.setDefault(0);

        // Cancel and confirm go through the activity's onClick, which reads wheelView1 and
        // wheelView2 set just above.
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        dialog.show();
    }


    private class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recalculates in the current mode after every change to either field.
            message = new Message();
            message.what = index;
            mHandler.sendMessage(message);
        }
    }


}
