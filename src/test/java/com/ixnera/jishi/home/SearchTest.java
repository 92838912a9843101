/*
 * Drives the search screen under Robolectric and compares what it shows with answers fetched from
 * the server directly through Ui.list. The search helper opens a fresh SearchActivity from the
 * main screen's search icon. The find helper submits a word and lets the answers land before any
 * assert. The first test checks the hot terms, the results for each kind, and a history that
 * survives reopening and can be cleared. The second checks the no-match recommendations and that
 * bank and insurance items open their own screens.
 */
package com.ixnera.jishi.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.model.Insurance;
import com.ixnera.jishi.ui.*;
import com.ixnera.jishi.ui.main.*;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.ixnera.jishi.home.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Each call clicks the search icon on what Server.main returns, so calling it again yields a
     * separate SearchActivity; the history checks rely on this.
     */
    static SearchActivity search() {
        MainActivity main = Server.main();
        main.findViewById(R.id.ivMain_search).performClick();
        return Server.next(main, SearchActivity.class);
    }

    /** Types the word, presses the keyboard's search key and waits for the answers. */
    static void find(SearchActivity search, String word) throws Exception {
        ((EditText) search.findViewById(R.id.etSearch)).setText(word);
        ((EditText) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // settle waits until the OkHttp dispatcher has no running or queued calls, then advances
        // the main looper 600 ms so the answers' view updates run before the asserts.
        settle(600);
    }

    /** Shows the server's insurance for the key, each by its page. */
    static void showsInsurance(SearchActivity search, String key) throws Exception {
        // The reference list is asked with pageCount 4, so the grid must hold exactly as many
        // items as that answer, compared by urlStr in order.
        JSONArray expected = list("GetInsurance", "insuranceInfoList", "key", key, "pageCount", "4");
        GridView grid = (GridView) search.findViewById(R.id.lvSearch_insurance);
        assertEquals(VISIBLE, shown(search, R.id.lySearch_insurance));
        assertEquals(expected.length(), grid.getAdapter().getCount());
        for (int i = 0; i < expected.length(); i++) {
            assertEquals(str(expected, i, "urlStr"), ((Insurance) grid.getAdapter().getItem(i)).getUrlStr());
        }
    }

    @Test
    public void searchShowsHotTermsMatchingResultsAndKeepsTheHistory() throws Exception {
        SearchActivity search = search();
        RecyclerView hot = (RecyclerView) search.findViewById(R.id.rvSearch_hot);
        JSONArray terms = list("GetSearchList", "searchInfoList");
        // The hot-terms adapter may not be set when the screen opens, so the test polls until it
        // exists before counting rows.
        Server.waitFor(() -> hot.getAdapter() != null);
        assertEquals(terms.length(), hot.getAdapter().getItemCount());
        for (int i = 0; i < terms.length(); i++) {
            // rowText scrolls a row into view and lays the list out when its view holder is
            // absent, so terms below the first screen can be read too.
            assertEquals(str(terms, i, "title"), rowText(hot, i, R.id.tvSimple_content));
        }

        // For "贷" the loan list must show exactly 3 rows, the names of the answer asked with
        // pageCount 3, while the insurance and bank sections stay GONE.
        find(search, "贷");
        assertEquals(VISIBLE, shown(search, R.id.svSearch_succeed));
        JSONArray loans = list("GetProductList", "productInfoList", "key", "贷", "pageCount", "3");
        RecyclerView loanList = (RecyclerView) search.findViewById(R.id.lvSearch_loan);
        assertEquals(3, loanList.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(str(loans, i, "name"), rowText(loanList, i, R.id.tvSimple_title));
        }
        assertEquals(GONE, shown(search, R.id.lySearch_insurance));
        assertEquals(GONE, shown(search, R.id.lySearch_bank));
        // A new search replaces the previous results: after "意外" the loan section is GONE and the
        // insurance grid must match a fresh query for that key.
        find(search, "意外");
        assertEquals(GONE, shown(search, R.id.lySearch_loan));
        showsInsurance(search, "意外");
        find(search, "平安");
        showsInsurance(search, "平安");

        // Three different words were searched, so after tapping ivSearch_delete the shown history
        // holds 3 entries.
        search.findViewById(R.id.ivSearch_delete).performClick();
        assertEquals(VISIBLE, shown(search, R.id.lySearch_history));
        assertEquals(3, ((RecyclerView) search.findViewById(R.id.rvSearch_history)).getAdapter().getItemCount());
        // A second SearchActivity must list the same 3 entries, so the history outlives the first
        // screen.
        SearchActivity again = search();
        RecyclerView kept = (RecyclerView) again.findViewById(R.id.rvSearch_history);
        assertEquals(3, kept.getAdapter().getItemCount());
        // Only the row reading "意外" is tapped, wherever it sits, so the test does not depend on
        // the history's order.
        for (int i = 0; i < 3; i++) {
            if (rowText(kept, i, R.id.tvSimple_content).equals("意外")) {
                tapRow(kept, i);
            }
        }
        // The tapped history row runs a search; after 600 ms the word must be in the search field
        // and its insurance results shown.
        settle(600);
        assertEquals("意外", text(again, R.id.etSearch));
        showsInsurance(again, "意外");
        // Clearing with ivSearch_deleteH empties the same adapter in place, and a third freshly
        // opened search screen also shows 0 entries.
        again.findViewById(R.id.ivSearch_delete).performClick();
        again.findViewById(R.id.ivSearch_deleteH).performClick();
        assertEquals(0, kept.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) search().findViewById(R.id.rvSearch_history)).getAdapter().getItemCount());
    }

    @Test
    public void noMatchShowsRecommendedLoansAndBankAndInsuranceResultsOpen() throws Exception {
        SearchActivity search = search();
        // "无此产品" matches nothing, so the failure layout shows and the results scroll view is GONE.
        find(search, "无此产品");
        assertEquals(VISIBLE, shown(search, R.id.lySearch_defeat));
        assertEquals(GONE, shown(search, R.id.svSearch_succeed));
        RecyclerView recommended = (RecyclerView) search.findViewById(R.id.rvSearch_defeat);
        // Any kind may be recommended: a kind passes when its first loan name equals the first row
        // and the row count is its list length capped at 4. For example, a kind with 6 loans needs
        // 4 rows, one with 2 loans needs 2.
        JSONArray kinds = list("GetKindProductList", "productKindInfoList");
        boolean fromAKind = false;
        for (int k = 0; k < kinds.length(); k++) {
            JSONArray loans = kinds.getJSONObject(k).getJSONArray("productInfoList");
            fromAKind |= str(loans, 0, "name").equals(rowText(recommended, 0, R.id.tvSimple_title))
                    && recommended.getAdapter().getItemCount() == Math.min(4, loans.length());
        }
        assertTrue("the first loans of one kind", fromAKind);

        find(search, "银行");
        assertEquals(VISIBLE, shown(search, R.id.lySearch_bank));
        JSONArray banks = list("GetBankListNew", "bankInfoList", "key", "银行", "type", "1", "pageCount", "4");
        GridView bankGrid = (GridView) search.findViewById(R.id.lvSearch_bank);
        assertEquals(banks.length(), bankGrid.getAdapter().getCount());
        // Clicking position 1 must start BankClassifyActivity; the test builds that activity from
        // the captured intent itself, since Robolectric only records started activities.
        bankGrid.performItemClick(null, 1, 1);
        Intent cards = started(search, BankClassifyActivity.class);
        BankClassifyActivity bank = Robolectric.buildActivity(BankClassifyActivity.class, cards).setup().get();
        RecyclerView bankCards = (RecyclerView) bank.findViewById(R.id.rvBank);
        String id = str(banks, 1, "id");
        JSONArray ofBank = list("CardList", "cardInfoList", "bankId", id, "pageCount", "50");
        // The bank screen must list exactly the CardList answer for the clicked bank's id with
        // pageCount 50, and its header must show that bank's bankName.
        Server.waitFor(() -> bankCards.getAdapter() != null && bankCards.getAdapter().getItemCount() == ofBank.length());
        assertEquals(str(banks, 1, "bankName"), text(bank, R.id.tvBankClassify_bank));

        // Position 2 assumes the "意外" answer holds at least 3 items; its click must start
        // WebActivity with that item's urlStr as the "url" extra.
        find(search, "意外");
        ((GridView) search.findViewById(R.id.lvSearch_insurance)).performItemClick(null, 2, 2);
        String url = list("GetInsurance", "insuranceInfoList", "key", "意外", "pageCount", "4").getJSONObject(2).getString("urlStr");
        assertEquals(url, started(search, WebActivity.class).getStringExtra("url"));
    }
}
