/*
 * Hosts the two login screens in one container and swaps between the password fragment and the
 * code fragment. It implements OnLoginListener, so the fragments can show and hide a shared
 * loading dialog, switch screens and close the activity. On creation it registers itself with
 * MyApp. On Lollipop and later it lays out behind a transparent status bar.
 */
package com.ixnera.jishi.ui.login;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.utils.SimulateDialog;

/**
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnLoginListener {

    private FrameLayout mContent;
    private SimulateDialog dialog;
    private LoginFragment loginFragment;
    private LoginCodeFragment codeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApp.getInstance().addActivity(this);
        // These flags let the content extend under the status bar, which is then made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        init();

    }

    private void init() {

        mContent = (FrameLayout) findViewById(R.id.flLogin);

        loginFragment = new LoginFragment();
        codeFragment = new LoginCodeFragment();

        // The password fragment is added only when the container is empty, so a recreated activity
        // with a restored fragment doesn't get a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.flLogin) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flLogin, loginFragment).commit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;

        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void showLoading() {
        // The dialog is created on first use and reused after that.
        if (dialog == null) {
            dialog = new SimulateDialog(this);
        }
        dialog.showLoading();
    }

    @Override
    public void onDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showCodeLogin() {
        // replace without addToBackStack, so Back leaves the activity instead of returning to the
        // other screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.flLogin, codeFragment).commit();
    }

    @Override
    public void showPasswordLogin() {
        getSupportFragmentManager().beginTransaction().replace(R.id.flLogin, loginFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginFragment = null;
        codeFragment = null;
    }
}
