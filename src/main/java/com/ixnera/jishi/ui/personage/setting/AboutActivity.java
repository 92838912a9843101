/*
 * Shows the about screen: a fixed header title, the installed app's version name read from the
 * package manager, a back arrow that closes the screen, and an image view whose long press opens a
 * save dialog. Confirming that dialog decodes the bundled image resource, hands it to BitmapUtil
 * for saving, and shows a toast with an external-storage directory path.
 */
package com.ixnera.jishi.ui.personage.setting;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.VersionInfo;
import com.ixnera.jishi.utils.BitmapUtil;
import com.ixnera.jishi.utils.LogTest;

import java.io.File;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle, tvVersion;
    private ImageView ivBack, ivZxing;
    /**
     * Stays empty when the package lookup fails, so the version label is then blank rather than
     * null.
     */
    private String version = "";
    private VersionInfo versionInfo;
    private boolean isV = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    @SuppressWarnings("all")
    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvVersion = (TextView) findViewById(R.id.tvAbout_version);
        ivZxing = (ImageView) findViewById(R.id.ivAbout_zxing);

        tvTitle.setText("关于我们");

        // Looking up this app's own package with flags 0 fills basic fields such as versionName; a
        // NameNotFoundException is only logged and leaves packageInfo null, which the check below
        // handles.
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }
        tvVersion.setText(version);

        ivBack.setOnClickListener(this);
        ivZxing.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveImage();
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }


    private void showSaveImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("保存图片到本地");
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bitmap is decoded from the bundled resource each time Save is tapped rather
                // than taken from the image view on screen.
                Bitmap image = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.about_zxing);
                BitmapUtil.saveImageToGallery(AboutActivity.this, image);
                // The path shown in the toast is built here from the external storage root plus a
                // fixed relative folder.
                File appDir = new File(Environment.getExternalStorageDirectory(),
                        "yaqi" + ".loan" + "1/Image/");
                LogTest.showShort("图片保存成功 \n " + appDir.getAbsolutePath());
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
