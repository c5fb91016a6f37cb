package com.lorvivel.sync;

import org.json.JSONArray;

public final class SensorData {
	public long startTime;
	public long endTime;
	public JSONArray records;

	/**
	 * Stored as given, with no check that start precedes end.
	 */
	public SensorData(long startTime, long endTime, JSONArray events) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.records = events;
	}
}
