package com.lorvivel.sync;

import org.json.JSONArray;

public final class SensorData {
	public long startTime;
	public long endTime;
	public JSONArray records;

	/**
	 * Stored as given, with no check that start precedes end.
	 */
	public SensorData(long curTime, long curTime2, JSONArray events) {
		this.startTime = curTime;
		this.endTime = curTime2;
		this.records = events;
	}
}
