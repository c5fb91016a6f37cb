/*
 * Checks a subscription request and then creates or deletes an event subscription on the server,
 * reporting the outcome through the supplied callbacks. execute stores the request, callbacks and
 * preferences in fields that the notify methods and the response listeners read later, so it has
 * to run before any of them. Failed server calls are retried through retryCount, which one
 * executor shares between create and delete attempts. Rows in the subscriber table are written or
 * removed only after the server call succeeds.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.standalonesdk.R;

public final class SubscriptionRequestExecutor {
    Context context;
    SubscriptionRequest request;
    private SubscriptionRequestCallbacks callbacks;
    private LorvivelPreferences settings;
    /**
     * Starts at 1 and is raised before each retry; retries happen while it is below 3, so an
     * operation gets at most three attempts: the first and two retries.
     */
    int retryCount = 1;

    public SubscriptionRequestExecutor(Context context) {
        this.context = context;
    }

    public final void execute(final SubscriptionRequest request, SubscriptionRequestCallbacks callbacks)
            throws RemoteException {
        this.request = request;
        this.callbacks = callbacks;
        this.settings = LorvivelPreferences.getInstance(this.context);
        // With null callbacks nothing is checked or sent, and no exception is raised.
        if (callbacks == null) {
            getClass().getSimpleName();
        } else {
            // The checks run in order and stop at the first failure: no network gives code 3, an
            // empty access token gives 7, and an event name not found in the definitions table
            // gives 11.
            if (!DeviceNetworkUtils.isNetworkAvailable(this.context)) {
                getClass().getSimpleName();
                notifyError(3, (String) null);
            } else if (TextUtils.isEmpty(this.settings.getAccessToken())) {
                Logger.log(this.context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.SUBSCRIPTION, Logger.Type.DEFAULT, "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "Invalid access token");
                notifyError(7, (String) null);
            } else {
                EventDefinitionTableHandler.getInstance();
                if (EventDefinitionTableHandler.getEventDefinitionByName(this.context, this.request.getEventName()) == null) {
                    Logger.log(this.context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.SUBSCRIPTION, Logger.Type.DEFAULT, "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "Unknown event name");
                    notifyError(11, (String) null);
                } else if (this.request.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT")) {
                    createSubscription(this.request.getAppUid());
                } else if (this.request.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {
                    deleteSubscription(this.request.getAppUid());
                }
            }

        }
    }

    /**
     * A non-empty method name is needed for logging; with null, as in the checks in execute, only
     * the callback runs. The callback always receives an empty Bundle.
     */
    protected final void notifyError(int serverError, String method) {
        if (!TextUtils.isEmpty(method)) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor", "notifyError()", String.format("FAILED: serverError: %s, method: %s", new Object[]{Integer.valueOf(serverError), method}));
        }
        try {
            // A RemoteException from the callback is printed and not rethrown.
            this.callbacks.onFailure(this.request.getEventName(), new Bundle(), serverError);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The identifier passed to onSuccess is the one on the request, not one returned by the
     * server.
     */
    protected final void notifySuccess(String method) {
        Logger.log(this.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor", "notifySuccess()", String.format("SUCCESS: %s", new Object[]{method}));
        try {
            this.callbacks.onSuccess(this.request.getEventName(), new Bundle(), this.request.getIdentifier());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void createSubscription(final String appId) {
        new CreateSubscriptionRequest(new RequestParams(this.context, appId, ServerConfig.getApiUrl(this.context), Request.Method.POST, new ResponseListener() {
            @Override
            public final void onResultSuccess(BaseResponseData request, Object object) {
                // A null response object counts as a failure with code 2.
                if (request != null) {
                    Logger.log(SubscriptionRequestExecutor.this.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor", "createSubscription()", "SUCCESS");
                    AppSubscription responseData = (AppSubscription) request;
                    String eventName = responseData.eventName;
                    String identifier = responseData.identifier;
                    String usageDescription = responseData.usageDescription;
                    String lorvivelId = responseData.lorvivelId;
                    EventSubscriberTable.getInstance();
                    // The subscriber row combines the server's event name, identifier, usage
                    // description and id with the caller's appId.
                    EventSubscriberTable.saveSubscriber(SubscriptionRequestExecutor.this.context, eventName, appId, identifier, usageDescription, lorvivelId);
                    SubscriptionRequestExecutor.this.notifySuccess("v1/subscriptions");
                    return;
                }
                SubscriptionRequestExecutor.this.notifyError(2, "v1/subscriptions");
            }

            @Override
            public final void onResultError(String errorMsg, Object object) {
                // An error whose message contains the identifier-exists resource string is logged
                // as a failure but reported to the caller as success.
                if (errorMsg.contains(SubscriptionRequestExecutor.this.context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists))) {
                    Logger.log(SubscriptionRequestExecutor.this.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor", "createSubscription()", "FAILED: " + errorMsg);
                    SubscriptionRequestExecutor.this.notifySuccess("v1/subscriptions");
                    return;
                }
                if (SubscriptionRequestExecutor.this.retryCount < 3) {
                    getClass().getSimpleName();
                    new StringBuilder("Subscription Request : failed, we'll retry to subscribe since we have ").append(SubscriptionRequestExecutor.this.retryCount).append("/").append(3).append(" retries.");
                    // A retry sends a fresh request with the same appId and stored request; after
                    // the third failure, code 2 is reported.
                    SubscriptionRequestExecutor.this.retryCount++;
                    SubscriptionRequestExecutor.this.createSubscription(appId);
                    return;
                }
                Logger.log(SubscriptionRequestExecutor.this.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor", "createSubscription()", "FAILED: " + errorMsg);
                SubscriptionRequestExecutor.this.notifyError(2, "v1/subscriptions");
            }
        }), this.request).execute();
    }

    private void deleteSubscription(final String appId) {
        String identifier = this.request.getIdentifier();
        // Without an identifier on the request, it is looked up locally by event name and appId.
        // Exactly one match is needed, so zero or several matches give code 9 with no server call.
        if (TextUtils.isEmpty(identifier)) {
            EventSubscriberTable.getInstance();
            if (EventSubscriberTable.getSubscriptionIdentifiers(this.context, this.request.getEventName(), appId).size() != 1) {
                getClass().getSimpleName();
                new StringBuilder("Failed to query subscription identifier by event name: ").append(this.request.getEventName()).append(" and appId: ").append(appId);
                notifyError(9, "v1/subscriptions");
                return;
            }
            identifier = EventSubscriberTable.getSubscriptionIdentifiers(this.context, this.request.getEventName(), appId).get(0);
        }
        // Copied into a final local so the anonymous listener can use it when the response
        // arrives.
        final String subscriptionId = identifier;
        new GetSubscriptionRequest(new RequestParams(this.context, appId, ServerConfig.getApiUrl(this.context), Request.Method.DELETE, new ResponseListener() {
            @Override
            public final void onResultSuccess(BaseResponseData responseData, Object originalBody) {
                Logger.log(SubscriptionRequestExecutor.this.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor", "deleteSubscription()", "SUCCESS");
                EventSubscriberTable.getInstance();
                // The local row is removed by the subscription identifier only after the server call
                // succeeds.
                EventSubscriberTable.deleteSubscriber(SubscriptionRequestExecutor.this.context, subscriptionId);
                SubscriptionRequestExecutor.this.notifySuccess("v1/subscriptions");
            }

            @Override
            public final void onResultError(String error, Object originalBody) {
                if (SubscriptionRequestExecutor.this.retryCount < 3) {
                    getClass().getSimpleName();
                    new StringBuilder("Delete Subscription Request : failed, we'll retry to delete subscription since we have ").append(SubscriptionRequestExecutor.this.retryCount).append("/").append(3).append(" retries.");
                    SubscriptionRequestExecutor.this.retryCount++;
                    // A retry calls deleteSubscription again, which repeats the local identifier
                    // lookup when the request carries none.
                    SubscriptionRequestExecutor.this.deleteSubscription(appId);
                    return;
                }
                Logger.log(SubscriptionRequestExecutor.this.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor", "deleteSubscription()", "FAILED: " + error);
                SubscriptionRequestExecutor.this.notifyError(2, "v1/subscriptions");
            }
        }), subscriptionId, this.request.getAccessToken()).execute();
    }
}
