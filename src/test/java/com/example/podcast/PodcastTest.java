/*
 * Walks the podcast screens from the host entry Q_MainPodcastActivity through the shows of
 * Q_AlPodcastActivity and the episodes of Q_EpisodesPodcastActivity to P_PlayerActivity, which
 * plays an episode through its Media3 player. The helpers podcasts, show and episode replay that
 * chain, each starting a screen from the intent the previous tap produced, so the player gets the
 * method text and ids the app would pass. Playback tests use PlayerClock.runUntil to let the
 * player advance, and pageLoads feeds a page's media links to the player's web client.
 */
package com.example.podcast;

import static com.example.radio.PlayerClock.runUntil;
import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.media3.common.Player;

import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import favorites.DataHelper;
import stubserver.StubServer;

/** The podcast part: Q_MainPodcastActivity (a host entry) and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

    /**
     * ProgramStart.run sets the program up before every test.
     */
    @Before
    public void programStart() throws InterruptedException {
        ProgramStart.run();
    }

    /** The podcast list as the host starts it, with the servers' method text loaded. */
    private static Q_MainPodcastActivity podcasts() {
        // Started with the same extras the host passes.
        Q_MainPodcastActivity a = start(Q_MainPodcastActivity.class,
                intent(Q_MainPodcastActivity.class, "title", "بودكاست", "ingo_key", "no", "section", "podcast"));
        loaded((ListView) a.findViewById(R.id.lsv_podcast_main));
        // methodString arrives apart from the list, so both are awaited; the shows intent passes
        // it on as MethodString.
        waitUntil(() -> a.methodString != null);
        return a;
    }

    /**
     * podcast and show are row positions in their lists.
     */
    private static Intent show(int podcast, int show) {
        Q_MainPodcastActivity main = podcasts();
        Q_AlPodcastActivity a = start(Q_AlPodcastActivity.class,
                tap(main, (ListView) main.findViewById(R.id.lsv_podcast_main), podcast));
        return tap(a, loaded((ListView) a.findViewById(R.id.lsv_podcast_cat)), show);
    }

    private static Intent episode(int show, int episode) {
        // Always takes the show from the first podcast's list.
        Q_EpisodesPodcastActivity a = start(Q_EpisodesPodcastActivity.class, show(0, show));
        return tap(a, loaded((ListView) a.findViewById(R.id.lsv_podcast_episodes)), episode);
    }

    /** Plays the WebView's part: the page P_PlayerActivity loads is read, and each media link it holds is loaded. */
    private static void pageLoads(P_PlayerActivity a) throws Exception {
        WebView web = a.findViewById(R.id.web1);
        String page;
        // Opens the url the WebView was last asked to load and reads the whole page as UTF-8,
        // since the WebView itself fetches nothing here.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Every src attribute value in the page is passed to the web client's onLoadResource in
        // page order, the way the WebView reports resources it loads; the player takes its media
        // link from these.
        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(page);
        while (src.find()) shadowOf(web).getWebViewClient().onLoadResource(web, src.group(1));
    }

    private static void ready(P_PlayerActivity a) throws InterruptedException {
        // Waits for the ready state and a position past 0, so playback has actually advanced and
        // not just buffered.
        runUntil(() -> a.player.getPlaybackState() == Player.STATE_READY && a.player.getCurrentPosition() > 0);
    }

    @Test
    public void podcastListWithSearch() {
        Q_MainPodcastActivity a = podcasts();
        ListView list = (ListView) a.findViewById(R.id.lsv_podcast_main);
        assertEquals("بودكاست التاريخ|بودكاست العلوم", rows(list, R.id.txt_row_title));
        search(a, "العلوم");
        assertEquals("بودكاست العلوم", rows(list, R.id.txt_row_title));
        Intent shows = tap(a, list, 0);
        assertEquals("2", shows.getStringExtra("cat_id"));
        // The method text read by the podcast list is passed on to the shows screen.
        assertTrue(shows.getStringExtra("MethodString").contains("#media#.m3u8#"));
    }

    @Test
    public void showsOfAPodcast() {
        Q_MainPodcastActivity main = podcasts();
        Q_AlPodcastActivity a = start(Q_AlPodcastActivity.class,
                tap(main, (ListView) main.findViewById(R.id.lsv_podcast_main), 0));
        ListView list = loaded((ListView) a.findViewById(R.id.lsv_podcast_cat));
        assertEquals("حكايات الأندلس|طريق الحرير", rows(list, R.id.txt_row_title));
        Intent episodes = tap(a, list, 1);
        // The second show passes its id and its name to the episodes screen.
        assertEquals("102", episodes.getStringExtra("cat_id"));
        assertEquals("طريق الحرير", episodes.getStringExtra("podcast_name"));
    }

    @Test
    public void episodesWithSearchAndFavourite() {
        Q_EpisodesPodcastActivity a = start(Q_EpisodesPodcastActivity.class, show(0, 0));
        ListView list = loaded((ListView) a.findViewById(R.id.lsv_podcast_episodes));
        assertEquals("قرطبة|غرناطة|إشبيلية", rows(list, R.id.txt_row_title));
        search(a, "غرناطة");
        assertEquals("غرناطة", rows(list, R.id.txt_row_title));

        // The menu item toggles the favourite: the first click stores the show under its id 101
        // with type podcast, and the second removes it.
        shadowOf(a).clickMenuItem(R.id.action_fav_podcast);
        DataHelper store = new DataHelper(RuntimeEnvironment.getApplication());
        assertEquals("حكايات الأندلس", store.findFavorites("101", "podcast").get(0).getName());
        shadowOf(a).clickMenuItem(R.id.action_fav_podcast);
        assertTrue(store.findFavorites("101", "podcast").isEmpty());
    }

    @Test
    public void playerPlaysTheEpisodesUrl() throws InterruptedException {
        // Episode 0 has a direct mp3 url, so the player starts without pageLoads.
        P_PlayerActivity a = Robolectric.buildActivity(P_PlayerActivity.class, episode(0, 0)).setup().get();
        ready(a);
        assertEquals("قرطبة", ((android.widget.TextView) a.findViewById(R.id.podcast_episode_title_view)).getText());
        assertEquals(StubServer.BASE + "podcast/episode.mp3", a.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void playerPlaysTheStreamItsWebClientFindsInThePage() throws Exception {
        // Episode 2 gives a page; the player only has its stream once pageLoads passes the page's
        // links to its web client.
        P_PlayerActivity a = Robolectric.buildActivity(P_PlayerActivity.class, episode(0, 2)).setup().get();
        pageLoads(a);
        ready(a);
        assertEquals(StubServer.BASE + "radio/live/station.m3u8", a.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void seekTenSecondsAndSpeed() throws InterruptedException {
        P_PlayerActivity a = Robolectric.buildActivity(P_PlayerActivity.class, episode(0, 0)).setup().get();
        ready(a);
        long at = a.player.getCurrentPosition();
        a.findViewById(R.id.fwd).performClick();
        // fwd moves 10,000 ms ahead and rew back by the same; the 200 ms allowance covers playback
        // moving between the reads.
        assertEquals(at + 10_000, a.player.getCurrentPosition(), 200);
        a.findViewById(R.id.rew).performClick();
        assertEquals(at, a.player.getCurrentPosition(), 200);
        a.findViewById(R.id.exo_speed).performClick();
        // The fifth item of the speed dialog sets the speed to 1.5.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(1.5f, a.player.getPlaybackParameters().speed, 0f);
    }

    @Test
    public void resumeOffersWhereTheEpisodeStopped() throws Exception {
        Intent intent = episode(0, 1);
        ActivityController<P_PlayerActivity> first = Robolectric.buildActivity(P_PlayerActivity.class, intent).setup();
        pageLoads(first.get());
        // The first player is torn down only after passing 12,000 ms, which gives the second start
        // a position to offer.
        runUntil(() -> first.get().player.getCurrentPosition() > 12_000);
        first.pause().stop().destroy();

        P_PlayerActivity a = Robolectric.buildActivity(P_PlayerActivity.class, intent).setup().get();
        pageLoads(a);
        // Waits for both the resume dialog and a ready player before answering the dialog.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.player.getPlaybackState() == Player.STATE_READY);
        AlertDialog resume = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("استئناف التشغيل", shadowOf(resume).getTitle().toString());
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check allows the resumed position to lie before the 12,000 ms the first player
        // reached.
        assertTrue(a.player.getCurrentPosition() >= 9_000);
    }

    @Test
    public void errorDialogRetries() throws InterruptedException {
        // Show 1, episode 1 points at a missing mp3, so playback fails and the error dialog
        // appears.
        Intent intent = episode(1, 1);
        P_PlayerActivity a = Robolectric.buildActivity(P_PlayerActivity.class, intent).setup().get();
        // the start shows the server's notices too: take the player's own dialog
        AlertDialog[] shown = new AlertDialog[1];
        // The one-element array lets the lambda keep the dialog it found.
        runUntil(() -> (shown[0] = serverProblemDialog()) != null);
        AlertDialog dialog = shown[0];
        assertEquals("مشكلة بالسرفر", shadowOf(dialog).getTitle().toString());
        // The positive button restarts P_PlayerActivity with the same url as its id extra and
        // finishes this one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(P_PlayerActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(StubServer.BASE + "podcast/missing.mp3", again.getStringExtra("id"));
        assertTrue(a.isFinishing());
    }

    private static AlertDialog serverProblemDialog() {
        // Searches every shown dialog, not only the latest, since the start also shows the
        // server's notices.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "مشكلة بالسرفر".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
