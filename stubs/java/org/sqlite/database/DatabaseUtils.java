/*
 * Stand-in for org.sqlite.database.DatabaseUtils of the SQLite Android bindings (sqlite.org; not
 * served by any registry): handed on to android.database.DatabaseUtils.
 */
package org.sqlite.database;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class DatabaseUtils {

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.android(), table);
    }
}
