package com.lorvivel.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Feature engagement.
 */
public class FeatureEngagement extends ValueEngagement {
	/**
	 * The Action.
	 */
	public String action;

	{
		// Runs after ValueEngagement's initializer, and subclasses replace the type again.
		engagementType = LorvivelEngagementType.FEATURE;
	}

	/**
	 * Instantiates a new Feature engagement.
	 */
	public FeatureEngagement() {
		super();
	}

	/**
	 * Convert object to {@link JSONObject}
	 *
	 * @return a {@link JSONObject}
	 */
	@Override
	public JSONObject toJson() {
		final JSONObject json = super.toJson();
		try {
			// A null action leaves the key out. A JSONException is only logged, and the object is
			// still returned.
			json.put("action", action);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Convert to ContentValues
	 *
	 * @return {@link ContentValues}
	 */
	@Override
	public ContentValues toContentValues() {
		final ContentValues values = super.toContentValues();
		// action is put even when null, unlike the optional fields in ValueEngagement.
		values.put("action", action);
		return values;
	}

	@Override
	public void readFrom(final Cursor cursor) {
		super.readFrom(cursor);
		action = cursor.getString(cursor.getColumnIndex("action"));
	}
}
