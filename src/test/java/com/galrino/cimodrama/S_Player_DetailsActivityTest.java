/*
 * Opens a player's screen from a team's players tab. It checks the profile tab and the statistics
 * tab, whose columns differ for a goalkeeper.
 */
package com.galrino.cimodrama;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S_Player_DetailsActivity, opened from a team's players tab. */
@RunWith(RobolectricTestRunner.class)
public class S_Player_DetailsActivityTest {

    private static S_Player_DetailsActivity openPlayer(String name) throws Exception {
        // Goes through AllSport, the league screen and the team screen, since each one is built
        // from the intent the previous one started.
        S_TeamActivity team = S_TeamActivityTest.openTeam("النجوم");
        SportScreens.tapText(SportScreens.tab(team, 0, name), name);
        return SportScreens.open(team, S_Player_DetailsActivity.class);
    }

    @Test
    public void showsProfileTrophiesTransfersAndStatistics() throws Exception {
        S_Player_DetailsActivity player = openPlayer("كريم الهداف");
        SportScreens.tab(player, 0, "المغرب", "مهاجم", "كأس العرب", "الاتحاد", "2M");
        SportScreens.tab(player, 1, "الدوري الممتاز 2026", "17", "المجموع", "صنع الأهداف");
    }

    @Test
    public void aGoalkeeperGetsTheGoalkeeperColumns() throws Exception {
        S_Player_DetailsActivity keeper = openPlayer("سالم الحارس");
        // The goalkeeper's statistics tab shows column titles of its own, unlike the outfield
        // player's above.
        SportScreens.tab(keeper, 1, "الدوري الممتاز 2026", "31", "شباك نظبفة", "تصديات");
    }
}
