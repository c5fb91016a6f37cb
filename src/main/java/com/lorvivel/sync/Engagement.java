package com.lorvivel.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Engagement.
 */
public class Engagement extends EngagementRecord {

	/**
	 * The Sdk version.
	 */
	protected String sdkVersion;
	/**
	 * The App version.
	 */
	protected String appVersion;

	/**
	 * Instantiates a new Engagement.
	 */
	public Engagement() {
		// The timestamp is in seconds and set at creation. readFrom replaces it with the stored
		// value.
		timestamp = TimeUtils.currentTimeSeconds();
	}

	/**
	 * Sets sdk version.
	 *
	 * @param sdkVersion the sdk version
	 */
	public final void setSdkVersion(final String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	/**
	 * Sets app version.
	 *
	 * @param appVersion the app version
	 */
	public final void setAppVersion(final String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Gets the database row id of this engagement.
	 *
	 * @return the row id
	 */
	@Override
	public final int getType() {
		// Returns the row id held in count, not the engagement type. Attempt engagements report -1
		// here until readFrom runs.
		return count;
	}

	/**
	 * Convert object to {@link JSONObject}
	 *
	 * @return a {@link JSONObject}
	 */
	@Override
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("timestamp", timestamp);
			// JSON carries the lower-case enum name, while the table stores the ordinal.
			json.put("type", engagementType.name().toLowerCase());
			json.put("sdkVersion", sdkVersion);
			json.put("appVersion", appVersion);
			return json;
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
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("timestamp", timestamp);
		// Stored as the enum ordinal, so reordering the LorvivelEngagementType constants changes the
		// meaning of existing rows.
		values.put("type", this.engagementType.ordinal());
		values.put("sdk_version", sdkVersion);
		values.put("app_version", appVersion);
		return values;
	}

	@Override
	public void readFrom(Cursor cursor) {
		count = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		final int typeInt = cursor.getInt(cursor.getColumnIndex("type"));
		// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
		engagementType = LorvivelEngagementType.values()[typeInt];
		timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		sdkVersion = cursor.getString(cursor.getColumnIndex("sdk_version"));
		appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
	}
}
