/*
 * Settings menu that routes each row to another screen and handles two confirmed actions, logout
 * and clearing Glide's image cache. Row clicks, the logout button and the shared SimulateDialog's
 * two buttons all arrive in one onClick switch. Opening a confirmation stores the pending action
 * in type, and the dialog's left button then performs it while the right button just dismisses.
 * Login state from MyApp decides whether the logout button and password row show, and whether the
 * password and feedback rows open their screens or the login screen.
 */
package com.ixnera.jishi.ui.personage.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.personage.ContactActivity;
import com.ixnera.jishi.ui.personage.UpdatePasswordActivity;
import com.ixnera.jishi.utils.FileSizeUtil;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.SimulateDialog;
import com.bumptech.glide.Glide;

import java.io.File;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle, tvCache;
    private RelativeLayout rlCache, rlUpdate, rlService, rlFeedback, rlEvaluate, rlAbout;
    private Button btnCancel;
    private Intent intent;
    /**
     * Created lazily and reused for both confirmations; which action is pending lives in type, not
     * in the dialog.
     */
    private SimulateDialog dialog;
    private UserInfo userInfo;
    // 1 = logout confirmation, 2 = clear cache confirmation
    private int type;

    /**
     * Glide's clearDiskCache must run off the main thread, so the confirm handler starts this on a
     * new Thread.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Glide.get(SettingActivity.this).clearDiskCache();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        btnCancel = (Button) findViewById(R.id.btnSetting_cancel);
        rlUpdate = (RelativeLayout) findViewById(R.id.rlSetting_update);
        rlService = (RelativeLayout) findViewById(R.id.rlSetting_service);
        rlFeedback = (RelativeLayout) findViewById(R.id.rlSetting_feedback);
        rlEvaluate = (RelativeLayout) findViewById(R.id.rlSetting_evaluate);
        rlAbout = (RelativeLayout) findViewById(R.id.rlSetting_about);
        rlCache = (RelativeLayout) findViewById(R.id.rlSetting_h);
        tvCache = (TextView) findViewById(R.id.tvSetting_h);

        CancelVisibility();
        // The label shows the size FileSizeUtil reports for Glide's photo cache directory with an
        // M suffix appended; it is measured only here, once per screen creation.
        File file = Glide.getPhotoCacheDir(this);
        tvCache.setText(FileSizeUtil.getFileOrFilesSize(file.getAbsolutePath(), 3) + "M");
        tvTitle.setText("设置");
        ivBack.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        rlService.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlEvaluate.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlCache.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Re-run after logout so the logout button and password row hide without reopening the screen.
     */
    private void CancelVisibility() {
        if (MyApp.getInstance().isLogin()) {
            btnCancel.setVisibility(View.VISIBLE);
            rlUpdate.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
            rlUpdate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlSetting_update:
                // The row is hidden when logged out, but if it is reached the check still routes
                // to LoginActivity.
                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(this, UpdatePasswordActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting_service:
                intent = new Intent(this, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.rlSetting_feedback:
                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting_evaluate:
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogTest.showShort("Couldn't launch the market !");
                }
                break;
            case R.id.rlSetting_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rlSetting_h:
                if (dialog == null) {
                    dialog = new SimulateDialog(this);
                }
                // The activity is passed as the dialog's listener, so its buttons come back
                // through this switch as tvView_left and tvView_right.
                dialog.showDialog(this, this);
                dialog.setTvTop("确认清理缓存吗?");
                // Set after showing, which works because type is only read once a dialog button is
                // tapped.
                type = 2;
                break;
            case R.id.btnSetting_cancel:
                // The button is hidden when logged out, but a click then still falls back to the
                // login screen.
                if (MyApp.getInstance().isLogin()) {
                    if (dialog == null) {
                        dialog = new SimulateDialog(this);
                    }
                    dialog.showDialog(this, this);
                    dialog.setTvTop("确认注销吗?");
                    type = 1;
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.tvView_left:
                if (userInfo == null) {
                    // Created on the first confirm and reused afterwards.
                    userInfo = new UserInfo(this);
                }
                // Logout deletes the local user table, then refreshes visibility so the logout
                // button and password row hide.
                if (type == 1) {
                    userInfo.deleteTable();
                    LogTest.showShort("注销成功");
                    CancelVisibility();
                } else {
                    // The disk cache clears on a background thread while clearMemory stays on the
                    // main thread, as Glide requires; the label is set to 0.0M at once instead of
                    // re-measuring the directory.
                    new Thread(mRunnable).start();
                    Glide.get(this).clearMemory();
                    tvCache.setText("0.0M");
                }
                dialog.dismiss();
                break;
            case R.id.tvView_right:
                dialog.dismiss();
                break;
        }
    }
}
