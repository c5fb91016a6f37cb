package com.lorvivel.resources.device;

/**
 * Result of getKnownDevices.
 */
public interface DevicesRequestCallback {

    void onSuccess(DevicesResponseData data);

    void onFailure(int errorCode);
}
