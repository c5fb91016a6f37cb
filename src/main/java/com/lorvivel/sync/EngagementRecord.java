/*
 * Base for engagement records that can be written as database content values or as JSON and read
 * back from a cursor. Each record holds a time, a count, a type and a session id.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONObject;

public abstract class EngagementRecord {
	
	public abstract ContentValues toContentValues();
	
	public abstract JSONObject toJson();
	
	protected long timestamp;
	protected int count;
	public LorvivelEngagementType engagementType;
	protected String sessionId;

	public abstract void readFrom(Cursor cursor);

	public abstract int getType();
}
