/*
 * Robolectric tests of the credit-limit quiz in LimitActivity. quiz opens it from the home
 * shortcut and starts it, answer ticks an option and moves on, and recommends checks the loans on
 * the result page against GetRecomProductList for one kind. One test ends the quiz at its first
 * answer, checks that the recommendations open and tries sharing; the other answers every
 * question, follows the percent ring and restarts.
 */
package com.ixnera.jishi.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.*;
import com.ixnera.jishi.ui.login.*;
import com.ixnera.jishi.ui.main.*;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.ixnera.jishi.home.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LimitTest {

    /**
     * The quiz only starts once its test button is tapped, so callers get it already on the first
     * question.
     */
    static LimitActivity quiz() {
        MainActivity main = Server.main();
        main.findViewById(R.id.lyMain_tabLimit).performClick();
        LimitActivity quiz = Server.next(main, LimitActivity.class);
        quiz.findViewById(R.id.btnLimit_test).performClick();
        return quiz;
    }

    /** Chooses the answer at index and goes on. */
    static void answer(LimitActivity quiz, int index) {
        ListView answers = (ListView) quiz.findViewById(R.id.lvLimit);
        // Laying out the list creates its rows; getChildAt(index) needs the chosen option among
        // them.
        layout(answers);
        answers.getChildAt(index).findViewById(R.id.rbSimple).performClick();
        quiz.findViewById(R.id.btnLimit_next).performClick();
    }

    /** Waits for the recommendations of that kind and checks them by name. */
    static ListView recommends(LimitActivity quiz, JSONArray loans) throws Exception {
        ListView list = (ListView) quiz.findViewById(R.id.lvLimit_recommend);
        // Waits until the adapter holds exactly as many loans as the server returned, then lays
        // the list out so each row's title can be read.
        Server.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == loans.length());
        layout(list);
        for (int i = 0; i < loans.length(); i++) {
            assertEquals(str(loans, i, "name"),
                    ((TextView) list.getChildAt(i).findViewById(R.id.tvSimple_title)).getText().toString());
        }
        return list;
    }

    static JSONArray kind(String kind) throws Exception {
        // Recommendations are compared with a 10-item page of the given kind.
        return list("GetRecomProductList", "productInfoList", "kind", kind, "pageCount", "10");
    }

    @Test
    public void aStudentEndsAtOnceWithKindOneRecommendationsThatOpenAndShares() throws Exception {
        LimitActivity quiz = quiz();
        assertEquals(VISIBLE, shown(quiz, R.id.svLimit));
        assertEquals("身份", text(quiz, R.id.tvLimit_title));
        // Answer 0 on the first question ends the quiz at once; after 500 ms the result view
        // replaces the question view.
        answer(quiz, 0);
        assertEquals("前途不可限量哦", text(quiz, R.id.tvLimit_text));
        assertEquals(GONE, shown(quiz, R.id.tvLimit_text1));
        idle(500);
        assertEquals(VISIBLE, shown(quiz, R.id.svLimit_ok));
        assertEquals(GONE, shown(quiz, R.id.svLimit));
        JSONArray loans = kind("1");
        ListView list = recommends(quiz, loans);

        // Logged out, a pType "1" loan starts WebActivity with its urlStr, and any other loan
        // starts LoginActivity with no url.
        for (int i = loans.length() - 1; i >= 0; i--) {
            list.performItemClick(list.getChildAt(i), i, i);
            boolean web = str(loans, i, "pType").equals("1");
            assertEquals(web ? str(loans, i, "urlStr") : null,
                    started(quiz, web ? WebActivity.class : LoginActivity.class).getStringExtra("url"));
        }
        Server.login("13900000401", "secret");
        // Once logged in, row 0 must start ApplyActivity with that loan's id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(str(loans, 0, "id"), started(quiz, ApplyActivity.class).getStringExtra("id"));

        quiz.findViewById(R.id.tvLimit_share).performClick();
        // The share dialog lists five targets in a fixed order, and tapping one closes the dialog.
        RecyclerView targets = inDialog(RecyclerView.class).get(0);
        layout(targets);
        assertEquals("[QQ, QQ空间, 微信, 朋友圈, 微博]", texts(targets).toString());
        tapRow(targets, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFullQuizFillsTheRingShowsTheLevelAndStartsOver() throws Exception {
        LimitActivity quiz = quiz();
        answer(quiz, 1);
        String[] titles = {"信用卡", "年收入", "工作年限", "是否有车"};
        for (int i = 0; i < 4; i++) {
            // Before each of the next four questions the ring reads 20%, 40%, 60% and then 80%.
            assertEquals((20 + 20 * i) + "%", text(quiz, R.id.tvLimit_percent));
            assertEquals(titles[i], text(quiz, R.id.tvLimit_title));
            answer(quiz, 0);
        }
        idle(1600);
        assertEquals("100%", text(quiz, R.id.tvLimit_percent));
        assertEquals("answers 1+1+1+1", "3", text(quiz, R.id.tvLimit_text));
        assertEquals(VISIBLE, shown(quiz, R.id.tvLimit_text1));
        idle(1000);
        assertEquals(VISIBLE, shown(quiz, R.id.svLimit_ok));
        recommends(quiz, kind("2"));

        // Starting over resets the percent, the title and the next button's text, and returns to
        // the start view.
        quiz.findViewById(R.id.btnLimit_afresh).performClick();
        assertEquals("0%", text(quiz, R.id.tvLimit_percent));
        assertEquals("身份", text(quiz, R.id.tvLimit_title));
        assertEquals("下一题", text(quiz, R.id.tvLimit_next));
        assertEquals(GONE, shown(quiz, R.id.svLimit_ok));
        assertEquals(VISIBLE, shown(quiz, R.id.lyLimit_main));
        quiz.findViewById(R.id.btnLimit_test).performClick();
        // The second run gives five answers, indexes 2, 2, 2, 2 and 3, before its result is read.
        for (int i : new int[]{2, 2, 2, 2, 3}) {
            answer(quiz, i);
        }
        idle(2600);
        assertEquals("answers 2+2+2+2", "12", text(quiz, R.id.tvLimit_text));
    }
}
