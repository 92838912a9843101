/*
 * Drives the credit-card screens under Robolectric and checks each shown list against what the
 * test server answers for the same request. The helpers cards and recommendedBanks post the
 * request the app makes, so the expected lists come from the server rather than from fixed data.
 * page finds the visible card-browser fragment and choose works its filter popups. Every tap that
 * starts a request or an animation is followed by Steps.settle, because lists are only filled once
 * the answers are delivered. Tapping the same row before and after Server.login is what switches
 * the result from the login screen to the web page.
 */
package com.ixnera.jishi.card;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.main.BankClassifyActivity;
import com.ixnera.jishi.ui.main.BankClassifyFragment;
import com.ixnera.jishi.ui.main.CreditCardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Credit cards by bank (home 信用卡) and the card browser (信用卡 tab, BankClassifyActivity). */
@RunWith(RobolectricTestRunner.class)
public class CreditCardTest {

    /** The cards CardList answers for these filters, all on one page as the app asks. */
    private static java.util.List<String> cards(String bankId, String kind, String cType) throws Exception {
        // Page 1 with a page size of 50 brings the whole filtered set back in one answer. The
        // tests pass bankId 0 with empty kind and cType for the card tab's unfiltered list.
        return Steps.column(Server.post("CardList", "bankId", bankId, "kind", kind, "cType", cType, "page", "1",
                "pageCount", "50").getJSONArray("cardInfoList"), "name");
    }

    private static JSONArray recommendedBanks() throws Exception {
        // Type 1 with a page of 8 is the request the home grid is compared with, so its order and
        // length must match the grid row for row.
        return Server.post("GetBankListNew", "type", "1", "page", "1", "pageCount", "8").getJSONArray("bankInfoList");
    }

