/*
 * Checks the insurance grid reached from the personal centre against GetInsurance, covering
 * opening a tile's page and the refresh and load-more gestures, including failed requests. The
 * expected list is fetched with the same page size the grid is compared with. A grid count equal
 * to its length therefore means every item shows and none is repeated.
 */
package com.ixnera.jishi.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.main.InsuranceActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Insurance (personal centre 保险): the grid from GetInsurance, paging, and a tile's page. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    private static JSONArray insurance() throws Exception {
        // Page 1 with a page size of 30 is the set the grid's count is held to.
        return Server.post("GetInsurance", "page", "1", "pageCount", "30").getJSONArray("insuranceInfoList");
    }

    @Test
    public void insuranceGridOpensATilesPage() throws Exception {
        // Tab 5 is the personal centre, where the insurance entry sits.
        MainActivity main = Steps.main(5);
        main.findViewById(R.id.lyMy_insure).performClick();
        InsuranceActivity activity = Server.next(main, InsuranceActivity.class);
        Steps.settle();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rlInsurance);
        JSONArray all = insurance();
        assertEquals(all.length(), grid.getAdapter().getItemCount());

        Steps.row(grid, all.length() - 1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The last tile opens a web page whose url extra is that item's urlStr.
        assertEquals(all.getJSONObject(all.length() - 1).getString("urlStr"), page.getStringExtra("url"));
    }

    @Test
    public void insuranceShowsANetworkErrorRefreshesAndPagesWithoutRepeats() throws Exception {
        MainActivity main = Steps.main(5);
        // The server goes down before the tap, so the first load fails and the grid starts empty.
        Server.down();
        main.findViewById(R.id.lyMy_insure).performClick();
        InsuranceActivity activity = Server.next(main, InsuranceActivity.class);
        Steps.settle();
        assertEquals(main.getString(R.string.NetWork_Error), ShadowToast.getTextOfLatestToast());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rlInsurance);
        View refresh = activity.findViewById(R.id.spInsurance);

        Server.get();
        // The pull-up starts from y = height − 5 and moves up 300 px, which the layout treats as
        // loading more.
        Steps.drag(refresh, -300);   // a pull up with nothing shown yet loads the first page
        int all = insurance().length();
        assertEquals(all, grid.getAdapter().getItemCount());
        // A refresh replaces the items rather than appending them, so the count stays the same.
        Steps.refresh(refresh, grid);
        assertEquals(all, grid.getAdapter().getItemCount());
        // Clearing the toasts means the next assertion can pass only on a new error toast from the
        // failed load-more.
        ShadowToast.reset();
        Server.down();
        Steps.loadMore(refresh, grid);
        assertEquals(main.getString(R.string.NetWork_Error), ShadowToast.getTextOfLatestToast());
        Server.get();
        Steps.loadMore(refresh, grid);
        // Retrying load-more after the failure still adds nothing beyond the full set.
        assertEquals(all, grid.getAdapter().getItemCount());
    }
}
