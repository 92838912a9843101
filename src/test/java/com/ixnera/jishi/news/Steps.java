package com.ixnera.jishi.news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.x.InformationActivity;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps the news, discover and message tests share. */
final class Steps {
    private Steps() {
    }

    /**
     * Runs everything queued on the main looper. Clicks and scrolls post their work, so they need
     * this afterwards.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's activity with one of its bottom tabs tapped. */
    static MainActivity tab(int radioButton) {
        MainActivity main = Server.main();
        main.findViewById(radioButton).performClick();
        idle();
        return main;
    }

    /** The news tab's first article opened, once its title shows. */
    static InformationActivity article() throws Exception {
        MainActivity main = tab(R.id.rbMain_news);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rlInformation);
        // The adapter is set only once the list has arrived, so a row cannot be taken before then.
        Server.waitFor(() -> list.getAdapter() != null);
        row(list, 0).performClick();
        InformationActivity article = Server.next(main, InformationActivity.class);
        // The title stays empty until the article has loaded.
        Server.waitFor(() -> text(article, R.id.tvInformation_content).length() > 0);
        return article;
    }

    /** Keeps a user the server doesn't know as the logged-in one. */
    static void stranger() {
        User user = new User();
        user.setId("999999");
        user.setMobile("13600000999");
        user.setPortrait(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        UserInfo users = new UserInfo(RuntimeEnvironment.getApplication());
        // The table is cleared first, so the stranger is the only user kept.
        users.deleteTable();
        users.saveData(user);
    }

    /** A finger drag over the view from its middle, dy > 0 pulls down (refresh), dy < 0 up (load more). */
    static void pull(View layout, float dy) {
        // Ten moves 10 ms apart, each a tenth of dy further. For dy = 300 that is 30 px per move,
        // ending at y + 300 on the up event at t + 120.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** The row at this position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // findViewByPosition gives null for a row that is not laid out, so the row is scrolled to
        // and laid out first.
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The titles the list shows, every row scrolled into view in turn. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Each row is scrolled to in turn, because rows off screen have no view to read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), R.id.tvSimple_title));
        }
        return titles;
    }

    static List<String> strings(JSONArray array, String key) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i).getString(key));
        }
        return list;
    }

    /**
     * The last URL the page's WebView was asked to load, or null if none.
     */
    static String loadedUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.wbWeb)).getLastLoadedUrl();
    }
}
