/*
 * Checks the news article screen against the server. One test opens an article through
 * Steps.article and compares its header, title, source, stamp and WebView body with a GetNewsInfo
 * answer for the same id. The other opens the first news row after Server.down() and expects the
 * "网络异常" toast and an empty title.
 */
package com.ixnera.jishi.news;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.x.InformationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A news article (InformationActivity, type 0) opened from the news list. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Test
    public void articleShowsTitleSourceTimeAndBody() throws Exception {
        InformationActivity article = Steps.article();
        String id = article.getIntent().getStringExtra("id");
        JSONObject info = Server.post("GetNewsInfo", "id", id, "uId", "0").getJSONObject("newsPerInfo");
        // Pins the opened article to the first item of GetNewsList for uId 0.
        assertEquals(Server.post("GetNewsList", "uId", "0").getJSONArray("newsInfoList").getJSONObject(0).getString("id"), id);

        assertEquals("资讯详情", Steps.text(article, R.id.tvInformation_title));
        assertEquals(info.getString("title"), Steps.text(article, R.id.tvInformation_content));
        assertEquals(info.getString("source"), Steps.text(article, R.id.tvInformation_source));
        assertEquals(info.getString("stamp"), Steps.text(article, R.id.tvInformation_time));
        // The body is read from the WebView's last loadDataWithBaseURL call, so it must equal
        // nContent exactly.
        assertEquals(info.getString("nContent"),
                shadowOf((WebView) article.findViewById(R.id.wbInformation)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void articleWithTheServerStoppedSaysNetworkError() throws Exception {
        MainActivity main = Steps.tab(R.id.rbMain_news);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rlInformation);
        Server.waitFor(() -> list.getAdapter() != null);

        // Server.down() comes after the list has loaded, so only the article's own request meets
        // the stopped server and the title stays empty.
        Server.down();
        Steps.row(list, 0).performClick();
        InformationActivity article = Server.next(main, InformationActivity.class);
        Server.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Steps.text(article, R.id.tvInformation_content));
    }
}
