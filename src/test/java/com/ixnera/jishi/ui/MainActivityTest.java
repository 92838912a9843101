/*
 * Launches MainActivity against the server from Server.get() and checks that the home page fills
 * from it. The test waits until the banner pager, the card list and the first loan row are all
 * filled, then compares the first loan's title with the first product the server lists. list()
 * asks the server directly with a form POST that carries only "action", through a fresh
 * OkHttpClient, and parses the array found under the given key.
 */
package com.ixnera.jishi.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The list an action gives, asked of the stub server directly. */
    static JSONArray list(String path, String action, String key) throws Exception {
        Request request = new Request.Builder().url(Server.get().url() + path)
                .post(new FormBody.Builder().add("action", action).build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        // The value under key is read with getString and parsed again as a JSON array.
        return new JSONArray(new JSONObject(body).getString(key));
    }

    /**
     * findViewByPosition gives null for a row that isn't laid out, so callers must first know the
     * row exists.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tvSimple_title))
                .getText().toString();
    }

    @Test
    public void startsOnTheHomePageFilledFromTheServer() throws Exception {
        Server.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView loans = (RecyclerView) activity.findViewById(R.id.lvMain_loan);
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.lvMain_card);
        final ViewPager banner = (ViewPager) ((ViewGroup) activity.findViewById(R.id.convenientBanner)).getChildAt(0);
        int banners = list("/api/GetMainPageInfo.aspx", "GetBannerList", "bannerInfoList").length();
        // The banner adapter is expected to report 1000 times the number of banners the server
        // lists; for example, 3 banners give 3000. The loan-row check comes before title(), so
        // title() is only reached once row 0 exists.
        Server.waitFor(() -> banner.getAdapter().getCount() == banners * 1000
                && cards.getAdapter() != null && cards.getAdapter().getItemCount() == 5
                && loans.getLayoutManager().findViewByPosition(0) != null && title(loans, 0).length() > 0);

        // The server is asked for GetProductList with no paging fields, and its first item's name
        // must be the first loan row's title.
        JSONArray hot = list("/api/GetProduct.aspx", "GetProductList", "productInfoList");
        assertEquals(5, loans.getAdapter().getItemCount());
        assertEquals(hot.getJSONObject(0).getString("name"), title(loans, 0));
    }
}
