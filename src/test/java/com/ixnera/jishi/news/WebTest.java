/*
 * Opens the 新车分期 loan from the loan tab and checks that WebActivity loads the product's urlStr.
 * The first test also checks that the server's view count for product "5" goes up by exactly one.
 * The second test stops the server just before the tap and checks that the page still loads while
 * the app shows its network-error toast.
 */
package com.ixnera.jishi.news;

import android.support.v7.widget.RecyclerView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** WebActivity type 3 from a loan of the 贷款 tab: its page loads and the server counts the view. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * The server returns "pv" as a string, and it is parsed here so that counts can be compared
     * with arithmetic.
     */
    static int views(String id) throws Exception {
        return Integer.parseInt(Server.post("GetProductInfo", "id", id).getJSONObject("productInfo").getString("pv"));
    }

    /** The 贷款 tab's 新车分期 (a loan shown as a web page) tapped, logged in. */
    static WebActivity openLoanPage(boolean serverStopped) throws Exception {
        // Each test logs in with its own mobile.
        Server.login(serverStopped ? "13600000702" : "13600000701", "abc123");
        MainActivity main = Steps.tab(R.id.rbMain_loan);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rlLoan);
        Server.waitFor(() -> list.getAdapter() != null);
        // The list is searched by title and not by a fixed position. Steps.titles scrolls every
        // row into view, so a row past the screen is found too.
        int position = Steps.titles(list).indexOf("新车分期");
        if (serverStopped) {
            // Stopped only after the list has loaded, so only the requests made by the tap meet a
            // stopped server.
            Server.down();
        }
        Steps.row(list, position).performClick();
        return Server.next(main, WebActivity.class);
    }

    @Test
    public void loanPageLoadsAndCountsTheView() throws Exception {
        JSONObject loan = Server.post("GetProductInfo", "id", "5").getJSONObject("productInfo");
        assertEquals("新车分期", loan.getString("name"));
        int before = views("5");

        WebActivity web = openLoanPage(false);
        assertEquals(loan.getString("urlStr"), Steps.loadedUrl(web));
        // The condition asks for before + 1, so a missed count and a doubled count both keep it
        // false.
        Server.waitFor(() -> views("5") == before + 1);
    }

    @Test
    public void loanPageWithTheServerStoppedStillLoadsAndSaysNetworkError() throws Exception {
        WebActivity web = openLoanPage(true);
        Server.waitFor(() -> "网络出错，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        Server.get();
        // The expected URL is read from the server after the toast has been seen.
        assertEquals(Server.post("GetProductInfo", "id", "5").getJSONObject("productInfo").getString("urlStr"),
                Steps.loadedUrl(web));
    }
}
