/*
 * Robolectric tests of the loan market tab of MainActivity and of the loan-category screens.
 * market switches to the tab, choose opens a filter popup and taps a choice, and showsLoans builds
 * the matching GetProductList query and waits until the list shows exactly the server's loans. The
 * tests cover the amount and kind filters alone and combined, paging and pulling to refresh, the
 * error frame with its tap-to-retry, and the category screens, whose loans open the login, the
 * application or a web page.
 */
package com.ixnera.jishi.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.*;
import com.ixnera.jishi.ui.login.*;
import com.ixnera.jishi.ui.main.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.ixnera.jishi.home.Ui.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoanTest {

    /** Waits until the list shows the names of the server's loans for those GetProductList parameters. */
    static void showsLoans(RecyclerView list, String... params) throws Exception {
        // Copies the parameters and appends a page size of 30, so ("kind", "2") becomes ("kind",
        // "2", "pageCount", "30").
        String[] all = java.util.Arrays.copyOf(params, params.length + 2);
        all[params.length] = "pageCount";
        all[params.length + 1] = "30";
        JSONArray loans = list("GetProductList", "productInfoList", all);
        // The first title is compared as well, so an older list that happens to have the same
        // count is not accepted.
        Server.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == loans.length()
                && rowText(list, 0, R.id.tvSimple_title).equals(str(loans, 0, "name")));
        for (int i = 0; i < loans.length(); i++) {
            assertEquals(str(loans, i, "name"), rowText(list, i, R.id.tvSimple_title));
        }
    }

    /** Opens a filter and taps its choice at index. */
    static void choose(MainActivity main, int filter, int index) {
        main.findViewById(filter).performClick();
        // A filter's choices are a RecyclerView inside the popup.
        tapRow(inPopup(RecyclerView.class), index);
    }

    static RecyclerView market(MainActivity main) throws Exception {
        main.findViewById(R.id.rbMain_loan).performClick();
        // idle(0) lets the tab switch finish before the list is looked up.
        idle(0);
        return (RecyclerView) main.findViewById(R.id.rlLoan);
    }

    @Test
    public void theLoanMarketFiltersByAmountAndKindPagesAndRefreshes() throws Exception {
        MainActivity main = Server.main();
        RecyclerView list = market(main);
        showsLoans(list);
        // Amount choice 2 sends loanOp 1 and kind choice 1 sends kind 2; the two filters combine,
        // and choice 0 of each removes its parameter.
        choose(main, R.id.lyLoan_money, 2);
        assertEquals("最高1万", text(main, R.id.tvLoan_money));
        showsLoans(list, "loanOp", "1");
        choose(main, R.id.lyLoan_classify, 1);
        assertEquals("低息贷", text(main, R.id.tvLoan_classify));
        showsLoans(list, "loanOp", "1", "kind", "2");
        choose(main, R.id.lyLoan_money, 0);
        showsLoans(list, "kind", "2");
        choose(main, R.id.lyLoan_classify, 0);
        showsLoans(list);

        int count = list.getAdapter().getItemCount();
        // Pulling up at the last row asks for the next page; it is expected to be empty, so the
        // count must not change.
        row(list, count - 1);
        pull(list, true);
        settle(1000);
        assertEquals("the next page is empty: nothing comes twice", count, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        layout(list);
        // Pulling down from the top reloads the first page.
        pull(list, false);
        settle(1000);
        showsLoans(list);
    }

    @Test
    public void withTheServerDownTheErrorFrameShowsAndItsTapRetries() throws Exception {
        MainActivity main = Server.main();
        Server.down();
        RecyclerView list = market(main);
        View error = main.findViewById(R.id.flLoan_error);
        // With the server down the error frame shows and the list container is hidden; after
        // Server.get, tapping the frame reloads, and both the frame and the progress bar are
        // hidden again.
        Server.waitFor(() -> error.getVisibility() == VISIBLE);
        assertEquals(GONE, shown(main, R.id.svLoan));
        Server.get();
        error.performClick();
        showsLoans(list);
        assertEquals(GONE, error.getVisibility());
        assertEquals(VISIBLE, shown(main, R.id.svLoan));
        assertEquals(GONE, shown(main, R.id.pbLoan));

        // A failed load of the next page also shows the error frame, and tapping it brings the
        // server's list back.
        row(list, list.getAdapter().getItemCount() - 1);
        Server.down();
        pull(list, true);
        Server.waitFor(() -> error.getVisibility() == VISIBLE);
        Server.get();
        error.performClick();
        showsLoans(list);
    }

    @Test
    public void loansByCategoryListTheKindsAndOpenALoanOrItsPage() throws Exception {
        MainActivity main = Server.main();
        main.findViewById(R.id.lyMain_tabLoan).performClick();
        ToLoanActivity kinds = Server.next(main, ToLoanActivity.class);
        RecyclerView kindList = (RecyclerView) kinds.findViewById(R.id.lvToLoan);
        JSONArray server = list("GetKindProductList", "productKindInfoList");
        Server.waitFor(() -> kindList.getAdapter() != null);
        // The kind list has one row per kind from GetKindProductList, and each kind's detail
        // screen lists that kind's own loans.
        assertEquals(server.length(), kindList.getAdapter().getItemCount());
        tapRow(kindList, 0);
        ToLoanDActivity first = Server.next(kinds, ToLoanDActivity.class);
        JSONArray loans = server.getJSONObject(0).getJSONArray("productInfoList");
        assertEquals(str(server, 0, "kind"), text(first, R.id.tvHeader_Title));
        RecyclerView loanList = (RecyclerView) first.findViewById(R.id.rvLoanDetail);
        assertEquals(loans.length(), loanList.getAdapter().getItemCount());
        for (int i = 0; i < loans.length(); i++) {
            assertEquals(str(loans, i, "name"), rowText(loanList, i, R.id.tvSimple_title));
        }
        tapRow(loanList, 0);
        // Logged out, a loan tap starts LoginActivity; logged in, it starts ApplyActivity with the
        // loan's id.
        started(first, LoginActivity.class);

        Server.login("13900000201", "secret");
        tapRow(loanList, 0);
        assertEquals(str(loans, 0, "id"), started(first, ApplyActivity.class).getStringExtra("id"));
        // Searches every kind for the first loan with pType "1", opens it from its kind's screen
        // and expects WebActivity with its urlStr; the test fails when no such loan exists.
        for (int k = 0; k < server.length(); k++) {
            JSONArray ofKind = server.getJSONObject(k).getJSONArray("productInfoList");
            for (int i = 0; i < ofKind.length(); i++) {
                JSONObject loan = ofKind.getJSONObject(i);
                if (loan.getString("pType").equals("1")) {
                    tapRow(kindList, k);
                    ToLoanDActivity kind = Server.next(kinds, ToLoanDActivity.class);
                    tapRow((RecyclerView) kind.findViewById(R.id.rvLoanDetail), i);
                    assertEquals(loan.getString("urlStr"), started(kind, WebActivity.class).getStringExtra("url"));
                    return;
                }
            }
        }
        throw new AssertionError("no loan with a web page");
    }
}
