/*
 * Records log lines with a millisecond timestamp, category name, source and content, and reads
 * them back as JSON. addLog inserts one row through DatabaseHelper; loadLogs reads up to 500 rows,
 * each with its id, and toJson gives the same shape without id for a single cursor row.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogsTable extends BaseTableHandler {
	private static LogsTable instance;

	/**
	 * Created on first call and reused after.
	 */
	public static LogsTable getInstance() {
		if (instance == null) {
			instance = new LogsTable();
		}
		return instance;
	}

	@Override
	public final String getTableName() {
		return "logs";
	}

	@Override
	public final JSONObject toJson(Cursor cursor, SyncSource syncSource) {
		JSONObject log = new JSONObject();
		try {
			log.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
			log.put("category", cursor.getString(cursor.getColumnIndex("category")));
			log.put("source", cursor.getString(cursor.getColumnIndex("source")));
			log.put("content", cursor.getString(cursor.getColumnIndex("content")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return log;
	}

	public static void addLog(Context context, Logger.Category category, String source, String content) {
		ContentValues values = new ContentValues();
		values.put("timestamp", System.currentTimeMillis());
		// Stores the enum constant's name, so renaming a constant changes the stored values.
		values.put("category", category.name());
		values.put("source", source);
		values.put("content", content);
		DatabaseHelper.getInstance(context).insert("logs", values);
	}

	public final JSONArray loadLogs(Context applicationContext) {
		JSONArray result = new JSONArray();
		DatabaseHelper dbh = DatabaseHelper.getInstance(applicationContext);
		Cursor cursor = dbh.query("logs", null, null, null, getSortOrder(), "id", "500");
		if (cursor != null) {
			try {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop never
				// runs and an empty array comes back.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					JSONObject row = new JSONObject();
					try {
						row.put("id", cursor.getLong(cursor.getColumnIndex("id")));
						row.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
						row.put("category", cursor.getString(cursor.getColumnIndex("category")));
						row.put("source", cursor.getString(cursor.getColumnIndex("source")));
						row.put("content", cursor.getString(cursor.getColumnIndex("content")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					result.put(row);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return result;
	}
}
