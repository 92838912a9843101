package com.ixnera.jishi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.utils.Des2;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import backend.StubServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server for a test, with the app pointed at it through api.server, and the few steps
 * the tests share: launching, following a started activity, an account on the server.
 */
public final class Server {
    /**
     * One stub server for the JVM, started on first use and shared by every test.
     */
    private static StubServer server;

    private Server() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start();
        }
        // This is set on every call, so a test that pointed the app elsewhere with down or
        // answering gets the stub back.
        System.setProperty("api.server", server.url());
        return server;
    }

    /** Points the app at a port where nothing listens: every request fails as with no network. */
    public static void down() {
        // The next get() restores the stub address.
        System.setProperty("api.server", "http://127.0.0.1:9");
    }

    /**
     * Points the app at a server of the test's own that answers the action with that JSON, as the
     * backend may, and hands every other request on to the stub server. Stop it when done.
     */
    public static HttpServer answering(String action, String json) throws Exception {
        String stub = get().url();
        // Port 0 lets the system pick a free port; the one actually chosen is read back below.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            byte[] body = Okio.buffer(Okio.source(exchange.getRequestBody())).readByteArray();
            // Any other request is replayed to the stub with the same path, content type and body,
            // and the stub's answer is returned.
            byte[] answer = new String(body, "UTF-8").contains("action=" + action) ? json.getBytes("UTF-8")
                    : new OkHttpClient().newCall(new Request.Builder().url(stub + exchange.getRequestURI())
                    .post(RequestBody.create(MediaType.parse(exchange.getRequestHeaders().getFirst("Content-Type")), body))
                    .build()).execute().body().bytes();
            // The length is known up front, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        fake.start();
        System.setProperty("api.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        return fake;
    }

    /**
     * Runs the main looper until the condition holds: OkHttp answers on its own threads and
     * delivers on the main one.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // There is a ten-second deadline. The condition is checked before each round of idling, so
        // one already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Runs the tasks posted to the main looper, which is where OkHttp callbacks are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The launcher's activity, against the stub server. */
    public static MainActivity main() {
        get();
        // get() comes first so the activity's first requests reach the stub.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that the given one started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Idling first lets a click's posted work actually start the activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts an action to the stub server as the app would, and returns its answer. */
    public static JSONObject post(String action, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("action", action);
        // Params are name, value pairs; an odd count throws at the last name.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(get().url() + "/api/GetInfo.aspx").post(form.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Registers an account on the server and keeps it as the logged-in user, as the app does. */
    public static User login(String mobile, String password) throws Exception {
        // The server must have sent a code before lastCode can return it.
        post("SendCode", "mobile", mobile);
        JSONObject answer = post("RegUser", "mobile", mobile, "name", "测试", "code", get().lastCode(mobile),
                "password", Des2.encrypt(password, "DES_KEY_PLACEHOLDER"));
        assertEquals(answer.toString(), "1", answer.getString("ret"));
        JSONObject json = answer.getJSONObject("userInfo");
        User user = new User();
        user.setId(json.getString("id"));
        user.setName(json.getString("name"));
        user.setMobile(mobile);
        user.setPic(json.getString("pic"));
        // A small bitmap gives the stored user a portrait without loading pic.
        user.setPortrait(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        new UserInfo(RuntimeEnvironment.getApplication()).saveData(user);
        return user;
    }
}
