/*
 * Handles a successful event-simulation response. It queues a log task for the event name, then
 * reports success to the command's callback only when "status_code" is 204. Any other code, or a
 * missing code, is reported as "Unknown error type". For "userWokeUp" it also stores the command's
 * delay as the last woke-up time, whatever the status was.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.android.volley.Response;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.ApiRequestLogTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventSimulatorSuccessCallback implements Response.Listener<JSONObject> {
	final SimulateEventCommand command;
	/**
	 * Used only for the log task; the callback calls and the woke-up check read command.eventName
	 * instead.
	 */
	final String eventName;
	final Context context;
	public EventSimulatorSuccessCallback(SimulateEventCommand command, Context context, String eventName) {
		this.command = command;
		this.context = context;
		this.eventName = eventName;
	}

	@Override
	public void onResponse(JSONObject jsonResponse) {
		// Hand the event name to a logger task on the logger's executor
		Logger logger = Logger.getInstance(this.context);
		logger.executor.execute(new ApiRequestLogTask(logger, eventName));
		try {
			// getInt throws JSONException when "status_code" is absent or not numeric, which sends
			// control to the catch below.
			if (jsonResponse.getInt("status_code") == 204) {
				if (this.command.callback != null) {
					this.command.callback.onSuccess(this.command.eventName);
				}
			} else {
				if (this.command.callback != null) {
					this.command.callback.onFailure(this.command.eventName, "Unknown error type");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (this.command.callback != null) {
				this.command.callback.onFailure(this.command.eventName, "Unknown error type");
			}
		}

		if ("userWokeUp".equals(command.eventName)){
			// Seconds become milliseconds, so a delay of 90 stores 90000; this runs after the
			// callback on both success and failure.
			LorvivelPreferences.getInstance(context).setLastWokeUpTime(command.delaySeconds * 1000L);
		}
	}
}
