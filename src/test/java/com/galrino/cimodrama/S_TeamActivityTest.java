/*
 * Opens a team's screen from a league's teams tab and checks its players, tables and games tabs. A
 * team with no squad in the data shows the no-data text on its players tab.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** S_TeamActivity, opened from a league's teams tab (the league from AllSport's calendar). */
@RunWith(RobolectricTestRunner.class)
public class S_TeamActivityTest {

    /**
     * Package-private so that S_Player_DetailsActivityTest can start from a team. It taps the team
     * by its shown name, so that name must appear in the league's teams tab.
     */
    static S_TeamActivity openTeam(String name) throws Exception {
        AllSport sport = SportScreens.openAllSport();
        SportScreens.calendar(sport);
        SportScreens.tap(sport, R.id.layout_title, "دوري الأبطال");
        S_LeagueActivity league = SportScreens.open(sport, S_LeagueActivity.class);
        SportScreens.tapText(SportScreens.tab(league, 2, name), name);
        return SportScreens.open(league, S_TeamActivity.class);
    }

    @Test
    public void showsPlayersTablesWithTheirPickerAndGames() throws Exception {
        S_TeamActivity team = openTeam("النجوم");
        View players = SportScreens.tab(team, 0, "سالم الحارس", "كريم الهداف");
        SportScreens.tapText(players, "كريم الهداف");
        Intent player = shadowOf(team).getNextStartedActivity();
        assertEquals(S_Player_DetailsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("5002", player.getStringExtra("playerKey"));

        View tables = SportScreens.tab(team, 1, "النجوم", "الأهلي", "الاتحاد", "الشباب");
        List<String> league = SportScreens.texts(tables);
        // The picker's first section shows the table without group headers.
        assertTrue(league.toString(), !league.contains("المجموعة A"));
        ((Spinner) tables.findViewById(R.id.spinner_section)).setSelection(1);
        // Selecting the spinner's second entry switches to the table with group headers; the wait
        // polls until a header is shown.
        SportScreens.waitUntil(team, tables, s -> s.contains("المجموعة A"));

        SportScreens.tab(team, 2, "الأهلي");
    }

    @Test
    public void aTeamWithoutSquadShowsNoData() throws Exception {
        S_TeamActivity team = openTeam("الشباب");
        SportScreens.tab(team, 0, "لا توجد بيانات");
    }
}
