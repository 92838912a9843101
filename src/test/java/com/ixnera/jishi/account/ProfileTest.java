/*
 * Checks the personal-centre tab and the profile screens behind its portrait against the stub
 * server. Logged out, the entries must lead to login. After Server.login stores an account, the
 * tab refreshes the stored user from the server and each entry opens its own screen. The second
 * test edits name, gender, city and portrait through DataActivity and its dialogs, handing results
 * between screens with receiveResult. It polls the server through serverUser until each change
 * arrives, then checks that the tab shows the stored values.
 */
package com.ixnera.jishi.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.main.BankListActivity;
import com.ixnera.jishi.ui.main.GeneralCalculatorActivity;
import com.ixnera.jishi.ui.main.HelpActivity;
import com.ixnera.jishi.ui.main.InsuranceActivity;
import com.ixnera.jishi.ui.main.LoanRateActivity;
import com.ixnera.jishi.ui.personage.CollectActivity;
import com.ixnera.jishi.ui.personage.DataActivity;
import com.ixnera.jishi.ui.personage.DataAmendActivity;
import com.ixnera.jishi.ui.personage.MessageActivity;
import com.ixnera.jishi.ui.personage.RateActivity;
import com.ixnera.jishi.ui.personage.setting.SettingActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.ixnera.jishi.account.Steps.back;
import static com.ixnera.jishi.account.Steps.dialog;
import static com.ixnera.jishi.account.Steps.myTab;
import static com.ixnera.jishi.account.Steps.text;
import static com.ixnera.jishi.account.Steps.toastAfter;
import static com.ixnera.jishi.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre (我的) and the profile screens behind its portrait. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Asks the server directly rather than through the app, so assertions see what was actually
     * saved.
     */
    private static JSONObject serverUser(String mobile) throws Exception {
        return Server.post("UserInfo", "mobile", mobile).getJSONObject("userInfo");
    }

    /** The personal centre has refreshed the stored user from UserInfo (the server always sends gender). */
    private static void refreshed(MainActivity main) throws Exception {
        // The stored gender stays null until that refresh, which is why it serves as the signal.
        Server.waitFor(() -> new UserInfo(main).getUser().getGender() != null);
    }

    /**
     * Lists the files saved by 保存图片; listFiles gives null while the folder does not exist, and
     * that becomes an empty array.
     */
    private static File[] gallery() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "yaqi.loan1/Image").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Drags a CityPicker wheel up by that many rows and lets go. */
    private static void drag(View wheel, int rows) {
        // Rows count as 40 dp: at density 1, 9 rows is a 360 px upward move from y 1000 to 640.
        int dy = rows * (int) (40 * wheel.getResources().getDisplayMetrics().density);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, 1000 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 1000 - dy, 0));
    }

    @Test
    public void personalCentreShowsTheAccountAndEveryEntryOpens() throws Exception {
        MainActivity main = myTab();
        ImageView portrait = (ImageView) main.findViewById(R.id.ivMy_portrait);
        assertEquals("登录/注册", text(main, R.id.tvMy_name));
        assertFalse(main.findViewById(R.id.tvMy_mobile).isShown());
        assertEquals(R.mipmap.icon_default_portrait, shadowOf(portrait.getDrawable()).getCreatedFromResId());
        // While logged out, the portrait, message and collect entries open the login screen
        // instead of their own.
        for (int id : new int[]{R.id.ivMy_portrait, R.id.ivMy_Message, R.id.lyMy_collect}) {
            main.findViewById(id).performClick();
            Server.next(main, LoginActivity.class);
        }

        // Server.login stores the user directly and ModifyInfo renames it on the server, so the
        // new name on the tab can only come from its refresh.
        Server.login("13800000111", "secret1");
        Server.post("ModifyInfo", "mobile", "13800000111", "name", "赵六");
        back(main);
        refreshed(main);
        assertEquals("赵六", text(main, R.id.tvMy_name));
        assertEquals("手机号: 13800000111", text(main, R.id.tvMy_mobile));
        assertTrue(portrait.getDrawable() instanceof BitmapDrawable);
        assertEquals(serverUser("13800000111").getString("pic"), new UserInfo(main).getUser().getPic());

        // Each row pairs an entry with the activity its click must start; several entries share
        // BankListActivity or WebActivity.
        Object[][] entries = {{R.id.ivMy_portrait, DataActivity.class}, {R.id.ivMy_Message, MessageActivity.class},
                {R.id.lyMy_collect, CollectActivity.class}, {R.id.ivMy_setting, SettingActivity.class},
                {R.id.lyMy_schedule, BankListActivity.class}, {R.id.lyMy_Activation, BankListActivity.class},
                {R.id.lyMy_staging, RateActivity.class}, {R.id.lyMy_service, BankListActivity.class},
                {R.id.lyMy_interest, LoanRateActivity.class}, {R.id.lyMy_calculator, GeneralCalculatorActivity.class},
                {R.id.lyMy_gjj, WebActivity.class}, {R.id.rlMy_creditReport, WebActivity.class},
                {R.id.lyMy_insure, InsuranceActivity.class}, {R.id.rlMy_help, HelpActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) entry[1];
            Server.next(main, screen);
        }
    }

    @Test
    public void profileChangesReachTheServerAndThePersonalCentre() throws Exception {
        Server.login("13800000112", "secret1");
        MainActivity main = myTab();
        refreshed(main);
        main.findViewById(R.id.ivMy_portrait).performClick();
        DataActivity data = Server.next(main, DataActivity.class);

        // name: the amend screen takes 2 to 20 characters and hands the name back
        data.findViewById(R.id.rlData_name).performClick();
        DataAmendActivity amend = Server.next(data, DataAmendActivity.class);
        assertEquals("测试", text(amend, R.id.etData));
        type(amend, R.id.etData, "张");
        // A single character is refused with a toast, and the screen stays open.
        assertEquals("请输入2 ~ 20 大小之间的中英文", toastAfter(amend, R.id.tvHeader_Right));
        assertFalse(amend.isFinishing());
        // Twenty characters are accepted and finish the screen; the test then reopens it to set
        // the final two-character name.
        type(amend, R.id.etData, "张三张三张三张三张三张三张三张三张三张三");
        amend.findViewById(R.id.tvHeader_Right).performClick();
        assertTrue(amend.isFinishing());
        data.findViewById(R.id.rlData_name).performClick();
        amend = Server.next(data, DataAmendActivity.class);
        type(amend, R.id.etData, "张三");
        amend.findViewById(R.id.tvHeader_Right).performClick();
        assertTrue(amend.isFinishing());
        // Activities built separately don't pass results to each other here, so the amend result
        // is handed to the data screen by hand.
        shadowOf(data).receiveResult(amend.getIntent(), shadowOf(amend).getResultCode(), shadowOf(amend).getResultIntent());
        assertEquals("张三", text(data, R.id.tvData_name));
        Server.waitFor(() -> serverUser("13800000112").getString("name").equals("张三"));

        data.findViewById(R.id.rlData_sex).performClick();
        // tvSingle_center in the gender dialog picks 女.
        dialog().findViewById(R.id.tvSingle_center).performClick();
        assertEquals("女", text(data, R.id.tvData_sex));
        Server.waitFor(() -> serverUser("13800000112").getString("gender").equals("女"));

        data.findViewById(R.id.rlData_address).performClick();
        Dialog cities = dialog();
        ViewGroup picker = (ViewGroup) cities.findViewById(R.id.tpCity);
        drag(picker.getChildAt(0), 9);   // 江苏省
        drag(picker.getChildAt(1), 4);   // 苏州市
        cities.findViewById(R.id.tvWheel_confirm).performClick();
        assertEquals("苏州市", text(data, R.id.tvData_address));
        Server.waitFor(() -> serverUser("13800000112").getString("city").equals("苏州市"));
        assertEquals("江苏省", serverUser("13800000112").getString("province"));

        // the big portrait and its 保存图片
        data.findViewById(R.id.ivData_portrait).performClick();
        assertTrue(data.findViewById(R.id.ivData_bigImage).isShown());
        data.findViewById(R.id.ivHeader_more).performClick();
        dialog().findViewById(R.id.tvSingle_bottom).performClick();
        // Saving writes one file into the gallery folder; the check expects that folder to start
        // empty.
        Server.waitFor(() -> gallery().length == 1);
        assertTrue(gallery()[0].length() > 0);
        data.findViewById(R.id.ivHeader_Back).performClick();

        // a new portrait: album, crop, upload
        shadowOf(data.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data.findViewById(R.id.rlData_portrait).performClick();
        dialog().findViewById(R.id.tvSingle_center).performClick();
        Intent album = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The picked image is a 400x300 JPEG. Because it is not square, a square upload below
        // shows the crop was applied.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(data).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropImageActivity crop = Server.next(data, CropImageActivity.class);
        // the crop area is set up on a background thread: done does nothing until it is there
        Server.waitFor(() -> {
            crop.findViewById(R.id.btn_done).performClick();
            return crop.isFinishing();
        });
        shadowOf(data).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload is done once the server's pic points at an uploaded path.
        Server.waitFor(() -> serverUser("13800000112").getString("pic").contains("/upload/"));
        String pic = serverUser("13800000112").getString("pic");
        int side;
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(pic).build()).execute()) {
            assertEquals("image/jpeg", served.header("Content-Type"));
            byte[] image = served.body().bytes();
            Bitmap square = BitmapFactory.decodeByteArray(image, 0, image.length);
            side = square.getWidth();
            assertEquals(side, square.getHeight());
        }

        data.finish();
        back(main);
        // Returning to the tab makes it refresh from the server. A portrait bitmap as wide as the
        // served image shows the new picture was loaded.
        Server.waitFor(() -> pic.equals(new UserInfo(main).getUser().getPic()));
        assertEquals("张三", text(main, R.id.tvMy_name));
        User user = new UserInfo(main).getUser();
        assertEquals("女", user.getGender());
        assertEquals("苏州市", user.getCity());
        ImageView portrait = (ImageView) main.findViewById(R.id.ivMy_portrait);
        assertEquals(side, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
    }
}
