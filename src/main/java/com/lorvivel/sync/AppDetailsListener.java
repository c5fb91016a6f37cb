/*
 * Turns a Volley reply into AppDetails and reports it. A reply with no platforms is reported as
 * error code 10, and any thrown exception as error code 1.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppDetailsListener extends LorvivelResponseListener {

    public AppDetailsListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    public final void onResponse(final Object response) {
        try {
            final AppDetails appDetails = new AppDetails(response.toString());
            if (appDetails.platforms == null || appDetails.platforms.isEmpty()) {
                notifyError(SDKUtils.errorCodeToString(10));
                return;
            }
            // The cast needs the reply to be a JSONObject; anything else throws ClassCastException
            // and ends in error code 1. The permissions are read again here with one try per
            // entry, so a bad entry is skipped instead of ending the list, and an absent array
            // gives an empty list rather than null.
            final JSONArray jsonArray = ((JSONObject) response).optJSONArray("permissions");
            final ArrayList<Permission> permissions = new ArrayList<Permission>();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                try {
                    permissions.add(Permission.fromJson(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            appDetails.permissions = permissions;

            notifySuccess(appDetails);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(SDKUtils.errorCodeToString(1));
        }
    }
}
