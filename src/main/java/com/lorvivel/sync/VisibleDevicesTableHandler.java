/*
 * Turns rows of the visible_devices_in_network table into JSON for sync. It parses the JSON text
 * stored in each row's location_json_data column and adds the sync source.
 */
package com.lorvivel.sync;

import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table handler for visible devices in network table.
 */
public final class VisibleDevicesTableHandler extends BaseTableHandler {

	private static VisibleDevicesTableHandler instance;

    public static VisibleDevicesTableHandler getInstance(){
		if (instance == null){
			instance = new VisibleDevicesTableHandler();
		}
		return instance;
	}

	@Override
	public final JSONObject cursorToJson(Cursor cursor, SyncSource syncSource)
    {
        JSONObject json = null;
        try
        {
            String jsonData = cursor.getString(cursor.getColumnIndex("location_json_data"));
            // If the stored text is not valid JSON, json stays null and null is returned. If only
            // the put fails, the parsed object is returned without syncSource.
            json = new JSONObject(jsonData);
            json.put("syncSource", syncSource);
            return json;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

	@Override
	protected final String getTableName() {
		return "visible_devices_in_network";
	}
}
