package com.ixnera.jishi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.jishi.Server;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the home and loan tests share: what a screen shows, taps, drags, time passing. */
final class Ui {
    /**
     * Only static helpers; never instantiated.
     */
    private Ui() {
    }

    /** The list an action answers under key, asked of the server directly. */
    static JSONArray list(String action, String key, String... params) throws Exception {
        // Asks the server directly, bypassing the app, so the result is the reference for what a
        // screen should show. Params alternate between names and values.
        return Server.post(action, params).getJSONArray(key);
    }

    static String str(JSONArray list, int index, String key) throws Exception {
        return list.getJSONObject(index).getString(key);
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent of the activity the given one started last, which must be of that class. */
    static Intent started(Activity from, Class<?> type) {
        // Runs due main-looper tasks first so that a start posted by a click has been recorded.
        // getNextStartedActivity consumes the entry, and if nothing was started the next line
        // throws.
        idle(0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of the shown TextViews under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            // Hidden TextViews and empty texts are skipped.
            if (view.isShown() && view.getText().length() > 0) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The root itself counts, and the walk is depth-first in child order.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    static <T extends View> List<T> inDialog(Class<T> type) {
        idle(0);
        return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    static <T extends View> T inPopup(Class<T> type) {
        idle(0);
        // Popup content may never have been laid out, so it is measured before the lookup. If no
        // view of the type exists, get(0) throws.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        layout(content);
        return views(content, type).get(0);
    }

    /** The row at position, scrolled into view first when it is not laid out. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView only binds rows near its visible window. Scrolling and laying it out
        // creates the holder. If the holder is still missing, the last line throws.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            layout(list);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
        idle(0);
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static void layout(View view) {
        // An unlaid-out view has zero size, so it falls back to 1080×1920 to give the children
        // room.
        int w = view.getWidth() > 0 ? view.getWidth() : 1080, h = view.getHeight() > 0 ? view.getHeight() : 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
    }

    /** A finger from fromY to toY in 20 moves of 16 ms, held still for hold ms, then lifted. */
    static void drag(View view, float fromY, float toY, int hold) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // There are 21 moves. The first 20 reach toY, and the 21st repeats toY hold ms later, so a
        // long hold leaves almost no velocity at release. With hold 1000, the last move is at
        // t+1336 and the up at t+1350.
        for (int i = 1; i <= 21; i++) {
            // At i = 10 the finger is halfway; from i = 20 on it stays at toY.
            float y = fromY + (toY - fromY) * Math.min(i, 20) / 20;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16 + (i > 20 ? hold : 0), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 350 + hold, MotionEvent.ACTION_UP, x, toY, 0));
        idle(0);
    }

    /** Pulls the list's refresh layout up from its bottom (load more) or down from its top (refresh). */
    static void pull(RecyclerView list, boolean up) {
        int h = ((View) list.getParent()).getHeight();
        // A pull up goes from 10 px above the parent's bottom to 310 px above it, a 300 px drag. A
        // pull down goes from y 10 to y 610, a 600 px drag.
        drag((View) list.getParent(), up ? h - 10 : 10, up ? h - 310 : 610, 0);
    }

    /**
     * Pulls the home page down to refresh. Robolectric runs the spinner's view animation but, unlike
     * a real draw pass, never calls View.onAnimationEnd() when it ends, which is where
     * SwipeRefreshLayout starts the refresh; that call is made here once the animation is over.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        idle(1000);
        drag(layout, 10, 10 + layout.getHeight(), 0);
        idle(500);
        // The 500 ms idle above is counted on to cover the spinner animation before onAnimationEnd
        // is called.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(layout, "mCircleView"), "onAnimationEnd");
    }

    /** Turns a picker wheel on by that many rows (40 dp each) and lets go without a fling. */
    static void turnWheel(View wheel, int rows) {
        layout(wheel);
        float y = wheel.getHeight() / 2f;
        // For example, 3 rows at density 2 is a 240 px drag upward. The 1000 ms hold prevents a
        // fling.
        drag(wheel, y, y - rows * 40 * wheel.getResources().getDisplayMetrics().density, 1000);
    }

    /** Opens the more menu at anchor and taps its item at index. */
    static void tapMenu(View anchor, int index) {
        anchor.performClick();
        ListView menu = inPopup(ListView.class);
        menu.performItemClick(null, index, menu.getAdapter().getItemId(index));
        idle(0);
    }

    /** Waits until no request is in flight, then lets the given time pass for what the answers start. */
    static void settle(long millis) throws Exception {
        // Both running and queued calls on the app's shared OkHttp dispatcher must be zero;
        // counting only running calls could miss one still waiting.
        okhttp3.Dispatcher requests = com.ixnera.jishi.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        Server.waitFor(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        idle(millis);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock and runs what falls due. With 0 it runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
