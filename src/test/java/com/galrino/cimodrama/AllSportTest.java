/*
 * Drives the AllSport screen through its tabs, waiting with ProgramStart.idleUntil after each
 * change because the tabs fill from asynchronous feeds. The calendar test steps through today,
 * tomorrow from the day strip, yesterday from the date picker, and the live-only switch, reading
 * the visible texts each time through SportScreens.waitUntil. Other tests search and tap rows in
 * the leagues, teams and latest tabs and check the intents those taps start. Some rewrite the
 * server's control data before opening the screen, to change the feed type or the tab set.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Switch;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.videolist.CalendarFragment;
import app.videolist.MatchesFragment3;
import app.videolist.SportCategoryFragment;
import app.videolist.SportsListFragment;

/** AllSport, opened from the main screen's sports section, against the stand-in's sports feeds. */
@RunWith(RobolectricTestRunner.class)
public class AllSportTest {

    @Test
    public void calendarShowsTheDaysMatchesByLeagueAndChangesDay() throws Exception {
        AllSport sport = SportScreens.openAllSport();
        TabLayout tabs = sport.findViewById(R.id.tabs);
        // The section codes in the control data decide these four tabs and their order; the last
        // test shows a repeated code adding another.
        ProgramStart.idleUntil(() -> tabs.getTabCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(List.of("الأحدث", "التقويم", "البطولات", "الفرق"), titles);

        ((ViewPager) sport.findViewById(R.id.container_pager)).setCurrentItem(1);
        // The pager creates the calendar page only after switching to it, so the test waits for
        // both the fragment and its view.
        ProgramStart.idleUntil(() -> fragment(sport, CalendarFragment.class) != null && fragment(sport, CalendarFragment.class).getView() != null);
        View calendar = fragment(sport, CalendarFragment.class).getView();
        // Today is expected to list two leagues with their matches, including a live one shown
        // with the watch-live label.
        List<String> shown = SportScreens.waitUntil(sport, calendar, s -> s.containsAll(List.of("الدوري الممتاز", "النجوم", "الأهلي", "دوري الأبطال", "الاتحاد", "الشباب")));
        assertTrue(shown.toString(), shown.contains("اضغط هنا وشاهد البث المباشر"));

        // the day strip: tomorrow has one cup match
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The day of month as two digits is the text of tomorrow's cell in the strip. The
        // clickable cell is the parent of that text view.
        String dd = new SimpleDateFormat("dd", Locale.getDefault()).format(tomorrow.getTime());
        View cell = (View) SportScreens.withText(sport.findViewById(R.id.calendarView), dd).getParent();
        cell.performClick();
        // After the tap, only tomorrow's cup match is expected, so today's teams and today's
        // league name drop out.
        shown = SportScreens.waitUntil(sport, calendar, s -> !s.contains("الأهلي") && s.contains("الشباب"));
        assertFalse(shown.toString(), shown.contains("الدوري الممتاز"));

        // the date picker: yesterday's league match, with its goals
        sport.findViewById(R.id.calander_icn).performClick();
        // Clicking the calendar icon is expected to show a DatePickerDialog, taken here as the
        // latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, which is also what updateDate takes, so the value passes
        // straight through.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yesterday's finished league match is expected, shown with the watch-goals label instead
        // of the live one.
        shown = SportScreens.waitUntil(sport, calendar, s -> !s.contains("الشباب") && s.contains("الاتحاد") && s.contains("اضغط هنا وشاهد الأهداف"));
        assertTrue(shown.toString(), shown.contains("الدوري الممتاز"));

        // live only: the match under way
        ((Switch) sport.findViewById(R.id.switch_live)).setChecked(true);
        // With live only on, today's live match is expected even though the picker last chose
        // yesterday. Yesterday's match and the cup league drop out.
        shown = SportScreens.waitUntil(sport, calendar, s -> s.contains("الأهلي") && !s.contains("الاتحاد"));
        assertTrue(shown.toString(), shown.contains("النجوم") && !shown.contains("دوري الأبطال"));
    }

    @Test
    public void calendarReadsTheFlatFeedWhenTheServerSetsTheOtherSportType() throws Exception {
        // Rewrites sport_type from 2 to 1 in the control JSON before the screen reads it, so the
        // calendar parses the flat feed. The same leagues and teams must appear, plus the texts 1
        // and 0.
        AllSport sport = SportScreens.openAllSport(controls -> controls.replace("\"sport_type\": \"2\"", "\"sport_type\": \"1\""));
        View calendar = SportScreens.calendar(sport);
        List<String> shown = SportScreens.waitUntil(sport, calendar, s -> s.containsAll(List.of("الدوري الممتاز", "النجوم", "الأهلي", "دوري الأبطال", "الاتحاد", "الشباب")));
        assertTrue(shown.toString(), shown.containsAll(List.of("الدوري الممتاز", "النجوم", "الأهلي", "دوري الأبطال", "الاتحاد", "الشباب", "1", "0")));
    }

    @Test
    public void leaguesAndTeamsTabsSearchAndOpenTheirLists() throws Exception {
        AllSport sport = SportScreens.openAllSport();
        ViewPager pager = sport.findViewById(R.id.container_pager);
        // Page index 2 is the leagues tab.
        pager.setCurrentItem(2);
        AbsListView leagues = list(sport, SportCategoryFragment.class);
        // Two leagues before the search, and one after.
        ProgramStart.idleUntil(() -> leagues.getAdapter() != null && leagues.getAdapter().getCount() == 2);
        search(sport, "الدوري");
        assertEquals(1, leagues.getAdapter().getCount());
        SportScreens.tapRow(leagues, "الدوري الممتاز");
        Intent league = shadowOf(sport).getNextStartedActivity();
        assertEquals(S_CategoryItem.class.getName(), league.getComponent().getClassName());
        assertEquals("league", league.getStringExtra("type"));
        // POSITION carries 31 for this league, while the filtered row sits at index 0, so it is
        // not the row index.
        assertEquals(31, league.getIntExtra("POSITION", 0));
        // Taps.open starts the screen from that intent. Its list is expected to show this league's
        // two matches, read from each row's team_b_name text.
        assertEquals(List.of("الأهلي", "النجوم"), Taps.shown(((S_CategoryItem) Taps.open(league)).findViewById(R.id.lsv_cat_item), R.id.team_b_name));

        pager.setCurrentItem(3);
        AbsListView teams = list(sport, SportsListFragment.class);
        // Three teams before the search, and one after.
        ProgramStart.idleUntil(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 3);
        search(sport, "الاتحاد");
        assertEquals(1, teams.getAdapter().getCount());
        SportScreens.tapRow(teams, "الاتحاد");
        Intent team = shadowOf(sport).getNextStartedActivity();
        assertEquals(S_CategoryItem.class.getName(), team.getComponent().getClassName());
        assertEquals("team", team.getStringExtra("type"));
        // POSITION is 103 for this team, again not its row index.
        assertEquals(103, team.getIntExtra("POSITION", 0));
        assertEquals(List.of("الشباب", "النجوم"), Taps.shown(((S_CategoryItem) Taps.open(team)).findViewById(R.id.lsv_cat_item), R.id.team_b_name));
    }

    @Test
    public void latestTabSearchesAndPlaysAStream() throws Exception {
        AllSport sport = SportScreens.openAllSport();
        // The latest tab is the pager's first page, so its fragment appears without changing
        // pages.
        AbsListView latest = list(sport, MatchesFragment3.class);
        ProgramStart.idleUntil(() -> latest.getAdapter() != null && latest.getAdapter().getCount() == 2);
        search(sport, "الأهلي");
        assertEquals(1, latest.getAdapter().getCount());
        // Taps the row showing the live label. The player screen is expected to receive the stream
        // address in the id extra.
        SportScreens.tapRow(latest, "مباشر");
        Intent play = shadowOf(sport).getNextStartedActivity();
        assertEquals(X_PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://stream.example/live/9001.m3u8", play.getStringExtra("id"));
    }

    private static AbsListView list(AllSport sport, Class<? extends Fragment> tab) throws InterruptedException {
        // Pages are created when the pager reaches them or a neighbour, so the test waits until
        // the tab's fragment has a view before taking its list.
        ProgramStart.idleUntil(() -> fragment(sport, tab) != null && fragment(sport, tab).getView() != null);
        return fragment(sport, tab).getView().findViewById(R.id.lsv_allphotos);
    }

    @Test
    public void aRepeatedSectionCodeAddsASecondTabOfThatKind() throws Exception {
        // Appending a second 2 to the section codes adds a fifth tab, another leagues tab, whose
        // list must show the league as well.
        AllSport sport = SportScreens.openAllSport(c -> c.replace("\"4,1,2,3\"", "\"4,1,2,3,2\""));
        TabLayout tabs = sport.findViewById(R.id.tabs);
        ProgramStart.idleUntil(() -> tabs.getTabCount() == 5);
        assertEquals("البطولات", String.valueOf(tabs.getTabAt(4).getText()));
        List<String> leagues = SportScreens.texts(SportScreens.tab(sport, 4, "الدوري الممتاز"));
        assertTrue(leagues.toString(), leagues.contains("الدوري الممتاز"));
    }

    private static Fragment fragment(AllSport sport, Class<? extends Fragment> tab) {
        // Returns the first fragment of that class, so with a repeated tab kind the earlier
        // instance is always the one returned.
        for (Fragment f : sport.getSupportFragmentManager().getFragments()) if (tab.isInstance(f)) return f;
        return null;
    }

    /** Types into the search field of the shown tab's menu. */
    private static void search(AllSport sport, String text) throws InterruptedException {
        // Rebuilds the options menu so the shown tab's items are in it before typing.
        sport.invalidateOptionsMenu();
        SportScreens.idle();
        // tabs kept beside the shown one may leave their search in the menu too: type into each
        android.view.Menu menu = ((Toolbar) sport.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != R.id.search) continue;
            // Expands the item first so its search view is open. setQuery with true then submits
            // the text, as pressing Enter would.
            item.expandActionView();
            ((SearchView) item.getActionView()).setQuery(text, true);
        }
        // Idles so the filtered adapter counts are in place before the caller asserts them.
        SportScreens.idle();
    }
}
