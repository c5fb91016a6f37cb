/*
 * Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database client,
 * not served by any registry): thrown for bad paths and values that do not map to a model class.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
