package com.lorvivel.sync;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.resources.device.Capability;

import java.util.ArrayList;

/**
 * Reads the capabilities table. The static readers query DatabaseHelper directly, not through
 * this singleton.
 */
public final class CapabilitiesTable extends BaseTableHandler {
    private static CapabilitiesTable instance = null;

    @Override
    protected final String getTableName() {
        return "capabilities";
    }

    public static CapabilitiesTable getInstance() {
        if (instance == null) {
            instance = new CapabilitiesTable();
        }
        return instance;
    }

    public static ArrayList<Capability> getAllCapabilities(Context context) {
        ArrayList<Capability> aCapabilities = new ArrayList();
        // No selection or ordering, so the list keeps whatever order the query returns.
        Cursor cursor = DatabaseHelper.getInstance(context).query("capabilities", null, null, null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String lorvivelId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
                    // Column names must match the schema exactly, including "image_ur". A missing
                    // column gives index -1, getString throws, and the catch keeps the rows read
                    // so far.
                    aCapabilities.add(new Capability(lorvivelId, cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("column_display_name")), cursor.getString(cursor.getColumnIndex("column_description")), cursor.getString(cursor.getColumnIndex("image_ur"))));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path.
                cursor.close();
            }
        }
        return aCapabilities;
    }

    public static Capability findByName(Context context, String name) {
        Capability res = null;
        String[] selectionArgs = new String[]{name};
        // Only the first row is read, even if several rows share the name.
        Cursor cursor = DatabaseHelper.getInstance(context).query("capabilities", null, "name = ?", selectionArgs, null, null, "1");
        if (cursor != null) {
            try {
                // Returns null when no row matches or reading fails.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    String lorvivelId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
                    res = new Capability(lorvivelId, cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("column_display_name")), cursor.getString(cursor.getColumnIndex("column_description")), cursor.getString(cursor.getColumnIndex("image_ur")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return res;
    }
}
