/*
 * Reaches the match details screen through AllSport's calendar. It checks the header, the four
 * pager tabs and the activity each tap starts. The second test edits StubServer's games data while
 * the screen is open. It then waits for the next poll to show the new minute and score.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** S_DetailsActivity, opened by tapping today's live match in AllSport's calendar. */
@RunWith(RobolectricTestRunner.class)
public class S_DetailsActivityTest {

    @Test
    public void showsTheMatchWithItsTabsAndOpensPlayerLeagueAndTeam() throws Exception {
        AllSport sport = SportScreens.openAllSport();
        SportScreens.calendar(sport);
        SportScreens.tap(sport, R.id.url_desc_card, "الأهلي");
        S_DetailsActivity details = SportScreens.open(sport, S_DetailsActivity.class);

        // The header texts are waited for all together. The score digits and the live-stream label
        // are then checked on the list that comes back.
        List<String> header = SportScreens.waitForTexts(details, "النجوم", "الأهلي", "الدوري الممتاز", "الجولة 12", "ملعب المدينة", "الحكم حسن");
        assertTrue(header.toString(), header.containsAll(List.of("1", "0", "شاهد البث المباشر")));

        // Each tab call switches the pager to that page and waits until the page's fragment view
        // holds the given texts.
        View events = SportScreens.tab(details, 0, "كريم الهداف", "ياسر السريع");
        assertTrue(SportScreens.texts(events).toString(), SportScreens.texts(events).toString().contains("بديل النجوم"));
        SportScreens.tab(details, 2, "الاستحواذ", "58", "42");
        SportScreens.tab(details, 3, "دوري الأبطال", "0", "2");
        View lineup = SportScreens.tab(details, 1, "كريم الهداف", "سالم الحارس", "المدرب فؤاد", "الاحتياط");
        assertTrue(SportScreens.texts(lineup).toString(), SportScreens.texts(lineup).containsAll(List.of("المدرب", "الاحتياط")));
        SportScreens.tapText(lineup, "كريم الهداف");
        // getNextStartedActivity takes and removes the next unread intent, so each tap is read
        // right after it is made. Reading two taps late would pair an intent with the wrong
        // assertion.
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(S_Player_DetailsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("5002", player.getStringExtra("playerKey"));

        // layout_video starts X_PlayerActivity with the match's live stream link in "id".
        details.findViewById(R.id.layout_video).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(X_PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://stream.example/live/9001.m3u8", play.getStringExtra("id"));

        // champ and team_b_name each start one screen, carrying the league id and the second
        // team's id from the match data.
        details.findViewById(R.id.champ).performClick();
        Intent league = shadowOf(details).getNextStartedActivity();
        assertEquals(S_LeagueActivity.class.getName(), league.getComponent().getClassName());
        assertEquals("7", league.getStringExtra("LeagueId"));
        details.findViewById(R.id.team_b_name).performClick();
        Intent team = shadowOf(details).getNextStartedActivity();
        assertEquals(S_TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("102", team.getStringExtra("teamId"));
    }

    @Test
    public void refreshesTheClockAndScoreEveryMinuteWhileLive() throws Exception {
        AllSport sport = SportScreens.openAllSport();
        SportScreens.calendar(sport);
        SportScreens.tap(sport, R.id.url_desc_card, "الأهلي");
        S_DetailsActivity details = SportScreens.open(sport, S_DetailsActivity.class);
        TextView clock = details.findViewById(R.id.state);
        // The clock shows the match minute from the data, 34 at first.
        ProgramStart.idleUntil(() -> "34".equals(clock.getText().toString()));
        assertEquals("34", clock.getText().toString());

        // the match goes on at the server: a goal in the 35th minute
        StubServer.editData("sport/games.json", games -> games.replace("\"GT\": 34", "\"GT\": 35")
                .replaceFirst("\"Scrs\": \\[\\s*1,", "\"Scrs\": [2,"));
        // The edit above changes GT from 34 to 35. It also turns the first Scrs array that starts
        // with 1 into one starting with 2, which shows up as team_a_result.
        TextView homeScore = details.findViewById(R.id.team_a_result);
        // 75 s covers a full minute between polls plus slack. The default 5 s wait would end
        // before the next poll.
        ProgramStart.idleUntil(() -> "35".equals(clock.getText().toString()), 75); // the poll runs once a minute
        assertEquals("35", clock.getText().toString());
        assertEquals("2", homeScore.getText().toString());
    }
}
