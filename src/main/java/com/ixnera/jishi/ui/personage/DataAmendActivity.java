/*
 * Edits a single profile value passed in the text extra, with type choosing a name (1, the
 * default) or a phone number (2) to set the title and keyboard. The header's right button
 * validates the field and returns the value under text with RESULT_OK; back finishes without a
 * result. A TextWatcher keeps the returned value and the clear icon in step with what is typed.
 */
package com.ixnera.jishi.ui.personage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.utils.LogTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//修改名字或手机
public class DataAmendActivity extends AppCompatActivity implements View.OnClickListener {

    private int type; //类型  1.姓名修改  2.手机号码修改
    private ImageView ivDelete;//清除键
    private EditText etText;//编辑框
    /**
     * Value returned on save; TextChanged refreshes it only for non-empty input, but both save
     * paths reject empty input, so on save it matches the field.
     */
    private String text;
    private ImageView ivBack;
    private TextView tvTitle, tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_amend);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvRight = (TextView) findViewById(R.id.tvHeader_Right);
        ivDelete = (ImageView) findViewById(R.id.ivData_delete);
        etText = (EditText) findViewById(R.id.etData);
        tvRight.setVisibility(View.VISIBLE);
        text = getIntent().getStringExtra("text");
        type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                tvTitle.setText("名字");
                etText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                tvTitle.setText("手机号");
                etText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                break;
        }
        // Before any typing, the clear icon shows only for passed text of two or more characters;
        // afterwards the watcher shows it for any non-empty text.
        if (text != null && text.length() >= 2 ){
            ivDelete.setVisibility(View.VISIBLE);
        }
        etText.setText(text);
        // Puts the cursor after the prefilled text.
        Editable etable = etText.getText();
        Selection.setSelection(etable, etable.length());
        etText.addTextChangedListener(new TextChanged());
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivData_delete:
                etText.setText("");
                break;
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.tvHeader_Right:
                if (type == 1) {
                    // Names must be 2 to 20 characters inclusive, so a single character or 21
                    // characters are rejected with a hint.
                    if (etText.length() >= 2 && etText.length() <= 20) {
                        Intent intent = new Intent();
                        intent.putExtra("text", text);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        LogTest.showShort("请输入2 ~ 20 大小之间的中英文");
                    }
                } else if (type == 2) {
                    if (!isMatches()){
                        LogTest.showShort("请输入正确电话号码");
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("text", text);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * The whole input must match: an optional 0, a prefix of 13, 14, 15, 17 or 18, then nine more
     * digits. So 13812345678 and 013812345678 pass, while 12812345678 or a ten-digit number fail.
     */
    private boolean isMatches() {
        String mobile = etText.getText().toString();
        String pattern = "0?(13|14|15|18|17)[0-9]{9}";

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(mobile);
        return m.matches();
    }

    private class TextChanged implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field hides the icon but leaves text at its last non-empty value.
            if (s.length() > 0) {
                ivDelete.setVisibility(View.VISIBLE);
                text = s.toString();
            } else {
                ivDelete.setVisibility(View.GONE);
            }
        }
    }
}
