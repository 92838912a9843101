/*
 * Shows a header titled for customer contact and a phone row filled from the contact_phone string
 * resource; tapping the row opens the dialer with that number, and the back button finishes the
 * activity.
 */
package com.ixnera.jishi.ui.personage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnera.jishi.R;

/**
 * 联系客服
 */
public class ContactActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle, tvPhone;
    private RelativeLayout rlPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlPhone = (RelativeLayout) findViewById(R.id.rlContact_phone);
        tvPhone = (TextView) findViewById(R.id.tvContact_phone);

        tvTitle.setText("联系客服");
        // onClick reads the same resource, so the shown number and the dialed number stay the
        // same.
        tvPhone.setText(R.string.contact_phone);

        ivBack.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlContact_phone:
                //打开拨号界面，由用户确认拨打
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_phone)));
                startActivity(intent);
                break;
        }
    }
}
