/*
 * Declares the typed bind calls that SimpleSqliteQuery.bindAll uses to fill the numbered
 * parameters of a compiled program.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqliteProgram extends Closeable {
    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

    void bindString(int index, String value);
}
