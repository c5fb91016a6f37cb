package com.lorvivel.sdk.callbacks;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder-side result of a subscription request, as the executor reports it.
 */
public interface SubscriptionRequestCallbacks extends IInterface {

    void onSuccess(String eventName, Bundle resultData, String identifier) throws RemoteException;

    void onFailure(String eventName, Bundle resultData, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements SubscriptionRequestCallbacks {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
