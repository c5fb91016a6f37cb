/*
 * Maps rows of the device_idle table to JSON for sync. It turns the stored integer idle mode into
 * a boolean and tags each object with the sync source. Callers share one lazily created instance.
 */
package com.lorvivel.sync;

import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table handler for device idle table.
 */
public final class DeviceIdleTableHandler extends BaseTableHandler {

	private static DeviceIdleTableHandler instance;

	public static DeviceIdleTableHandler getInstance(){
		if (instance == null){
			instance = new DeviceIdleTableHandler();
		}
		return instance;
	}

	@Override
	public final JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
			// Any nonzero value, not only 1, is reported as true.
			obj.put("device_idle_mode", cursor.getInt(cursor.getColumnIndex("device_idle_mode")) != 0);
			obj.put("syncSource", syncSource);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	protected final String getTableName() {
		return "device_idle";
	}
}
