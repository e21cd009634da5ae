/*
 * Counts stored results for the hub. Self tests and compass results are counted by the kind column
 * of RESULTS, and personality results by the rows of PERSONALITY.
 */
package data;

import android.content.Context;
import android.database.DatabaseUtils;

/** The Raha results store (s8.ResultDatabase) as the "understand yourself" hub counts it. */
public class ResultDatabase extends s8.ResultDatabase {

    public static class Stats {
        public int selfCount, compassCount, personalityCount;
    }

    public ResultDatabase(Context context) {
        super(context);
    }

    public Stats getStats() {
        Stats s = new Stats();
        // queryNumEntries returns a long, which is narrowed to int here.
        s.selfCount = (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), RESULTS, "kind = ?", new String[]{"test"});
        s.compassCount = (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), RESULTS, "kind = ?", new String[]{"compass"});
        s.personalityCount = (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), PERSONALITY);
        return s;
    }
}
