/*
 * Builds an AppSubscriptionsResponse from a list reply. Each entry of the "items" array becomes an
 * AppSubscription carrying the app id, and that list replaces the response's subscriptions field
 * before notifySuccess.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionListCallback extends LorvivelResponseListener {
    private String appId;

    public SubscriptionListCallback(final ResponseListener listener,
                                    final Object body,
                                    final String appId) {
        super(listener, body);
        this.appId = appId;
    }

    @Override
    public final void onResponse(final Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            JSONArray appSubscriptionList = jsonObject.optJSONArray("items");
            final ArrayList<AppSubscription> list = new ArrayList<>();
            // A missing or non-array "items" still yields success, with an empty list.
            if (appSubscriptionList != null) {
                for (int i = 0; i < appSubscriptionList.length(); i++) {
                    // optJSONObject gives null for entries that are not objects, and that null is
                    // passed to AppSubscription as is.
                    list.add(new AppSubscription(appId, appSubscriptionList.optJSONObject(i)));
                }
            }
            final AppSubscriptionsResponse appSubscriptionsResponse = new AppSubscriptionsResponse(response);
            appSubscriptionsResponse.subscriptions = list;
            notifySuccess(appSubscriptionsResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON is reported through notifyError with the SDKUtils message for code 1.
            notifyError(SDKUtils.errorCodeToString(1));
        }
    }
}
