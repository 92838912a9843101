/*
 * Drives the login, register and forgotten-password screens through Robolectric against the stub
 * server, each test starting from the personal-centre tab. Helpers from Steps type into fields,
 * click buttons and return the toast shown. Server.next follows each started activity, and
 * Server.waitFor idles the main looper until an asynchronous reply finishes a screen. Each test
 * uses its own mobile number, and tests that need an existing account call Steps.account first.
 * Server.down points the app at a dead port to check network errors, and Server.get points it back
 * at the stub.
 */
package com.ixnera.jishi.account;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.ForgetActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.login.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.ixnera.jishi.account.Steps.account;
import static com.ixnera.jishi.account.Steps.back;
import static com.ixnera.jishi.account.Steps.idle;
import static com.ixnera.jishi.account.Steps.login;
import static com.ixnera.jishi.account.Steps.myTab;
import static com.ixnera.jishi.account.Steps.text;
import static com.ixnera.jishi.account.Steps.toastAfter;
import static com.ixnera.jishi.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register, password login, SMS-code login and the forgotten password, from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Opens the register screen through the login screen's link and returns the activity it
     * started.
     */
    private static RegisterActivity register(LoginActivity login) {
        login.findViewById(R.id.tvLogin_register).performClick();
        return Server.next(login, RegisterActivity.class);
    }

    /** Fills in the register form for a new account, with the code the server sent, password abc123. */
    private static void fillIn(RegisterActivity register, String name, String mobile) throws Exception {
        type(register, R.id.etRegister_name, name);
        type(register, R.id.etRegister_mobile, mobile);
        // The toast confirms the code request; lastCode then reads the code the stub server
        // recorded, so the real one can be typed.
        assertEquals("验证码已发送，请注意查收", toastAfter(register, R.id.btnRegister_code));
        type(register, R.id.etRegister_code, Server.get().lastCode(mobile));
        type(register, R.id.etRegister_password, "abc123");
        type(register, R.id.etRegister_again, "abc123");
    }

    @Test
    public void registerCreatesTheAccountAndThePersonalCentreShowsIt() throws Exception {
        MainActivity main = myTab();
        LoginActivity login = login(main);
        RegisterActivity register = register(login);
        fillIn(register, "王小明", "13800000101");
        // Toggling cbRegister_pa leaves the register button enabled.
        register.findViewById(R.id.cbRegister_pa).performClick();
        assertTrue(register.findViewById(R.id.btnRegister).isEnabled());
        register.findViewById(R.id.btnRegister).performClick();
        // A successful registration finishes the register screen and the login screen; waiting on
        // login covers the asynchronous reply.
        Server.waitFor(login::isFinishing);
        assertTrue(register.isFinishing());

        User user = new UserInfo(main).getUser();
        assertEquals("男", user.getGender());   // ModifyInfo set the profile before UserInfo was read
        assertEquals("上海市", user.getCity());
        // Returning to the main screen lets the tab show the newly stored user.
        back(main);
        assertEquals("王小明", text(main, R.id.tvMy_name));
        assertEquals("手机号: 13800000101", text(main, R.id.tvMy_mobile));
        // the PingAn sign-up went out with the account
        Request pingAn = new Request.Builder().url(Server.get().url() + "/pingansx/m/Ajax.aspx")
                .post(new FormBody.Builder().add("action", "UserInfo").add("mobile", "13800000101").add("name", "王小明").build()).build();
        // A second sign-up for the same mobile is refused as already claimed, which shows that the
        // first one went out during registration.
        assertEquals("该手机号已领取过", new JSONObject(new OkHttpClient().newCall(pingAn).execute().body().string()).getString("msg"));
    }

    @Test
    public void registerChecksItsFieldsOpensTheAgreementsAndShowsTheServersRefusal() throws Exception {
        // The account exists beforehand, so the final submit meets the server's already-registered
        // refusal.
        account("13800000102", "abc123");
        LoginActivity login = login(myTab());
        RegisterActivity register = register(login);
        Button button = (Button) register.findViewById(R.id.btnRegister);
        type(register, R.id.etRegister_name, "李雷");
        type(register, R.id.etRegister_mobile, "13800000102");
        type(register, R.id.etRegister_password, "abc123");
        // The button stays disabled while the code and confirmation fields are empty.
        assertFalse(button.isEnabled());
        assertEquals("验证码已发送，请注意查收", toastAfter(register, R.id.btnRegister_code));
        // Any code fills the field here; the refusal that follows concerns the mobile, not the
        // code.
        type(register, R.id.etRegister_code, "12345");
        type(register, R.id.etRegister_again, "abc124");
        assertFalse(button.isEnabled());
        // Even with the button disabled, the register click reports the mismatch.
        assertEquals("俩次输入的密码不一致", toastAfter(register, R.id.btnRegister));
        type(register, R.id.etRegister_again, "abc123");
        assertTrue(button.isEnabled());
        CheckBox agree = (CheckBox) register.findViewById(R.id.cbRegister);
        // Unchecking the agreement disables the button again, and the click asks for agreement
        // first.
        agree.performClick();
        assertFalse(button.isEnabled());
        assertEquals("请先同意《用户协议》", toastAfter(register, R.id.btnRegister));
        agree.performClick();
        type(register, R.id.etRegister_name, "李雷李雷李雷李雷李雷李雷李雷李雷李雷李雷");   // 20 characters are allowed
        // The 20-character name passes the local checks, so the request reaches the server, and
        // the screen stays open after the refusal.
        assertEquals("该手机号已注册，请直接登录", toastAfter(register, R.id.btnRegister));
        assertFalse(register.isFinishing());
        Server.down();
        // With the server down, the same click reports the network error and leaves no progress
        // dialog showing; Server.get then restores the stub.
        assertEquals("网络出错", toastAfter(register, R.id.btnRegister));
        assertFalse(Steps.dialog().isShowing());
        Server.get();

        register.findViewById(R.id.tvRegister_protocol).performClick();
        Intent protocol = Server.next(register, WebActivity.class).getIntent();
        register.findViewById(R.id.tvRegister_pa).performClick();
        Intent pingAn = Server.next(register, WebActivity.class).getIntent();
        // Both links open WebActivity on a bundled asset page; opening each asset proves the file
        // is packaged.
        for (Intent page : new Intent[]{protocol, pingAn}) {
            String url = page.getStringExtra("url");
            assertTrue(url, url.startsWith("file:///android_asset/"));
            register.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }
        assertEquals("file:///android_asset/pinan.html", pingAn.getStringExtra("url"));
    }

    @Test
    public void passwordLoginShowsAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
        account("13800000103", "secret1");
        MainActivity main = myTab();
        LoginActivity login = login(main);
        type(login, R.id.etLogin_mobile, "13800000103");
        type(login, R.id.etLogin_password, "secret2");
        // A wrong password keeps the login screen open with the server's message.
        assertEquals("密码错误", toastAfter(login, R.id.btnLogin));
        assertFalse(login.isFinishing());
        type(login, R.id.etLogin_password, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Server.waitFor(login::isFinishing);
        back(main);
        assertEquals("账户", text(main, R.id.tvMy_name));
        assertEquals("手机号: 13800000103", text(main, R.id.tvMy_mobile));
    }

    @Test
    public void codeLoginWantsAnAskedForCodeAndTheRightOne() throws Exception {
        account("13800000104", "secret1");
        MainActivity main = myTab();
        LoginActivity login = login(main);
        // btnLogin_1 switches to code login; idle runs the pending main-looper work before the
        // fields are typed.
        login.findViewById(R.id.btnLogin_1).performClick();
        idle();
        type(login, R.id.etLogin_mobile, "13800000104");
        type(login, R.id.etLogin_code, "12345");
        // Code login refuses a code before any was requested, then a wrong one afterwards; only
        // the code from lastCode succeeds.
        assertEquals("请先获取验证码", toastAfter(login, R.id.btnLogin));
        assertEquals("验证码已发送，请注意查收", toastAfter(login, R.id.btnLogin_code));
        assertEquals("验证码错误", toastAfter(login, R.id.btnLogin));
        assertFalse(login.isFinishing());
        type(login, R.id.etLogin_code, Server.get().lastCode("13800000104"));
        login.findViewById(R.id.btnLogin).performClick();
        Server.waitFor(login::isFinishing);
        back(main);
        assertEquals("手机号: 13800000104", text(main, R.id.tvMy_mobile));
    }

    @Test
    public void registerAndBothLoginsFinishWhenThePortraitCannotBeLoaded() throws Exception {
        account("13800000107", "secret1");
        MainActivity main = myTab();
        // Portrait loading fails for the whole test. The finally block restores it so later tests
        // still load pictures.
        Steps.picturesFail(main);
        try {
            LoginActivity login = login(main);
            RegisterActivity register = register(login);
            fillIn(register, "王小红", "13800000108");
            register.findViewById(R.id.btnRegister).performClick();
            Server.waitFor(login::isFinishing);
            assertEquals("13800000108", new UserInfo(main).getUser().getMobile());

            // Clearing the stored user logs out, so the login screen opens again for the next
            // path.
            new UserInfo(main).deleteTable();
            login = login(main);
            type(login, R.id.etLogin_mobile, "13800000107");
            type(login, R.id.etLogin_password, "secret1");
            login.findViewById(R.id.btnLogin).performClick();
            Server.waitFor(login::isFinishing);
            assertEquals("13800000107", new UserInfo(main).getUser().getMobile());

            new UserInfo(main).deleteTable();
            login = login(main);
            login.findViewById(R.id.btnLogin_1).performClick();
            idle();
            type(login, R.id.etLogin_mobile, "13800000107");
            assertEquals("验证码已发送，请注意查收", toastAfter(login, R.id.btnLogin_code));
            type(login, R.id.etLogin_code, Server.get().lastCode("13800000107"));
            login.findViewById(R.id.btnLogin).performClick();
            Server.waitFor(login::isFinishing);
            assertEquals("13800000107", new UserInfo(main).getUser().getMobile());
        } finally {
            Steps.picturesLoad();
        }
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() throws Exception {
        account("13800000105", "secret1");
        MainActivity main = myTab();
        LoginActivity login = login(main);
        login.findViewById(R.id.tvLogin_forget).performClick();
        ForgetActivity forget = Server.next(login, ForgetActivity.class);
        type(forget, R.id.etForget_mobile, "13800000105");
        assertEquals("请先获取验证码", toastAfter(forget, R.id.btnForget));
        assertEquals("验证码已发送，请注意查收", toastAfter(forget, R.id.btnForget_code));
        type(forget, R.id.etForget_code, "12345");
        assertEquals("验证码错误", toastAfter(forget, R.id.btnForget));
        // The new-password section stays hidden until the code is verified.
        assertFalse(forget.findViewById(R.id.lyForget_password).isShown());
        type(forget, R.id.etForget_code, Server.get().lastCode("13800000105"));
        assertEquals("验证成功，请设置新密码", toastAfter(forget, R.id.btnForget));
        assertTrue(forget.findViewById(R.id.lyForget_password).isShown());
        type(forget, R.id.etForget_password, "newpass1");
        type(forget, R.id.etForget_again, "newpass1");
        assertEquals("密码重置成功，请重新登录", toastAfter(forget, R.id.btnForget));
        // A successful reset finishes only the forget screen; the login screen is still open, and
        // there the old password now fails.
        assertTrue(forget.isFinishing());

        type(login, R.id.etLogin_mobile, "13800000105");
        type(login, R.id.etLogin_password, "secret1");
        assertEquals("密码错误", toastAfter(login, R.id.btnLogin));
        type(login, R.id.etLogin_password, "newpass1");
        login.findViewById(R.id.btnLogin).performClick();
        Server.waitFor(login::isFinishing);
    }

    @Test
    public void loginScreensShowANetworkError() throws Exception {
        // The login screen opens before Server.down. The finally block restores the stub even when
        // an assertion fails, because api.server is a system property shared with later tests.
        LoginActivity login = login(myTab());
        try {
            Server.down();
            type(login, R.id.etLogin_mobile, "13800000106");
            type(login, R.id.etLogin_password, "secret1");
            assertEquals("网络出错", toastAfter(login, R.id.btnLogin));
            assertFalse(login.isFinishing());
            // The register screen still opens with no network; only its code request reports the
            // error.
            RegisterActivity register = register(login);
            type(register, R.id.etRegister_mobile, "13800000106");
            assertEquals("网络出错", toastAfter(register, R.id.btnRegister_code));
            login.findViewById(R.id.tvLogin_forget).performClick();
            ForgetActivity forget = Server.next(login, ForgetActivity.class);
            type(forget, R.id.etForget_mobile, "13800000106");
            assertEquals("网络出错", toastAfter(forget, R.id.btnForget_code));
        } finally {
            Server.get();
        }
    }
}
