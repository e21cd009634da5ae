/*
 * Declares the database operations this layer relies on: transaction control, queries from a
 * SqliteQuery or raw SQL, compiled statements, plain SQL execution, and checks of path, open state
 * and attached databases.
 */
package app.sqlite;

import android.database.Cursor;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {
    void beginTransaction();

    Cursor query(SqliteQuery query);

    Cursor rawQuery(String sql);

    void endTransaction();

    boolean isOpen();

    String getPath();

    boolean inTransaction();

    void setTransactionSuccessful();

    List<Pair<String, String>> getAttachedDbs();

    void execSQL(String sql);

    SqliteStatement compileStatement(String sql);
}
