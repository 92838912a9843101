/*
 * Credit-card instalment calculator. The banks and their instalment terms are read once from the
 * rate_data.xml asset into a list of RateBank. The user picks a bank, then a term, in two
 * single-choice dialogs before entering an amount, and isBank and isRate enforce that order.
 * calculate takes the term count from the chosen label and the rate stored on confirm, then shows
 * the per-period fee, the total fee and the per-period repayment.
 */
package com.ixnera.jishi.ui.personage;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.RateBank;
import com.ixnera.jishi.model.RateNumber;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 利率计算器
 */
public class RateActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle, tvBank, tvNumber, tvTotal, tvInterest, tvRepayment;
    private ImageView ivBack, btnCalculate;
    private RelativeLayout rlBank, rlNumber; //银行 期数
    private EditText etPrice;
    /**
     * Per-period fee rate of the chosen term, parsed when the term is confirmed; it only matters
     * while isRate is true.
     */
    private double rate;
    /**
     * isBank is set once a bank is confirmed. isRate is set once a term is confirmed and is
     * cleared whenever the bank changes.
     */
    private boolean isBank = false, isRate = false;
    private List<RateBank> rateBankList;
    /**
     * bankIndex indexes rateBankList and rateIndex indexes that bank's getNum list. Both start at
     * 0, so each dialog first preselects its first option.
     */
    private int bankIndex, rateIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        init();
    }

    private void init() {
        tvTitle = ((TextView) findViewById(R.id.tvHeader_Title));
        ivBack = ((ImageView) findViewById(R.id.ivHeader_Back));
        rlBank = ((RelativeLayout) findViewById(R.id.rlRate_bank));
        rlNumber = ((RelativeLayout) findViewById(R.id.rlRate_number));
        tvBank = ((TextView) findViewById(R.id.tvRate_bank));
        tvNumber = ((TextView) findViewById(R.id.tvRate_number));
        etPrice = ((EditText) findViewById(R.id.etRate_price));
        tvTotal = ((TextView) findViewById(R.id.tvRate_TotalInterest));
        tvInterest = ((TextView) findViewById(R.id.tvRate_Interest));
        tvRepayment = ((TextView) findViewById(R.id.tvRate_repayment));
        btnCalculate = ((ImageView) findViewById(R.id.btnRate_calculate));

        tvTitle.setText("信用卡分期计算");
        loadRateData();
        ivBack.setOnClickListener(this);
        rlBank.setOnClickListener(this);
        rlNumber.setOnClickListener(this);
        btnCalculate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlRate_bank:
                // Without loaded data neither dialog opens, so a failed asset load leaves the
                // screen without choices.
                if ((rateBankList != null && !rateBankList.isEmpty()))
                    showRate(1);
                break;
            case R.id.rlRate_number:
                if (isBank && (rateBankList != null && !rateBankList.isEmpty()))
                    showRate(2);
                break;
            case R.id.btnRate_calculate:
                if (!isBank) {
                    Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
                } else if (!isRate) {
                    Toast.makeText(this, "请选择期数", Toast.LENGTH_SHORT).show();
                } else if (etPrice.length() <= 0) {
                    Toast.makeText(this, "请输入分期金额", Toast.LENGTH_SHORT).show();
                } else {
                    if ((rateBankList != null && !rateBankList.isEmpty()))
                        calculate();
                }
                break;
        }
    }

    /**
     * 计算分期
     */
    private void calculate() {
        // Term labels must hold the count before 期; for example, 12期 yields 12.
        String number = rateBankList.get(bankIndex).getNum().get(rateIndex).getName();
        int num = Integer.parseInt(number.substring(0, number.indexOf("期")));
        double price;
        try {
            price = Double.parseDouble(etPrice.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入分期金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // #.## shows at most two decimals and drops trailing zeros, so 86.40 prints as 86.4.
        DecimalFormat df = new DecimalFormat("#.##");
        // The fee per period is rate times amount, and the total fee multiplies it by the term
        // count. Each repayment adds the fee to an equal share of the amount. For example, 1200 at
        // rate 0.006 over 12 periods gives a fee of 7.2, a total of 86.4 and a repayment of 7.2 +
        // 100 = 107.2.
        double interest = rate * price;
        tvInterest.setText("¥ " + df.format(interest));
        double total = interest * num;
        tvTotal.setText("¥ " + df.format(total));
        double repay = interest + price / num;
        tvRepayment.setText("¥ " + df.format(repay));
    }

    /**
     * 显示弹出框
     *
     * @param flag 1 银行列表，2 期限列表
     */
    private void showRate(final int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //创建AlertDialog对话框
        final String[] items;
        if (flag == 1) {
            builder.setTitle("请选择银行");
            int size=rateBankList.size();
            items=new String[size];
            for (int i = 0; i < size; i++) {
                items[i] = rateBankList.get(i).getName();
            }
        } else {
            builder.setTitle("请选择期数");
            List<RateNumber> numberList = rateBankList.get(bankIndex).getNum();
            int size = numberList.size();
            items = new String[size];
            for (int i = 0; i < size; i++) {
                items[i] = numberList.get(i).getName();
            }
        }

        // The list preselects the current index and has no item listener, so a tap only moves the
        // check mark. The choice is read when 确认 is pressed.
        builder.setSingleChoiceItems(items, flag == 1 ? bankIndex : rateIndex, null);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //取消时不改变已选的银行和期数
                if (flag == 1)
                    bankIndex = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                else
                    rateIndex = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                // A new bank invalidates the old term. Its label goes back to the grey prompt,
                // isRate is cleared, and rateIndex returns to 0 so that the next term dialog
                // starts at the first option.
                if (flag == 1) {
                    tvBank.setTextColor(Color.parseColor("#333333"));
                    tvBank.setText(items[bankIndex]);
                    tvNumber.setTextColor(Color.parseColor("#888888"));
                    tvNumber.setText("请选择期数");
                    isRate = false;
                    isBank = true;
                    rateIndex = 0;
                } else {
                    tvNumber.setTextColor(Color.parseColor("#333333"));
                    // The rate is parsed from the term's rate string at confirm time, so calculate
                    // always uses the last confirmed term.
                    rate = Double.parseDouble(rateBankList.get(bankIndex).getNum().get(rateIndex).getRate());
                    tvNumber.setText(items[rateIndex]);
                    isRate = true;
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same page name, so that Umeng can pair
        // them into time spent on this screen.
        MobclickAgent.onPageStart("信用卡分期计算"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("信用卡分期计算");
        MobclickAgent.onPause(this);
    }

    /**
     * 获取分期利率信息
     */
    private void loadRateData() {
        // Parses the asset with XmlRateHandler and takes its list. Any failure, including a
        // missing asset, is printed and leaves rateBankList null, which the null checks in onClick
        // treat as having no data.
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open("rate_data.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XmlRateHandler handler = new XmlRateHandler();
            parser.parse(inputStream, handler);
            inputStream.close();
            rateBankList = handler.getList();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
