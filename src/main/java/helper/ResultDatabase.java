/*
 * Adds id-based lookups on the inherited results store. Names and test results come from the
 * RESULTS table, and compass entries come from the inherited compass queries.
 */
package helper;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import model.CompassResultEntry;
import model.TestResult;

/** The Raha results store (s8.ResultDatabase) as the result screens read it: by id across tests and compass runs. */
public class ResultDatabase extends s8.ResultDatabase {

    public ResultDatabase(Context context) {
        super(context);
    }

    public String getSubjectName(long id) { return subjectName(RESULTS, id); }

    public boolean updateSubjectName(long id, String name) { return updateName(RESULTS, id, name); }

    /** Null when there is no such test result. */
    public TestResult getTestResult(long id) {
        // The id is bound as a query argument, and the kind filter keeps compass rows out. The
        // cursor is closed by try-with-resources whichever way the method returns.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + RESULTS + " WHERE kind = ? AND id = ?",
                new String[]{"test", String.valueOf(id)})) {
            return c.moveToFirst() ? testResult(c) : null;
        }
    }

    public CompassResultEntry loadLatest() {
        List<q8.CompassResultEntry> l = getCompassResults(1);
        return l.isEmpty() ? null : l.get(0);
    }

    public CompassResultEntry loadEntry(long id) {
        // The clause is appended to the inherited compass query with the id as its argument. The
        // method returns null when no entry matches.
        List<q8.CompassResultEntry> l = compassEntries("AND id = ?", String.valueOf(id));
        return l.isEmpty() ? null : l.get(0);
    }
}
