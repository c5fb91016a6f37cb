package com.cynevia.darioandroid.darioService;

import android.os.IInterface;

import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.notifications.DarioNotification;

import rx.Observable;

/**
 * Extends IInterface so DarioService can attach itself to its binder for local lookup.
 */
public interface IDarioService extends IInterface {

    /**
     * Returns the last notification received
     */
    DarioNotification getLastNotification();

    /**
     * Returns null when no device is in a connected state.
     */
    DriverDevice getCurrentConnectedDevice();

    /**
     * Registers for audio frame callbacks
     */
    Observable<short[]> registerHandlerForFrameCallbacks();
}
