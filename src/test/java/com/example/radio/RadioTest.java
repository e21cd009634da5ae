/*
 * Tests the radio screens as a chain: categories, then a category's list, then the player.
 * ProgramStart runs before each test. tapIn walks from the categories to a row and hands back the
 * intent that row starts, and playing feeds that intent to a real R_PlayerActivity. The player
 * tests wait through PlayerClock, because media3 loads from the stub server on its own threads,
 * while the looper clock has to move for playback to report progress.
 */
package com.example.radio;

import static com.example.radio.PlayerClock.runUntil;
import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.media3.common.Player;

import com.example.radio.ui.Q_RadioListActivity;
import com.example.radio.ui.Q_RadioMainActivity;
import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The radio part: Q_RadioMainActivity (a host entry) and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @Before
    public void programStart() throws InterruptedException {
        // Every test opens its screens after the program's start, as the host would.
        ProgramStart.run();
    }

    /** The categories screen as the host starts it. */
    private static Q_RadioMainActivity categories() {
        // Each call builds a new categories activity, so the tests share no screen instance.
        return start(Q_RadioMainActivity.class,
                intent(Q_RadioMainActivity.class, "title", "الراديو", "ingo_key", "no", "section", "radio"));
    }

    /** Category n tapped, then row of its list tapped. */
    private static Intent tapIn(int category, int row) {
        Q_RadioMainActivity main = categories();
        Q_RadioListActivity list = start(Q_RadioListActivity.class,
                tap(main, loaded((ListView) main.findViewById(R.id.radio_grid)), category));
        // The returned intent is not started here; each caller starts it as the screen it needs, a
        // list or the player.
        return tap(list, loaded((ListView) list.findViewById(R.id.stations_list)), row);
    }

    /** The player as station n of the first category starts it, playing. */
    private static R_PlayerActivity playing(int station) throws InterruptedException {
        R_PlayerActivity a = Robolectric.buildActivity(R_PlayerActivity.class, tapIn(0, station)).setup().get();
        // READY alone is not enough: the position must also have passed 0, which shows playback
        // has actually run.
        runUntil(() -> a.player.getPlaybackState() == Player.STATE_READY && a.player.getCurrentPosition() > 0);
        return a;
    }

    @Test
    public void categoriesOpenStationsOrProgramsByType() {
        Q_RadioMainActivity a = categories();
        ListView list = loaded((ListView) a.findViewById(R.id.radio_grid));
        assertEquals("إذاعات القرآن|تعلم الإنجليزية", rows(list, R.id.txt_row_title));
        Intent live = tap(a, list, 0);
        // Category 0 opens the list in stations mode with its cat_id, and category 1 in programs
        // mode, so one list screen serves both.
        assertEquals("stations", live.getStringExtra("list_mode"));
        assertEquals(1, live.getIntExtra("cat_id", 0));
        assertEquals("programs", tap(a, list, 1).getStringExtra("list_mode"));
    }

    @Test
    public void stationsOfACategoryWithSearch() {
        Q_RadioMainActivity main = categories();
        Q_RadioListActivity a = start(Q_RadioListActivity.class,
                tap(main, loaded((ListView) main.findViewById(R.id.radio_grid)), 0));
        ListView list = loaded((ListView) a.findViewById(R.id.stations_list));
        assertEquals("إذاعة القرآن الكريم|إذاعة التلاوات|إذاعة متوقفة", rows(list, R.id.txt_row_title));
        // The third station has no info, so its row is empty and the joined text ends with the
        // separator.
        assertEquals("مصر • قرآن|السعودية • تلاوات|", rows(list, R.id.txt_row_info));
        search(a, "التلاوات");
        assertEquals("إذاعة التلاوات", rows(list, R.id.txt_row_title));
    }

    @Test
    public void podcastProgramOpensItsEpisodes() {
        // Category 1 holds programs, so its first row opens the list screen again, this time with
        // the program's episodes.
        Q_RadioListActivity a = start(Q_RadioListActivity.class, tapIn(1, 0));
        ListView episodes = loaded((ListView) a.findViewById(R.id.stations_list));
        assertEquals("Episode 1: The interview|Episode 2: The meeting|Episode 3: The deadline",
                rows(episodes, R.id.txt_row_title));
        Intent play = tap(a, episodes, 1);
        // The episode's audio sits under the stub server's base, and the program's name and time
        // travel with it.
        assertEquals(StubServer.BASE + "radio/audio/clip.mp3", play.getStringExtra("id"));
        assertEquals("English at Work", play.getStringExtra("podcast_name"));
        assertEquals("2026-01-12", play.getStringExtra("podcast_episode_time"));
    }

    @Test
    public void playerPlaysTheTappedStation() throws InterruptedException {
        R_PlayerActivity a = playing(0);
        assertEquals("إذاعة القرآن الكريم", text(a, R.id.podcast_episode_title_view));
        assertEquals("مصر • قرآن", text(a, R.id.podcast_story_name));
        assertEquals(StubServer.BASE + "radio/live/station.m3u8",
                a.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(a.player.isPlaying());
    }

    @Test
    public void speedAndQualityDialogsSetThePlayer() throws InterruptedException {
        R_PlayerActivity a = playing(1);
        a.findViewById(R.id.exo_speed).performClick();
        // Choosing item 3 of the speed dialog must set exactly 1.25, with no tolerance.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(1.25f, a.player.getPlaybackParameters().speed, 0f);

        a.findViewById(R.id.select_tracks_button).performClick();
        AlertDialog quality = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Auto is the first quality choice, and picking it is confirmed with a toast.
        assertEquals("Auto", quality.getListView().getAdapter().getItem(0));
        shadowOf(quality).clickOnItem(0);
        assertEquals("تم اختيار الجودة Auto", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStationShowsTheErrorDialogAndReports() throws InterruptedException {
        // Row 2 of the first category is the station whose stream fails.
        R_PlayerActivity a = Robolectric.buildActivity(R_PlayerActivity.class, tapIn(0, 2)).setup().get();
        // the start shows the server's notices too: take the player's own dialog
        AlertDialog[] shown = new AlertDialog[1];
        // The one-slot array carries the dialog out of the lambda, which cannot assign a local.
        runUntil(() -> (shown[0] = serverProblemDialog()) != null);
        AlertDialog dialog = shown[0];
        assertEquals("مشكلة بالسرفر", shadowOf(dialog).getTitle().toString());
        // The negative button leads to the report. idle lets the started chooser be recorded, and
        // the inner intent carries the error code and the failing address.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = report.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the message shows the whole report if the check fails.
        assertTrue(text, text.contains("خطأ  404") && text.contains(StubServer.BASE + "radio/audio/off_air.mp3"));
    }

    private static AlertDialog serverProblemDialog() {
        // All shown dialogs are scanned, not just the latest, and the first one with the player's
        // title is returned, or null while none has appeared.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into "null", which never matches.
            if (d instanceof AlertDialog && "مشكلة بالسرفر".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
