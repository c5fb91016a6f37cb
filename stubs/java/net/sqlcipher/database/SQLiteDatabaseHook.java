/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook. The stand-in database is
 * plain Android SQLite with no keying step, so SQLiteOpenHelper keeps the hook but never calls it.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
