/*
 * Adds, removes and lists saved songs in the songs table of favorites.db, through its own
 * FavoritesDatabase helper. FavoritesDatabase creates that table from the column names declared
 * here, so the two classes must agree on them. Records come back in insertion order.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved songs (table songs of the favourites database). The songs list's heart icon adds and
 * removes them; category position 0 lists them.
 */
public class FavouriteActions {

    /**
     * These names are package-visible because FavoritesDatabase.onCreate builds the songs table
     * from them.
     */
    static final String COL_ID = "song_id";
    static final String COL_NAME = "name";
    static final String COL_CATEGORY = "category";
    static final String COL_URL = "url";

    private final FavoritesDatabase database;

    public FavouriteActions(Context context) {
        // Each instance opens its own helper on the same favorites.db file.
        database = new FavoritesDatabase(context);
    }

    /** Saves the song, replacing one with the same id. */
    public void addFavourite(FavouriteRecord record) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, record.getId());
        values.put(COL_NAME, record.getName());
        values.put(COL_CATEGORY, record.getCategory());
        values.put(COL_URL, record.getUrl());
        // song_id is UNIQUE, so CONFLICT_REPLACE swaps out an older row with the same id instead
        // of failing.
        database.getWritableDatabase().insertWithOnConflict(FavoritesDatabase.SONGS_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Removes the saved song with the record's id. */
    public void removeFavourite(FavouriteRecord record) {
        // The id is bound as text, and SQLite converts it to a number when comparing it with the
        // integer column, so it still matches the stored id.
        database.getWritableDatabase().delete(FavoritesDatabase.SONGS_TABLE, COL_ID + " = ?",
                new String[]{String.valueOf(record.getId())});
    }

    /** Every saved song, in the order saved. */
    public List<FavouriteRecord> getAll() {
        return read(null, null);
    }

    /** The saved songs with this file URL. */
    public List<FavouriteRecord> findByUrl(String url) {
        return read(COL_URL + " = ?", new String[]{url});
    }

    private List<FavouriteRecord> read(String selection, String[] args) {
        List<FavouriteRecord> records = new ArrayList<FavouriteRecord>();
        Cursor c = database.getReadableDatabase().query(FavoritesDatabase.SONGS_TABLE, null, selection, args,
                null, null, "rowid");
        try {
            while (c.moveToNext()) {
                // The values are passed in the constructor's order (name, category, id, url), not
                // in the table's column order.
                records.add(new FavouriteRecord(c.getString(c.getColumnIndexOrThrow(COL_NAME)),
                        c.getString(c.getColumnIndexOrThrow(COL_CATEGORY)),
                        c.getInt(c.getColumnIndexOrThrow(COL_ID)),
                        c.getString(c.getColumnIndexOrThrow(COL_URL))));
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            c.close();
        }
        return records;
    }
}
