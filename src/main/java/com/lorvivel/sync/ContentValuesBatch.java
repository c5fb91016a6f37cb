/*
 * Holds a table name together with the ContentValues rows meant for it, in package-private fields.
 */
package com.lorvivel.sync;

import android.content.ContentValues;

import java.util.List;

public final class ContentValuesBatch {
    String name;
    List<ContentValues> values;

    public ContentValuesBatch(String table, List<ContentValues> values) {
        this.name = table;
        this.values = values;
    }
}
