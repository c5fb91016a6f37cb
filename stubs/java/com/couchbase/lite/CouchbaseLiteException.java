/*
 * Stand-in for Couchbase Lite 1.x's CouchbaseLiteException (Couchbase Lite's native storage can't
 * load here: see Manager). The status code follows HTTP: 404 not found, 409 conflict, 500 error.
 */
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    private final int code;

    public CouchbaseLiteException(String message, int code) {
        super(message);
        this.code = code;
    }

    public CouchbaseLiteException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = 500;
    }

    public int getCode() {
        return code;
    }
}
