/*
 * Turns a failed event-simulation request into one onFailure call on the command's callback. When
 * the response has a body, the first entry of its "errors" array supplies the message. Anything
 * else reports "Unknown error type".
 */
package com.lorvivel.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventSimulatorErrorCallback implements Response.ErrorListener {
	final SimulateEventCommand command;
	public EventSimulatorErrorCallback(SimulateEventCommand command) {
		this.command = command;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// An error without a response body is reported as an unknown error.
		if (error!=null && error.networkResponse!=null && error.networkResponse.data!=null){
			// With a body present but no callback, the method returns before parsing, so nothing
			// is reported.
			if (command.callback == null)
				return;
			JSONObject resp;
			try {
				// The body bytes are decoded with the platform default charset before JSON
				// parsing.
				resp = new JSONObject(new String(error.networkResponse.data));
				JSONArray arr = resp.getJSONArray("errors");
				if (arr.length()>0){
					JSONObject firstError = arr.getJSONObject(0);
					command.callback.onFailure(command.eventName, firstError.getString("message"));
				}else{
					command.callback.onFailure(command.eventName, "Unknown error type");
				}
			} catch (Exception e) {
				// Reached when the body is not JSON, or when the "errors" array or the first
				// entry's "message" field is missing, since getJSONArray and getString throw in
				// those cases.
				command.callback.onFailure(command.eventName  , "Unknown error type");
			}
		} else if (command.callback != null) {
			command.callback.onFailure(command.eventName, "Unknown error type");
		}
	}
}
