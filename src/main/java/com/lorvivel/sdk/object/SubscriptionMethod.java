package com.lorvivel.sdk.object;

/**
 * How a subscribed event reaches the app: by push, by the app's webhook, or both.
 */
public enum SubscriptionMethod {
    PUSH,
    WEBHOOK,
    ALL
}
