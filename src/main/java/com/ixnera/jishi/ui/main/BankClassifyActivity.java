/*
 * Shows a BankClassifyFragment set up from the intent extras, with a white status bar on Lollipop
 * and newer, and reports page start and end to the analytics agent as the screen resumes and
 * pauses.
 */
package com.ixnera.jishi.ui.main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixnera.jishi.R;
import com.umeng.analytics.MobclickAgent;

public class BankClassifyActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_classify);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            View decorView = getWindow().getDecorView();
            // The layout extends behind a stable status bar; on M and above these flags are
            // replaced by light-status-bar plus fullscreen layout, so the icons are dark on the
            // white bar.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        // theme and bank arrive as strings and are parsed to ints; name is read only for a nonzero
        // bank id and is otherwise empty.
        int theme = Integer.parseInt(getIntent().getStringExtra("theme"));
        int bankId = Integer.parseInt(getIntent().getStringExtra("bank"));
        boolean isAll = getIntent().getBooleanExtra("isAll", true);
        String name = "";
        if (bankId != 0)
        {
            name = getIntent().getStringExtra("name");
        }

        BankClassifyFragment bankClassifyFragment = BankClassifyFragment.newInstance(theme, bankId, isAll, name);
        // Added only on first creation; after recreation the fragment manager restores the earlier
        // fragment, so adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.lyBankClassify, bankClassifyFragment).commit();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page start and end use the same name in onResume and onPause so the analytics sessions
        // pair up.
        MobclickAgent.onPageStart("马上办卡");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("马上办卡");
        MobclickAgent.onPause(this);
    }
}
