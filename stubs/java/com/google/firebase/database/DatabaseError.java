/*
 * Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database client, not
 * served by any registry): the reason handed to onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message + " (" + code + ")";
    }
}
