/*
 * Posts through the app's OkHttpUtils builder to the server from Server.get(). The callback writes
 * each call it gets into events, in order, and keeps the response. onResponse also asserts that it
 * runs on the main looper's thread. One test covers a real list action; the other covers a body
 * that is not JSON, which must still reach onResponse as {"ret":"500"} rather than onError.
 */
package com.ixnera.jishi.okhttp;

import android.os.Looper;

import com.ixnera.jishi.Server;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    /**
     * Callbacks in the order they ran; tests compare its toString, such as "[before, response,
     * after]".
     */
    private final List<String> events = new ArrayList<>();
    private JSONObject result;

    @Before
    public void setUp() {
        Server.get();
    }

    private JSONCallBack callback() {
        return new JSONCallBack() {
            @Override
            public void onBefore(Request request, int id) {
                events.add("before");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Records the exception's text, so a failing comparison of events shows why the
                // request failed.
                events.add("error " + e);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                result = response;
                events.add("response");
            }

            @Override
            public void onAfter(int id) {
                events.add("after");
            }
        };
    }

    @Test
    public void listActionReachesOnResponseOnTheMainThread() throws Exception {
        OkHttpUtils.post().url("http://api.example/api/GetCard.aspx?").tag(this)
                .addParams("maxId", "0").addParams("page", "1").addParams("pageCount", "8")
                .addParams("type", "1").addParams("action", "GetBankListNew")
                .build().execute(callback());
        // Checked right after execute returns, so onBefore must already have run by then, before
        // any answer arrives.
        assertEquals("before", events.get(0));
        Server.waitFor(() -> events.contains("after"));
        // The exact list proves that onError never ran and that onAfter came last.
        assertEquals("[before, response, after]", events.toString());
        assertEquals("1", result.getString("ret"));
        JSONArray banks = new JSONArray(result.getString("bankInfoList"));
        assertTrue(banks.length() > 0);
        assertNotNull(banks.getJSONObject(0).getString("bankName"));
    }

    @Test
    public void bodyThatIsNotJsonGivesRet500() throws Exception {
        OkHttpUtils.post().url("http://api.example/img/logo.png").tag(this)
                .addParams("action", "none").build().execute(callback());
        Server.waitFor(() -> events.contains("after"));
        assertEquals("[before, response, after]", events.toString());
        // Compared as text, so the object must hold only "ret" with the string "500".
        assertEquals("{\"ret\":\"500\"}", result.toString());
    }
}
