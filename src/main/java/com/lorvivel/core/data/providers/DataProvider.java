/*
 * Abstract base for data sources tied to one DataType that subclasses start, stop and sync, and
 * that act as a ScanListener passing scan outcomes on to an optional delegate listener.
 */
package com.lorvivel.core.data.providers;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.ScanListener;

public abstract class DataProvider implements ScanListener {

    public Context context;

    protected DataType dataType;

    public ScanListener delegate;

    public boolean active;

    public DataProvider(DataType dataType) {
        this.dataType = dataType;
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public enum DataType {
        BLUETOOTH, WIFI, BT_WIFI, STEPS, LOCATION, AR, FENCE
    }

    public final DataType getDataType() {
        return dataType;
    }

    public abstract void start();

    public abstract void stop();

    public abstract int sync(boolean forceSync, SyncSource mSyncSource);

    @Override
    public void onCompleted() {
        // Scan outcomes are passed on only when a delegate is set; with no delegate they are
        // silently dropped.
        if (null != delegate) {
            delegate.onCompleted();
        }
    }

    @Override
    public void onFailed(int statusCode, String messageId) {
        if (null != delegate) {
            delegate.onFailed(statusCode, messageId);
        }
    }

}
