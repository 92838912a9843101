/*
 * Robolectric tests for BankListActivity, opened from three entries on the 我的 tab, and for
 * BankServiceActivity, opened from the list's rows. Expected values come from the server's
 * GetBankList answer, fetched directly. The progress and activation lists show only banks whose
 * url1Str or url2Str is set, and their rows open WebActivity with that url. The service list shows
 * every bank; its service screen hides rows whose field is empty, and the remaining rows start
 * dial or SMS intents. The error test takes the server down, then checks refresh and load-more
 * once it is back.
 */
package com.ixnera.jishi.card;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.main.BankListActivity;
import com.ixnera.jishi.ui.main.BankServiceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bank list (申卡进度, 卡片激活, 银行服务) and a bank's service screen. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

    /**
     * Asks for page 1 with pageCount 40; the comparisons take this answer as the full list the
     * screens show.
     */
    private static JSONArray banks() throws Exception {
        return Server.post("GetBankList", "page", "1", "pageCount", "40").getJSONArray("bankInfoList");
    }

    /** The names of the banks whose field is set, or of all banks when key is null. */
    private static List<String> names(String key) throws Exception {
        JSONArray banks = banks();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < banks.length(); i++) {
            // Example: with key url1Str, a bank whose url1Str is "" is skipped, while with a null
            // key every bank's name is kept, in server order.
            if (key == null || !banks.getJSONObject(i).getString(key).isEmpty()) {
                out.add(banks.getJSONObject(i).getString("bankName"));
            }
        }
        return out;
    }

    /**
     * Taps the given entry on the 我的 tab and returns the BankListActivity it starts, after
     * Steps.settle.
     */
    private static BankListActivity open(MainActivity main, int entry) throws Exception {
        main.findViewById(entry).performClick();
        BankListActivity list = Server.next(main, BankListActivity.class);
        Steps.settle();
        return list;
    }

    /** A dialler and an SMS app on the device, so the service rows' intents have somewhere to go. */
    private static void installPhoneApps() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String[][] apps = {{Intent.ACTION_DIAL, "tel"}, {Intent.ACTION_SENDTO, "smsto"}};
        for (String[] app : apps) {
            // Example: {ACTION_DIAL, "tel"} gives the activity
            // com.example.tel/com.example.tel.Main, which accepts ACTION_DIAL with tel: data in
            // the DEFAULT category that implicit intents need.
            ComponentName component = new ComponentName("com.example." + app[1], "com.example." + app[1] + ".Main");
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(app[0]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(app[1]);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Returns the intent the tap started, or null if it started none.
     */
    private static Intent tap(BankServiceActivity service, int row) {
        service.findViewById(row).performClick();
        return shadowOf(service).getNextStartedActivity();
    }

    private static void assertDial(String number, Intent dial) {
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    private static void assertSms(String number, String body, Intent sms) {
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + number, sms.getDataString());
        // The message text travels in the sms_body extra, not in the URI.
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    @Test
    public void bankListsOpenTheProgressAndActivationPagesAndTheServiceScreen() throws Exception {
        MainActivity main = Steps.main(5);
        JSONArray banks = banks();

        BankListActivity progress = open(main, R.id.lyMy_schedule);
        RecyclerView list = (RecyclerView) progress.findViewById(R.id.rlBank);
        assertEquals(names("url1Str"), Steps.column(list, R.id.tvSimple_title));
        Steps.row(list, 0).performClick();
        Intent page = shadowOf(progress).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Row 0 of the filtered list is the first bank whose url1Str is set, so its url is the one
        // WebActivity must receive.
        assertEquals(banks.getJSONObject(Steps.first(banks, "url1Str", true)).getString("url1Str"), page.getStringExtra("url"));

        BankListActivity activation = open(main, R.id.lyMy_Activation);
        list = (RecyclerView) activation.findViewById(R.id.rlBank);
        assertEquals(names("url2Str"), Steps.column(list, R.id.tvSimple_title));
        Steps.row(list, 0).performClick();
        page = shadowOf(activation).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(banks.getJSONObject(Steps.first(banks, "url2Str", true)).getString("url2Str"), page.getStringExtra("url"));

        BankListActivity service = open(main, R.id.lyMy_service);
        list = (RecyclerView) service.findViewById(R.id.rlBank);
        assertEquals(names(null), Steps.column(list, R.id.tvSimple_title));
        // The service list is not filtered, so row 1 is bank 1 of the server's answer.
        Steps.row(list, 1).performClick();
        BankServiceActivity bank = Server.next(service, BankServiceActivity.class);
        assertEquals(banks.getJSONObject(1).getString("bankName"),
                ((TextView) bank.findViewById(R.id.tvHeader_Title)).getText().toString());
    }

    @Test
    public void bankListShowsANetworkErrorRefreshesAndPagesWithoutRepeats() throws Exception {
        MainActivity main = Steps.main(5);
        // The server goes down before the list opens, so the first load fails, the error toast
        // shows and the adapter stays empty.
        Server.down();
        BankListActivity banks = open(main, R.id.lyMy_service);
        assertEquals(main.getString(R.string.NetWork_Error), ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) banks.findViewById(R.id.rlBank);
        View refresh = banks.findViewById(R.id.spBankList);
        assertEquals(0, list.getAdapter().getItemCount());

        Server.get();
        Steps.refresh(refresh, list);
        assertEquals(names(null), Steps.column(list, R.id.tvSimple_title));
        // Clearing the toasts means the toast read after loadMore can only be one that the failed
        // load-more showed.
        ShadowToast.reset();
        Server.down();
        Steps.loadMore(refresh, list);
        assertEquals(main.getString(R.string.NetWork_Error), ShadowToast.getTextOfLatestToast());
        Server.get();
        Steps.loadMore(refresh, list);
        // After a failed and a successful load-more, the column still equals the server's list, so
        // no bank was added twice.
        assertEquals(names(null), Steps.column(list, R.id.tvSimple_title));
    }

    @Test
    public void serviceShowsOnlyTheBanksRowsAndDialsOrTextsFromThem() throws Exception {
        installPhoneApps();
        MainActivity main = Steps.main(5);
        BankListActivity banks = open(main, R.id.lyMy_service);
        RecyclerView list = (RecyclerView) banks.findViewById(R.id.rlBank);
        JSONArray all = banks();

        // a bank without some services: those rows are hidden, the others dial or text
        int partial = Steps.first(all, "service", false);
        JSONObject bank = all.getJSONObject(partial);
        Steps.row(list, partial).performClick();
        BankServiceActivity service = Server.next(banks, BankServiceActivity.class);
        int[] rows = {R.id.rlBank_line, R.id.rlBank_manpower, R.id.rlBank_exigency, R.id.rlBank_bill, R.id.rlBank_limit, R.id.rlBank_amass};
        String[] keys = {"hotline", "service", "lost", "bill", "credit", "integral"};
        for (int i = 0; i < rows.length; i++) {
            // The field name is the assertion message, so a failure names the row whose visibility
            // is wrong.
            assertEquals(keys[i], bank.getString(keys[i]).isEmpty() ? View.GONE : View.VISIBLE,
                    service.findViewById(rows[i]).getVisibility());
        }
        // Only the digits are dialled: every non-digit is stripped from the field.
        assertDial(bank.getString("hotline").replaceAll("\\D", ""), tap(service, R.id.rlBank_line));
        assertDial(bank.getString("lost").replaceAll("\\D", ""), tap(service, R.id.rlBank_exigency));
        // Example: a bill field of 发送CXYE到95555 yields the number 95555 and the body CXYE, once
        // the leading 发送 and the trailing 到 plus digits are removed.
        assertSms(bank.getString("bill").replaceAll("\\D", ""), bank.getString("bill").replaceAll("^发送|到\\d+$", ""),
                tap(service, R.id.rlBank_bill));

        // a bank with every service
        int full = Steps.first(all, "integral", true);
        bank = all.getJSONObject(full);
        Steps.row(list, full).performClick();
        service = Server.next(banks, BankServiceActivity.class);
        assertDial(bank.getString("service").replaceAll("\\D", ""), tap(service, R.id.rlBank_manpower));
        assertSms(bank.getString("credit").replaceAll("\\D", ""), bank.getString("credit").replaceAll("^发送|到\\d+$", ""),
                tap(service, R.id.rlBank_limit));
        assertSms(bank.getString("integral").replaceAll("\\D", ""), bank.getString("integral").replaceAll("^发送|到\\d+$", ""),
                tap(service, R.id.rlBank_amass));
    }
}
