/*
 * Shows a back-button header and a list of rows built from a string array resource, each entry
 * split at its first comma into a term label and a rate shown with a percent sign. onCreate
 * inflates the layout and then init looks up the views, sets the title, attaches the adapter and
 * wires the back button to finish the activity.
 */
package com.ixnera.jishi.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.jishi.R;

/**
 * 贷款利率：贷款基准利率表，数据来自 R.array.loan_rate（"期限,年利率"）
 */
public class LoanRateActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack; //返回键
    private TextView tvTitle; //标题
    private ListView lvRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_rate);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        lvRate = (ListView) findViewById(R.id.lvLoanRate);

        tvTitle.setText("贷款利率");
        // The adapter keeps the array loaded here; the rows change only if a new adapter is set.
        lvRate.setAdapter(new RateAdapter(this, getResources().getStringArray(R.array.loan_rate)));
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private class RateAdapter extends BaseAdapter {
        private String[] data;
        private LayoutInflater mInflater;

        RateAdapter(Context context, String[] data) {
            this.data = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when ListView passes one; inflating with attachToRoot false
            // lets the parent supply layout params without the row being added twice.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simple_loan_rate_list, parent, false);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvSimple_title);
            TextView tvRate = (TextView) convertView.findViewById(R.id.tvSimple_rate);
            //逗号前是期限，逗号后是年利率
            String s = data[position];
            // Each entry must contain a comma: without one, indexOf gives -1 and substring(0, -1)
            // throws. An entry "A,4.35" shows "A" and "4.35%".
            int i = s.indexOf(",");
            tvTitle.setText(s.substring(0, i));
            tvRate.setText(s.substring(i + 1) + "%");
            return convertView;
        }
    }
}
