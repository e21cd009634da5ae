/*
 * Extends a bindable program with execution calls for inserts and for updates or deletes.
 */
package app.sqlite;

public interface SqliteStatement extends SqliteProgram {
    long executeInsert();

    int executeUpdateDelete();
}
