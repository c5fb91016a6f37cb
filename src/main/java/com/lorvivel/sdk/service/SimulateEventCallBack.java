package com.lorvivel.sdk.service;

/**
 * Result of simulating an event.
 */
public interface SimulateEventCallBack {

    void onSuccess(String eventName);

    void onFailure(String eventName, String message);
}
