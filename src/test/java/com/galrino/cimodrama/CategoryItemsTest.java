/*
 * Drives the three item-list screens through the running app. Each test reaches its list by
 * tapping from a section or a search, then checks the rows shown and the intent that each row tap
 * starts. The first test reopens the same series intent so that a watched mark set by an earlier
 * tap can be seen, which means its steps must stay in order. The second test reaches a team
 * through the main search. The third marks a song as a favourite before opening the saved-songs
 * row, whose content depends on that mark.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.util.ServerSelectDialog;

/** The item lists: a series' episodes (Q_), a team's match links (S_), a singer's songs (Z_). */
@RunWith(RobolectricTestRunner.class)
public class CategoryItemsTest {

    /**
     * Episode titles in the order the list is expected to show them; EP2 and EP12 both contain
     * "2", which the search check at the end relies on.
     */
    private static final String EP1 = "المحقق الصغير الحلقة 1", EP2 = "المحقق الصغير الحلقة 2", EP12 = "المحقق الصغير الحلقة 12";

    @Test
    public void aSeriesListsItsEpisodesMarksTheWatchedOneAndShowsItsStory() throws Exception {
        Q_AllVideos anime = Taps.open(Taps.section("أنمي"));
        ListView series = anime.findViewById(R.id.lsv_allphotos);
        // Its returned row texts are ignored here; the series list is only read before row 0 is
        // tapped.
        Taps.shown(series, R.id.txt_allvideos_categty);
        // Kept as an intent so the same series screen can be opened twice: once now, and again
        // after an episode has been tapped.
        Intent opened = Taps.row(anime, series, 0);
        Q_CategoryItem episodes = Taps.open(opened);
        ListView list = episodes.findViewById(R.id.lsv_cat_item);
        assertEquals(List.of(EP1, EP2, EP12), Taps.shown(list, R.id.text));

        Intent play = Taps.row(episodes, list, 0);
        assertEquals(Q_VideoPlay.class.getName(), play.getComponent().getClassName());
        // The player screen for row 0 carries the episode's POSITION and the section's base link
        // rather than a title.
        assertEquals(601, play.getIntExtra("POSITION", 0));
        assertEquals(Main0Activity.baseUrl + "anime", play.getStringExtra("constantLink"));

        // A fresh screen built from the same intent after row 0 was tapped, so the effect of that
        // tap on the list shows.
        ListView again = ((Q_CategoryItem) Taps.open(opened)).findViewById(R.id.lsv_cat_item);
        Taps.shown(again, R.id.text);
        // Only the tapped episode, row 0, shows img_show; row 1 stays INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, again.getAdapter().getView(0, null, again).findViewById(R.id.img_show).getVisibility());
        assertEquals(View.INVISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.img_show).getVisibility());

        shadowOf(episodes).clickMenuItem(R.id.story);
        TextView story = episodes.findViewById(R.id.text_story);
        // The story text arrives later, so the test waits for a word of it before comparing the
        // whole string with its prefix.
        ProgramStart.idleUntil(() -> story.getText().toString().contains("ألغاز"));
        assertEquals("قصة المسلسل :\nطفل ذكي يحل ألغاز المدينة", story.getText().toString());

        shadowOf(episodes).clickMenuItem(R.id.menu_fav);
        assertEquals("تم الاضافة للمفضلة", ShadowToast.getTextOfLatestToast());
        SearchView search = (SearchView) shadowOf(episodes).getOptionsMenu().findItem(R.id.search).getActionView();
        // The query "2" keeps EP2 and EP12 and drops EP1; after filtering, the rows are read with
        // Taps.texts.
        search.setQuery("2", false);
        assertEquals(List.of(EP2, EP12), Taps.texts(list, R.id.text));
    }

    @Test
    public void aTeamsMatchLinksPlayAtOnceOrOfferTheirServers() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("Stars", true);
        // Submitting the search swaps the main fragment, so the test waits until main_fragment
        // holds the results fragment before reading its list.
        ProgramStart.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SearchResultsFragment);
        ListView results = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).requireView().findViewById(R.id.lsv_allphotos);
        // A Latin query yields one team, shown under its Arabic name.
        assertEquals(List.of("النجوم"), Taps.shown(results, R.id.txt_allvideos_categty));

        S_CategoryItem team = Taps.open(Taps.row(main, results, 0));
        ListView links = team.findViewById(R.id.lsv_cat_item);
        assertEquals(List.of("الأهلي", "النجوم"), Taps.shown(links, R.id.team_b_name));
        // Row 1 plays at once: it starts X_PlayerActivity with the file link as id.
        Intent play = Taps.row(team, links, 1);
        assertEquals(X_PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/files/sport/m3.mp4", play.getStringExtra("id"));
        // Row 0 starts no activity, so Taps.row gives null; a ServerSelectDialog is left showing
        // instead.
        assertEquals(null, Taps.row(team, links, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServerSelectDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSingersSongsPlayOrDownloadAndTheSavedOnesComeFirst() throws Exception {
        Q_AllVideos singers = Taps.open(Taps.section("أغاني"));
        ListView list = singers.findViewById(R.id.lsv_allphotos);
        // The saved-songs row comes first, ahead of the singers.
        assertEquals(List.of("أغانيي المحفوظة", "فيروز"), Taps.shown(list, R.id.txt_allvideos_categty));
        Intent opened = Taps.row(singers, list, 1);
        // The singer row's intent carries the POSITION that Z_CategoryItem is opened with.
        assertEquals(21, opened.getIntExtra("POSITION", 0));
        Z_CategoryItem songs = Taps.open(opened);
        ListView rows = songs.findViewById(R.id.lsv_cat_item);
        assertEquals(List.of("نسم علينا الهوا", "شادي"), Taps.shown(rows, R.id.text));
        // Taps the favourite icon of song 1 on a fresh row view; this is what puts that song in
        // the saved list checked at the end.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_fav).performClick();

        // Tapping a song opens a choice dialog: the positive button plays and the negative one
        // downloads. The looper is idled after each button so that the started activity is
        // recorded.
        Taps.row(songs, rows, 1);
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent play = shadowOf(songs).getNextStartedActivity();
        assertEquals(Z_PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the tapped index together with the full list of titles.
        assertEquals(1, play.getIntExtra("pos", -1));
        assertEquals(List.of("نسم علينا الهوا", "شادي"), play.getStringArrayListExtra("array_name"));
        // Row 0, downloaded, goes to Download_direct with that song's own file link.
        Taps.row(songs, rows, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent download = shadowOf(songs).getNextStartedActivity();
        assertEquals(Download_direct.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/files/songs/s301.mp3", download.getStringExtra("id"));

        // Row 0 of the singers list is the saved list; it holds the song marked above, titled with
        // song and singer.
        Z_CategoryItem saved = Taps.open(Taps.row(singers, list, 0));
        assertEquals(List.of("شادي - فيروز"), Taps.shown(saved.findViewById(R.id.lsv_cat_item), R.id.text));
    }
}
