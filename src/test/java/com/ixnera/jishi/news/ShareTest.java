/*
 * Drives the article screen's share sheet under Robolectric. Each test opens the news tab's first
 * article through Steps.article, opens the sheet with more(), taps one entry and checks what that
 * tap produced. A platform share is read from the fields of ShareAction.last, which the
 * ShareAction in stubs sets on share(). The system share is read from the activity the article
 * starts next. Collecting is checked against the favourites list the server returns for the
 * logged-in user's id.
 */
package com.ixnera.jishi.news;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.Server;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.x.InformationActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** The article's share sheet (SharpDialog): platforms, the system share, 收藏/已收藏, 刷新. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The article's share link is this prefix with the intent's "id" extra appended, so an id of
     * "12" is expected as LINK + "12".
     */
    private static final String LINK = "http://app.sample-news.example/m/NewsInfo.aspx?Id=";

    /**
     * Clicks the more button, then idles the main looper so the work the click posted runs and the
     * dialog is up before ShadowDialog is asked for the latest one. A tap on the sheet closes it,
     * so callers open a new sheet for each tap.
     */
    static Dialog more(InformationActivity article) {
        article.findViewById(R.id.ivInformation_more).performClick();
        Steps.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Asks the server for GetNewsList with the user's id as uId and keeps each item's "id", in the
     * order the server lists them.
     */
    static List<String> favourites(User user) throws Exception {
        return Steps.strings(Server.post("GetNewsList", "uId", user.getId()).getJSONArray("newsInfoList"), "id");
    }

    /**
     * Covers three entries of one sheet: the five platform rows, the system share entry and the
     * refresh entry.
     */
    @Test
    public void platformsAndTheSystemShareGetTheTitleAndLinkAndRefreshReloads() throws Exception {
        InformationActivity article = Steps.article();
        String id = article.getIntent().getStringExtra("id"), title = Steps.text(article, R.id.tvInformation_content);

        SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        // Row i of the rlSharp list must share to platforms[i], so the test fixes the row order;
        // for example, row 2 must give WEIXIN.
        for (int i = 0; i < platforms.length; i++) {
            // Cleared before each tap, so the checks below read the share this tap made and not
            // one left from the previous row.
            ShareAction.last = null;
            Dialog sheet = more(article);
            // Steps.row scrolls to the position first, so a row below the visible part still has a
            // view to click.
            Steps.row((RecyclerView) sheet.findViewById(R.id.rlSharp), i).performClick();
            assertEquals(platforms[i], ReflectionHelpers.getField(ShareAction.last, "platform"));
            assertEquals(title, ReflectionHelpers.getField(ShareAction.last, "text"));
            assertEquals(LINK + id, ReflectionHelpers.getField(ShareAction.last, "targetUrl"));
            // After a share, the sheet must be dismissed.
            assertFalse(sheet.isShowing());
        }

        // The system share must start a chooser that wraps an ACTION_SEND whose text is the same
        // link the platforms get.
        more(article).findViewById(R.id.lyView_Sharp).performClick();
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LINK + id, send.getStringExtra(Intent.EXTRA_TEXT));

        WebView body = (WebView) article.findViewById(R.id.wbInformation);
        // Keeps the object the WebView's shadow last recorded for loadDataWithBaseURL. The wait
        // below compares by reference, so it ends on any new load call, even one with the same
        // HTML.
        Object shown = shadowOf(body).getLastLoadDataWithBaseURL();
        Dialog sheet = more(article);
        sheet.findViewById(R.id.lyView_Refresh).performClick();
        assertFalse(sheet.isShowing());
        Server.waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != shown);
        // After the reload, the title must still be the article's title.
        assertEquals(title, Steps.text(article, R.id.tvInformation_content));
    }

    @Test
    public void collectAddsTheArticleToTheFavouritesAndCollectedRemovesIt() throws Exception {
        // Logs in before opening the article, so the sheet shows this user's collect state.
        User user = Server.login("13600000201", "abc123");
        InformationActivity article = Steps.article();
        String id = article.getIntent().getStringExtra("id");

        Dialog sheet = more(article);
        // The label reads 收藏 before the tap and 已收藏 on a sheet opened after it, which checks that
        // the sheet rereads the state each time it opens.
        assertEquals("收藏", Steps.text(sheet.findViewById(R.id.lyView_Collect), R.id.tvView_collect));
        sheet.findViewById(R.id.lyView_Collect).performClick();
        Server.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The user's favourites must then be exactly this article, and after the second tap they
        // must be empty.
        assertEquals(Collections.singletonList(id), favourites(user));

        sheet = more(article);
        assertEquals("已收藏", Steps.text(sheet.findViewById(R.id.lyView_Collect), R.id.tvView_collect));
        sheet.findViewById(R.id.lyView_Collect).performClick();
        Server.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), favourites(user));
    }

    @Test
    public void collectLoggedOutOpensTheLoginAndCollectsOnceLoggedIn() throws Exception {
        InformationActivity article = Steps.article();
        String id = article.getIntent().getStringExtra("id");

        // Logged out, tapping collect must lead to LoginActivity and not to a request.
        more(article).findViewById(R.id.lyView_Collect).performClick();
        Server.next(article, LoginActivity.class);

        // Logs in with its own mobile and taps collect again on the same article screen, which is
        // now expected to collect.
        User user = Server.login("13600000202", "abc123");
        more(article).findViewById(R.id.lyView_Collect).performClick();
        Server.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList(id), favourites(user));
    }
}
