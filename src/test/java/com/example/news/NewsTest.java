/*
 * Exercises the news screens as a chain: NewsMainActivity lists categories, a tapped category
 * opens NewsChannelsActivity, a tapped channel opens NewsArticlesActivity, and a tapped article
 * opens NewsDetailActivity. The channels and articles helpers replay that chain from the host
 * entry each time, so every screen gets only the extras the earlier screens produced. The rows and
 * taps here use MiniScreens' loaded, rows and tap-by-position helpers, not GymFoodScreens.
 */
package com.example.news;

import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.example.news.ui.NewsArticlesActivity;
import com.example.news.ui.NewsChannelsActivity;
import com.example.news.ui.NewsDetailActivity;
import com.galrino.cimodrama.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import models.NewsArticle;
import stubserver.StubServer;

/** The news part: NewsMainActivity (a host entry) and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The screens read the server address when they start, so it is built before each test.
     */
    @Before
    public void server() {
        serverAsTheAppBuildsIt();
    }

    /** The categories screen as the host starts it, the category tapped, then its channels. */
    private static Intent channels(String category) {
        // Starts the categories screen with the same extras the host passes.
        NewsMainActivity a = start(NewsMainActivity.class,
                intent(NewsMainActivity.class, "title", "الأخبار", "ingo_key", "no", "section", "news"));
        ListView list = loaded((ListView) a.findViewById(R.id.lsv_categories));
        // The search leaves the wanted category as the first row, so tapping position 0 opens it;
        // the text must match only that category.
        search(a, category);
        return tap(a, list, 0);
    }

    private static Intent articles(String category, int channel) {
        Intent intent = channels(category);
        NewsChannelsActivity a = start(NewsChannelsActivity.class, intent);
        // channel is a row position in the channel list, not a channel id.
        return tap(a, loaded((ListView) a.findViewById(R.id.lsv_channels)), channel);
    }

    @Test
    public void categoriesListTheEnabledOnesAndSearch() {
        NewsMainActivity a = start(NewsMainActivity.class,
                intent(NewsMainActivity.class, "title", "الأخبار", "ingo_key", "no", "section", "news"));
        ListView list = loaded((ListView) a.findViewById(R.id.lsv_categories));
        // rows joins the titles with bars between them and none at the end, unlike
        // GymFoodScreens.rowTitles.
        assertEquals("الأخبار العاجلة|الرياضة", rows(list, R.id.txt_row_title));
        search(a, "رياضة");
        assertEquals("الرياضة", rows(list, R.id.txt_row_title));
        Intent channels = tap(a, list, 0);
        assertEquals(NewsChannelsActivity.class.getName(), channels.getComponent().getClassName());
        // The tapped category passes its id, and the screen's section goes on as dev_link.
        assertEquals("2", channels.getStringExtra("news_category_id"));
        assertEquals("news", channels.getStringExtra("dev_link"));
    }

    @Test
    public void channelsOfACategoryListTheEnabledOnesWithTheirType() {
        NewsChannelsActivity a = start(NewsChannelsActivity.class, channels("العاجلة"));
        ListView list = loaded((ListView) a.findViewById(R.id.lsv_channels));
        assertEquals("قناة الأخبار|موجز الأخبار", rows(list, R.id.txt_row_title));
        // Row 1 is the client_rss channel, whose feed url points at the stub server's rss page for
        // its id.
        Intent rss = tap(a, list, 1);
        assertEquals(NewsArticlesActivity.class.getName(), rss.getComponent().getClassName());
        assertEquals("c2", rss.getStringExtra("news_channel_id"));
        assertEquals("client_rss", rss.getStringExtra("news_channel_type"));
        assertEquals(StubServer.BASE + "news/rss.php?channel=c2", rss.getStringExtra("news_channel_rss_url"));
    }

    @Test
    public void serverChannelListsItsArticlesNewestFirst() {
        NewsArticlesActivity a = start(NewsArticlesActivity.class, articles("العاجلة", 0));
        ListView list = loaded((ListView) a.findViewById(R.id.lsv_articles));
        assertEquals("أمطار غزيرة على الساحل|افتتاح معرض الكتاب", rows(list, R.id.txt_row_title));
        Intent detail = tap(a, list, 1);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("افتتاح معرض الكتاب", ((NewsArticle) detail.getSerializableExtra("news_article")).getTitle());
    }

    @Test
    public void rssChannelIsReadOnTheDeviceIntoArticles() {
        // Row 1 is the client_rss channel, so its feed is fetched and read on the device and each
        // item becomes an article row.
        NewsArticlesActivity a = start(NewsArticlesActivity.class, articles("العاجلة", 1));
        ListView list = loaded((ListView) a.findViewById(R.id.lsv_articles));
        assertEquals("موجز الصباح|موجز المساء", rows(list, R.id.txt_row_title));
        // Each info line is the item's date text, a dash, then the channel's name.
        assertEquals("Sun, 11 Jan 2026 06:00:00 GMT - موجز الأخبار|Sun, 11 Jan 2026 18:00:00 GMT - موجز الأخبار",
                rows(list, R.id.txt_row_info));
        // The tapped row's intent carries the whole NewsArticle as a Serializable, so its content
        // is read without starting the details screen.
        NewsArticle article = (NewsArticle) tap(a, list, 0).getSerializableExtra("news_article");
        assertEquals("أبرز عناوين الصباح في دقيقة واحدة.", article.getContent());
    }

    @Test
    public void articlePageShowsTheArticlesDetails() {
        NewsArticlesActivity list = start(NewsArticlesActivity.class, articles("العاجلة", 0));
        ListView rows = loaded((ListView) list.findViewById(R.id.lsv_articles));
        NewsDetailActivity a = start(NewsDetailActivity.class, tap(list, rows, 1));
        assertEquals("افتتاح معرض الكتاب", text(a, R.id.txt_detail_title));
        assertEquals("افتتح اليوم معرض الكتاب السنوي بمشاركة مئات دور النشر.", text(a, R.id.txt_detail_content));
        assertEquals("قناة الأخبار", text(a, R.id.txt_detail_channel));
        assertEquals("👁 1200", text(a, R.id.txt_detail_views));
        // The breaking label stays hidden for an article that is not breaking news.
        assertEquals(View.GONE, a.findViewById(R.id.txt_detail_breaking).getVisibility());
        // Idling lets the options menu be created so the share item can be found.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        a.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_share));
        // The share goes out through a chooser, whose wrapped share intent sits in EXTRA_INTENT
        // and is unwrapped to read its text.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start is compared, since the text goes on past the source line: title, content
        // and channel, separated by blank lines.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "افتتاح معرض الكتاب\n\nافتتح اليوم معرض الكتاب السنوي بمشاركة مئات دور النشر.\n\n📺 المصدر: قناة الأخبار"));

        // Row 0 is the breaking article: the breaking label and video icon are shown and the views
        // count is hidden.
        NewsDetailActivity breaking = start(NewsDetailActivity.class, tap(list, rows, 0));
        assertEquals(View.VISIBLE, breaking.findViewById(R.id.txt_detail_breaking).getVisibility());
        assertEquals(View.VISIBLE, breaking.findViewById(R.id.img_detail_video_icon).getVisibility());
        assertEquals(View.GONE, breaking.findViewById(R.id.txt_detail_views).getVisibility());
    }
}
