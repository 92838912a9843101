/*
 * Shows the contact services of one bank, passed in as a Serializable "bank" extra. Each row whose
 * text is empty is hidden, and the title is the bank name or a fallback. Tapping a hotline row
 * extracts the number from its text and opens the dialer through dialPhoneNumber. Tapping an SMS
 * row splits its text into a message and a destination number and opens the messaging app through
 * sendMsg. The parsing relies on marker characters in the text: 打 before a phone number with an
 * optional > after it, or 送 before the message and 到 before the number.
 */
package com.ixnera.jishi.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.Bank;

/**
 * 信用卡银行界面
 */

public class BankServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvLine;
    private TextView tvManpower;
    private TextView tvExigency;
    private TextView tvBill;
    private TextView tvLimit;
    private TextView tvAmass;
    private ImageView ivBack;
    private RelativeLayout rlLine;
    private RelativeLayout rlManpower;
    private RelativeLayout rlExigency;
    private RelativeLayout rlBill;
    private RelativeLayout rlLimit;
    private RelativeLayout rlAmass;

    private Bank bank;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_service);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvLine = (TextView) findViewById(R.id.tvBank_line);
        tvManpower = (TextView) findViewById(R.id.tvBank_manpower);
        tvExigency = (TextView) findViewById(R.id.tvBank_exigency);
        tvBill = (TextView) findViewById(R.id.tvBank_bill);
        tvLimit = (TextView) findViewById(R.id.tvBank_limit);
        tvAmass = (TextView) findViewById(R.id.tvBank_amass);
        rlLine = (RelativeLayout) findViewById(R.id.rlBank_line);
        rlManpower = (RelativeLayout) findViewById(R.id.rlBank_manpower);
        rlExigency = (RelativeLayout) findViewById(R.id.rlBank_exigency);
        rlBill = (RelativeLayout) findViewById(R.id.rlBank_bill);
        rlLimit = (RelativeLayout) findViewById(R.id.rlBank_limit);
        rlAmass = (RelativeLayout) findViewById(R.id.rlBank_amass);
        // Every row below reads its text from this Bank. A row with an empty field is hidden, and
        // onClick checks for emptiness again before parsing.
        bank = (Bank) getIntent().getSerializableExtra("bank");
        if (bank.getHotline().isEmpty()) {
            rlLine.setVisibility(View.GONE);
        }else {
            tvLine.setText(bank.getHotline());
        }
        if (bank.getService().isEmpty()) {
            rlManpower.setVisibility(View.GONE);
        }else {
            tvManpower.setText(bank.getService());
        }
        if (bank.getLost().isEmpty()) {
            rlExigency.setVisibility(View.GONE);
        }else {
            tvExigency.setText(bank.getLost());
        }
        if (bank.getBill().isEmpty()) {
            rlBill.setVisibility(View.GONE);
        }else {
            tvBill.setText(bank.getBill());
        }
        if (bank.getCredit().isEmpty()) {
            rlLimit.setVisibility(View.GONE);
        }else {
            tvLimit.setText(bank.getCredit());
        }
        if (bank.getIntegral().isEmpty()) {
            rlAmass.setVisibility(View.GONE);
        }else {
            tvAmass.setText(bank.getIntegral());
        }
        // Falls back to a generic title when the bank name is empty.
        if (!bank.getBankName().isEmpty()) {
            tvTitle.setText(bank.getBankName());
        }else {
            tvTitle.setText("银行服务");
        }
        ivBack.setOnClickListener(this);
        rlLine.setOnClickListener(this);
        rlManpower.setOnClickListener(this);
        rlExigency.setOnClickListener(this);
        rlBill.setOnClickListener(this);
        rlLimit.setOnClickListener(this);
        rlAmass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String s;
        String phone;
        String msgPhone;
        String msg;
        int i;
        int j;
        switch (view.getId()) {
            // The number starts after 打, or at index 0 if 打 is absent, since indexOf then returns
            // -1. When > appears after index 0, the character just before it is also dropped. For
            // "拨打12345 >", i is 1 and j is 8, giving substring(2, 7) = "12345". Without >, the
            // rest of the string is used.
            case R.id.rlBank_line:
                if (!bank.getHotline().isEmpty()) {
                    phone = bank.getHotline();
                    i = phone.indexOf("打");
                    j = phone.indexOf(">");
                    if (j > 0) {
                        phone = phone.substring(i + 1, j - 1);
                    }else {
                        phone = phone.substring(i + 1);
                    }
                    dialPhoneNumber(phone);
                }
                break;
            // Same extraction as the hotline row, applied to the service text.
            case R.id.rlBank_manpower:
                if (!bank.getService().isEmpty()) {
                    s = bank.getService();
                    i = s.indexOf("打");
                    j = s.indexOf(">");
                    if (j > 0) {
                        s = s.substring(i + 1, j - 1);
                    }else {
                        s = s.substring(i + 1);
                    }
                    dialPhoneNumber(s);
                }
                break;
            // Same extraction again, applied to the lost-card text.
            case R.id.rlBank_exigency:
                if (!bank.getLost().isEmpty()) {
                    s = bank.getLost();
                    i = s.indexOf("打");
                    j = s.indexOf(">");
                    if (j > 0) {
                        s = s.substring(i + 1, j - 1);
                    }else {
                        s = s.substring(i + 1);
                    }
                    dialPhoneNumber(s);
                }
                break;
            // The message is the text between 送 and 到, and the number is everything after 到. For
            // "发送CC到12345", i is 1 and j is 4, so msg is "CC" and msgPhone is "12345". The text
            // must contain 到 after 送 for these substrings to be valid.
            case R.id.rlBank_bill:
                if (!bank.getBill().isEmpty()) {
                    s = bank.getBill();
                    i = s.indexOf("送");
                    j = s.indexOf("到");
                    msgPhone = s.substring(j + 1);
                    msg = s.substring(i + 1, j);
                    sendMsg(msgPhone, msg);
                }
                break;
            // Same split as the bill row, applied to the credit-limit text.
            case R.id.rlBank_limit:
                if (!bank.getCredit().isEmpty()) {
                    s = bank.getCredit();
                    i = s.indexOf("送");
                    j = s.indexOf("到");
                    msgPhone = s.substring(j + 1);
                    msg = s.substring(i + 1, j);
                    sendMsg(msgPhone, msg);
                }
                break;
            // Same split again, applied to the points text.
            case R.id.rlBank_amass:
                if (!bank.getIntegral().isEmpty()) {
                    s = bank.getIntegral();
                    i = s.indexOf("送");
                    j = s.indexOf("到");
                    msgPhone = s.substring(j + 1);
                    msg = s.substring(i + 1, j);
                    sendMsg(msgPhone, msg);
                }
                break;
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    /**
     * 启动拨号界面
     */
    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // startActivity is called only when some app can handle the intent, which avoids
        // ActivityNotFoundException on devices without a dialer.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    //启动发短信界面
    private void sendMsg(String phone, String msg) {
        // An smsto URI addresses the message to the number, and the sms_body extra prefills its
        // text.
        Uri uri = Uri.parse("smsto:" + phone);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        // Same guard as in dialPhoneNumber, here for devices without a messaging app.
        if (it.resolveActivity(getPackageManager()) != null) {
            startActivity(it);
        }
    }
}
