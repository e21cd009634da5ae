/*
 * Keeps per-hostname connection statistics in one SQLite table and ranks hosts by a combined
 * score. recordSuccess and recordFailure each read the current row through getScore, build a
 * complete replacement row and write it with insert-or-replace keyed on hostname, so every column
 * is rewritten on each call. getAllScoresMap loads every row, and getAllScoresSorted orders them
 * highest first through ScoreComparator, which calls ServerScore.computeSmartScore. One shared
 * instance built on the application context serves all callers, and its public data methods are
 * synchronized on that instance.
 */
package com.example.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerScoreDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "server_scores.db";
    private static final int DB_VERSION = 1;

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static ServerScoreDb instance;

    private static final String TABLE = "server_score";
    private static final String COL_HOSTNAME = "hostname";
    private static final String COL_SUCCESS = "success_count";
    private static final String COL_FAIL = "fail_count";
    private static final String COL_LAST_SUCCESS = "last_success_time";
    private static final String COL_AVG_STARTUP = "avg_startup_ms";
    private static final String COL_COUNTRY = "country";

    private ServerScoreDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized ServerScoreDb getInstance(Context context) {
        if (instance == null) {
            // Holding the application context rather than the caller's context keeps a short-lived
            // activity from being retained by this static instance.
            instance = new ServerScoreDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // hostname is the primary key, which is what lets CONFLICT_REPLACE in the record methods
        // overwrite an existing host's row instead of adding a second one.
        String createScoreTable = "CREATE TABLE " + TABLE + " ("
                + COL_HOSTNAME + " TEXT PRIMARY KEY,"
                + COL_SUCCESS + " INTEGER DEFAULT 0,"
                + COL_FAIL + " INTEGER DEFAULT 0,"
                + COL_LAST_SUCCESS + " INTEGER DEFAULT 0,"
                + COL_AVG_STARTUP + " INTEGER DEFAULT 0,"
                + COL_COUNTRY + " TEXT DEFAULT ''"
                + ")";
        db.execSQL(createScoreTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored statistics and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Plain in-memory copy of one row; changing its fields does not touch the database.
     */
    public static class ServerScore {
        public String hostname = "";
        public int successCount = 0;
        public int failCount = 0;
        public long lastSuccessTime = 0;
        public long avgStartupMs = 0;
        public String country = "";

        /**
         * Sums three parts into a value from 0 to 150. Worked example: 8 successes and 2 failures
         * give 80, an average startup of 1500 ms gives 30 - 15 = 15, and a last success 3 hours
         * ago gives 20, for 115. A host with no attempts starts at 50.
         */
        public double computeSmartScore() {
            int totalAttempts = successCount + failCount;
            double successRate = totalAttempts == 0 ? 50.0 : successCount * 100.0 / totalAttempts;
            // Loses 10 points per second of average startup, so 3000 ms or slower earns nothing;
            // an average of 0 also earns nothing.
            double speedScore = avgStartupMs > 0
                    ? Math.max(0, 30.0 - (avgStartupMs / 1000.0 * 10.0))
                    : 0;
            double freshnessScore;
            if (lastSuccessTime > 0) {
                // Integer division truncates, so 23.9 hours counts as 23 and still earns the full
                // 20.
                long hoursSince = (System.currentTimeMillis() - lastSuccessTime) / (1000 * 60 * 60);
                if (hoursSince < 24) {
                    freshnessScore = 20.0;
                } else if (hoursSince < 24 * 7) {
                    freshnessScore = 10.0;
                } else if (hoursSince < 24 * 30) {
                    freshnessScore = 5.0;
                } else {
                    freshnessScore = 0;
                }
            } else {
                freshnessScore = 0;
            }
            return successRate + speedScore + freshnessScore;
        }

        public int getFailureCount() {
            return failCount;
        }

        public int getSuccessCount() {
            return successCount;
        }
    }

    public synchronized void recordSuccess(String hostname, long startupMs, String country) {
        // Null or empty hostnames are dropped without writing anything.
        if (hostname == null || hostname.isEmpty()) return;
        SQLiteDatabase db = getWritableDatabase();
        // getScore is also synchronized on this object, and Java monitors are reentrant, so this
        // nested call does not block. A null result, whether from a missing row or a swallowed
        // query error, is treated as a new host.
        ServerScore existing = getScore(hostname);
        ContentValues values = new ContentValues();
        values.put(COL_HOSTNAME, hostname);
        values.put(COL_COUNTRY, country != null ? country : "");
        // Country is overwritten with the latest value on every call, with null stored as an empty
        // string.
        values.put(COL_LAST_SUCCESS, System.currentTimeMillis());
        if (existing == null) {
            values.put(COL_SUCCESS, 1);
            values.put(COL_FAIL, 0);
            // A first success stores startupMs as given, without the positive check applied to
            // later calls.
            values.put(COL_AVG_STARTUP, startupMs);
        } else {
            int newCount = existing.successCount + 1;
            // Running mean using integer division: an average of 1000 over 3 successes plus a new
            // 2000 gives (3000 + 2000) / 4 = 1250. A startupMs of 0 or less leaves the average
            // unchanged, but the success count still rises.
            long newAvg = startupMs > 0
                    ? ((existing.avgStartupMs * existing.successCount) + startupMs) / newCount
                    : existing.avgStartupMs;
            values.put(COL_SUCCESS, newCount);
            values.put(COL_FAIL, existing.failCount);
            values.put(COL_AVG_STARTUP, newAvg);
        }
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void recordFailure(String hostname, String country) {
        if (hostname == null || hostname.isEmpty()) return;
        SQLiteDatabase db = getWritableDatabase();
        ServerScore existing = getScore(hostname);
        ContentValues values = new ContentValues();
        values.put(COL_HOSTNAME, hostname);
        values.put(COL_COUNTRY, country != null ? country : "");
        // A first failure creates the row with no success time, so computeSmartScore gives it no
        // freshness points.
        if (existing == null) {
            values.put(COL_SUCCESS, 0);
            values.put(COL_FAIL, 1);
            values.put(COL_LAST_SUCCESS, 0);
            values.put(COL_AVG_STARTUP, 0);
        } else {
            values.put(COL_SUCCESS, existing.successCount);
            values.put(COL_FAIL, existing.failCount + 1);
            // The existing success fields are copied forward because the replace writes every
            // column.
            values.put(COL_LAST_SUCCESS, existing.lastSuccessTime);
            values.put(COL_AVG_STARTUP, existing.avgStartupMs);
        }
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized ServerScore getScore(String hostname) {
        // Returns null for a blank hostname, for no matching row, and for any exception during the
        // query.
        if (hostname == null || hostname.isEmpty()) return null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null,
                    COL_HOSTNAME + " = ?", new String[]{hostname},
                    null, null, null);
            if (cursor.moveToFirst()) {
                ServerScore score = new ServerScore();
                score.hostname = cursor.getString(cursor.getColumnIndexOrThrow(COL_HOSTNAME));
                score.successCount = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SUCCESS));
                score.failCount = cursor.getInt(cursor.getColumnIndexOrThrow(COL_FAIL));
                score.lastSuccessTime = cursor.getLong(cursor.getColumnIndexOrThrow(COL_LAST_SUCCESS));
                score.avgStartupMs = cursor.getLong(cursor.getColumnIndexOrThrow(COL_AVG_STARTUP));
                score.country = cursor.getString(cursor.getColumnIndexOrThrow(COL_COUNTRY));
                return score;
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Returns an empty map when the table is empty; if reading fails partway, it returns the rows
     * read before the error.
     */
    public synchronized Map<String, ServerScore> getAllScoresMap() {
        Map<String, ServerScore> map = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ServerScore score = new ServerScore();
                score.hostname = cursor.getString(cursor.getColumnIndexOrThrow(COL_HOSTNAME));
                score.successCount = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SUCCESS));
                score.failCount = cursor.getInt(cursor.getColumnIndexOrThrow(COL_FAIL));
                score.lastSuccessTime = cursor.getLong(cursor.getColumnIndexOrThrow(COL_LAST_SUCCESS));
                score.avgStartupMs = cursor.getLong(cursor.getColumnIndexOrThrow(COL_AVG_STARTUP));
                score.country = cursor.getString(cursor.getColumnIndexOrThrow(COL_COUNTRY));
                map.put(score.hostname, score);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) cursor.close();
        }
        return map;
    }

    public synchronized List<ServerScore> getAllScoresSorted() {
        // Builds on getAllScoresMap, so a host appears at most once in the list.
        List<ServerScore> list = new ArrayList<>(getAllScoresMap().values());
        Collections.sort(list, new ScoreComparator());
        return list;
    }

    public synchronized void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row but keeps the table, so later record calls work without recreating it.
        db.delete(TABLE, null, null);
    }

    private static class ScoreComparator implements Comparator<ServerScore> {
        @Override
        public int compare(ServerScore a, ServerScore b) {
            // Arguments are swapped to sort in descending order. Scores are recomputed on each
            // comparison, so freshness uses the current time at that moment.
            return Double.compare(b.computeSmartScore(), a.computeSmartScore());
        }
    }
}
