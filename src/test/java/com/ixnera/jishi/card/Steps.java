package com.ixnera.jishi.card;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.ui.MainActivity;

import org.json.JSONArray;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the card, bank and tool tests share: waiting for answers, taps, drags and texts. */
final class Steps {
    /**
     * Only static steps; never instantiated.
     */
    private Steps() {
    }

    /** The launcher's activity on the given bottom tab (0 首页 ... 5 我的), its requests answered. */
    static MainActivity main(int tab) throws Exception {
        MainActivity main = Server.main();
        ((RadioGroup) main.findViewById(R.id.rgMain)).getChildAt(tab).performClick();
        settle();
        return main;
    }

    /**
     * Lets time pass on the main looper until every request the app made has been answered and
     * its answer delivered, and the animations it started have run.
     */
    static void settle() throws Exception {
        // Tracks OkHttp's running and queued calls, because a request may be in flight while the
        // looper has nothing to do.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 10000;
        // Needs four quiet rounds in a row, each 300 ms of looper time. A request started by an
        // answer's callback sets the count back to 0. The wall-clock limit is 10 s.
        for (int quiet = 0; quiet < 4; ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
            // When calls are pending, sleeps 10 ms so OkHttp's threads can finish and post their
            // answers.
            Thread.sleep(quiet == 0 ? 10 : 0);
        }
    }

    /** The texts of the shown TextViews under root, in drawing order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Views that are not VISIBLE are skipped with all their children, and empty texts are left
        // out.
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                out.add(((TextView) root).getText().toString());
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measures and lays out at the current size so the row scrolled to is bound now. Without
        // this, findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view with that id in every row of the list. */
    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty column.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The given field of every item of a server list. */
    static List<String> column(JSONArray items, String key) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            out.add(items.getJSONObject(i).getString(key));
        }
        return out;
    }

    /** Position of the first item whose field has (or, with want false, lacks) a value. */
    static int first(JSONArray items, String key, boolean want) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            // With want true this returns the first non-empty value; with want false, the first
            // empty one.
            if (items.getJSONObject(i).getString(key).isEmpty() != want) {
                return i;
            }
        }
        throw new AssertionError("no item with " + key + (want ? "" : " empty"));
    }

    /** Drags a finger along the view by dy (down when positive) and lets go. */
    static void drag(View view, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Starts 5 px inside the edge the finger moves away from: the top for a pull down, the
        // bottom for a pull up.
        float x = view.getWidth() / 2f, y = dy > 0 ? 5 : view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 100 ms apart, each a tenth of dy. For dy 400 that is 40 px a step, and the
            // finger lifts at 1100 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /** Pulls the list's refresh layout down: refresh. */
    static void refresh(View refreshLayout, RecyclerView list) throws Exception {
        // Only a list at its top refreshes on a pull down, so it is scrolled there first.
        list.scrollToPosition(0);
        settle();
        drag(refreshLayout, 400);
    }

    /** Scrolls the list to its end and pulls up: load more. */
    static void loadMore(View refreshLayout, RecyclerView list) throws Exception {
        // Only a list at its end loads more on a pull up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        drag(refreshLayout, -300);
    }
}
