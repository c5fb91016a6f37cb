/*
 * Builds a JSON filter object. The putFilter overloads add named string, number or JSON values to
 * one object and return this for chaining, and toString yields the JSON text.
 * getEventTypeFilterValue turns event types into a JSON array of their toString values, ready to
 * pass to the JsonElement overload.
 */
package com.cynevia.darioandroid.communication.sync;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.database.event.DarioEventType;

import java.util.ArrayList;

public class PullEventsFilter {
	public static final String FILTER_AFTER_SESSION = "afterSession";
	public static final String FILTER_EVENT_TYPE = "eventType";
	public static final String FILTER_EXCEPT = "except";

	private JsonObject filter;

	public PullEventsFilter() {
		filter = new JsonObject();
	}

	/**
	 * Reusing a name replaces the earlier value, because JsonObject keeps one member per name.
	 */
	public PullEventsFilter putFilter(String filterName, String filterValue) {
		filter.addProperty(filterName, filterValue);
		return this;
	}

	public PullEventsFilter putFilter(String filterName, Long filterValue) {
		filter.addProperty(filterName, filterValue);
		return this;
	}

	public PullEventsFilter putFilter(String filterName, JsonElement filterValue) {
		filter.add(filterName, filterValue);
		return this;
	}

	@Override
	public String toString() {
		return filter.toString();
	}

	public static JsonArray getEventTypeFilterValue(DarioEventType... eventTypes) {
		// Null or zero types give null, and passing that to the JsonElement putFilter stores JSON
		// null under the name.
		if (eventTypes == null || eventTypes.length <= 0)
			return null;
		ArrayList<String> ets = new ArrayList<String>(eventTypes.length);
		for (DarioEventType et : eventTypes) {
			ets.add(et.toString());
		}
		// Converts through Gson text: types A and B serialize to ["A","B"], which is parsed back
		// into a JsonArray.
		String jsonstring = new Gson().toJson(ets,
				ets.getClass());
		
		return (JsonArray) (new JsonParser()).parse(jsonstring);
	}

}
