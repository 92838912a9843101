/*
 * Robolectric tests that drive the loan application flow against the test server: the product page
 * reached from the loan market, the two-step application form with its field checks and wheel
 * pickers, and the page of a user's own applications with its details screen. Each test logs in
 * with a different mobile number. Expected values are read straight from the server through views
 * and list and then compared with what the screens show. The helpers product, fill and pick chain
 * together: product lands on ApplyActivity, and its apply button leads to the form that fill and
 * pick operate on.
 */
package com.ixnera.jishi.home;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.*;
import com.ixnera.jishi.ui.main.*;
import com.ixnera.jishi.ui.personage.*;
import com.ixnera.jishi.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.ixnera.jishi.home.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

    /**
     * Reads the product's view count from the "pv" field of GetProductInfo, so a test can compare
     * it before and after the product page opens.
     */
    static int views(String id) throws Exception {
        return Server.post("GetProductInfo", "id", id).getJSONObject("productInfo").getInt("pv");
    }

    /** The product page of the loan market's first loan, opened by a new logged-in user. */
    static ApplyActivity product(String mobile) throws Exception {
        // Logging in first makes the row tap open ApplyActivity; the logged-out row taps in the
        // other tests open LoginActivity instead.
        Server.login(mobile, "secret");
        MainActivity main = Server.main();
        RecyclerView list = LoanTest.market(main);
        // The market fills its adapter only after loading, and tapping row 0 before that would
        // find no row.
        Server.waitFor(() -> list.getAdapter() != null);
        tapRow(list, 0);
        ApplyActivity product = Server.next(main, ApplyActivity.class);
        ViewPager pages = (ViewPager) product.findViewById(R.id.vpApply);
        // Waiting for the pager adapter lets callers read both pages straight away.
        Server.waitFor(() -> pages.getAdapter() != null);
        return product;
    }

    @Test
    public void theProductPageShowsBothPagesCountsTheViewAndLeadsToTheApplication() throws Exception {
        // Row 0 of the market is expected to be this loan, the first of a 30-item GetProductList
        // page, so its id and mark serve as the expected values.
        JSONObject loan = list("GetProductList", "productInfoList", "pageCount", "30").getJSONObject(0);
        int before = views(loan.getString("id"));
        ApplyActivity product = product("13900000301");
        // The count is polled rather than read once, and it must rise by exactly one for a single
        // opening.
        Server.waitFor(() -> views(loan.getString("id")) == before + 1);
        ViewPager pages = (ViewPager) product.findViewById(R.id.vpApply);
        assertEquals(2, pages.getAdapter().getCount());
        List<String> shown = texts(pages);
        // Page 0 must hold the introduction heading with the loan's mark, and page 1 the
        // conditions and materials headings; the message shows every page text on failure.
        assertTrue(shown.toString(), shown.get(0).contains("产品简介") && shown.get(0).contains(loan.getString("mark")));
        assertTrue(shown.toString(), shown.get(1).contains("申请条件") && shown.get(1).contains("所需材料"));
        // Tapping the second tab header must move the pager to page 1 and show that tab's
        // underline; idle(500) lets the page change finish first.
        product.findViewById(R.id.tvApply_2).performClick();
        idle(500);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(VISIBLE, shown(product, R.id.ivApply_line2));

        product.findViewById(R.id.btnApply).performClick();
        ApplyDataActivity form = Server.next(product, ApplyDataActivity.class);
        // The greeting shows the logged-in mobile with its middle four digits replaced by
        // asterisks.
        assertEquals("139****0301, 您好!", text(form, R.id.tvApply_mobile));
    }

    /**
     * Sets name, age, income and loan amount from the first four fields, in that order, then taps
     * the step button. Any fifth entry is ignored, which is why a whole refused row, expected
     * toast included, can be passed in.
     */
    static void fill(ApplyDataActivity form, String... fields) {
        int[] ids = {R.id.etApply_name, R.id.etApply_age, R.id.etApply_inCome, R.id.etApply_loan};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        }
        form.findViewById(R.id.btnApply).performClick();
    }

    /** Opens a picker row, turns its wheels by the given rows and confirms. */
    static void pick(ApplyDataActivity form, int row, int... turns) {
        form.findViewById(row).performClick();
        // Wheels are taken in dialog order, and turns[i] goes to wheel i, so turns must not
        // outnumber the wheels.
        List<WheelView> wheels = inDialog(WheelView.class);
        for (int i = 0; i < turns.length; i++) {
            turnWheel(wheels.get(i), turns[i]);
        }
        // Every TextView of the dialog is scanned and only the one with the confirm id is clicked.
        for (TextView view : inDialog(TextView.class)) {
            if (view.getId() == R.id.tvWheel_confirm) {
                view.performClick();
            }
        }
        // Runs the posted work so the chosen value reaches the form's label before the caller
        // reads it.
        idle(0);
    }

    @Test
    public void theApplicationChecksStepOneSendsStepTwoAndShowsWhatWasEntered() throws Exception {
        ApplyActivity product = product("13900000302");
        product.findViewById(R.id.btnApply).performClick();
        ApplyDataActivity form = Server.next(product, ApplyDataActivity.class);
        // Ten two-character pairs give exactly 20 characters, the upper bound; one more character
        // gives 21, which is refused.
        String twenty = "王五王五王五王五王五王五王五王五王五王五";
        // Each row holds name, age, income and loan, then the toast expected for it. The rows
        // cover a 1- and a 21-character name, ages 17 and 61, a digit in the name, and each of
        // age, income and loan left empty. The 20-character row passes the name check, so its age
        // of 17 is what gets refused.
        String[][] refused = {
                {"王", "30", "8000", "50000", "请输入2 ~ 20位的姓名"},
                {twenty + "王", "30", "8000", "50000", "请输入2 ~ 20位的姓名"},
                {twenty, "17", "8000", "50000", "最小年龄18岁"},
                {"王5", "30", "8000", "50000", "请输入正确的中文名称"},
                {"王五", "", "8000", "50000", "请输入您的年龄"},
                {"王五", "30", "", "50000", "请输入您的月收入"},
                {"王五", "30", "8000", "", "请输入您的贷款金额"},
                {"王五", "61", "8000", "50000", "最大年龄60岁"},
        };
        for (String[] r : refused) {
            fill(form, r);
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
            // A refused entry must leave step one on screen every time.
            assertEquals(VISIBLE, shown(form, R.id.lyApply_01));
        }
        // Age 18, the lower bound, is accepted: step two replaces step one and the button text
        // changes to the submit label.
        fill(form, "王五", "18", "8000", "50000");
        assertEquals(VISIBLE, shown(form, R.id.lyApply_02));
        assertEquals(GONE, shown(form, R.id.lyApply_01));
        assertEquals("确认提交", text(form, R.id.btnApply));

        // Turning the work-date wheel back two rows should give the current year minus two with
        // the current month, zero-padded, and the same string is later expected on the server.
        pick(form, R.id.rlApply_time, -2);
        Calendar now = Calendar.getInstance();
        String workDate = String.format("%d-%02d", now.get(Calendar.YEAR) - 2, now.get(Calendar.MONTH) + 1);
        assertEquals(workDate, text(form, R.id.tvApply_time));
        pick(form, R.id.rlApply_deadline, 3);
        assertEquals("12个月", text(form, R.id.tvApply_deadline));
        pick(form, R.id.rlApply_use, 3);
        assertEquals("购车", text(form, R.id.tvApply_use));
        pick(form, R.id.rlApply_profession, 1);
        assertEquals("个体户", text(form, R.id.tvApply_profession));
        // The first wheel picks the province and the second the city; the server record below must
        // hold 河北省 and 唐山市 for this pair of turns.
        pick(form, R.id.rlApply_address, 2, 1);
        assertEquals("唐山市", text(form, R.id.tvApply_address));
        // Each radio group gets a yes click followed by a no click, so the last click, no, wins,
        // and 否 is expected for both card and loaned on the server.
        for (int id : new int[]{R.id.rbApply_cardYes, R.id.rbApply_cardNo, R.id.rbApply_loanedYes, R.id.rbApply_loanedNo}) {
            form.findViewById(id).performClick();
        }

        // With the server down the submit must show the network-error toast and keep the form
        // open; after Server.get the same tap must finish the form and open the summary.
        Server.down();
        form.findViewById(R.id.btnApply).performClick();
        Server.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        Server.get();
        form.findViewById(R.id.btnApply).performClick();
        Server.waitFor(form::isFinishing);
        SubmitActivity done = Server.next(form, SubmitActivity.class);
        int[] ids = {R.id.tvSubmit_name, R.id.tvSubmit_mobile, R.id.tvSubmit_age, R.id.tvSubmit_income,
                R.id.tvSubmit_loan, R.id.tvSubmit_deadline, R.id.tvSubmit_address};
        // Income and loan gain the 元 suffix on the summary, and the mobile shown is the logged-in
        // one.
        String[] entered = {"王五", "13900000302", "18", "8000元", "50000元", "12个月", "唐山市"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(entered[i], text(done, ids[i]));
        }

        // The user id comes from the app's stored user record and is used to fetch the saved
        // application back from the server.
        String uId = new com.ixnera.jishi.db.UserInfo(done).getUser().getId();
        JSONObject held = list("GetMyProductList", "myProInfoList", "uId", uId).getJSONObject(0);
        // Checks the record as the server stored it, including the province, which the summary
        // does not show.
        String[] keys = {"name", "province", "city", "dateLimit", "useFor", "career", "workDate", "card", "loaned"};
        String[] sent = {"王五", "河北省", "唐山市", "12个月", "购车", "个体户", workDate, "否", "否"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], sent[i], held.getString(keys[i]));
        }
    }

    @Test
    public void myApplicationsPageShowDetailsAndOfferTheCreditQuery() throws Exception {
        String uId = Server.login("13900000303", "secret").getId();
        MainActivity main = Server.main();
        main.findViewById(R.id.lyMain_tabApply).performClick();
        // Builds LoanApplyActivity from the intent the apply tab started, through a controller so
        // that later pause, stop and resume calls can drive its lifecycle.
        ActivityController<LoanApplyActivity> controller =
                Robolectric.buildActivity(LoanApplyActivity.class, started(main, LoanApplyActivity.class)).setup();
        LoanApplyActivity mine = controller.get();
        // A user with no applications sees the empty label while the list stays hidden.
        Server.waitFor(() -> shown(mine, R.id.tvLoan_empty) == VISIBLE);
        assertEquals(GONE, shown(mine, R.id.rlLoan_Apply));

        // Posts twelve applications directly, with loan 1000 × i and a deadline of i months, so
        // application 12 carries 12000 and application 1 carries 1000.
        for (int i = 1; i <= 12; i++) {
            Server.post("ProductReg", "uId", uId, "pId", "2", "name", "申请" + i, "mobile", "13900000303", "age", "30",
                    "income", "9000", "loan", String.valueOf(1000 * i), "dateLimit", i + "个月", "city", "苏州市");
        }
        // Pausing and resuming makes the page load again; its first page holds 10 rows, with
        // 12000元 in row 0.
        controller.pause().resume();
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.rlLoan_Apply);
        Server.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals(GONE, shown(mine, R.id.tvLoan_empty));
        assertEquals("12000元", rowText(list, 0, R.id.tvSimple_money));
        // Scrolls to the last of the 10 rows and pulls up for more; the remaining two arrive and
        // row 11 is application 1, with 1000元 and 1个月.
        row(list, 9);
        pull(list, true);
        Server.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("1000元", rowText(list, 11, R.id.tvSimple_money));
        assertEquals("1个月", rowText(list, 11, R.id.tvSimple_deadline));

        tapRow(list, 11);
        // The list activity is paused and stopped to match leaving it for the details screen.
        controller.pause().stop();
        SubmitActivity details = Server.next(mine, SubmitActivity.class);
        assertEquals("申请1", text(details, R.id.tvSubmit_name));
        assertEquals("1000元", text(details, R.id.tvSubmit_loan));
        assertEquals("苏州市", text(details, R.id.tvSubmit_address));
        // The details screen opened from the list hides its submit button.
        assertEquals(GONE, shown(details, R.id.btnSubmit));
        details.findViewById(R.id.tvSubmit_query).performClick();
        // The credit query first asks for confirmation in a dialog, and only its confirm button
        // starts WebActivity with the query url.
        inDialog(View.class).get(0).findViewById(R.id.btnLoan_confirm).performClick();
        assertEquals("http://credit.loanhub.example/", started(details, WebActivity.class).getStringExtra("url"));

        // Coming back restarts the list from its first page, so it shows 10 rows again with the
        // 12000元 row on top.
        controller.restart().resume();
        settle(0);
        assertEquals("back from the details the list starts over", 10, list.getAdapter().getItemCount());
        assertEquals("12000元", rowText(list, 0, R.id.tvSimple_money));
    }
}
