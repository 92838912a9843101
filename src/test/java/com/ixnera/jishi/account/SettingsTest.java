/*
 * Robolectric tests drive the settings screen, reached from the 我的 tab of MainActivity, against
 * the Server test double. Most tests log in an account with its own mobile number, so they never
 * share a password or message list. Each test taps through to the password, feedback, about and
 * contact screens and reads the resulting toasts and dialogs through the Steps helpers. Effects on
 * the server are then checked by posting requests to it directly, such as UserLogin and
 * GetMessageList. The one test that takes the server down calls Server.get() in a finally block.
 */
package com.ixnera.jishi.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.personage.ContactActivity;
import com.ixnera.jishi.ui.personage.DataActivity;
import com.ixnera.jishi.ui.personage.UpdatePasswordActivity;
import com.ixnera.jishi.ui.personage.setting.AboutActivity;
import com.ixnera.jishi.ui.personage.setting.FeedbackActivity;
import com.ixnera.jishi.ui.personage.setting.SettingActivity;
import com.ixnera.jishi.utils.Des2;
import com.ixnera.jishi.utils.FileSizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static com.ixnera.jishi.account.Steps.back;
import static com.ixnera.jishi.account.Steps.dialog;
import static com.ixnera.jishi.account.Steps.idle;
import static com.ixnera.jishi.account.Steps.myTab;
import static com.ixnera.jishi.account.Steps.text;
import static com.ixnera.jishi.account.Steps.toastAfter;
import static com.ixnera.jishi.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings (设置) and the screens behind them: password, feedback, about, contact. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Taps the settings icon on the 我的 tab and returns the SettingActivity that the tap starts, as
     * found by Server.next.
     */
    private static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.ivMy_setting).performClick();
        return Server.next(main, SettingActivity.class);
    }

    /**
     * Logs in with secret1, which the password tests treat as the current password, then opens the
     * password screen through the settings screen.
     */
    private static UpdatePasswordActivity passwordScreen(String mobile) throws Exception {
        Server.login(mobile, "secret1");
        SettingActivity settings = settings(myTab());
        settings.findViewById(R.id.rlSetting_update).performClick();
        return Server.next(settings, UpdatePasswordActivity.class);
    }

    /**
     * Logs in by posting to the server directly, with the password DES-encrypted the same way
     * Steps.account encrypts it for RegUser. Only the answer's msg is returned, so tests compare
     * it with 登录成功 or 密码错误.
     */
    private static String login(String mobile, String password) throws Exception {
        return Server.post("UserLogin", "mobile", mobile, "password", Des2.encrypt(password, "DES_KEY_PLACEHOLDER")).getString("msg");
    }

    /** The question the confirm dialog asks. */
    private static String question() {
        // The confirm dialogs used here put their question in tvView_top of the latest dialog.
        return ((TextView) dialog().findViewById(R.id.tvView_top)).getText().toString();
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        // After the change, only the new password logs in; the two direct logins at the end prove
        // the server stored it.
        UpdatePasswordActivity update = passwordScreen("13800000121");
        type(update, R.id.etUpdate_oldPassword, "secret1");
        type(update, R.id.etUpdate_newPassword, "secret2");
        type(update, R.id.etUpdate_again, "secret2");
        update.findViewById(R.id.btnUpdate).performClick();
        assertEquals("确定修改密码吗?", question());
        // tvView_left confirms; toastAfter waits until the server's answer has produced a toast.
        assertEquals("密码修改成功", toastAfter(dialog().findViewById(R.id.tvView_left)));
        assertTrue(update.isFinishing());
        assertEquals("登录成功", login("13800000121", "secret2"));
        assertEquals("密码错误", login("13800000121", "secret1"));
    }

    @Test
    public void changePasswordChecksTheFieldsAndShowsTheServersRefusal() throws Exception {
        // Each check fires only once the fields before it are filled, so the fields are typed one
        // at a time and each refusal is read in turn.
        UpdatePasswordActivity update = passwordScreen("13800000122");
        assertEquals("请输入您的原密码", toastAfter(update, R.id.btnUpdate));
        type(update, R.id.etUpdate_oldPassword, "secret9");
        assertEquals("请输入您的新密码", toastAfter(update, R.id.btnUpdate));
        type(update, R.id.etUpdate_newPassword, "secret9");
        assertEquals("请确认您的密码", toastAfter(update, R.id.btnUpdate));
        type(update, R.id.etUpdate_again, "secret8");
        assertEquals("俩次输入密码不一致", toastAfter(update, R.id.btnUpdate));
        type(update, R.id.etUpdate_again, "secret9");
        // With old, new and repeat all secret9, the local checks pass except the rule that the new
        // password must differ from the old one.
        assertEquals("新密码不能喝原密码一致", toastAfter(update, R.id.btnUpdate));
        type(update, R.id.etUpdate_newPassword, "secret2");
        type(update, R.id.etUpdate_again, "secret2");
        update.findViewById(R.id.btnUpdate).performClick();
        // Cancelling closes the dialog without sending anything, so the next tap on btnUpdate
        // opens a fresh confirm dialog.
        dialog().findViewById(R.id.tvView_right).performClick();   // 取消
        assertFalse(dialog().isShowing());
        update.findViewById(R.id.btnUpdate).performClick();
        // The local checks pass now, but secret9 is not the stored password, so the refusal comes
        // from the server and the screen stays open.
        assertEquals("原密码错误", toastAfter(dialog().findViewById(R.id.tvView_left)));
        assertFalse(update.isFinishing());
        // secret1 still logs in, so the refused change left the account untouched.
        assertEquals("登录成功", login("13800000122", "secret1"));
    }

    @Test
    public void settingsClearTheCacheRateOpenAndLogOut() throws Exception {
        // Glide and its disk cache are one per process and keep the cache folder of the test that
        // used them first; the app has one folder for its life, so this test starts them afresh
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        Server.login("13800000123", "secret1");
        MainActivity main = myTab();
        // the refreshed portrait is shown (and saved): a later answer would log the user in again
        ImageView portrait = (ImageView) main.findViewById(R.id.ivMy_portrait);
        // Polls until the portrait's drawable is a bitmap 64 pixels wide, which means the
        // refreshed picture has arrived.
        Server.waitFor(() -> ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 64);
        // the placeholder portrait is too small to show in megabytes: add a cached picture that does
        try (FileOutputStream out = new FileOutputStream(new File(Glide.getPhotoCacheDir(main), "picture.0"))) {
            // 300 × 1024 = 307,200 bytes is about 0.3 MB, enough for tvSetting_h to show something
            // other than 0.0M.
            out.write(new byte[300 * 1024]);
        }
        SettingActivity settings = settings(main);
        assertNotEquals("0.0M", text(settings, R.id.tvSetting_h));
        settings.findViewById(R.id.rlSetting_h).performClick();
        assertEquals("确认清理缓存吗?", question());
        dialog().findViewById(R.id.tvView_left).performClick();
        // The label reads 0.0M as soon as the clear is confirmed, while the files may still be
        // deleting, so the folder itself is polled next.
        assertEquals("0.0M", text(settings, R.id.tvSetting_h));
        File cache = Glide.getPhotoCacheDir(settings);
        // Waits until the size reported for the photo cache folder is zero.
        Server.waitFor(() -> FileSizeUtil.getFileOrFilesSize(cache.getPath(), 1) == 0);

        settings.findViewById(R.id.rlSetting_evaluate).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ixnera.jishi", market.getDataString());
        settings.findViewById(R.id.rlSetting_about).performClick();
        Server.next(settings, AboutActivity.class);
        settings.findViewById(R.id.rlSetting_service).performClick();
        Server.next(settings, ContactActivity.class);

        // btnSetting_cancel is the logout (注销) button, guarded by its own confirm dialog.
        settings.findViewById(R.id.btnSetting_cancel).performClick();
        assertEquals("确认注销吗?", question());
        assertEquals("注销成功", toastAfter(dialog().findViewById(R.id.tvView_left)));
        // After logout the logout button and the change-password row are hidden, and feedback
        // leads to the login screen instead.
        assertFalse(settings.findViewById(R.id.btnSetting_cancel).isShown());
        assertFalse(settings.findViewById(R.id.rlSetting_update).isShown());
        settings.findViewById(R.id.rlSetting_feedback).performClick();
        Server.next(settings, LoginActivity.class);
        // The settings screen is closed and MainActivity is paused and resumed, so the 我的 tab
        // shows the logged-out name and hides the mobile number.
        settings.finish();
        back(main);
        assertEquals("登录/注册", text(main, R.id.tvMy_name));
        assertFalse(main.findViewById(R.id.tvMy_mobile).isShown());
    }

    @Test
    public void feedbackIsSentFromFiveCharactersAndStored() throws Exception {
        User user = Server.login("13800000124", "secret1");
        SettingActivity settings = settings(myTab());
        settings.findViewById(R.id.rlSetting_feedback).performClick();
        FeedbackActivity feedback = Server.next(settings, FeedbackActivity.class);
        // Five spaces are enough characters to enable the send button, so the request goes out and
        // the refusal shown is the server's.
        type(feedback, R.id.etFeedback, "     ");
        assertEquals("请输入反馈内容", toastAfter(feedback, R.id.tvHeader_Right));   // the server's refusal
        assertFalse(feedback.isFinishing());
        // 还不错哦 is four characters and keeps the button disabled; adding the full-width ！ makes
        // five and enables it.
        type(feedback, R.id.etFeedback, "还不错哦");
        assertFalse(feedback.findViewById(R.id.tvHeader_Right).isEnabled());
        type(feedback, R.id.etFeedback, "还不错哦！");
        assertTrue(feedback.findViewById(R.id.tvHeader_Right).isEnabled());
        assertEquals("提交成功，感谢您的反馈", toastAfter(feedback, R.id.tvHeader_Right));
        assertTrue(feedback.isFinishing());
        // The sent feedback shows up in the user's message list with the 您的反馈： prefix.
        assertTrue(Server.post("GetMessageList", "uId", user.getId()).toString().contains("您的反馈：还不错哦！"));
    }

    @Test
    public void aboutShowsTheVersionAndSavesTheCode() throws Exception {
        // No login: the about screen is reached logged out.
        SettingActivity settings = settings(myTab());
        settings.findViewById(R.id.rlSetting_about).performClick();
        AboutActivity about = Server.next(settings, AboutActivity.class);
        // The expected version is read from the package manager, and must not be empty so that the
        // comparison checks something.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertFalse(version.isEmpty());
        assertEquals(version, text(about, R.id.tvAbout_version));
        // A long press on ivAbout_zxing offers to save the picture; the positive button saves it,
        // and idle runs the queued main-looper work.
        about.findViewById(R.id.ivAbout_zxing).performLongClick();
        AlertDialog save = (AlertDialog) dialog();
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Exactly one non-empty file must appear in this folder under external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "yaqi.loan1/Image").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void contactShowsThePhoneAndDialsIt() throws Exception {
        SettingActivity settings = settings(myTab());
        settings.findViewById(R.id.rlSetting_service).performClick();
        ContactActivity contact = Server.next(settings, ContactActivity.class);
        // The number shown and the number dialled both come from the contact_phone string
        // resource.
        String phone = contact.getString(R.string.contact_phone);
        assertEquals(phone, text(contact, R.id.tvContact_phone));
        contact.findViewById(R.id.rlContact_phone).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        // ACTION_DIAL only opens the dialler with the number filled in; it does not place the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    @Test
    public void accountScreensShowANetworkError() throws Exception {
        Server.login("13800000125", "secret1");
        MainActivity main = myTab();
        Server.waitFor(() -> new UserInfo(main).getUser().getGender() != null);   // refreshed before DataActivity reads it
        SettingActivity settings = settings(main);
        try {
            // With the server down, each of the three screens must toast 网络出错 and stay open.
            Server.down();
            main.findViewById(R.id.ivMy_portrait).performClick();
            DataActivity data = Server.next(main, DataActivity.class);
            data.findViewById(R.id.rlData_sex).performClick();
            // tvSingle_Top in the gender dialog sends the change, which fails without the server.
            assertEquals("网络出错", toastAfter(dialog().findViewById(R.id.tvSingle_Top)));
            settings.findViewById(R.id.rlSetting_update).performClick();
            UpdatePasswordActivity update = Server.next(settings, UpdatePasswordActivity.class);
            type(update, R.id.etUpdate_oldPassword, "secret1");
            type(update, R.id.etUpdate_newPassword, "secret2");
            type(update, R.id.etUpdate_again, "secret2");
            update.findViewById(R.id.btnUpdate).performClick();
            assertEquals("网络出错", toastAfter(dialog().findViewById(R.id.tvView_left)));
            assertFalse(update.isFinishing());
            settings.findViewById(R.id.rlSetting_feedback).performClick();
            FeedbackActivity feedback = Server.next(settings, FeedbackActivity.class);
            type(feedback, R.id.etFeedback, "还不错哦！");
            assertEquals("网络出错", toastAfter(feedback, R.id.tvHeader_Right));
            assertFalse(feedback.isFinishing());
        } finally {
            // Called even when an assertion fails, so the server does not stay down.
            Server.get();
        }
    }
}
