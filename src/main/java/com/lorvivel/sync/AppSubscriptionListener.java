/*
 * Reads the "data" object of a reply into an AppSubscription and reports success without checking
 * any status code. Only text that is not a JSON object reports error code 1.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.standalonesdk.util.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppSubscriptionListener extends LorvivelResponseListener {

	public AppSubscriptionListener(final ResponseListener listener, final Object tag) {
		super(listener, tag);
	}

	@Override
	public final void onResponse(final Object response) {
		try {
			final JSONObject jsonObject = new JSONObject(response.toString());
			// optJSONObject yields null when "data" is absent or not an object, and that null goes
			// straight to the AppSubscription constructor.
			final JSONObject json = jsonObject.optJSONObject("data");
			final AppSubscription subscription = new AppSubscription(json);
			notifySuccess(subscription);
		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(SDKUtils.errorCodeToString(1));
		}
	}
}
