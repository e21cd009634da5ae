/*
 * Creates three tables on first open and offers insert, read, rename and delete helpers over them.
 * Each helper opens the database itself, and every read closes its cursor through
 * try-with-resources. Test results and compass runs are told apart by the kind column, while the
 * rename and delete helpers pick a row by id alone. Subject names are never written on insert and
 * are set only through updateName.
 */
package s8;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import q8.CompassResultEntry;
import q8.PersonalityResult;
import q8.TestResult;

/**
 * The Raha results store on the device, one SQLite schema for the whole mini-app (core, data and
 * helper ResultDatabase extend it):
 * - raha_results: test results (kind "test") and compass runs (kind "compass") in one table, so
 *   that their ids never collide (the result screens look names up by id alone);
 * - raha_personality_results: personality results, read directly by the archive;
 * - raha_diary: the diary entries.
 */
public class ResultDatabase extends SQLiteOpenHelper {

    protected static final String RESULTS = "raha_results";
    protected static final String PERSONALITY = "raha_personality_results";
    protected static final String DIARY = "raha_diary";

    public ResultDatabase(Context context) {
        // Schema version 1; onCreate runs only when the database file does not yet exist, so the
        // tables below are created once.
        super(context, "raha_results.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds both kinds: test rows fill the test columns, compass rows fill dominant_key and
        // axes, and the remaining columns stay null.
        db.execSQL("CREATE TABLE " + RESULTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL,"
                + " test_key TEXT, test_title TEXT, score INTEGER, level TEXT, level_label TEXT, level_color TEXT,"
                + " summary TEXT, dominant_key TEXT, axes TEXT, subject_name TEXT, created_at INTEGER)");
        db.execSQL("CREATE TABLE " + PERSONALITY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, test_key TEXT,"
                + " test_title TEXT, dominant_code TEXT, dominant_name TEXT, dominant_icon TEXT, dominant_desc TEXT,"
                + " created_at INTEGER, subject_name TEXT)");
        db.execSQL("CREATE TABLE " + DIARY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, emotion_key TEXT,"
                + " emotion_icon TEXT, emotion_name TEXT, intensity INTEGER, badge TEXT, user_note TEXT,"
                + " response_text TEXT, created_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* ---- test results ---- */

    public long saveResult(TestResult r) {
        ContentValues v = new ContentValues();
        // getTestResults filters on this tag, so a row without it would never be listed.
        v.put("kind", "test");
        v.put("test_key", r.getTestKey());
        v.put("test_title", r.getTestTitle());
        v.put("score", r.getScore());
        v.put("level", r.getLevel());
        v.put("level_label", r.getLevelLabel());
        v.put("level_color", r.getLevelColor());
        v.put("summary", r.getSummary());
        // Keeps the time the result carries, which TestScoring set when scoring, rather than the
        // time of saving.
        v.put("created_at", r.getCreatedAt());
        return getWritableDatabase().insert(RESULTS, null, v);
    }

    public List<TestResult> getTestResults(int limit) {
        List<TestResult> list = new ArrayList<>();
        // Newest first, with the limit bound as the second parameter.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + RESULTS
                + " WHERE kind = ? ORDER BY created_at DESC LIMIT ?", new String[]{"test", String.valueOf(limit)})) {
            while (c.moveToNext()) list.add(testResult(c));
        }
        return list;
    }

    /**
     * Rebuilds a TestResult from the cursor's current row and gives it the row id, so later
     * renames and deletes can address it.
     */
    protected static TestResult testResult(Cursor c) {
        TestResult r = new TestResult(str(c, "test_key"), str(c, "test_title"), c.getInt(c.getColumnIndexOrThrow("score")),
                str(c, "level"), str(c, "level_label"), str(c, "level_color"), str(c, "summary"),
                c.getLong(c.getColumnIndexOrThrow("created_at")));
        r.setRecordId(c.getLong(c.getColumnIndexOrThrow("id")));
        return r;
    }

    /* ---- compass runs ---- */

    public long saveCompassResult(model.CompassResultEntry e) {
        // axes is stored as one JSON text in which each item key maps to an object holding its
        // score and level.
        JSONObject axes = new JSONObject();
        try {
            for (java.util.Map.Entry<String, model.CompassResultEntry.Item> it : e.getItemMap().entrySet()) {
                axes.put(it.getKey(), new JSONObject().put("score", it.getValue().score).put("level", it.getValue().level));
            }
        } catch (JSONException ignored) {
        }
        ContentValues v = new ContentValues();
        v.put("kind", "compass");
        v.put("dominant_key", e.getDominantKey());
        v.put("axes", axes.toString());
        // A compass run is stamped with the time of saving, not a time taken from the entry.
        v.put("created_at", System.currentTimeMillis());
        return getWritableDatabase().insert(RESULTS, null, v);
    }

    public List<CompassResultEntry> getCompassResults(int limit) {
        // The id breaks ties between runs saved in the same millisecond, newer id first.
        return compassEntries("ORDER BY created_at DESC, id DESC LIMIT ?", String.valueOf(limit));
    }

    /** The compass runs selected by tail, whose parameters are arg. */
    protected List<CompassResultEntry> compassEntries(String tail, String arg) {
        List<CompassResultEntry> list = new ArrayList<>();
        // tail is appended after the kind filter, and arg binds to the second placeholder, so tail
        // must contain exactly one ? placeholder.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + RESULTS + " WHERE kind = ? " + tail,
                new String[]{"compass", arg})) {
            while (c.moveToNext()) {
                CompassResultEntry e = new CompassResultEntry(c.getLong(c.getColumnIndexOrThrow("id")),
                        c.getLong(c.getColumnIndexOrThrow("created_at")));
                // An unreadable axes text, or an axis without a score, stops reading the remaining
                // axes; the entry is still listed with the axes read so far.
                try {
                    JSONObject axes = new JSONObject(str(c, "axes"));
                    for (Iterator<String> it = axes.keys(); it.hasNext(); ) {
                        String k = it.next();
                        JSONObject a = axes.getJSONObject(k);
                        // level is null when the axis stored none.
                        e.put(k, a.getDouble("score"), a.optString("level", null));
                    }
                } catch (JSONException ignored) {
                }
                list.add(e);
            }
        }
        return list;
    }

    /* ---- personality results ---- */

    public long savePersonalityResult(PersonalityResult r) {
        ContentValues v = new ContentValues();
        v.put("test_key", r.getTestKey());
        v.put("test_title", r.getTestTitle());
        v.put("dominant_code", r.getCode());
        v.put("dominant_name", r.getName());
        v.put("dominant_icon", r.getIcon());
        v.put("dominant_desc", r.getDescription());
        // Saved without a subject name; updatePersonalitySubjectName sets it later.
        v.put("created_at", System.currentTimeMillis());
        return getWritableDatabase().insert(PERSONALITY, null, v);
    }

    /** Null when there is no such row. */
    public PersonalityResult getPersonalityResult(long id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + PERSONALITY + " WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            if (!c.moveToFirst()) return null;
            return new PersonalityResult(str(c, "test_key"), str(c, "test_title"), str(c, "dominant_code"),
                    str(c, "dominant_name"), str(c, "dominant_icon"), str(c, "dominant_desc"));
        }
    }

    /* ---- names and deletes ---- */

    public String getTestSubjectName(long id) { return subjectName(RESULTS, id); }
    public String getCompassSubjectName(long id) { return subjectName(RESULTS, id); }

    public boolean updateTestSubjectName(long id, String name) { return updateName(RESULTS, id, name); }
    public boolean updateCompassSubjectName(long id, String name) { return updateName(RESULTS, id, name); }
    public boolean updatePersonalitySubjectName(long id, String name) { return updateName(PERSONALITY, id, name); }

    public boolean deleteTestResult(long id) { return delete(RESULTS, id); }
    public boolean deleteCompassResult(long id) { return delete(RESULTS, id); }
    public boolean deletePersonalityResult(long id) { return delete(PERSONALITY, id); }

    /**
     * Returns null both when no row has the id and when the row's name is null.
     */
    protected String subjectName(String table, long id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT subject_name FROM " + table + " WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** An empty name clears it. */
    protected boolean updateName(String table, long id, String name) {
        ContentValues v = new ContentValues();
        // The name is trimmed before saving, and a null or blank one is written as SQL NULL.
        if (name == null || name.trim().isEmpty()) v.putNull("subject_name"); else v.put("subject_name", name.trim());
        // True only when a row with that id existed.
        return getWritableDatabase().update(table, v, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    protected boolean delete(String table, long id) {
        return getWritableDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    protected static String str(Cursor c, String column) {
        // Throws when the column is absent from the query, instead of returning a missing value.
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
