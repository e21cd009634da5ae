/*
 * Adds diary-entry reading and writing to the shared results helper, using its DIARY table and its
 * delete helper. insertEntry writes every field of an entry and hands the new row id back to it.
 * getEntries rebuilds entries from rows, newest first. deleteEntry and clearAll remove one row or
 * all of them.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import models.DiaryEntry;

/** The Raha results store (s8.ResultDatabase) as the diary uses it: its entries. */
public class ResultDatabase extends s8.ResultDatabase {

    public ResultDatabase(Context context) {
        super(context);
    }

    public long insertEntry(DiaryEntry e) {
        ContentValues v = new ContentValues();
        v.put("emotion_key", e.getEmotionKey());
        v.put("emotion_icon", e.getEmotionIcon());
        v.put("emotion_name", e.getEmotionName());
        v.put("intensity", e.getIntensity());
        v.put("badge", e.getBadge());
        v.put("user_note", e.getUserNote());
        v.put("response_text", e.getResponseText());
        v.put("created_at", e.getTimestamp());
        // SQLiteDatabase.insert returns the new row id, or -1 if no row was written, and either
        // value is set on the entry and returned.
        long id = getWritableDatabase().insert(DIARY, null, v);
        e.setId(id);
        return id;
    }

    /** Newest first; never null. */
    public List<DiaryEntry> getEntries(int limit) {
        List<DiaryEntry> list = new ArrayList<>();
        // The limit is passed as a bound argument. Rows with the same created_at fall back to the
        // higher id, so two entries saved in the same millisecond still list the later insert
        // first.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + DIARY + " ORDER BY created_at DESC, id DESC LIMIT ?",
                new String[]{String.valueOf(limit)})) {
            while (c.moveToNext()) {
                DiaryEntry e = new DiaryEntry();
                // getColumnIndexOrThrow throws when a column is missing, so the DIARY table must
                // have every column read here.
                e.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                e.setEmotionKey(str(c, "emotion_key"));
                e.setEmotionIcon(str(c, "emotion_icon"));
                e.setEmotionName(str(c, "emotion_name"));
                e.setIntensity(c.getInt(c.getColumnIndexOrThrow("intensity")));
                e.setBadge(str(c, "badge"));
                e.setUserNote(str(c, "user_note"));
                e.setResponseText(str(c, "response_text"));
                e.setTimestamp(c.getLong(c.getColumnIndexOrThrow("created_at")));
                list.add(e);
            }
        }
        return list;
    }

    public boolean deleteEntry(long id) { return delete(DIARY, id); }

    public boolean clearAll() {
        // A null where clause deletes every diary row, and the result is true whatever the number
        // of rows removed.
        getWritableDatabase().delete(DIARY, null, null);
        return true;
    }
}