    private static View page(MainActivity main) {
        // Several fragments can be attached at once, so only a visible BankClassifyFragment counts
        // as the card tab.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BankClassifyFragment && f.isVisible()) {
                return f.getView();
            }
        }
        // The test fails here instead of going on with a null page.
        throw new AssertionError("the card browser isn't shown");
    }

    /** Opens one of the browser's filter lists and taps the choice with that text. */
    private static void choose(View page, int filter, String choice) throws Exception {
        page.findViewById(filter).performClick();
        Steps.settle();
        // The filter list opens in a PopupWindow outside the activity's view tree, so it is taken
        // from the application's shadow as the latest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.rvSimple);
        // The choice must equal a row's text exactly. Otherwise indexOf gives -1 and row finds no
        // holder at that position.
        int i = Steps.column(list, R.id.tvSimple).indexOf(choice);
        Steps.row(list, i).performClick();
        // Settling again lets the reload that the choice starts be answered before the caller
        // reads the list.
        Steps.settle();
    }

    @Test
    public void homeCardEntryShowsTheBanksWithLogosAndABankOpensItsCards() throws Exception {
        MainActivity main = Steps.main(0);
        main.findViewById(R.id.lyMain_tabCard).performClick();
        // The tab tap starts CreditCardActivity, and its grid is read only after settle has let
        // the bank request be answered.
        CreditCardActivity credit = Server.next(main, CreditCardActivity.class);
        Steps.settle();

        RecyclerView grid = (RecyclerView) credit.findViewById(R.id.rvCredit);
        JSONArray banks = recommendedBanks();
        assertEquals(Steps.column(banks, "bankName"), Steps.column(grid, R.id.tvSimple_title));
        // the logo replaces the placeholder colour once Glide has it from the bank's bankLogo
        final ImageView logo = (ImageView) Steps.row(grid, 0).findViewById(R.id.ivSimple_icon);
        Server.waitFor(() -> !(logo.getDrawable() instanceof ColorDrawable));

        // This is the first bank whose showUrl is empty. Such a bank opens its card list, while
        // the next test shows a bank with a page going to the web.
        JSONObject bank = banks.getJSONObject(Steps.first(banks, "showUrl", false));
        Steps.row(grid, Steps.first(banks, "showUrl", false)).performClick();
        BankClassifyActivity cards = Server.next(credit, BankClassifyActivity.class);
        Steps.settle();
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.rvBank);
        assertEquals(bank.getString("bankName"), ((TextView) cards.findViewById(R.id.tvHeader_Title)).getText().toString());
        // The card list must equal CardList for this bank's id with no theme and no organisation.
        assertEquals(cards(bank.getString("id"), "", ""), Steps.column(list, R.id.tvSimple_title));

        // recreated with its saved state (turned, say), it still shows the one list
        ActivityController<BankClassifyActivity> turned = Robolectric.buildActivity(BankClassifyActivity.class, cards.getIntent()).setup();
        // recreate passes through saving and restoring state. Expecting a single child under
        // lyBankClassify catches a second list added beside the restored one.
        turned.recreate();
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.lyBankClassify)).getChildCount());
    }

    @Test
    public void aBankWithItsOwnPageOpensItOnlyWhenLoggedIn() throws Exception {
        MainActivity main = Steps.main(0);
        main.findViewById(R.id.lyMain_tabCard).performClick();
        CreditCardActivity credit = Server.next(main, CreditCardActivity.class);
        Steps.settle();
        RecyclerView grid = (RecyclerView) credit.findViewById(R.id.rvCredit);
        JSONArray banks = recommendedBanks();
        // withPage is the first bank whose showUrl is not empty.
        int withPage = Steps.first(banks, "showUrl", true);

        Steps.row(grid, withPage).performClick();
        // Before login, the tap starts LoginActivity instead of the bank's page.
        assertEquals(LoginActivity.class.getName(), shadowOf(credit).getNextStartedActivity().getComponent().getClassName());

        Server.login("13700000001", "secret1");
        Steps.row(grid, withPage).performClick();
        Intent web = shadowOf(credit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web page's url extra is the bank's showUrl as the server gave it.
        assertEquals(banks.getJSONObject(withPage).getString("showUrl"), web.getStringExtra("url"));
    }

    @Test
    public void cardTabFiltersByThemeBankAndOrganisation() throws Exception {
        // Tab 2 is the card browser, and its first list is all cards of all banks.
        MainActivity main = Steps.main(2);
        View page = page(main);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rvBank);
        TextView title = (TextView) page.findViewById(R.id.tvHeader_Title);
        assertEquals(cards("0", "", ""), Steps.column(list, R.id.tvSimple_title));

        choose(page, R.id.lyBankClassify_theme, "航空卡");
        assertEquals(cards("0", "航空卡", ""), Steps.column(list, R.id.tvSimple_title));
        assertEquals("航空卡", ((TextView) page.findViewById(R.id.tvBankClassify_theme)).getText().toString());

        // This takes the third bank (index 2) of the full bank list and then picks it by name in
        // the bank popup.
        JSONObject bank = Server.post("GetBankListPro", "page", "1", "pageCount", "300").getJSONArray("bankInfoList").getJSONObject(2);
        choose(page, R.id.lyBankClassify_bank, bank.getString("bankName"));
        // Choosing a bank also puts its name in the page's header title.
        assertEquals(bank.getString("bankName"), title.getText().toString());
        assertEquals(cards(bank.getString("id"), "航空卡", ""), Steps.column(list, R.id.tvSimple_title));

        choose(page, R.id.lyBankClassify_organization, "大来");
        assertEquals("大来", ((TextView) page.findViewById(R.id.tvBankClassify_organization)).getText().toString());
        assertEquals(cards(bank.getString("id"), "航空卡", "大来"), Steps.column(list, R.id.tvSimple_title));
        // The three filters together leave exactly one card, so row 0 below is that card.
        assertEquals(1, list.getAdapter().getItemCount());

        Steps.row(list, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Server.login("13700000002", "secret2");
        Steps.row(list, 0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The expected url is the first card's urlStr from the same filtered CardList request,
        // sent without paging parameters.
        assertEquals(Server.post("CardList", "bankId", bank.getString("id"), "kind", "航空卡", "cType", "大来")
                .getJSONArray("cardInfoList").getJSONObject(0).getString("urlStr"), web.getStringExtra("url"));
    }

    @Test
    public void cardTabShowsTheServersMsgANetworkErrorAndPagesWithoutRepeats() throws Exception {
        MainActivity main = Steps.main(2);
        View page = page(main);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rvBank);
        View refresh = page.findViewById(R.id.spBankClassify);
        java.util.List<String> all = cards("0", "", "");

        // Loading more after the whole set is shown must add nothing, so the list still equals all
        // with no repeats.
        Steps.loadMore(refresh, list);
        assertEquals(all, Steps.column(list, R.id.tvSimple_title));

        choose(page, R.id.lyBankClassify_organization, "大来");
        choose(page, R.id.lyBankClassify_theme, "车主卡");
        // This theme and organisation pair has no cards. The app shows the server's msg as a toast
        // and empties the list.
        String msg = Server.post("CardList", "kind", "车主卡", "cType", "大来").getString("msg");
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), Steps.column(list, R.id.tvSimple_title));

        // 全部卡 clears only the theme, so the organisation alone still filters.
        choose(page, R.id.lyBankClassify_theme, "全部卡");
        assertEquals(cards("0", "", "大来"), Steps.column(list, R.id.tvSimple_title));

        // After Server.down, a refresh ends in the NetWork_Error toast. After Server.get, setting
        // the organisation back to 全部组织 brings back the full list.
        Server.down();
        Steps.refresh(refresh, list);
        assertEquals(main.getString(R.string.NetWork_Error), ShadowToast.getTextOfLatestToast());
        Server.get();
        choose(page, R.id.lyBankClassify_organization, "全部组织");
        assertEquals(all, Steps.column(list, R.id.tvSimple_title));
    }
}
