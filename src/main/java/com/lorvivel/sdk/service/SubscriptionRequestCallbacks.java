package com.lorvivel.sdk.service;

import android.os.Bundle;

/**
 * Result of subscribing to (or removing) an event, on the main thread. On success identifier is
 * the subscription's identifier.
 */
public interface SubscriptionRequestCallbacks {

    void onSuccess(String eventName, Bundle resultData, String identifier);

    void onFailure(String eventName, Bundle resultData, int errorCode);
}
