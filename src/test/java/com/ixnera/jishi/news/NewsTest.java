/*
 * Tests the news tab. The list must match GetNewsList for uId 0 with pageCount 40 and its total,
 * and a load-more pull for the empty page 2 adds nothing. The big banner shows the
 * GetBannerProAllList entry whose urlStr contains "/page/news/". Tapping that banner opens the
 * login while logged out and WebActivity on its urlStr once logged in. A banner answer without
 * such an entry leaves the banner text empty, and tapping it starts nothing. A refresh with the
 * server stopped brings up the error frame, which retries when tapped.
 */
package com.ixnera.jishi.news;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 资讯 tab (InformationFragment): the news list, load more, refresh, the big banner, the error frame. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Returns the first banner, in answer order, whose urlStr contains "/page/news/", and fails
     * the test when none does.
     */
    static JSONObject newsBanner() throws Exception {
        JSONArray banners = Server.post("GetBannerProAllList").getJSONArray("bannerInfoList");
        for (int i = 0; i < banners.length(); i++) {
            if (banners.getJSONObject(i).getString("urlStr").contains("/page/news/")) {
                return banners.getJSONObject(i);
            }
        }
        throw new AssertionError("no news banner");
    }

    @Test
    public void newsTabListsTheNewsUnderItsBannerAndLoadsMore() throws Exception {
        MainActivity main = Steps.tab(R.id.rbMain_news);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rlInformation);
        // The wait covers both the adapter and a non-empty banner text, so neither is read before
        // it is filled.
        Server.waitFor(() -> list.getAdapter() != null && Steps.text(main, R.id.tvInformation_top).length() > 0);

        JSONObject answer = Server.post("GetNewsList", "uId", "0", "page", "1", "pageCount", "40");
        assertEquals(Steps.strings(answer.getJSONArray("newsInfoList"), "title"), Steps.titles(list));
        // The answer's total must equal the row count, so all news fit on page 1.
        assertEquals(answer.getString("total"), String.valueOf(list.getAdapter().getItemCount()));
        assertEquals(Steps.strings(answer.getJSONArray("newsInfoList"), "source").get(0),
                Steps.text(Steps.row(list, 0), R.id.tvSimple_source));
        assertEquals(newsBanner().getString("title"), Steps.text(main, R.id.tvInformation_top));

        // at the bottom a pull up asks for page 2, which is empty: nothing is added twice
        NestedScrollView scroll = (NestedScrollView) list.getParent().getParent();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        Steps.pull(main.findViewById(R.id.svInformation), -400);
        // The empty page 2 yields the "暂无数据" toast, and the row count must stay at the page-1
        // length.
        Server.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(answer.getJSONArray("newsInfoList").length(), list.getAdapter().getItemCount());
    }

    @Test
    public void bannerOpensItsPageWhenLoggedInAndTheLoginOtherwise() throws Exception {
        MainActivity main = Steps.tab(R.id.rbMain_news);
        Server.waitFor(() -> Steps.text(main, R.id.tvInformation_top).length() > 0);

        // Logged out, the banner image starts LoginActivity; after Server.login the same tap must
        // open WebActivity on the news banner's urlStr.
        main.findViewById(R.id.ivInformation).performClick();
        Server.next(main, LoginActivity.class);

        Server.login("13600000101", "abc123");
        main.findViewById(R.id.ivInformation).performClick();
        WebActivity web = Server.next(main, WebActivity.class);
        assertEquals(newsBanner().getString("urlStr"), Steps.loadedUrl(web));
    }

    @Test
    public void aBannerListWithoutTheNewsBannerLeavesTheBigBannerAsItIs() throws Exception {
        Server.login("13600000102", "abc123");
        MainActivity main = Server.main();
        // The stub lists one banner with an empty urlStr, so no entry contains "/page/news/"; the
        // finally stops it and calls Server.get() even when an assert fails.
        HttpServer backend = Server.answering("GetBannerProAllList",
                "{\"ret\":\"1\",\"msg\":\"获取成功\",\"bannerInfoList\":[{\"id\":\"1\",\"title\":\"车主贷\",\"urlStr\":\"\"}]}");
        try {
            main.findViewById(R.id.rbMain_news).performClick();
            Steps.idle();
            RecyclerView list = (RecyclerView) main.findViewById(R.id.rlInformation);
            Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
            // Waiting for no running OkHttp calls, then idling the looper, lets the banner answer
            // be handled before the empty text is checked.
            Server.waitFor(() -> list.getAdapter() != null && calls.runningCallsCount() == 0);
            Steps.idle();
            assertEquals("", Steps.text(main, R.id.tvInformation_top));
            // Clearing earlier started activities makes the null check see only what the banner
            // tap started.
            shadowOf(main).clearNextStartedActivities();
            main.findViewById(R.id.ivInformation).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            backend.stop(0);
            Server.get();
        }
    }

    @Test
    public void refreshWithTheServerStoppedShowsTheErrorFrameWhoseTapRetries() throws Exception {
        MainActivity main = Steps.tab(R.id.rbMain_news);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rlInformation);
        View refresh = main.findViewById(R.id.svInformation), error = main.findViewById(R.id.flInformation_error);
        Server.waitFor(() -> list.getAdapter() != null);

        // The refresh fails: flInformation_error shows and svInformation is GONE, and after
        // Server.get() a tap on the error frame brings the list back with rows.
        Server.down();
        Steps.pull(refresh, 800);
        Server.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());

        Server.get();
        error.performClick();
        Server.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
