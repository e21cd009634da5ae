/*
 * Opens the league screen from a league header in AllSport's calendar and walks its four tabs.
 * These are standings split by group, scorers, games with month paging, and teams, whose rows
 * start S_TeamActivity. The second test repeats the games tab under an Arabic default locale and
 * restores the old default afterwards.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** S_LeagueActivity, opened by tapping a league's header in AllSport's calendar. */
@RunWith(RobolectricTestRunner.class)
public class S_LeagueActivityTest {

    @Test
    public void showsStandingsByGroupScorersTeamsAndGamesByMonth() throws Exception {
        AllSport sport = SportScreens.openAllSport();
        SportScreens.calendar(sport);
        SportScreens.tap(sport, R.id.layout_title, "دوري الأبطال");
        S_LeagueActivity league = SportScreens.open(sport, S_LeagueActivity.class);
        SportScreens.waitForTexts(league, "دوري الأبطال");

        List<String> standings = SportScreens.texts(SportScreens.tab(league, 0, "المجموعة A", "المجموعة B", "النجوم", "الشباب"));
        // One team must come before the group B header, so the standings keep their group sections
        // rather than one merged table.
        assertTrue(standings.toString(), standings.indexOf("الشباب") < standings.indexOf("المجموعة B"));
        SportScreens.tab(league, 1, "كريم الهداف", "النجوم", "3");

        // games by month: this month's cup games, then the earlier meeting some months back
        View games = SportScreens.tab(league, 3, "الاتحاد", "الشباب");
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -40);
        Calendar now = Calendar.getInstance();
        // Counts the months between now and 40 days ago, carrying years into the count. From the
        // 5th of a month, 40 days back crosses two month starts and gives 2; from the 25th it
        // gives 1. Across a year end, month index 0 against 11 gives 12 + 0 - 11 = 1.
        int back = (now.get(Calendar.YEAR) - earlier.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - earlier.get(Calendar.MONTH);
        // Each before_btn click steps the games tab back one month. The same number of next_btn
        // clicks returns it to the current month.
        for (int i = 0; i < back; i++) games.findViewById(R.id.before_btn).performClick();
        // After paging back, the earlier meeting is shown and this month's cup game is not.
        SportScreens.waitUntil(league, games, s -> s.contains("الأهلي") && !s.contains("الاتحاد"));
        for (int i = 0; i < back; i++) games.findViewById(R.id.next_btn).performClick();
        SportScreens.waitUntil(league, games, s -> s.contains("الاتحاد"));

        View teams = SportScreens.tab(league, 2, "النجوم", "الأهلي", "الاتحاد", "الشباب");
        SportScreens.tapText(teams, "الاتحاد");
        Intent team = shadowOf(league).getNextStartedActivity();
        assertEquals(S_TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("103", team.getStringExtra("teamId"));
    }

    @Test
    public void gamesByMonthLoadUnderAnArabicLocale() throws Exception {
        Locale before = Locale.getDefault();
        // Locale.setDefault changes the whole JVM's default, so the finally block puts the old one
        // back for later tests.
        Locale.setDefault(new Locale("ar"));
        try {
            AllSport sport = SportScreens.openAllSport();
            SportScreens.calendar(sport);
            SportScreens.tap(sport, R.id.layout_title, "دوري الأبطال");
            S_LeagueActivity league = SportScreens.open(sport, S_LeagueActivity.class);
            List<String> games = SportScreens.texts(SportScreens.tab(league, 3, "الاتحاد", "الشباب"));
            assertTrue(games.toString(), games.contains("الاتحاد"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
