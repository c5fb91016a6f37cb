package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Engagement manager.
 */
public final class EngagementManager {

	/**
	 * To json array.
	 *
	 * @param engagements the engagements
	 * @return the {@link JSONArray}
	 */
	public static JSONArray toJsonArray(final List<EngagementRecord> engagements) {
		final JSONArray jsonArray = new JSONArray();
		// The output keeps the list order, with one object per engagement.
		for (final EngagementRecord engagement : engagements) {
			final JSONObject json = engagement.toJson();
			jsonArray.put(json);
		}
		return jsonArray;
	}

	/**
	 * Insert engagement.
	 *
	 * @param context    the context
	 * @param engagement the engagement
	 * @return true if successful
	 */
	public static boolean insertEngagement(final Context context, final EngagementRecord engagement) {
		final ContentValues values = engagement.toContentValues();
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		final long insertedRowId = databaseHelper.insert("lorvivel_engagements", values);
		// Only a positive row id counts as success.
		return insertedRowId > 0;
	}

	/**
	 * Delete engagements int.
	 *
	 * @param context      the context
	 * @param engagements  the engagements
	 * @return the int rows deleted
	 */
	public static int deleteEngagements(final Context context, final List<EngagementRecord> engagements) {
		// Deletes every row whose _id lies between the last and first entries' row ids, including
		// rows not in the list. The highest id must come first: ids 12, 11, 10 give BETWEEN 10 AND
		// 12, while ascending order deletes nothing. An empty list throws.
		final String[] whereArgs = new String[]{String.valueOf(engagements.get(engagements.size() - 1).getType()), String.valueOf(engagements.get(0).getType())};
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		return databaseHelper.delete("lorvivel_engagements", "_id BETWEEN ? AND  ? ", whereArgs);
	}

}
