/*
 * Robolectric tests of MainActivity's home screen: the server-fed banner, hot loans and
 * recommended cards, the city label with its location offer and city picker, the shortcut tabs and
 * more menu, and the pages of the category pager. A pattern repeats across the tests: a tap that
 * needs an account starts LoginActivity while logged out and the target screen after Server.login.
 * Expected lists come from the server through list and are compared row by row with the screen.
 */
package com.ixnera.jishi.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.*;
import com.ixnera.jishi.ui.login.*;
import com.ixnera.jishi.ui.main.*;
import com.ixnera.jishi.ui.personage.*;

import org.json.JSONArray;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import static com.ixnera.jishi.home.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Clicks only the child whose left edge equals the pager's scroll offset, which is the page on
     * screen; pages the pager keeps laid out beside it are skipped.
     */
    static void tapShown(ViewPager banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void homeShowsTheServersBannersHotLoansAndCardsRefreshesAndOpensThemOrTheLogin() throws Exception {
        MainActivity main = Server.main();
        RecyclerView loans = (RecyclerView) main.findViewById(R.id.lvMain_loan);
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.lvMain_card);
        // The banner's pager is the first child of the convenientBanner view.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        JSONArray banners = list("GetBannerList", "bannerInfoList");
        JSONArray hot = list("GetProductList", "productInfoList", "pageCount", "5");
        JSONArray recommended = list("CardList", "cardInfoList", "pageCount", "5");
        // The adapter count is expected to be the server's banner count × 1000 (3 banners give
        // 3000 pages), and the first loan title must be non-empty before rows are compared.
        Server.waitFor(() -> banner.getAdapter().getCount() == banners.length() * 1000 && cards.getAdapter() != null
                && rowText(loans, 0, R.id.tvSimple_title).length() > 0);
        for (int i = 0; i < 5; i++) {
            assertEquals(str(hot, i, "name"), rowText(loans, i, R.id.tvSimple_title));
            assertEquals(str(recommended, i, "name"), rowText(cards, i, R.id.tvSimple_title));
        }
        assertEquals(5, loans.getAdapter().getItemCount());
        assertEquals(5, cards.getAdapter().getItemCount());
        // After 5000 ms of idling the current page must be exactly one further on.
        int page = banner.getCurrentItem();
        idle(5000);
        assertEquals("the banner turns every 5 s", page + 1, banner.getCurrentItem());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.svMain);
        // The pull must start a refresh that later ends, with the rows still matching the server's
        // list.
        pullToRefresh(refresh);
        assertTrue(refresh.isRefreshing());
        Server.waitFor(() -> !refresh.isRefreshing());
        assertEquals(str(hot, 4, "name"), rowText(loans, 4, R.id.tvSimple_title));

        // While logged out, the banner, a loan row and a card row each start LoginActivity.
        tapShown(banner);
        started(main, LoginActivity.class);
        tapRow(loans, 1);
        started(main, LoginActivity.class);
        tapRow(cards, 2);
        started(main, LoginActivity.class);
        Server.login("13900000101", "secret");
        tapShown(banner);
        // Because the banners repeat, the current page modulo the banner count indexes the
        // server's list; for example page 3001 with 3 banners is banner 1.
        assertEquals(str(banners, banner.getCurrentItem() % banners.length(), "urlStr"), started(main, WebActivity.class).getStringExtra("url"));
        tapRow(loans, 1);
        assertEquals(str(hot, 1, "urlStr"), started(main, WebActivity.class).getStringExtra("url"));
        tapRow(cards, 2);
        assertEquals(str(recommended, 2, "urlStr"), started(main, WebActivity.class).getStringExtra("url"));
    }

    /**
     * Picks a city on the AddressActivity that the home city label starts, and hands the choice back.
     * The list and its header of hot cities come from a message that a thread of the activity posts.
     */
    static void pick(MainActivity main, Consumer<AddressActivity> tap) throws Exception {
        main.findViewById(R.id.tvMain_Address).performClick();
        Intent request = started(main, AddressActivity.class);
        // Robolectric only records a started activity, so the picker is built here from the intent
        // MainActivity started.
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, request).setup().get();
        // The current-city label exists only once the posted message has built the list header, so
        // its presence marks the picker as ready.
        Server.waitFor(() -> address.findViewById(R.id.tvAddress_now) != null);
        tap.accept(address);
        // The tap must finish the picker; its result code and intent are then delivered to
        // MainActivity as the returned result.
        assertTrue(address.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
    }

    /** A geocoder that places every location in Hangzhou. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets location lookups reach getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // One address is returned whatever the coordinates, and maxResults is ignored.
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void aCityFromTheListAHotCityOrTheLocationShowsOnHomeAndStays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Grants coarse location and sets a last known network location, giving the app a location
        // to geocode on start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
        MainActivity main = Server.main();
        // On start MainActivity offers to switch to the geocoded city in a dialog, and the label
        // keeps 上海市 until the offer is accepted.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = texts(offer.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("地址切换") && texts.contains("是否切换到当前地址 (杭州市)"));
        assertEquals("上海市", text(main, R.id.tvMain_Address));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("杭州市", text(main, R.id.tvMain_Address));
        // A second MainActivity also shows 杭州市, so the choice persists, and with home already
        // there it shows no new dialog.
        assertEquals("杭州市", text(Server.main(), R.id.tvMain_Address));
        assertSame("nothing to offer when home is already there", offer, ShadowDialog.getLatestDialog());

        pick(main, address -> {
            // Rows past the header views are scanned for the entry 郑州市, which the list stores with
            // its initial letter in front.
            ListView list = ((StickyListHeadersListView) address.findViewById(R.id.lvAddress)).getWrappedList();
            for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
                if ("Z郑州市".equals(list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                }
            }
        });
        assertEquals("郑州市", text(main, R.id.tvMain_Address));
        // The third hot city sets 广州市.
        pick(main, address -> address.findViewById(R.id.tvAddress_hot3).performClick());
        assertEquals("广州市", text(main, R.id.tvMain_Address));
        // After a restart 广州市 is kept, and because it differs from the location the switch is
        // offered again in a new dialog.
        MainActivity again = Server.main();
        assertEquals("kept after a restart", "广州市", text(again, R.id.tvMain_Address));
        assertTrue("offered again", ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        pick(again, address -> {
            // The picker's current-city header shows the geocoded city, and tapping it picks that
            // city.
            assertEquals("杭州市", text(address, R.id.tvAddress_now));
            address.findViewById(R.id.tvAddress_now).performClick();
        });
        assertEquals("杭州市", text(again, R.id.tvMain_Address));
    }

    @Test
    public void shortcutsAndTheMoreMenuOpenTheirScreensOrTheLogin() throws Exception {
        MainActivity main = Server.main();
        // Shortcuts and expected screens pair by index; the apply shortcut needs an account, so
        // while logged out it starts LoginActivity.
        int[] shortcuts = {R.id.lyMain_tabLoan, R.id.lyMain_tabCard, R.id.lyMain_tabLimit, R.id.lyMain_tabApply};
        Class<?>[] screens = {ToLoanActivity.class, CreditCardActivity.class, LimitActivity.class, LoginActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            main.findViewById(shortcuts[i]).performClick();
            started(main, screens[i]);
        }
        View more = main.findViewById(R.id.ivMain_more);
        // Menu item 0 opens help for anyone, while item 1 needs an account and opens the login
        // until the user is logged in.
        tapMenu(more, 0);
        started(main, HelpActivity.class);
        tapMenu(more, 1);
        started(main, LoginActivity.class);

        String id = Server.login("13900000102", "secret").getId();
        main.findViewById(R.id.lyMain_tabApply).performClick();
        // Once logged in, the apply shortcut passes the user's id as the "uId" extra.
        assertEquals(id, started(main, LoanApplyActivity.class).getStringExtra("uId"));
        tapMenu(more, 1);
        started(main, MessageActivity.class);
    }

    /** The page of the home categories whose first entry reads first. */
    static View tabPage(MainActivity main, String first) {
        main.findViewById(R.id.rbMain_home).performClick();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.vpMain_tab);
        // Jumping to item 2 and idling makes the pager lay out its pages; a child's index need not
        // match its page index, so pages are matched by their first label.
        tabs.setCurrentItem(2);
        idle(1000);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView label = (TextView) tabs.getChildAt(i).findViewById(R.id.tvTab_0);
            if (label != null && label.getText().toString().equals(first)) {
                return tabs.getChildAt(i);
            }
        }
        // Fails when no laid-out page starts with the label.
        throw new AssertionError("no page starts with " + first);
    }

    @Test
    public void categoriesShowTheLoanKindTheCardThemeAndOpenTheTools() throws Exception {
        MainActivity main = Server.main();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rgMain);
        // The first entry of the loan category page switches to the loan tab with the 低息贷 filter,
        // and the list must match GetProductList with kind 2.
        tabPage(main, "低息贷").findViewById(R.id.lyTab_0).performClick();
        idle(0);
        assertEquals(R.id.rbMain_loan, tabs.getCheckedRadioButtonId());
        assertEquals("低息贷", text(main, R.id.tvLoan_classify));
        LoanTest.showsLoans((RecyclerView) main.findViewById(R.id.rlLoan), "kind", "2");

        tabPage(main, "购物卡").findViewById(R.id.lyTab_0).performClick();
        idle(0);
        assertEquals(R.id.rbMain_card, tabs.getCheckedRadioButtonId());
        assertEquals("购物卡", text(main, R.id.tvBankClassify_theme));
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.rvBank);
        // The card theme's rows are compared with a 50-item CardList page of that kind, first by
        // count and then by the first name.
        JSONArray shopping = list("CardList", "cardInfoList", "kind", "购物卡", "pageCount", "50");
        Server.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == shopping.length());
        assertEquals(str(shopping, 0, "name"), rowText(cards, 0, R.id.tvSimple_title));

        View tools = tabPage(main, "贷款申请");
        // Eight tool entries pair by index with a screen and an expected extra, read as "url" for
        // WebActivity and as "flag" otherwise; a null extra skips the check, and entry 0 needs an
        // account, so it opens the login.
        int[] ids = {R.id.lyTab_0, R.id.lyTab_1, R.id.lyTab_2, R.id.lyTab_3, R.id.lyTab_4, R.id.lyTab_5, R.id.lyTab_6, R.id.lyTab_7};
        Class<?>[] screens = {LoginActivity.class, WebActivity.class, BankListActivity.class, WebActivity.class,
                BankListActivity.class, RateActivity.class, LoanRateActivity.class, BankListActivity.class};
        String[] extras = {null, "http://credit.appsite.example/", "BankSchedule",
                "http://act.appsite.example/fund/m/Index.aspx?src=77", "BankActivation", null, null, "status"};
        for (int i = 0; i < ids.length; i++) {
            tools.findViewById(ids[i]).performClick();
            Intent intent = started(main, screens[i]);
            if (extras[i] != null) {
                assertEquals(extras[i], intent.getStringExtra(screens[i] == WebActivity.class ? "url" : "flag"));
            }
        }
    }
}
