/*
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils: the InsertHelper that DBAdapter's bulk
 * insert uses, handed on to android.database.DatabaseUtils.InsertHelper on the wrapped database.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    public static class InsertHelper {
        private final android.database.DatabaseUtils.InsertHelper helper;

        public InsertHelper(SQLiteDatabase db, String tableName) {
            helper = new android.database.DatabaseUtils.InsertHelper(db.android(), tableName);
        }

        public int getColumnIndex(String key) {
            try {
                return helper.getColumnIndex(key);
            } catch (android.database.SQLException e) {
                throw new SQLException(e);
            }
        }

        public void prepareForInsert() {
            helper.prepareForInsert();
        }

        public void bind(int index, long value) {
            helper.bind(index, value);
        }

        public void bind(int index, int value) {
            helper.bind(index, value);
        }

        public void bind(int index, double value) {
            helper.bind(index, value);
        }

        public void bind(int index, float value) {
            helper.bind(index, value);
        }

        public void bind(int index, boolean value) {
            helper.bind(index, value);
        }

        public void bind(int index, String value) {
            helper.bind(index, value);
        }

        /** Returns the row id of the new row, or -1 on an error. */
        public long execute() {
            return helper.execute();
        }

        public void close() {
            helper.close();
        }
    }
}
