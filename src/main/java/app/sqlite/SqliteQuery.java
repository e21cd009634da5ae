package app.sqlite;

/**
 * Pairs SQL text with the arguments bound into its placeholders.
 */
public interface SqliteQuery {
    /**
     * @return the SQL text of this query.
     */
    String getSql();

    /**
     * Binds this query's arguments to the given program.
     *
     * @param sqliteProgram The program to bind to.
     */
    void bindTo(SqliteProgram sqliteProgram);

}
