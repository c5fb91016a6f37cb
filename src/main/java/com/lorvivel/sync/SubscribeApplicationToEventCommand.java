package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.service.CommandService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes an authorized app to an event (ACTION_REGISTER_EVENT: POST v1/subscriptions), or
 * removes its subscriptions to it (ACTION_UNREGISTER_EVENT: DELETE v1/subscriptions/{id}), with
 * the app's token, and tells the app the outcome.
 */
public final class SubscribeApplicationToEventCommand extends ServiceCommand {
    private static final String REGISTER = "com.lorvivel.android.ACTION_REGISTER_EVENT";
    private final String eventName;
    private final String action;
    private final String appId;
    private final String token;

    public SubscribeApplicationToEventCommand(Context context, Intent intent) {
        super(context, intent);
        eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");
        action = intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION");
        appId = intent.getStringExtra("com.lorvivel.android.EXTRA_APP_ID");
        token = intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN");
    }

    public SubscribeApplicationToEventCommand(Context context, JSONObject params) {
        super(context, params);
        eventName = params.optString("eventName", null);
        action = params.optString("action", null);
        appId = params.optString("appId", null);
        token = params.optString("token", null);
    }

    public static void startRegistration(Context context, String eventName, String action, String appId, String token) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 50);
        intent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
        intent.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION", action);
        intent.putExtra("com.lorvivel.android.EXTRA_APP_ID", appId);
        intent.putExtra("com.lorvivel.android.EXTRA_TOKEN", token);
        CommandService.enqueueWork(context.getApplicationContext(), intent);
    }

    @Override
    public final void executeOnline() {
        String url = ServerConfig.getApiUrl(context) + "v1/subscriptions";
        if (REGISTER.equals(action)) {
            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.POST);
            try {
                builder.setParams(new JSONObject().put("eventName", eventName).put("appUid", appId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject response = NetworkRequestWrapper.executeBlocking(context, builder.setCacheKey(token).build());
            if (response == null || !isSuccessResponse(response)) {
                BroadcastHelper.sendRegistrationFailure(appId, context, eventName, 2);
                return;
            }
            EventSubscriberTable.saveSubscriber(context, eventName, appId, response.optString("identifier", null), null, response.optString("lorvivelId", null));
            BroadcastHelper.sendRegistrationSuccess(appId, eventName, context, response.toString());
            return;
        }
        for (String identifier : EventSubscriberTable.getSubscriptionIdentifiers(context, eventName, appId)) {
            JSONObject response = NetworkRequestWrapper.executeBlocking(context,
                    new JsonRequest.RequestSpecBuilder(url + "/" + identifier, Request.Method.DELETE).setCacheKey(token).build());
            if (response == null) {
                BroadcastHelper.sendRegistrationFailure(appId, context, eventName, 2);
                return;
            }
            EventSubscriberTable.deleteSubscriber(context, identifier);
        }
        BroadcastHelper.sendRegistrationSuccess(appId, eventName, context, null);
    }

    @Override
    protected final void putParams(JSONObject params) throws JSONException {
        params.put("eventName", eventName);
        params.put("action", action);
        params.put("appId", appId);
        params.put("token", token);
    }

    @Override
    public final void clearPending() {
    }

    @Override
    public final boolean requiresNetwork() {
        return true;
    }

    @Override
    public final boolean isLocal() {
        return false;
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }
}
