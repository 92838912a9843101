/*
 * Checks the message centre against GetMessageList for the logged-in user. The first page shows 10
 * rows and a load-more pull adds the eleventh. A plain message opens InformationActivity, one with
 * pType "1" opens WebActivity on its urlStr, and opened messages turn grey after a refresh. The
 * second test covers the home menu's 消息 while logged out, a stopped server with its error frame
 * and retry, and an unknown user. fromPersonalCentre opens the screen from the personal tab, and
 * colour reads a row's title colour for the read check.
 */
package com.ixnera.jishi.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.personage.MessageActivity;
import com.ixnera.jishi.ui.x.InformationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 消息中心 (MessageActivity): the user's messages, paging, a message's detail or page, read ones greyed. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * ARGB title colours: GREY marks read rows, TEXT unread ones.
     */
    private static final int GREY = 0xff888888, TEXT = 0xff333333;

    static MessageActivity fromPersonalCentre() {
        MainActivity main = Steps.tab(R.id.rbMain_my);
        main.findViewById(R.id.ivMy_Message).performClick();
        return Server.next(main, MessageActivity.class);
    }

    static int colour(RecyclerView list, int position) {
        return ((TextView) Steps.row(list, position).findViewById(R.id.tvSimple_title)).getCurrentTextColor();
    }

    @Test
    public void messagesPageOpenTheirDetailOrPageAndShowRead() throws Exception {
        User user = Server.login("13600000401", "abc123");
        // After six GetFeedback posts the user's list must hold 11 messages, one more than the 10
        // rows of the first page, so a second page is needed.
        for (int i = 1; i <= 6; i++) {
            Server.post("GetFeedback", "mobile", "13600000401", "fContent", "意见" + i);
        }
        JSONArray all = Server.post("GetMessageList", "uId", user.getId(), "pageCount", "40").getJSONArray("messageInfoList");
        assertEquals(11, all.length());

        MessageActivity messages = fromPersonalCentre();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.rlMessage);
        View refresh = messages.findViewById(R.id.svMessage);
        Server.waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 9 is the last of the first page; scrolling to it puts the list at its end before the
        // pull, which must bring 11 rows titled as in the full answer.
        Steps.row(list, 9);
        Steps.pull(refresh, -400);
        Server.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(Steps.strings(all, "name"), Steps.titles(list));

        // Index 0 is a plain message and index 8 must carry pType "1", the case that opens a web
        // page instead of the detail screen.
        JSONObject plain = all.getJSONObject(0), linked = all.getJSONObject(8);
        assertEquals("1", linked.getString("pType"));
        Steps.row(list, 0).performClick();
        InformationActivity detail = Server.next(messages, InformationActivity.class);
        // The detail screen reuses InformationActivity with the header "消息详情" and the message's
        // name, stamp and nContent.
        assertEquals("消息详情", Steps.text(detail, R.id.tvInformation_title));
        assertEquals(plain.getString("name"), Steps.text(detail, R.id.tvInformation_content));
        assertEquals(plain.getString("stamp"), Steps.text(detail, R.id.tvInformation_time));
        assertEquals(plain.getString("nContent"),
                shadowOf((WebView) detail.findViewById(R.id.wbInformation)).getLastLoadDataWithBaseURL().data);

        Steps.row(list, 8).performClick();
        WebActivity page = Server.next(messages, WebActivity.class);
        assertEquals(linked.getString("urlStr"), Steps.loadedUrl(page));

        // Polling until the server reports unread "9" confirms both opened messages were marked
        // read before the refresh: 11 minus 2 gives 9.
        Server.waitFor(() -> Server.post("GetMessageList", "uId", user.getId()).getString("unread").equals("9"));
        Steps.row(list, 0);
        Steps.pull(refresh, 800);
        // After the refresh only rows 0 and 8 are GREY; the other eight keep TEXT.
        Server.waitFor(() -> list.getAdapter().getItemCount() == 10 && colour(list, 0) == GREY);
        for (int i = 0; i < 10; i++) {
            assertEquals("row " + i, i == 0 || i == 8 ? GREY : TEXT, colour(list, i));
        }
    }

    @Test
    public void messagesLoggedOutRefusedOrWithTheServerStopped() throws Exception {
        // the home menu's 消息, logged out
        MainActivity main = Server.main();
        // The more menu is read from Robolectric's latest popup window; its item at position 1
        // must be 消息, and tapping it while logged out starts LoginActivity.
        main.findViewById(R.id.ivMain_more).performClick();
        Steps.idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("消息", Steps.text(menu.getChildAt(1), R.id.title));
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
        Server.next(main, LoginActivity.class);

        Server.login("13600000402", "abc123");
        main = Steps.tab(R.id.rbMain_my);
        // The server is down before the screen opens, so its first load fails: the error frame
        // shows with the toast "网络出错，请稍后重试" and svMessage stays GONE until a tap after
        // Server.get() retries.
        Server.down();
        main.findViewById(R.id.ivMy_Message).performClick();
        MessageActivity messages = Server.next(main, MessageActivity.class);
        View error = messages.findViewById(R.id.flMessage_error), refresh = messages.findViewById(R.id.svMessage);
        Server.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("网络出错，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, refresh.getVisibility());

        Server.get();
        error.performClick();
        Server.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());

        // a user the server doesn't know: its msg is shown
        Steps.stranger();
        fromPersonalCentre();
        Server.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
