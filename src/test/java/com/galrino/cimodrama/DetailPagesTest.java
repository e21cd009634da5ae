/*
 * Opens each kind of detail screen by walking from a section list, then checks the title and text
 * shown and what the buttons and menu start. On film and episode pages, fab and fabDown set
 * whether the next server tap plays or downloads, so a server row must be tapped after one of
 * them. Two tests first change the program's data, one by editing a served list file and one by
 * changing the starting config. For that reason they build their own main screen instead of using
 * fromSection.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** The detail pages: a film (X_), an episode (Q_), a YouTube video (Y_), an article (Q_TxtPlay). */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    /**
     * Prefix of the served file links that the play and download checks expect.
     */
    private static final String SERVERS = "http://127.0.0.1:8765/files/";

    /** Opens row at of a section's list (Q_AllVideos) and returns the screen it starts. */
    private static <T extends Activity> T fromSection(String section, int at) throws Exception {
        Q_AllVideos list = Taps.open(Taps.section(section));
        ListView rows = list.findViewById(R.id.lsv_allphotos);
        Taps.shown(rows, R.id.txt_allvideos_categty);
        // T is taken from the caller's variable, so asking for the wrong screen type fails where
        // the result is assigned.
        return Taps.open(Taps.row(list, rows, at));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call sees a later one, and
     * null once none is left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aFilmShowsItsServersPlaysDownloadsSharesAndReports() throws Exception {
        X_VideoPlay film = fromSection("أفلام", 0);
        ListView servers = film.findViewById(R.id.list_servers);
        assertEquals(List.of("سرفر 1", "سرفر 2"), Taps.shown(servers, R.id.txt_srv));
        assertEquals("الرحلة", text(film, R.id.titletext));
        assertEquals("رحلة عائلة عبر الصحراء", text(film, R.id.text_desc));

        // fab sets play mode, so the tap on row 1 starts the player with that server's embed page.
        film.findViewById(R.id.fab).performClick();
        Intent play = Taps.row(film, servers, 1);
        assertEquals(X_PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/embed/v7.html", play.getStringExtra("id"));
        // fabDown sets download mode: the same server list now starts Download_normal, and row 0
        // passes its file.
        film.findViewById(R.id.fabDown).performClick();
        Intent download = Taps.row(film, servers, 0);
        assertEquals(Download_normal.class.getName(), download.getComponent().getClassName());
        assertEquals(SERVERS + "movie/v7_1.mp4", download.getStringExtra("id"));

        shadowOf(film).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, next(film).getAction());
        // The report button starts a chooser; the mail intent sits inside it as EXTRA_INTENT, with
        // the film title in its subject.
        film.findViewById(R.id.send_prob).performClick();
        Intent mail = next(film).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("الرحلة"));
    }

    @Test
    public void aFilmWhoseOnlyLinkIsNoWebAddressOpensNoPlayer() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        // The regex turns the first file link and the video_url_2 pair after it into one "0"
        // value, leaving the film no web address; the edit is made after the program starts and
        // before the section opens.
        StubServer.editData("lists/movie.json", s -> s.replaceFirst("\"http://127.0.0.1:8765/files/movie/v7_1.mp4\",\\s*\"video_url_2\": \"[^\"]*\"", "\"0\""));
        Q_AllVideos list = Taps.open(Taps.section(main, "أفلام"));
        ListView rows = list.findViewById(R.id.lsv_allphotos);
        Taps.shown(rows, R.id.txt_allvideos_categty);
        X_VideoPlay film = Taps.open(Taps.row(list, rows, 0));
        // Waits for the description so the page has loaded its data before fab is tapped.
        ProgramStart.idleUntil(() -> "رحلة عائلة عبر الصحراء".equals(text(film, R.id.text_desc)));

        film.findViewById(R.id.fab).performClick();
        // No player is started; url_layout is shown instead.
        assertNull(next(film));
        assertEquals(View.VISIBLE, film.findViewById(R.id.url_layout).getVisibility());
    }

    @Test
    public void anEpisodeShowsItsServersPlaysDownloadsSharesAndReports() throws Exception {
        Q_CategoryItem series = fromSection("أنمي", 0);
        ListView episodes = series.findViewById(R.id.lsv_cat_item);
        Taps.shown(episodes, R.id.text);
        Q_VideoPlay episode = Taps.open(Taps.row(series, episodes, 0));
        ListView servers = episode.findViewById(R.id.list_servers);
        assertEquals(List.of("سرفر 1", "سرفر 2"), Taps.shown(servers, R.id.txt_srv));
        assertEquals("المحقق الصغير الحلقة 1", text(episode, R.id.titletext));
        assertEquals("أول قضية للمحقق", text(episode, R.id.text_desc));

        episode.findViewById(R.id.fab).performClick();
        Intent play = Taps.row(episode, servers, 0);
        // Server 0 of an episode is an mp4 file and opens PlayerActivity_mp4, while server 1 goes
        // to X_PlayerActivity.
        assertEquals(PlayerActivity_mp4.class.getName(), play.getComponent().getClassName());
        assertEquals(SERVERS + "anime/v601_1.mp4", play.getStringExtra("id"));
        assertEquals(X_PlayerActivity.class.getName(), Taps.row(episode, servers, 1).getComponent().getClassName());
        episode.findViewById(R.id.fabDown).performClick();
        assertEquals(Download_normal.class.getName(), Taps.row(episode, servers, 0).getComponent().getClassName());

        shadowOf(episode).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, next(episode).getAction());
        episode.findViewById(R.id.send_prob).performClick();
        Intent mail = next(episode).getParcelableExtra(Intent.EXTRA_INTENT);
        // String.valueOf turns a missing subject into "null", so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(mail.getStringExtra(Intent.EXTRA_SUBJECT)).contains("المحقق الصغير الحلقة 1"));
    }

    @Test
    public void aSeriesChatIsNamedByTheFirstPartOfItsKey() throws Exception {
        // Turns ingo_en on in the starting config, which the chat button on the episode page
        // depends on.
        Main0Activity main = ProgramStart.run(c -> c.replace("\"ingo_en\": 0", "\"ingo_en\": 1")).get();
        AllActivity drama = Taps.open(Taps.section(main, "مسلسلات"));
        // The series section opens AllActivity with two fragments, and the first one holds the
        // category list.
        ProgramStart.idleUntil(() -> drama.getSupportFragmentManager().getFragments().size() == 2);
        ListView categories = drama.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.lsv_allphotos);
        Taps.shown(categories, R.id.txt_allvideos_categty);
        Q_CategoryItem series = Taps.open(Taps.row(drama, categories, 1));
        ListView episodes = series.findViewById(R.id.lsv_cat_item);
        Taps.shown(episodes, R.id.text);
        Q_VideoPlay episode = Taps.open(Taps.row(series, episodes, 0));
        // The chat label ends with the first part of the category's key, here silkroad.
        assertEquals("دردشة - شات حول silkroad", text(episode, R.id.send_ingo));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.send_ingo).getVisibility());
    }

    @Test
    public void aYoutubeVideoPlaysAndDownloadsItsWatchLink() throws Exception {
        Y_AllVideos channel = fromSection("يوتيوب", 0);
        ListView videos = channel.findViewById(R.id.lsv_allphotos);
        Taps.shown(videos, R.id.txt_allvideos_categty);
        Y_VideoPlay video = Taps.open(Taps.row(channel, videos, 0));
        assertEquals("كبسة الدجاج", text(video, R.id.titletext));

        video.findViewById(R.id.fab).performClick();
        Intent play = next(video);
        assertEquals(X_PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the watch link itself.
        assertEquals("https://www.youtube.com/watch?v=Yt0Kitchen1", play.getStringExtra("id"));
        video.findViewById(R.id.fabDown).performClick();
        assertEquals(Download_direct.class.getName(), next(video).getComponent().getClassName());
        shadowOf(video).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, next(video).getAction());
    }

    @Test
    public void anArticleShowsItsTitleDateAndTextAndShares() throws Exception {
        Q_TxtPlay article = fromSection("مقالات", 0);
        // Article text loads after the screen opens, so the test waits for a non-empty title.
        ProgramStart.idleUntil(() -> text(article, R.id.titletext).length() > 0);
        assertEquals("فوائد المشي", text(article, R.id.titletext));
        assertEquals("2026-12-01", text(article, R.id.text_date));
        assertEquals("المشي نصف ساعة كل يوم يقوي القلب.", text(article, R.id.text_desc));

        shadowOf(article).clickMenuItem(R.id.menu_share);
        // The shared text is the title, then " : " and a line break, then the body.
        assertTrue(next(article).getStringExtra(Intent.EXTRA_TEXT).startsWith("فوائد المشي : \nالمشي نصف ساعة"));
    }
}
