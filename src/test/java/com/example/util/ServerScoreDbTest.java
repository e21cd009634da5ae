/*
 * Records successes and failures for three hosts in the ServerScoreDb singleton, then reads back
 * one host's score and the full ranking.
 */
package com.example.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerScoreDbTest {

    @Test
    public void recordsSuccessesAndFailuresAndRanksHosts() {
        ServerScoreDb db = ServerScoreDb.getInstance(RuntimeEnvironment.getApplication());
        db.recordSuccess("fast.example", 1000, "SA");
        db.recordSuccess("fast.example", 2000, "SA");
        db.recordFailure("fast.example", "EG");
        db.recordFailure("down.example", "SA");
        db.recordSuccess("slow.example", 2900, "SA");

        ServerScoreDb.ServerScore fast = db.getScore("fast.example");
        assertEquals(2, fast.getSuccessCount());
        assertEquals(1, fast.getFailureCount());
        // Average of the two successful startups, (1000 + 2000) / 2 = 1500. The failure adds no
        // time.
        assertEquals(1500, fast.avgStartupMs);
        // The country comes from the latest record, the failure's EG, not the earlier successes'
        // SA.
        assertEquals("EG", fast.country);

        // Success rate weighs most: 1 of 1 at 2.9 s beats 2 of 3 at 1.5 s; no success ranks last.
        List<String> ranked = new ArrayList<>();
        for (ServerScoreDb.ServerScore s : db.getAllScoresSorted()) ranked.add(s.hostname);
        assertEquals(Arrays.asList("slow.example", "fast.example", "down.example"), ranked);
    }
}
