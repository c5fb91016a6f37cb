package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.ratatouille.RatatouillePersistence;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps each state the engine reports in the ratatouille_logs table, for the engine's next start
 * and for the RAT_LOGS sync, which marks uploaded rows synced.
 */
public final class RatLogStore {
    private static final RatLogStore instance = new RatLogStore();

    /**
     * One stored engine state and its row id.
     */
    public static final class PersistenceRecord {
        public final long id;
        public final RatatouillePersistence bundle;

        PersistenceRecord(long id, RatatouillePersistence bundle) {
            this.id = id;
            this.bundle = bundle;
        }
    }

    public static RatLogStore getInstance() {
        return instance;
    }

    public void insert(Context context, RatatouillePersistence persistence) {
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("bundle", persistence.toJson().toString());
        DatabaseHelper.getInstance(context).insert("ratatouille_logs", values);
    }

    /**
     * The states not yet uploaded, oldest first, at most 500.
     */
    public ArrayList<PersistenceRecord> getUnsyncedEntries(Context context) {
        return read(context, "synced = 0", "500");
    }

    /**
     * The newest stored state, or null.
     */
    public RatatouillePersistence getLast(Context context) {
        Cursor cursor = DatabaseHelper.getInstance(context).query("ratatouille_logs", null, null, null, null, "id DESC", "1");
        ArrayList<PersistenceRecord> records = read(cursor);
        return records.isEmpty() ? null : records.get(0).bundle;
    }

    public void markSynced(Context context, long firstId, long lastId) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        DatabaseHelper.getInstance(context).update("ratatouille_logs", values, "id BETWEEN ? AND ?",
                new String[]{String.valueOf(firstId), String.valueOf(lastId)});
    }

    private ArrayList<PersistenceRecord> read(Context context, String selection, String limit) {
        return read(DatabaseHelper.getInstance(context).query("ratatouille_logs", null, selection, null, null, "id", limit));
    }

    private static ArrayList<PersistenceRecord> read(Cursor cursor) {
        ArrayList<PersistenceRecord> records = new ArrayList<>();
        if (cursor == null) {
            return records;
        }
        try {
            while (cursor.moveToNext()) {
                try {
                    JSONObject bundle = new JSONObject(cursor.getString(cursor.getColumnIndex("bundle")));
                    records.add(new PersistenceRecord(cursor.getLong(cursor.getColumnIndex("id")), new RatatouillePersistence(bundle)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
