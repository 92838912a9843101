/*
 * Tests the discover tab against the GetDiscover answer for page 1 with pageCount 40. The rows'
 * titles and the first row's mark must match that answer, pulls at both ends must leave the list
 * as it is, and a row opens WebActivity on its urlStr. The other two tests cover a first page
 * refused with ret "0", after which a load-more pull still shows page 1. They also cover a stopped
 * server, where the error frame replaces the refresh view until it is tapped with the server back.
 */
package com.ixnera.jishi.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;

/** 发现 tab (FoundFragment): the discover list, load more, refresh, an item's page. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest {

    @Test
    public void discoverListsTheItemsAndAnItemOpensItsPage() throws Exception {
        MainActivity main = Steps.tab(R.id.rbMain_found);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rlFound);
        Server.waitFor(() -> list.getAdapter() != null);

        // One page of 40 serves as the reference for every row the list shows.
        JSONArray items = Server.post("GetDiscover", "page", "1", "pageCount", "40").getJSONArray("discoverInfoList");
        assertEquals(Steps.strings(items, "title"), Steps.titles(list));
        assertEquals(items.getJSONObject(0).getString("mark"), Steps.text(Steps.row(list, 0), R.id.tvSimple_content));

        // load more at the bottom and a refresh at the top (each list moves back once answered)
        // leave the list as the server has it
        Steps.row(list, items.length() - 1);
        Steps.pull(main.findViewById(R.id.svFound), -400);
        Server.waitFor(() -> list.getTranslationY() == 0);
        // Load more must add nothing: the count stays at the reference length, so no rows are
        // repeated.
        assertEquals(items.length(), list.getAdapter().getItemCount());
        Steps.row(list, 0);
        Steps.pull(main.findViewById(R.id.svFound), 800);
        Server.waitFor(() -> list.getTranslationY() == 0);
        assertEquals(Steps.strings(items, "title"), Steps.titles(list));

        Steps.row(list, 1).performClick();
        WebActivity web = Server.next(main, WebActivity.class);
        assertEquals(items.getJSONObject(1).getString("urlStr"), Steps.loadedUrl(web));
    }

    @Test
    public void aLoadMoreAfterARefusedFirstPageShowsTheFirstPage() throws Exception {
        MainActivity main = Server.main();
        // The stub answers GetDiscover with ret "0" and a msg that must appear as a toast;
        // stopping it in finally keeps a failed wait from leaving it running.
        HttpServer backend = Server.answering("GetDiscover", "{\"ret\":\"0\",\"msg\":\"系统繁忙\"}");
        try {
            main.findViewById(R.id.rbMain_found).performClick();
            Server.waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.stop(0);
        }
        Server.get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rlFound);
        View refresh = main.findViewById(R.id.svFound);
        Steps.pull(refresh, -400);
        // After the refused first page the adapter may still be unset, so the wait checks it along
        // with translationY before page 1's titles are compared.
        Server.waitFor(() -> list.getAdapter() != null && list.getTranslationY() == 0);
        JSONArray items = Server.post("GetDiscover", "page", "1", "pageCount", "40").getJSONArray("discoverInfoList");
        assertEquals(Steps.strings(items, "title"), Steps.titles(list));
    }

    @Test
    public void loadMoreWithTheServerStoppedShowsTheErrorFrameAndAfterRetryRefreshWorks() throws Exception {
        MainActivity main = Steps.tab(R.id.rbMain_found);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rlFound);
        View refresh = main.findViewById(R.id.svFound), error = main.findViewById(R.id.flFound_error);
        Server.waitFor(() -> list.getAdapter() != null);

        // With the load more failing, flFound_error shows and svFound is GONE; tapping the error
        // frame after Server.get() swaps them back.
        Server.down();
        Steps.row(list, list.getAdapter().getItemCount() - 1);
        Steps.pull(refresh, -400);
        Server.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());

        Server.get();
        error.performClick();
        Server.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());

        // the list pulls down again: with the server stopped the refresh fails to the error frame
        Server.down();
        // Scrolling to row 0 first puts the list at its top, so this pull is the refresh that must
        // also fail to the error frame.
        Steps.row(list, 0);
        Steps.pull(refresh, 800);
        Server.waitFor(() -> error.getVisibility() == View.VISIBLE);
        Server.get();
    }
}
