/*
 * Adds an optional JSON trigger object to a feature engagement, sent in toJson and stored as a
 * string in the trigger column. toJson, toContentValues and readFrom each call the parent first,
 * then add or read the trigger only when it is non-null and non-empty.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Trigger engagement.
 */
public class TriggerEngagement extends FeatureEngagement {
	/**
	 * The Trigger.
	 */
	protected JSONObject trigger;

	{
		// Replaces the FEATURE type set by FeatureEngagement; subclasses such as PushEngagement
		// set it again in their own initializers.
		engagementType = LorvivelEngagementType.PUSH;
	}

	/**
	 * Instantiates a new Trigger engagement.
	 */
	public TriggerEngagement() {
		super();
	}

	/**
	 * Convert object to {@link JSONObject}
	 *
	 * @return a {@link JSONObject}
	 */
	@Override
	public final JSONObject toJson() {
		final JSONObject json = super.toJson();
		if (trigger == null || TextUtils.isEmpty(trigger.toString())) {
			return json;
		}
		try {
			json.put("trigger", trigger);
			return json;
		} catch (final JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final void readFrom(final Cursor cursor) {
		super.readFrom(cursor);
		final String triggerString = cursor.getString(cursor.getColumnIndex("trigger"));
		if (TextUtils.isEmpty(triggerString)) {
			return;
		}
		try {
			// Malformed stored JSON is rethrown as a RuntimeException, so it escapes readFrom
			// instead of leaving trigger null.
			trigger = new JSONObject(triggerString);
		} catch (final JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Convert to ContentValues
	 *
	 * @return {@link ContentValues}
	 */
	@Override
	public final ContentValues toContentValues() {
		final ContentValues values = super.toContentValues();
		if (trigger == null || TextUtils.isEmpty(trigger.toString())) {
			return values;
		}
		values.put("trigger", trigger.toString());

		return values;
	}
}
