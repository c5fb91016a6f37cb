/*
 * Holds counters and timestamps for one event log sync and round-trips them through
 * DarioPreferences as a compact JSON string. persist writes six values under single-digit keys.
 * retrieve reads them back and falls back to the current instance when nothing is stored. The copy
 * constructor gives a snapshot whose sets can change independently. The set of measurement event
 * records is kept only in memory, filled through addMasurementEventDatesAndIds and patched by
 * setDisToMeasurments.
 */
package com.cynevia.darioandroid.communication.sync;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.DarioPreferences;

import java.util.Collections;
import java.util.HashSet;

public class EventLogSyncStats {
	/**
	 * These digit strings are the stored JSON keys; renaming one makes strings already saved
	 * unreadable, because parsing needs every key.
	 */
	private static final String EVENTS_AMOUNT = "0";
	private static final String STATIC_DATA_CHANGE_EVENTS = "1";
	private static final String MEASUREMENT_EVENTS_AMOUNT = "2";

	private static final String LAST_SYNC_TIME_MILLIS = "3";
	private static final String LAST_SUCCESS_SYNC_TIME_MILLIS = "4";

	private static final String IS_SUCCESSFUL = "5";

	protected Integer eventsAmount;
	protected HashSet<String> staticDataChangeEvents;
	protected Integer measurementEventsAmount;

	protected Long lastSyncTimeMillis;
	protected Long lastSuccessSyncTimeMillis;

	protected Boolean isSuccessful;

	/**
	 * Never written by persist, so a retrieved instance starts with this set empty.
	 */
	protected HashSet<ShortEventsData> measurementEventDatesAndIds;

	protected EventLogSyncStats() {

		eventsAmount = 0;
		staticDataChangeEvents = new HashSet<String>();
		measurementEventsAmount = 0;

		// Both times start at 0, which the Long constructor then uses as its lower bound.
		lastSuccessSyncTimeMillis = lastSyncTimeMillis = 0L;

		isSuccessful = false;

		measurementEventDatesAndIds = new HashSet<ShortEventsData>();

	}

	protected EventLogSyncStats(Long lastSuccessSyncTimeMillis) {
		this();
		// Only a non-null value above 0 is taken. For example, 1500 replaces the default, while
		// null or -1 leaves it at 0.
		if (lastSuccessSyncTimeMillis != null
				&& lastSuccessSyncTimeMillis > lastSyncTimeMillis) {
			this.lastSuccessSyncTimeMillis = lastSuccessSyncTimeMillis;
		}

	}

	protected EventLogSyncStats(EventLogSyncStats from) {
		eventsAmount = from.eventsAmount;
		// The sets are rebuilt so the copy and the original can change independently, but the
		// ShortEventsData elements themselves are shared.
		staticDataChangeEvents = new HashSet<String>(
				from.staticDataChangeEvents.size());
		for (String s : from.staticDataChangeEvents) {
			staticDataChangeEvents.add(s);
		}
		measurementEventsAmount = from.measurementEventsAmount;

		lastSyncTimeMillis = from.lastSyncTimeMillis;
		lastSuccessSyncTimeMillis = from.lastSuccessSyncTimeMillis;

		isSuccessful = from.isSuccessful;

		measurementEventDatesAndIds = new HashSet<ShortEventsData>(
				from.measurementEventDatesAndIds);
	}

	public Integer getEventsAmount() {
		return eventsAmount;
	}

	public Integer getMeasurementEventsAmount() {
		return measurementEventsAmount;
	}

	public HashSet<ShortEventsData> getMeasurementEventDatesAndIds() {
		return measurementEventDatesAndIds;
	}

	public Boolean getIsSuccessful() {
		return isSuccessful;
	}

	public final void persist(DarioPreferences preferences) {
		StringBuilder staticDataChangeEventsStringBuilder = new StringBuilder();
		for (String s : staticDataChangeEvents) {
			staticDataChangeEventsStringBuilder.append(s);
			staticDataChangeEventsStringBuilder.append(',');
		}
		// Drops the trailing comma, so the set {"a","b"} becomes "a,b" in HashSet iteration order,
		// while an empty set stays "".
		if (staticDataChangeEventsStringBuilder.length() > 0) {
			staticDataChangeEventsStringBuilder
					.deleteCharAt(staticDataChangeEventsStringBuilder
							.length() - 1);
		}

		JsonObject json = new JsonObject();
		json.addProperty(EVENTS_AMOUNT, eventsAmount);
		json.addProperty(STATIC_DATA_CHANGE_EVENTS,
				staticDataChangeEventsStringBuilder.toString());
		json.addProperty(MEASUREMENT_EVENTS_AMOUNT, measurementEventsAmount);

		json.addProperty(LAST_SYNC_TIME_MILLIS, lastSyncTimeMillis);
		json.addProperty(LAST_SUCCESS_SYNC_TIME_MILLIS,
				lastSuccessSyncTimeMillis);

		json.addProperty(IS_SUCCESSFUL, isSuccessful);

		preferences.saveEventLogSyncStats(json.toString());

	}

	public final EventLogSyncStats retrieve(DarioPreferences preferences) {
		EventLogSyncStats ret = parsePersistedString(preferences
				.getEventLogSyncStats());
		// When nothing is stored the caller gets back this same instance, not a copy.
		return ret == null ? this : ret;
	}

	public static EventLogSyncStats parsePersistedString(
			String persistedString) {
		if (persistedString == null) {
			return null;
		}
		EventLogSyncStats ret = new EventLogSyncStats();

		JsonParser jsonParser = new JsonParser();
		// Every key must be present: getAsJsonPrimitive returns null for a missing key, and the
		// following getAs call then throws NullPointerException.
		JsonObject json = (JsonObject) jsonParser.parse(persistedString);

		ret.eventsAmount = json.getAsJsonPrimitive(EVENTS_AMOUNT).getAsInt();
		// Splitting on commas reverses persist's join, so "a,b" restores a and b.
		Collections.addAll(ret.staticDataChangeEvents, json.getAsJsonPrimitive(
				STATIC_DATA_CHANGE_EVENTS).getAsString().split(","));
		ret.measurementEventsAmount = json.getAsJsonPrimitive(
				MEASUREMENT_EVENTS_AMOUNT).getAsInt();

		ret.lastSyncTimeMillis = json.getAsJsonPrimitive(LAST_SYNC_TIME_MILLIS)
				.getAsLong();
		ret.lastSuccessSyncTimeMillis = json.getAsJsonPrimitive(
				LAST_SUCCESS_SYNC_TIME_MILLIS).getAsLong();

		ret.isSuccessful = json.getAsJsonPrimitive(IS_SUCCESSFUL).getAsBoolean();
		return ret;
	}

	public void setDisToMeasurments(Long sid) {
		// Fills in the sid only for records whose sid is null or -1; records that already carry an
		// id keep it.
		for (ShortEventsData sed : measurementEventDatesAndIds)
			if (sed.sid == null || sed.sid == -1) {
				sed.sid = sid;
			}
	}

	public void addMasurementEventDatesAndIds(ShortEventsData shortEventsData) {
		// ShortEventsData keeps identity equality, so two records with equal values are both
		// stored, and changing sid later does not disturb the set.
		measurementEventDatesAndIds.add(shortEventsData);

	}

}
