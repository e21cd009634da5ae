/*
 * Stores each saved word as one row keyed by the pair (word_id, lesson_key), so saving the same
 * word again overwrites its row instead of adding another. Every public method opens the database,
 * runs one statement and closes the helper, the reads doing so in finally blocks, so no connection
 * stays open between calls. key() stores a null id as empty text, and every lookup maps its
 * arguments the same way, so null and "" name the same row.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.SavedWord;

/**
 * The learner's dictionary: the words saved from the English lessons, in one SQLite table. The
 * lesson page saves and removes words, the dictionary screen lists them and the English home
 * counts them. A word is keyed by its id and its lesson's key. Each call closes the database again.
 */
public class WordCounter extends SQLiteOpenHelper {

    private static final String TABLE = "saved_words";

    public WordCounter(Context context) {
        // This is version 1 of english_words.db; onCreate runs only when the file doesn't exist
        // yet.
        super(context, "english_words.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets the same word id be saved once for each lesson.
        db.execSQL("CREATE TABLE " + TABLE + " (word_id TEXT NOT NULL, lesson_key TEXT NOT NULL, lesson_title TEXT,"
                + " word TEXT, type TEXT, definition TEXT, translation TEXT, category TEXT,"
                + " saved_at INTEGER, PRIMARY KEY (word_id, lesson_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveWord(SavedWord w) {
        ContentValues v = new ContentValues();
        v.put("word_id", key(w.getWordId()));
        v.put("lesson_key", key(w.getLessonKey()));
        v.put("lesson_title", w.getLessonTitle());
        v.put("word", w.getWord());
        v.put("type", w.getType());
        // The note goes into the definition column, which getSavedWords reads back through
        // setDefinition.
        v.put("definition", w.getNote());
        v.put("translation", w.getTranslation());
        v.put("category", w.getCategory());
        // saved_at holds the save time in milliseconds and drives the newest-first order. Saving a
        // word again refreshes it.
        v.put("saved_at", System.currentTimeMillis());
        // CONFLICT_REPLACE removes any row with the same key pair and inserts this one in its
        // place.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public void removeWord(String wordId, String lessonKey) {
        getWritableDatabase().delete(TABLE, "word_id = ? AND lesson_key = ?", new String[]{key(wordId), key(lessonKey)});
        close();
    }

    public boolean isWordSaved(String wordId, String lessonKey) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE + " WHERE word_id = ? AND lesson_key = ?",
                new String[]{key(wordId), key(lessonKey)})) {
            // moveToFirst is true only when at least one row matched.
            return c.moveToFirst();
        } finally {
            close();
        }
    }

    public int getWordCount() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null)) {
            // COUNT(*) always yields one row, and the 0 fallback covers a cursor with no row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            close();
        }
    }

    /** Every saved word, the latest first. */
    public List<SavedWord> getSavedWords() {
        List<SavedWord> words = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT word_id, lesson_key, lesson_title, word, type, definition,"
                + " translation, category FROM " + TABLE + " ORDER BY saved_at DESC, rowid DESC", null)) {
            while (c.moveToNext()) {
                SavedWord w = new SavedWord();
                w.setWordId(c.getString(0));
                w.setLessonKey(c.getString(1));
                w.setLessonTitle(c.getString(2));
                w.setWord(c.getString(3));
                w.setType(c.getString(4));
                w.setDefinition(c.getString(5));
                w.setTranslation(c.getString(6));
                w.setCategory(c.getString(7));
                words.add(w);
            }
        } finally {
            close();
        }
        return words;
    }

    private static String key(String s) {
        return s == null ? "" : s;
    }
}
