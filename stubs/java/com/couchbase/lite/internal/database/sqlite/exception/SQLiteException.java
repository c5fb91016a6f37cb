/*
 * Stand-in for Couchbase Lite 1.x's storage SQLiteException: the stand-in Manager reports a storage
 * folder that can't be used with it.
 */
package com.couchbase.lite.internal.database.sqlite.exception;

public class SQLiteException extends RuntimeException {

    public SQLiteException(String message) {
        super(message);
    }
}
