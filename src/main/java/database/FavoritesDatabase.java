/*
 * Keeps two tables in favorites.db: VideoItem favourites keyed by fav_key, and saved songs whose
 * column names come from FavouriteActions. The alias methods all route to insert, query and
 * delete, so the behaviour lives in those three. Writes replace on a key conflict, and every read
 * goes through read() in insertion (rowid) order. The nested ConsentManager can hold one open
 * instance while a screen is visible. Any version change drops both tables and recreates them
 * empty.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites store (SQLite): the starred categories, films and books (table favorites) and the
 * saved songs (table songs, see FavouriteActions). The screens call its methods under several
 * names (insert/add/addFavorite, query/getFavourites/getFavorites, delete/remove/deleteFavorite).
 */
public class FavoritesDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "favorites.db";
    /**
     * Raising DB_VERSION makes onUpgrade run, which wipes both tables.
     */
    private static final int DB_VERSION = 1;

    static final String TABLE = "favorites";
    private static final String COL_KEY = "fav_key";
    private static final String COL_ID = "item_id";
    private static final String COL_NAME = "name";
    private static final String COL_IMAGE_URL = "image_url";
    private static final String COL_IMAGE_LINK = "image_link";
    private static final String COL_CONSTANT_LINK = "constant_link";
    private static final String COL_TYPE = "type";
    private static final String COL_TYPE_INDEX = "type_index";
    private static final String COL_DETAILS_LINK = "details_link";
    private static final String COL_INFO_KEY = "info_key";

    /**
     * TABLE and SONGS_TABLE are package-visible; FavouriteActions reads and writes SONGS_TABLE
     * through its own helper.
     */
    static final String SONGS_TABLE = "songs";

    public FavoritesDatabase(Context context) {
        // Only the application context is kept, so a helper held after an activity ends doesn't
        // keep that activity alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs once for a new file, and again from onUpgrade after both tables have been
        // dropped.
        createFavorites(db);
        // song_id is UNIQUE, which is what lets FavouriteActions replace a song that is saved
        // twice.
        db.execSQL("CREATE TABLE " + SONGS_TABLE + " (" + FavouriteActions.COL_ID + " INTEGER UNIQUE,"
                + FavouriteActions.COL_NAME + " TEXT," + FavouriteActions.COL_CATEGORY + " TEXT,"
                + FavouriteActions.COL_URL + " TEXT)");
    }

    private void createFavorites(SQLiteDatabase db) {
        // fav_key is the primary key, so each key holds at most one favourite, and the replace in
        // insert depends on that.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_KEY + " TEXT PRIMARY KEY," + COL_ID + " TEXT,"
                + COL_NAME + " TEXT," + COL_IMAGE_URL + " TEXT," + COL_IMAGE_LINK + " TEXT,"
                + COL_CONSTANT_LINK + " TEXT," + COL_TYPE + " TEXT," + COL_TYPE_INDEX + " INTEGER,"
                + COL_DETAILS_LINK + " TEXT," + COL_INFO_KEY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SONGS_TABLE);
        onCreate(db);
    }

    /** Stores the item, replacing a favourite with the same key. */
    public void insert(VideoItem item) {
        ContentValues values = new ContentValues();
        values.put(COL_KEY, item.getKey());
        values.put(COL_ID, item.getId());
        values.put(COL_NAME, item.getName());
        values.put(COL_IMAGE_URL, item.getImageUrl());
        values.put(COL_IMAGE_LINK, item.getImageLink());
        values.put(COL_CONSTANT_LINK, item.getConstantLink());
        values.put(COL_TYPE, item.getType());
        values.put(COL_TYPE_INDEX, item.getTypeIndex());
        values.put(COL_DETAILS_LINK, item.getDetailsLink());
        values.put(COL_INFO_KEY, item.getInfoKey());
        // With CONFLICT_REPLACE, starring the same key again deletes the old row and inserts a new
        // one with a new rowid, so the favourite moves to the end of getAllVideos.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void add(VideoItem item) {
        insert(item);
    }

    public void addFavorite(VideoItem item) {
        insert(item);
    }

    /** The favourites with this id under this constant link (at most one, as the key joins both). */
    public List<VideoItem> query(String id, String constantLink) {
        // Matches the separate id and constant_link columns, not fav_key.
        return read(COL_ID + " = ? AND " + COL_CONSTANT_LINK + " = ?", new String[]{id, constantLink});
    }

    public List<VideoItem> getFavourites(String id, String constantLink) {
        return query(id, constantLink);
    }

    public List<VideoItem> getFavorites(String id, String constantLink) {
        return query(id, constantLink);
    }

    /** Every favourite, oldest first. */
    public List<VideoItem> getAllVideos() {
        return read(null, null);
    }

    /** Deletes the favourite with the item's key. */
    public void delete(VideoItem item) {
        // Only the key is used, so a VideoItem built from just a key is enough to delete the
        // stored one.
        getWritableDatabase().delete(TABLE, COL_KEY + " = ?", new String[]{item.getKey()});
    }

    public void remove(VideoItem item) {
        delete(item);
    }

    public void deleteFavorite(VideoItem item) {
        delete(item);
    }

    /** Drops every favourite and makes the table afresh (the saved songs stay). */
    public void resetFavorites() {
        // Only the favourites table is dropped and rebuilt here; unlike onUpgrade, it leaves the
        // songs table alone.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        createFavorites(db);
    }

    private List<VideoItem> read(String selection, String[] args) {
        List<VideoItem> items = new ArrayList<VideoItem>();
        // Ordering by rowid gives insertion order, and a null selection reads the whole table.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                // Columns are looked up by name, so the table's column order doesn't matter. They
                // are passed in the order of VideoItem's full constructor.
                items.add(new VideoItem(c.getString(c.getColumnIndexOrThrow(COL_KEY)),
                        c.getString(c.getColumnIndexOrThrow(COL_ID)),
                        c.getString(c.getColumnIndexOrThrow(COL_NAME)),
                        c.getString(c.getColumnIndexOrThrow(COL_IMAGE_URL)),
                        c.getString(c.getColumnIndexOrThrow(COL_IMAGE_LINK)),
                        c.getString(c.getColumnIndexOrThrow(COL_CONSTANT_LINK)),
                        c.getString(c.getColumnIndexOrThrow(COL_TYPE)),
                        c.getInt(c.getColumnIndexOrThrow(COL_TYPE_INDEX)),
                        c.getString(c.getColumnIndexOrThrow(COL_DETAILS_LINK)),
                        c.getString(c.getColumnIndexOrThrow(COL_INFO_KEY))));
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            c.close();
        }
        return items;
    }

    /**
     * Keeps the favourites database open while a favourites screen shows (init when it starts,
     * finish when it pauses or ends), so the list reloads need not reopen the file.
     */
    public static class ConsentManager {

        /**
         * This is the single shared instance; the private constructor stops any other from being
         * made.
         */
        public static final ConsentManager INSTANCE = new ConsentManager();

        /**
         * The field is null before the first init and after finish; isFinished reports exactly
         * that.
         */
        private FavoritesDatabase database;

        private ConsentManager() {
        }

        /**
         * Repeated init calls reuse the same helper. getWritableDatabase opens the file now,
         * creating or upgrading it if needed, instead of on the first query.
         */
        public synchronized void init(Context context) {
            if (database == null) {
                database = new FavoritesDatabase(context);
            }
            database.getWritableDatabase();
        }

        public synchronized boolean isFinished() {
            return database == null;
        }

        public synchronized void finish() {
            if (database != null) {
                // Closing the helper closes its open database, and clearing the field lets the
                // next init make a new helper.
                database.close();
                database = null;
            }
        }
    }
}
