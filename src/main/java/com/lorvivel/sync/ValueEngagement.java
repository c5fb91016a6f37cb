package com.lorvivel.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Attempt engagement.
 */
public class ValueEngagement extends Engagement {
	/**
	 * The Value.
	 */
	protected String value;
	/**
	 * The Instance id.
	 */
	protected String instanceId;

	{
		// Subclass initializers run after this one and replace the type. count -1 marks an
		// engagement not yet read from the database, because readFrom loads the row id into count.
		engagementType = LorvivelEngagementType.ATTEMPT;
		count = -1;
	}

	/**
	 * Sets value.
	 *
	 * @param value the value
	 */
	public final void setValue(final String value) {
		this.value = value;
	}

	/**
	 * Sets feature name.
	 *
	 * @param featureName the feature name
	 */
	public final void setFeatureName(final String featureName) {
		// The feature name is kept in sessionId. toJson writes it as featureName and the table as
		// feature_name.
		sessionId = featureName;
	}

	/**
	 * Sets instance id.
	 *
	 * @param instanceId the instance id
	 */
	public final void setInstanceId(final String instanceId) {
		this.instanceId = instanceId;
	}

	@Override
	public JSONObject toJson() {
		final JSONObject json = super.toJson();
		try {
			if (!TextUtils.isEmpty(sessionId)) {
				json.put("featureName", sessionId);
			}
			if (!TextUtils.isEmpty(instanceId)) {
				json.put("instanceId", instanceId);
			}
			// value is written even when null, and org.json then leaves the key out.
			json.put("value", value);
			return json;
		} catch (final JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = super.toContentValues();
		// Empty fields are left out of the row rather than stored as empty strings.
		if (!TextUtils.isEmpty(value)) {
			values.put("value", value);
		}
		if (!TextUtils.isEmpty(sessionId)) {
			values.put("feature_name", sessionId);
		}
		if (!TextUtils.isEmpty(instanceId)) {
			values.put("instance_id", instanceId);
		}
		return values;
	}

	@Override
	public void readFrom(final Cursor cursor) {
		super.readFrom(cursor);
		value = cursor.getString(cursor.getColumnIndex("value"));
		sessionId = cursor.getString(cursor.getColumnIndex("feature_name"));
		instanceId = cursor.getString(cursor.getColumnIndex("instance_id"));
	}
}
