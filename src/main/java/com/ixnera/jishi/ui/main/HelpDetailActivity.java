/*
 * Shows one help answer. It reads the "text" and "index" extras, puts the title at the top and
 * picks the answer string and its 1-based number by index. A missing index defaults to 0, and any
 * index outside 0 to 6 falls back to the first answer.
 */
package com.ixnera.jishi.ui.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;

public class HelpDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle, tvTop, tvW, tvDetail;
    private String text;
    private int index;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvTop = (TextView) findViewById(R.id.tvHelp_top);
        tvW = (TextView) findViewById(R.id.tvHelp_w);
        tvDetail = (TextView) findViewById(R.id.tvHelp_detail);

        text = getIntent().getStringExtra("text");
        // The default 0 selects the first answer when the extra is absent.
        index = getIntent().getIntExtra("index", 0);
        tvTop.setText(text);
        // Index i shows Help_content_(i + 1) with the number i + 1, matching the numbering in
        // HelpActivity.
        switch (index) {
            case 0:
                tvDetail.setText(R.string.Help_content_1);
                tvW.setText("1");
                break;
            case 1:
                tvDetail.setText(R.string.Help_content_2);
                tvW.setText("2");
                break;
            case 2:
                tvDetail.setText(R.string.Help_content_3);
                tvW.setText("3");
                break;
            case 3:
                tvDetail.setText(R.string.Help_content_4);
                tvW.setText("4");
                break;
            case 4:
                tvDetail.setText(R.string.Help_content_5);
                tvW.setText("5");
                break;
            case 5:
                tvDetail.setText(R.string.Help_content_6);
                tvW.setText("6");
                break;
            case 6:
                tvDetail.setText(R.string.Help_content_7);
                tvW.setText("7");
                break;
            // Positions beyond the seven known answers show the first one.
            default:
                tvDetail.setText(R.string.Help_content_1);
                tvW.setText("1");
                break;
        }

        tvTitle.setText("帮助详情");
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                this.finish();
                break;
        }
    }
}
