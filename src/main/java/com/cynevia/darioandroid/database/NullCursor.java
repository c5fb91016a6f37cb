package com.cynevia.darioandroid.database;

import android.database.MatrixCursor;

/**
 * An empty cursor, returned when an events query cannot be run, so callers need no null check.
 */
public class NullCursor extends MatrixCursor {

    public NullCursor() {
        super(new String[0]);
    }
}
