package com.ixnera.jishi.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.utils.Des2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: the 我的 tab, typing, tapping and the toast a tap leads to. */
final class Steps {
    private Steps() {
    }

    /** The launcher's activity, switched to the 我的 tab. */
    static MainActivity myTab() {
        MainActivity main = Server.main();
        main.findViewById(R.id.rbMain_my).performClick();
        // Lets the tab switch's queued work run before callers look up its views.
        idle();
        return main;
    }

    /** Logged out: the portrait on the 我的 tab leads to the login screen. */
    static LoginActivity login(MainActivity main) {
        main.findViewById(R.id.ivMy_portrait).performClick();
        return Server.next(main, LoginActivity.class);
    }

    /** An account on the server, not logged in here. */
    static void account(String mobile, String password) throws Exception {
        // SendCode comes first so the server holds a code for lastCode to read. ret "1" means
        // registered, and on failure the whole answer is the assertion message.
        Server.post("SendCode", "mobile", mobile);
        JSONObject answer = Server.post("RegUser", "mobile", mobile, "name", "账户", "code",
                Server.get().lastCode(mobile), "password", Des2.encrypt(password, "DES_KEY_PLACEHOLDER"));
        assertEquals(answer.toString(), "1", answer.getString("ret"));
    }

    /** From now on every picture from the network fails to load, as when the server has none. */
    static void picturesFail(Context context) {
        // Every network picture load from now on throws in loadData. This lasts until picturesLoad
        // drops this Glide instance together with the loader.
        Glide.get(context).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (url, width, height) -> new DataFetcher<InputStream>() {
                    @Override
                    public InputStream loadData(Priority priority) throws IOException {
                        throw new IOException("no picture at " + url);
                    }

                    @Override
                    public void cleanup() {
                    }

                    @Override
                    public String getId() {
                        return "missing " + url;
                    }

                    @Override
                    public void cancel() {
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    /** Pictures load again: Glide starts afresh. */
    static void picturesLoad() {
        // tearDown drops the Glide instance, and the next Glide.get builds one with the default
        // loaders.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the text of the toast the tap leads to, waiting for the server. */
    static String toastAfter(Activity activity, int id) throws Exception {
        return toastAfter(activity.findViewById(id));
    }

    static String toastAfter(View view) throws Exception {
        // The count is taken before the tap so that a toast shown earlier does not end the wait.
        // The latest toast's text is returned.
        final int shown = ShadowToast.shownToastCount();
        view.performClick();
        Server.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the latest dialog even after it is dismissed, so callers can check that it closed.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Back on the launcher's screen after the others closed: it pauses and resumes. */
    static void back(MainActivity main) {
        // Idles first so the closed screens' queued work runs. Then pause and resume make the
        // screen refresh as on returning to it.
        idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    static void idle() {
        // Runs only what is queued on the main looper. Server answers are awaited with
        // Server.waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
