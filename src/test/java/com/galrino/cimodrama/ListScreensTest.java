/*
 * Robolectric tests for the section lists that the home screen opens. Taps.section picks a home
 * entry by its label and Taps.open starts it; Taps.row gives the intent a row tap produces, and
 * Taps.shown and Taps.texts read row texts. Some tests first edit the start config through
 * ProgramStart.run or the list data through StubServer.editData, so the screens below read the
 * changed values. The checks cover which screen each row opens, the extras it passes, search
 * filtering, and icons chosen from bundled drawables.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.util.List;

/** The section lists: Q_AllVideos, AllActivity's tabs, Q_Grid, Y_AllVideos, as the home screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Test
    public void aSectionListsItsCategoriesAndASeriesOpensItsEpisodes() throws Exception {
        Q_AllVideos anime = Taps.open(Taps.section("أنمي"));
        ListView list = anime.findViewById(R.id.lsv_allphotos);
        assertEquals(List.of("المحقق الصغير"), Taps.shown(list, R.id.txt_allvideos_categty));

        Intent episodes = Taps.row(anime, list, 0);
        assertEquals(Q_CategoryItem.class.getName(), episodes.getComponent().getClassName());
        // The series row passes its id 61, the section's link built from Main0Activity.baseUrl
        // plus "anime", and 2 as "num_int".
        assertEquals(61, episodes.getIntExtra("POSITION", 0));
        assertEquals(Main0Activity.baseUrl + "anime", episodes.getStringExtra("CONSTANT_LINK"));
        assertEquals(2, episodes.getIntExtra("num_int", 0));
    }

    @Test
    public void aVideoListFiltersBySearchAndOpensAFilmOrAnAdvertLink() throws Exception {
        Q_AllVideos films = Taps.open(Taps.section("أفلام"));
        ListView list = films.findViewById(R.id.lsv_allphotos);
        assertEquals(List.of("الرحلة", "الغريب", "عرض خاص"), Taps.shown(list, R.id.txt_allvideos_categty));

        Intent film = Taps.row(films, list, 0);
        assertEquals(X_VideoPlay.class.getName(), film.getComponent().getClassName());
        assertEquals(7, film.getIntExtra("POSITION", 0));
        // The third row is an advert: its tap opens an ACTION_VIEW intent for an outside link
        // instead of a screen.
        Intent advert = Taps.row(films, list, 2);
        assertEquals(Intent.ACTION_VIEW, advert.getAction());
        assertEquals("https://ads.example/offer", advert.getDataString());

        // The SearchView comes from the activity's options menu, and setQuery with false filters
        // without submitting.
        SearchView search = (SearchView) shadowOf(films).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("الغريب", false);
        assertEquals(List.of("الغريب"), Taps.texts(list, R.id.txt_allvideos_categty));
    }

    @Test
    public void theCategoriesAndLatestTabsOpenTheSeries() throws Exception {
        AllActivity drama = Taps.open(Taps.section("مسلسلات"));
        // The two tab fragments are attached later, so the test waits until both exist before
        // reading their lists.
        ProgramStart.idleUntil(() -> drama.getSupportFragmentManager().getFragments().size() == 2);
        List<Fragment> tabs = drama.getSupportFragmentManager().getFragments();
        ListView categories = tabs.get(0).requireView().findViewById(R.id.lsv_allphotos);
        ListView latest = tabs.get(1).requireView().findViewById(R.id.lsv_allphotos);
        assertEquals(List.of("البيت الكبير", "طريق الحرير"), Taps.shown(categories, R.id.txt_allvideos_categty));
        // Rows in the latest tab show their text in txt_epsode, not in the category text view.
        assertEquals("طريق الحرير الحلقة 1", Taps.shown(latest, R.id.txt_epsode).get(0));

        // A category row and a latest row both open series screens, with ids 12 and 14.
        assertEquals(12, Taps.row(drama, categories, 0).getIntExtra("POSITION", 0));
        Intent newest = Taps.row(drama, latest, 0);
        assertEquals(Q_CategoryItem.class.getName(), newest.getComponent().getClassName());
        assertEquals(14, newest.getIntExtra("POSITION", 0));
    }

    @Test
    public void aFilmInTheLatestTabOpensItsDetailPage() throws Exception {
        // The regex turns the first "latest": "0" that is followed by "type": "AC" into "1" and
        // keeps the captured type line, so the films section gets a latest tab and opens as an
        // AllActivity.
        Main0Activity main = ProgramStart.run(c -> c.replaceFirst("\"latest\": \"0\",(\\s*\"type\": \"AC\")", "\"latest\": \"1\",$1")).get();
        AllActivity films = Taps.open(Taps.section(main, "أفلام"));
        ProgramStart.idleUntil(() -> films.getSupportFragmentManager().getFragments().size() == 2);
        ListView latest = films.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.lsv_allphotos);
        Taps.shown(latest, R.id.txt_epsode);
        Intent film = Taps.row(films, latest, 0);
        // The tapped film passes its "AC" type on, and the page it opens must be exactly
        // X_VideoPlay.
        assertEquals("AC", film.getStringExtra("type"));
        X_VideoPlay page = Taps.open(film);
        assertEquals(X_VideoPlay.class, page.getClass());
    }

    @Test
    public void aGridOfSubSectionsFiltersAndOpensTheChosenList() throws Exception {
        Q_Grid programs = Taps.open(Taps.section("برامج"));
        GridView grid = programs.findViewById(R.id.lsv_allphotos);
        assertEquals(List.of("برامج حوارية", "برنامج المساء"), Taps.shown(grid, R.id.txt_main));

        SearchView search = (SearchView) shadowOf(programs).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("المساء", false);
        assertEquals(List.of("برنامج المساء"), Taps.texts(grid, R.id.txt_main));
        Intent list = Taps.row(programs, grid, 0);
        assertEquals(Q_AllVideos.class.getName(), list.getComponent().getClassName());
        // The chosen tile passes its id as the string "41" and its link as "dev_link".
        assertEquals("41", list.getStringExtra("cat_id"));
        assertEquals("programs", list.getStringExtra("dev_link"));
    }

    @Test
    public void aGridOpenedAgainShowsItsSavedCopyWhenTheServerSaysItIsCurrent() throws Exception {
        Intent programs = Taps.section("برامج");
        // The first opening loads the grid so a saved copy exists; the second opening must show
        // the same two tiles.
        Taps.shown(((Q_Grid) Taps.open(programs)).findViewById(R.id.lsv_allphotos), R.id.txt_main);
        GridView again = ((Q_Grid) Taps.open(programs)).findViewById(R.id.lsv_allphotos);
        assertEquals(List.of("برامج حوارية", "برنامج المساء"), Taps.shown(again, R.id.txt_main));
    }

    @Test
    public void aYoutubeChannelListsItsVideosAndOpensOne() throws Exception {
        Q_AllVideos channels = Taps.open(Taps.section("يوتيوب"));
        ListView list = channels.findViewById(R.id.lsv_allphotos);
        Taps.shown(list, R.id.txt_allvideos_categty);
        // A channel row opens Y_AllVideos, which lists that channel's videos.
        Y_AllVideos channel = Taps.open(Taps.row(channels, list, 0));
        ListView videos = channel.findViewById(R.id.lsv_allphotos);
        assertEquals(List.of("كبسة الدجاج", "المقلوبة"), Taps.shown(videos, R.id.txt_allvideos_categty));

        Intent video = Taps.row(channel, videos, 1);
        assertEquals(Y_VideoPlay.class.getName(), video.getComponent().getClassName());
        assertEquals("Yt0Kitchen2", video.getStringExtra("vid_img_url"));
    }

    @Test
    public void aHomeSectionAndAGridTileNamedAfterABundledIconShowThatIcon() throws Exception {
        // The home entry's icon path is swapped to "icons/turkey.png", and the first empty grid
        // tile gets "icons/programs.png"; both edits happen before either screen loads.
        Main0Activity main = ProgramStart.run(c -> c.replace("icons/programs.png", "icons/turkey.png")).get();
        StubServer.editData("lists/grids.json", g -> g.replaceFirst("\"img_link\": \"\"", "\"img_link\": \"icons/programs.png\""));
        Intent programs = Taps.section(main, "برامج");
        GridView home = main.findViewById(R.id.main_list);
        // Finds the "برامج" tile's position by its text, then builds that tile's view to read its
        // icon.
        ImageView turkey = home.getAdapter().getView(Taps.texts(home, R.id.txt_main).indexOf("برامج"), null, home).findViewById(R.id.icon_main);
        // getCreatedFromResId names the resource the drawable came from: "icons/turkey.png" is
        // expected to map to R.drawable.turkey_icon.
        assertEquals(R.drawable.turkey_icon, shadowOf(turkey.getDrawable()).getCreatedFromResId());

        GridView grid = ((Q_Grid) Taps.open(programs)).findViewById(R.id.lsv_allphotos);
        Taps.shown(grid, R.id.txt_main);
        ImageView tile = grid.getAdapter().getView(0, null, grid).findViewById(R.id.icon_main);
        // The grid tile edited to "icons/programs.png" is expected to show R.drawable.programs.
        assertEquals(R.drawable.programs, shadowOf(tile.getDrawable()).getCreatedFromResId());
    }
}
