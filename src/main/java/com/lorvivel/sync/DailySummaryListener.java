/*
 * Turns a reply into DailySummaryData and passes it to the callback with the request tag. Bad JSON
 * and a non-success status send one fixed message, so the callback cannot tell the two apart.
 */
package com.lorvivel.sync;

import com.lorvivel.resources.insights.DailySummaryData;

import org.json.JSONException;
import org.json.JSONObject;

public final class DailySummaryListener extends LorvivelResponseListener {

	public DailySummaryListener(final ResponseListener listener, final Object tag) {
		super(listener, tag);
	}

	@Override
	public final void onResponse(final Object response) {
		try {
			// Invalid JSON or a non-success status reports the error message; success requires
			// status 200, 201 or 204.
			final JSONObject metaDataResponse = new JSONObject(response.toString());
			final DailySummaryData data = DailySummaryData.fromJson(metaDataResponse);
			if (isSuccessStatus(data.getStatusCode())) {
				notifySuccess(data);
			} else {
				notifyError("Error fetching daily summary");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyError("Error fetching daily summary");
		}
	}
}
