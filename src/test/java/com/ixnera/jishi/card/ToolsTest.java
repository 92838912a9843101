/*
 * Exercises the personal-centre tools (loan calculator, instalment calculator, loan-rate table and
 * help) through their views and checks the shown texts against fixed values. turn drives the term
 * picker's wheels with synthetic drags, and choose works the instalment screen's single-choice
 * AlertDialogs. Both are followed by Steps.settle so that dialogs, recalculation and screen
 * changes have happened before the texts are read. The calculator numbers are worked from an
 * amount of 10 that the results show as 100000 at 4.8% a year, which is 0.4% a month.
 */
package com.ixnera.jishi.card;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.main.GeneralCalculatorActivity;
import com.ixnera.jishi.ui.main.HelpActivity;
import com.ixnera.jishi.ui.main.HelpDetailActivity;
import com.ixnera.jishi.ui.main.LoanRateActivity;
import com.ixnera.jishi.ui.personage.RateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tools of the personal centre: loan calculator, instalment calculator, loan rates, help. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns a wheel of the term picker by that many items, as a slow finger drag does. */
    private static void turn(View wheel, int items) {
        // The finger moves 40 dp per item, scaled by display density, so the same distance covers
        // the same items on any screen.
        float step = 40 * wheel.getResources().getDisplayMetrics().density * items;
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moving upward turns the wheel to later items. Ten moves 200 ms apart keep the
            // release speed low, so the wheel stops where the finger stops instead of flinging on.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y - step * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, x, y - step, 0));
    }

    /** Picks the item at position in the single-choice dialog that tapping row opened, and confirms. */
    private static void choose(RateActivity rate, int row, int position) throws Exception {
        rate.findViewById(row).performClick();
        Steps.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // performItemClick only checks the row in the dialog. The choice takes effect when the
        // positive button is pressed, and the cancel case in the instalment test relies on this.
        items.performItemClick(items.getChildAt(position), position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.settle();
    }

    @Test
    public void loanCalculatorGivesEqualPaymentAndEqualPrincipalForTheChosenTerm() throws Exception {
        MainActivity main = Steps.main(5);
        main.findViewById(R.id.lyMy_calculator).performClick();
        GeneralCalculatorActivity calc = Server.next(main, GeneralCalculatorActivity.class);
        ((EditText) calc.findViewById(R.id.etCalculator_number)).setText("10");
        ((EditText) calc.findViewById(R.id.etCalculator_rate)).setText("4.8");
        Steps.settle();
        // Equal payment over 12 months: 100000 × 0.004 × 1.004^12 / (1.004^12 − 1) ≈ 8551.59 a
        // month. That gives 102619.03 in total and 2619.03 interest.
        assertEquals("8551.59", text(calc, R.id.tvCalculator_month));
        assertEquals("102619.03", text(calc, R.id.tvCalculator_price));
        assertEquals("2619.03", text(calc, R.id.tvCalculator_accrual));
        ((EditText) calc.findViewById(R.id.etCalculator_number)).setText(".");   // a decimal begun with its point
        Steps.settle();
        // A lone point is not a number yet, so the monthly payment falls back to 0 instead of the
        // calculation failing.
        assertEquals("0", text(calc, R.id.tvCalculator_month));
        ((EditText) calc.findViewById(R.id.etCalculator_number)).setText("10");

        // tvCalculator_B is equal principal. Interest is 100000 × 0.004 × (12 + 1) / 2 = 2600, so
        // the total is 102600.
        calc.findViewById(R.id.tvCalculator_B).performClick();
        Steps.settle();
        assertEquals("102600", text(calc, R.id.tvCalculator_price));
        assertEquals("2600", text(calc, R.id.tvCalculator_accrual));
        // In this mode the single monthly row is hidden, and the per-month amounts appear in the
        // detail list instead.
        assertEquals(View.GONE, calc.findViewById(R.id.rlCalculator_month).getVisibility());
        calc.findViewById(R.id.tvCalculator_detail).performClick();
        Steps.settle();
        ListView months = (ListView) calc.findViewById(R.id.lvCalculator);
        assertEquals(View.VISIBLE, months.getVisibility());
        // Month 1 is 100000 / 12 + 400 = 8733.33. Month 2 is 8333.33 + 91666.67 × 0.004 = 8700.
        // Each month adds a label and an amount to the texts.
        assertEquals(Arrays.asList("第1期", "8733.33元", "第2期", "8700元"), Steps.texts(months).subList(0, 4));
        assertEquals(12, months.getAdapter().getCount());

        // 1 year 6 months, in the chosen mode (等额本金), then 等额本息 for that term
        calc.findViewById(R.id.rlCalculator_Year).performClick();
        Steps.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // One item on the year wheel and six on the month wheel give the 18-month term checked
        // below.
        turn(picker.findViewById(R.id.wheel1), 1);
        turn(picker.findViewById(R.id.wheel2), 6);
        picker.findViewById(R.id.tvWheel_confirm).performClick();
        Steps.settle();
        assertEquals("1 年6 个月 ( 18 ) ", text(calc, R.id.tvCalculator_year));
        // Equal principal over 18 months is 100000 × 0.004 × 19 / 2 = 3800 interest.
        assertEquals("103800", text(calc, R.id.tvCalculator_price));
        assertEquals("3800", text(calc, R.id.tvCalculator_accrual));
        calc.findViewById(R.id.tvCalculator_A).performClick();
        Steps.settle();
        // Switching to equal payment (tvCalculator_A) keeps the 18-month term and recomputes
        // 5769.05 a month.
        assertEquals("5769.05", text(calc, R.id.tvCalculator_month));
        assertEquals("103842.98", text(calc, R.id.tvCalculator_price));

        calc.findViewById(R.id.tvCalculator_help).performClick();
        Steps.settle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The dialog's first shown text is its title.
        assertEquals("计算说明", Steps.texts(help.getWindow().getDecorView()).get(0));
        help.findViewById(R.id.tvView_know).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void instalmentCalculatorAsksForEachValueThenGivesFeesAndRepayment() throws Exception {
        MainActivity main = Steps.main(5);
        main.findViewById(R.id.lyMy_staging).performClick();
        RateActivity rate = Server.next(main, RateActivity.class);
        rate.findViewById(R.id.btnRate_calculate).performClick();
        // With nothing filled in, the bank is the first value asked for.
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());

        choose(rate, R.id.rlRate_bank, 0);
        rate.findViewById(R.id.btnRate_calculate).performClick();
        assertEquals("请选择期数", ShadowToast.getTextOfLatestToast());
        choose(rate, R.id.rlRate_number, 0);
        rate.findViewById(R.id.btnRate_calculate).performClick();
        assertEquals("请输入分期金额", ShadowToast.getTextOfLatestToast());

        // another bank asks for the period again; 建设银行 12期 is 0.70% a period
        choose(rate, R.id.rlRate_bank, 1);
        assertEquals("建设银行", text(rate, R.id.tvRate_bank));
        ((EditText) rate.findViewById(R.id.etRate_price)).setText("12000");
        rate.findViewById(R.id.btnRate_calculate).performClick();
        // Changing the bank clears the chosen period, so it is asked for again even though an
        // amount is now set.
        assertEquals("请选择期数", ShadowToast.getTextOfLatestToast());
        choose(rate, R.id.rlRate_number, 2);
        assertEquals("12期", text(rate, R.id.tvRate_number));
        rate.findViewById(R.id.btnRate_calculate).performClick();
        // 12000 × 0.70% = 84 a period, 84 × 12 = 1008 in fees, and 12000 / 12 + 84 = 1084 repaid
        // each period.
        assertEquals("¥ 84", text(rate, R.id.tvRate_Interest));
        assertEquals("¥ 1008", text(rate, R.id.tvRate_TotalInterest));
        assertEquals("¥ 1084", text(rate, R.id.tvRate_repayment));

        // a bank tapped in a dialog that is then cancelled changes nothing
        rate.findViewById(R.id.rlRate_bank).performClick();
        Steps.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        // The negative button dismisses the dialog without applying the tapped bank.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        rate.findViewById(R.id.btnRate_calculate).performClick();
        // The result is still the one from 建设银行 at 12 periods.
        assertEquals("¥ 84", text(rate, R.id.tvRate_Interest));

        ((EditText) rate.findViewById(R.id.etRate_price)).setText(".");
        rate.findViewById(R.id.btnRate_calculate).performClick();
        // A lone point counts as no amount entered.
        assertEquals("请输入分期金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loanRatesShowTheBenchmarkRates() throws Exception {
        MainActivity main = Steps.main(5);
        main.findViewById(R.id.lyMy_interest).performClick();
        LoanRateActivity rates = Server.next(main, LoanRateActivity.class);
        Steps.settle();
        ListView list = (ListView) rates.findViewById(R.id.lvLoanRate);
        // The table has seven rows, and each row gives a label and a rate, so the first four texts
        // cover the first two rows.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(Arrays.asList("短期贷款 6个月以内(含)", "4.35%", "短期贷款 6个月至1年(含)", "4.35%"),
                Steps.texts(list).subList(0, 4));
    }

    @Test
    public void helpListsSevenQuestionsEachOpeningItsAnswer() throws Exception {
        MainActivity main = Steps.main(5);
        main.findViewById(R.id.rlMy_help).performClick();
        HelpActivity help = Server.next(main, HelpActivity.class);
        Steps.settle();
        RecyclerView questions = (RecyclerView) help.findViewById(R.id.rlHelp);
        assertEquals(7, questions.getAdapter().getItemCount());
        int[] answers = {R.string.Help_content_1, R.string.Help_content_2, R.string.Help_content_3, R.string.Help_content_4,
                R.string.Help_content_5, R.string.Help_content_6, R.string.Help_content_7};
        // Each question must open a detail page with the same title, its 1-based number and the
        // matching Help_content string.
        for (int i = 0; i < 7; i++) {
            String question = ((TextView) Steps.row(questions, i).findViewById(R.id.tvSimple_help)).getText().toString();
            Steps.row(questions, i).performClick();
            HelpDetailActivity detail = Server.next(help, HelpDetailActivity.class);
            assertEquals(question, text(detail, R.id.tvHelp_top));
            assertEquals(String.valueOf(i + 1), text(detail, R.id.tvHelp_w));
            assertEquals(detail.getString(answers[i]), text(detail, R.id.tvHelp_detail));
        }
    }
}
