/*
 * Pairs an SQL string with an optional array of arguments, and through bindTo binds each argument
 * to a SqliteProgram by its 1-based position. The bind call is chosen from the argument's runtime
 * type.
 */
package app.sqlite;

@SuppressWarnings("WeakerAccess")
public final class SimpleSqliteQuery implements SqliteQuery {
    private final String mQuery;
    private final Object[] mBindArgs;

    public SimpleSqliteQuery(String query) {
        this(query, null);
    }

    public SimpleSqliteQuery(String query, Object[] bindArgs) {
        mQuery = query;
        mBindArgs = bindArgs;
    }


    /**
     * Maps one Java value to a bind call. Float and Double go to bindDouble, the integral boxed
     * types widen to bindLong, and a Boolean binds as a long. A type outside the chain, such as a
     * Character, throws IllegalArgumentException.
     */
    private static void bindValue(SqliteProgram stmt, int index, Object arg) {
        if (arg == null) {
            stmt.bindNull(index);
        } else if (arg instanceof byte[]) {
            stmt.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            stmt.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            stmt.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            stmt.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            stmt.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            stmt.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            stmt.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            stmt.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            // Booleans are bound as 1 or 0.
            Boolean bool = (Boolean) arg;
            stmt.bindLong(index, bool ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                    + " Supported types: null, byte[], float, double, long, int, short, byte,"
                    + " string");
        }
    }


    /**
     * A null array leaves the program untouched. Otherwise element i binds at index i + 1 because
     * program parameters are numbered from 1, so {"a", null} binds "a" at 1 and NULL at 2.
     */
    public static void bindAll(SqliteProgram statement, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }
        final int limit = bindArgs.length;
        for (int i = 0; i < limit; i++) {
            final Object arg = bindArgs[i];
            bindValue(statement, i + 1, arg);
        }
    }

    @Override
    public void bindTo(SqliteProgram program) {
        bindAll(program, mBindArgs);
    }

    @Override
    public String getSql() {
        return mQuery;
    }
}
