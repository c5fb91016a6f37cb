/*
 * Turns a reply into SleepProfileData by reparsing response.toString() as a JSONObject, and
 * forwards the whole object when the status code counts as success.
 */
package com.lorvivel.sync;

import com.lorvivel.resources.insights.SleepProfileData;

import org.json.JSONException;
import org.json.JSONObject;

public final class SleepProfileCallback extends LorvivelResponseListener {

    public SleepProfileCallback(final ResponseListener listener,
                                final Object body) {
        super(listener, body);
    }

    @Override
    public final void onResponse(final Object response) {
        try {
            final SleepProfileData responseData =
                    SleepProfileData.fromJson(new JSONObject(response.toString()));
            if(isSuccessStatus(responseData.getStatusCode())) {
                notifySuccess(responseData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError("Error fetching sleep profile");
        }
    }
}
