/*
 * Checks the favourites screen reached from the personal tab. The open helper clicks lyMy_collect
 * and returns the CollectActivity started from it, and title fetches an article's title from the
 * server for comparing rows. One test favourites articles through SetFavorite and expects only
 * that user's, latest first, with a pull showing one added later. The other covers a logged-out
 * tap, an empty list and an unknown user.
 */
package com.ixnera.jishi.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.personage.CollectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** 我的收藏 (CollectActivity from the personal centre): the articles the user collected. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    static String title(String id) throws Exception {
        return Server.post("GetNewsInfo", "id", id).getJSONObject("newsPerInfo").getString("title");
    }

    static CollectActivity open() {
        MainActivity main = Steps.tab(R.id.rbMain_my);
        main.findViewById(R.id.lyMy_collect).performClick();
        return Server.next(main, CollectActivity.class);
    }

    @Test
    public void favouritesListTheCollectedArticlesOnlyLatestFirst() throws Exception {
        // Favourites 3 then 7 for this user and 9 for user 1001; the list must read 7, 3, so the
        // latest comes first and 9 never shows.
        User user = Server.login("13600000301", "abc123");
        Server.post("SetFavorite", "uId", user.getId(), "nId", "3");
        Server.post("SetFavorite", "uId", user.getId(), "nId", "7");
        Server.post("SetFavorite", "uId", "1001", "nId", "9");   // another user's

        CollectActivity collect = open();
        RecyclerView list = (RecyclerView) collect.findViewById(R.id.rlInformation);
        Server.waitFor(() -> list.getAdapter() != null);
        assertEquals("我的收藏", Steps.text(collect, R.id.tvNews_title));
        assertEquals(View.GONE, collect.findViewById(R.id.cvInformation).getVisibility());
        assertEquals(Arrays.asList(title("7"), title("3")), Steps.titles(list));

        // collected meanwhile: a pull down shows it
        Server.post("SetFavorite", "uId", user.getId(), "nId", "5");
        Steps.pull(collect.findViewById(R.id.svInformation), 800);
        // Waiting for 3 rows ensures the refreshed answer has arrived before the order 5, 7, 3 is
        // compared.
        Server.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList(title("5"), title("7"), title("3")), Steps.titles(list));
    }

    @Test
    public void favouritesLoggedOutEmptyOrRefusedByTheServer() throws Exception {
        // Logged out, the collect entry starts LoginActivity instead of the favourites screen.
        MainActivity main = Steps.tab(R.id.rbMain_my);
        main.findViewById(R.id.lyMy_collect).performClick();
        Server.next(main, LoginActivity.class);

        // A fresh user with no favourites gets the "暂无数据" toast, and svInformation stays GONE.
        Server.login("13600000302", "abc123");
        CollectActivity collect = open();
        Server.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, collect.findViewById(R.id.svInformation).getVisibility());

        // a user the server doesn't know: its msg is shown
        Steps.stranger();
        open();
        Server.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
