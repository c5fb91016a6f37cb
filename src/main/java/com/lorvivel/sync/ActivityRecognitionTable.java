/*
 * Stores activity recognition records in the "recognition" table and reads back rows not yet
 * synced as one JSON batch for upload. insertActivity writes a single row marked
 * synced_with_server "no", turning the sub-activity and probable-activity arrays into JSON
 * strings. getUnsynced queries at most 500 rows ordered by id, using the selection and group-by
 * from BaseTableHandler, and rebuilds each row through cursorToActivity. It returns the JSON array
 * together with the first and last row ids it read. The shared instance is created lazily on the
 * first getInstance call.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Activity recognition table.
 */
public final class ActivityRecognitionTable extends BaseTableHandler {

	/**
	 * Created by the first getInstance call and then reused for every later call.
	 */
	private static ActivityRecognitionTable instance = null;

	/**
	 * Gets instance.
	 *
	 * @return the instance
	 */
	public static ActivityRecognitionTable getInstance() {
		if (instance == null) {
			instance = new ActivityRecognitionTable();
		}

		return instance;
	}

	/**
	 * Insert activity.
	 *
	 * @param context the context
	 * @param record  the record
	 */
	public static void insertActivity(final Context context, final ActivityRecord record) {
		// Both JSON arrays are stored through toString, so record.subActivities and
		// record.probableActivities must be non-null here or this throws a NullPointerException.
		final ContentValues values = new ContentValues();
		values.put("activity_type", record.activityType);
		values.put("confidence", record.confidence);
		values.put("name", record.name);
		values.put("timestamp", record.timestamp);
		values.put("source", record.source);
		values.put("synced_with_server", "no");
		values.put("subActivityList", record.subActivities.toString());
		values.put("timezone", record.timezone);
		values.put("probable_activities", record.probableActivities.toString());
		DatabaseHelper.getInstance(context).insert("recognition", values);
	}

	@Override
	protected final String getTableName() {
		return "recognition";
	}

	@Override
	public final SensorData getUnsynced(final Context context, final String excludeSource, final SyncSource syncSource) {
		final JSONArray sensorArray = new JSONArray();
		final String selection = getUnsyncedSelection();

		// excludeSource is bound as the only selection argument; when it is null or empty nothing
		// is bound, so the selection from getUnsyncedSelection must have a matching number of
		// placeholders.
		final String[] selectionArgs;
		if (TextUtils.isEmpty(excludeSource)) {
			selectionArgs = null;
		} else {
			selectionArgs = new String[]{excludeSource};
		}
		final DatabaseHelper instance = DatabaseHelper.getInstance(context);
		// Ordering by id with a limit of "500" makes each call return at most the 500 matching
		// rows with the lowest ids.
		Cursor cursor = instance.query("recognition",
				null,
				selection,
				selectionArgs,
				getGroupBy(),
				"id",
				"500"
		);
		if (cursor == null) {
			return null;
		}
		try {
			cursor.moveToFirst();
			// Zero means "not yet set", so firstIdTaken keeps the first row's id; with ids
			// ascending, rows 12 to 511 give first 12 and last 511.
			long lastIdTaken = 0;
			long firstIdTaken = 0;
			while (!cursor.isAfterLast()) {
				lastIdTaken = cursor.getLong(cursor.getColumnIndex("id"));
				if (firstIdTaken == 0) {
					firstIdTaken = lastIdTaken;
				}
				final ActivityRecord activity = cursorToActivity(context, cursor);
				final JSONObject sensorObj = new JSONObject();
				sensorObj.put("name", ActivityRecord.getActivityName(activity.activityType));
				sensorObj.put("activity_type", activity.activityType);
				// The stored millisecond timestamp is sent as whole seconds by integer division,
				// so 5999 becomes 5.
				sensorObj.put("start", (activity.timestamp / 1000));
				sensorObj.put("confidence", activity.confidence);
				sensorObj.put("source", activity.source);
				sensorObj.put("sub_activities", activity.subActivities);
				ServiceController.getInstance();
				sensorObj.put("application", ServiceController.getAppName(activity.context));
				sensorObj.put("timezone", activity.timezone);
				// The key is left out entirely when the array is null or empty.
				if (activity.probableActivities != null && activity.probableActivities.length() > 0) {
					sensorObj.put("probable_activities", activity.probableActivities);
				}
				if (syncSource != null) {
					sensorObj.put("syncSource", syncSource);
				}
				sensorArray.put(sensorObj);
				cursor.moveToNext();
			}
			// An empty batch returns null, the same value a failed query or exception returns.
			if (sensorArray.length() == 0) {
				return null;
			}
			return new SensorData(firstIdTaken, lastIdTaken, sensorArray);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return null;
	}

	/**
	 * Reads the current cursor row without moving the cursor. A missing column, a null value or
	 * malformed JSON leaves subActivities and probableActivities as the ActivityRecord constructor
	 * set them.
	 */
	private static ActivityRecord cursorToActivity(final Context context, final Cursor cursor) {
		final ActivityRecord activity = new ActivityRecord(context);

		activity.name = cursor.getString(cursor.getColumnIndex("name"));
		activity.activityType = cursor.getInt(cursor.getColumnIndex("activity_type"));
		activity.confidence = cursor.getInt(cursor.getColumnIndex("confidence"));
		activity.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		activity.source = cursor.getString(cursor.getColumnIndex("source"));
		activity.timezone = cursor.getString(cursor.getColumnIndex("timezone"));

		try {
			final int subActivityIndex = cursor.getColumnIndex("subActivityList");
			if (subActivityIndex != -1) {
				final String subActivitiesString = cursor.getString(subActivityIndex);
				if (subActivitiesString != null) {
					activity.subActivities = new JSONArray(subActivitiesString);
					if (activity.subActivities == null) {
						activity.subActivities = new JSONArray();
					}
				}
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		try {
			final int probableActivitiesIndex = cursor.getColumnIndex("probable_activities");
			if (probableActivitiesIndex != -1) {
				final String probableActivitiesString = cursor.getString(probableActivitiesIndex);
				if (probableActivitiesString != null) {
					activity.probableActivities = new JSONArray(probableActivitiesString);
				}
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		return activity;
	}
}
