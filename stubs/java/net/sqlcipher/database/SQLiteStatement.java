/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement, handed on to
 * android.database.sqlite.SQLiteStatement.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public int executeUpdateDelete() {
        try {
            return statement.executeUpdateDelete();
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    public void close() {
        statement.close();
    }
}
