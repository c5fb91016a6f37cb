/*
 * Declares an Rx query asking whether a device, identified by five build fields, is supported.
 */
package com.cynevia.darioandroid.communication;

import rx.Single;

public interface SupportedDeviceFromRemoteServiceApi
{
    Single<Boolean> isDeviceSupported(String brand, String model, String device, String manufacturer, String product);
}
