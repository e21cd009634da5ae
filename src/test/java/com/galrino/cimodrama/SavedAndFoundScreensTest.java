/*
 * Checks two lists that Main0Activity shows in its main_fragment slot: favourites saved from
 * detail screens and search results. The first test saves one series and one film, then lists,
 * opens and filters them. To save, it opens a section's first row and taps the favourite menu. The
 * other tests submit searches from the search view and the options menu. They check the grouped
 * results and what each row starts.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.videolist.AllVideosFragment;

/** The favourites list (AllVideosFragment) and the search results, as the home screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SavedAndFoundScreensTest {

    /**
     * Waits up to 5 s for main_fragment to hold a fragment of the given class, then returns that
     * fragment's lsv_allphotos list.
     */
    private static ListView shownList(Main0Activity main, Class<? extends Fragment> kind) throws InterruptedException {
        ProgramStart.idleUntil(() -> kind.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)));
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).requireView().findViewById(R.id.lsv_allphotos);
    }

    @Test
    public void theSavedSeriesAndFilmAreListedFilteredAndOpened() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        // The first row of each section is opened and marked as favourite, so two saves exist
        // before the favourites list opens.
        for (String section : new String[]{"أنمي", "أفلام"}) {
            Q_AllVideos list = Taps.open(Taps.section(main, section));
            ListView rows = list.findViewById(R.id.lsv_allphotos);
            Taps.shown(rows, R.id.txt_allvideos_categty);
            Activity detail = Taps.open(Taps.row(list, rows, 0));
            shadowOf(detail).clickMenuItem(R.id.menu_fav);
        }
        main.findViewById(R.id.top_fav).performClick();
        ListView saved = shownList(main, AllVideosFragment.class);
        // The series saved from the first section comes before the film from the second.
        assertEquals(List.of("المحقق الصغير", "الرحلة"), Taps.shown(saved, R.id.txt_allvideos_categty));

        Intent series = Taps.row(main, saved, 0);
        assertEquals(Q_CategoryItem.class.getName(), series.getComponent().getClassName());
        // The saved series opens Q_CategoryItem with POSITION 61 and the film opens X_VideoPlay,
        // so each saved row keeps what its kind needs to reopen.
        assertEquals(61, series.getIntExtra("POSITION", 0));
        assertEquals(X_VideoPlay.class.getName(), Taps.row(main, saved, 1).getComponent().getClassName());
        // Pending main-looper work runs before the options menu's search item is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("الرحلة", false);
        // setQuery with submit false only changes the query text, yet the favourites list narrows
        // to the matching title, so filtering follows typing.
        assertEquals(List.of("الرحلة"), Taps.texts(saved, R.id.txt_allvideos_categty));
    }

    @Test
    public void searchResultsAreGroupedByTypeAndOpenTheirScreens() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("The", true);
        // Submitting from search_view puts SearchResultsFragment into main_fragment.
        ListView results = shownList(main, SearchResultsFragment.class);
        assertEquals(List.of("البيت الكبير", "الرحلة", "الغريب", "أغنية : نسم علينا الهوا"), Taps.shown(results, R.id.txt_allvideos_categty));
        // The section texts give each result's type, and results come grouped by it: drama, then
        // both movies, then songs.
        assertEquals(List.of("drama", "movie", "movie", "songs"), Taps.texts(results, R.id.txt_allvideos_section));

        Intent series = Taps.row(main, results, 0);
        assertEquals(Q_CategoryItem.class.getName(), series.getComponent().getClassName());
        // A series result carries its section's link, built on the Main0Activity.baseUrl that the
        // start set.
        assertEquals(Main0Activity.baseUrl + "drama", series.getStringExtra("CONSTANT_LINK"));
        Intent film = Taps.row(main, results, 2);
        assertEquals(X_VideoPlay.class.getName(), film.getComponent().getClassName());
        // A film result opens X_VideoPlay with its POSITION instead of a link.
        assertEquals(8, film.getIntExtra("POSITION", 0));
    }

    @Test
    public void anArabicSearchFindsItsTitleAndAYoutubeResultOpensTheChannelsVideos() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("ليالي", true);
        ListView results = shownList(main, SearchResultsFragment.class);
        assertEquals(List.of("ليالي الشتاء"), Taps.shown(results, R.id.txt_allvideos_categty));

        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("الطبخ", true);
        // The second search refills the ListView already shown, so the wait watches that same
        // view's rows.
        ProgramStart.idleUntil(() -> Taps.texts(results, R.id.txt_allvideos_categty).equals(List.of("قناة الطبخ")));
        assertEquals(List.of("قناة الطبخ"), Taps.texts(results, R.id.txt_allvideos_categty));
        // Tapping a channel result starts Y_AllVideos, which lists that channel's videos.
        Y_AllVideos channel = Taps.open(Taps.row(main, results, 0));
        assertEquals(List.of("كبسة الدجاج", "المقلوبة"), Taps.shown(channel.findViewById(R.id.lsv_allphotos), R.id.txt_allvideos_categty));
    }
}
