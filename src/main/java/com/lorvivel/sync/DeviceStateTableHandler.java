/*
 * Writes and reads the device_state table. buildValues makes a row from a state name, a value, a
 * source tag and the current time. insertValues and insertAllValues store rows through the
 * DatabaseHelper singleton, and cursorToJson turns a stored row back into JSON for sync.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table handler for device states table.
 */
public final class DeviceStateTableHandler extends BaseTableHandler {
	private static DeviceStateTableHandler instance;

	public static DeviceStateTableHandler getInstance() {
		if (instance == null) {
			instance = new DeviceStateTableHandler();
		}
		return instance;
	}

	@Override
	public final JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
		JSONObject obj = new JSONObject();
		try {
			// The JSON keys are camelCase while the column names use underscores. The timestamp
			// comes back in seconds.
			obj.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
			obj.put("stateName", cursor.getString(cursor.getColumnIndex("state_name")));
			obj.put("stateValue", cursor.getString(cursor.getColumnIndex("state_value")));
			obj.put("source", cursor.getString(cursor.getColumnIndex("source")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public final String getColumns() {
		return "id, state_name, state_value";
	}

	@Override
	protected final String getTableName() {
		return "device_state";
	}

	public static void insertValues(Context context, ContentValues values) {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		dbHandler.insert("device_state", values);
	}

	public static void insertAllValues(Context context, List<ContentValues> values) {
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(context);
		// The rows go through batchInsert, so they are inserted in one transaction and null
		// entries are skipped.
		dbHandler.batchInsert(new ContentValuesBatch("device_state", values));
	}

	public static ContentValues buildValues(String stateName, String stateValue, String tag) {
		ContentValues values = new ContentValues();
		// The timestamp is stored in seconds, not milliseconds. Integer division drops the
		// remainder, so 12,345 ms is stored as 12.
		values.put("timestamp", System.currentTimeMillis() / 1000);
		values.put("state_name", stateName);
		values.put("state_value", stateValue);
		values.put("source", tag);
		return values;
	}
}
