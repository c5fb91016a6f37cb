/*
 * Fetches the api and input base URLs from a discovery endpoint and saves them as the current
 * EnvironmentRoute. requestRouting stores the caller's callback, builds a GET URL from the saved
 * environment and the hmac, and enqueues it through NetworkRequestWrapper. successListener parses
 * data.api and data.input, adds trailing slashes, saves the route in LorvivelPreferences and
 * resets ServerConfig. It then reports through internalCallback, which logs failures and clears
 * the callback after its first report. Network errors go through errorListener, which calls the
 * stored callback directly.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.environment.LorvivelEnvironmentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Environment router.
 */
public final class EnvironmentRouter {

	/**
	 * Used for preferences, logging and the request queue.
	 */
	Context context;
	/**
	 * A single field, so calling requestRouting again before the first answer replaces the
	 * callback, and only the later caller is told.
	 */
	RouteCallback callback;

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public final void onErrorResponse(final VolleyError error) {
			final String msg = error.getMessage();
			// Stays -1 when Volley has no HTTP response, such as a timeout or no connection.
			int errorCode = -1;
			if (error.networkResponse != null)
				errorCode = error.networkResponse.statusCode;
			// Calls the callback without a null check and without clearing it, and skips
			// internalCallback's logging.
			callback.onRouteFailed(errorCode, msg);
		}
	};
	private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(final JSONObject data) {
			// A null or empty response is reported as failure code 29.
			if (data != null && data.length() != 0) {
				try {
					final JSONObject jsonObject = data.getJSONObject("data");
					String apiUrl = jsonObject.optString("api");
					String inputUrl = jsonObject.optString("input");

					if (!apiUrl.endsWith("/")) {
						apiUrl += "/";
					}

					if (!inputUrl.endsWith("/")) {
						inputUrl += "/";
					}

					// The environment comes from ServerConfig.isStaging, not from the response.
					// Routes built here always have secure false.
					LorvivelEnvironmentType environmentType = LorvivelEnvironmentType.PRODUCTION;
					if (ServerConfig.isStaging) {
						environmentType = LorvivelEnvironmentType.STAGING;
					}

					final EnvironmentRoute routingData = new EnvironmentRoute(apiUrl, inputUrl, environmentType, false);

					// save data
					LorvivelPreferences.getInstance(context).setEnvironment(routingData);
					// The route is saved before ServerConfig is reset and before the caller is
					// told.
					ServerConfig.reset();
					internalCallback.onRouteReceived(routingData);

				} catch (final JSONException e) {
					// A missing "data" object throws JSONException and reports the same code 29 as
					// an empty response, and also logs the parse message.
					internalCallback.onRouteFailed(29, "Environment routing request failed, no data received");
					Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, "EnvironmentRoute",
							"requestEnvironmentRouting()", e.getMessage());
				}
			} else {
				internalCallback.onRouteFailed(29, "Environment routing request failed, no data received");
			}
		}
	};
	RouteCallback internalCallback = new RouteCallback() {
		@Override
		public void onRouteFailed(int errorCode, String error) {
			Logger.log(context, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "EnvironmentRoute", "onRouteFailed", error + " error code: " + errorCode);
			// Clearing the callback after the first report means later results reach no one.
			if (callback != null) {
				callback.onRouteFailed(errorCode, error);
				callback = null;
			}
		}

		@Override
		public void onRouteReceived(EnvironmentRoute environmentRoute) {
			if (callback != null) {
				callback.onRouteReceived(environmentRoute);
				callback = null;
			}
		}
	};

	/**
	 * Instantiates a new Environment router.
	 *
	 * @param context the context
	 */
	public EnvironmentRouter(final Context context) {
		this.context = context;
	}

	/**
	 * Request a routing to fetch all urls to set in the new {@link EnvironmentRoute}
	 *
	 * @param hmac     {@link String}
	 * @param callback {@link RouteCallback}
	 */
	public final void requestRouting(final String hmac, final RouteCallback callback) {
		// Any saved environment type other than PRODUCTION picks the staging discovery base, and
		// the hmac is appended after "uid=".
		final LorvivelEnvironmentType lorvivelEnvironmentType = LorvivelPreferences.getInstance(context).getEnvironment().environmentType;

		final String url = ServerConfig.getDiscoveryUrl(context, (LorvivelEnvironmentType.PRODUCTION == lorvivelEnvironmentType)
				? "https://discover.production.example?uid=" : "https://discover.staging.example?uid=")
				+ hmac;
		// set callback
		this.callback = callback;


		// The callback is stored before the request is enqueued, so no response can arrive before
		// it is set.
		final JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
		builder.setErrorListener(errorListener);
		builder.setSuccessListener(successListener);
		final JsonRequest request = builder.build();
		NetworkRequestWrapper.enqueueRequest(context, request);
	}
}
