package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.database.BaseTableHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MonitoringHelper extends BaseTableHandler {
	
	@Override
	protected String getTableName() {
		return "monitoring";
	}
	
	@Override
	protected String getWhereClause() {
		return "_id BETWEEN ? AND ?";
	}
	
	/**
	 * Deletes rows whose _id lies between the ids of the first and last entries, inclusive, so
	 * rows in between are removed even if not listed. Returns 0 for a null or empty array and -1
	 * on a JSON error.
	 */
	public static int deleteRange(Context context, JSONArray eventsLevel1) {
		if(eventsLevel1 == null || eventsLevel1.length() <= 0) {
			return 0;
		}
		
		try {
			JSONObject first = (JSONObject) eventsLevel1.get(0);
			// optLong gives 0 when id is missing.
			long firstId = first.optLong("id");
			
			JSONObject last = (JSONObject) eventsLevel1.get(eventsLevel1.length() - 1);
			long lastId = last.optLong("id");
			
			String[] args = {String.valueOf(firstId), String.valueOf(lastId)};
			return DatabaseHelper.getInstance(context).delete("monitoring", "_id BETWEEN ? AND ?", args);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
}
