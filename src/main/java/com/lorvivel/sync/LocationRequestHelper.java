/*
 * Asks StateAlertManager to handle a location request. If that returns true and no active location
 * provider is registered, it registers a SyncDataProvider for location and starts all registered
 * providers.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.core.data.providers.DataProvider;

public final class LocationRequestHelper {
    public static void requestLocation(Context context) {
        if (StateAlertManager.getInstance().handleLocationRequest(context)) {
            DataProviderRegistry dataProviderRegistry = DataProviderRegistry.getInstance();
            DataProvider dp = dataProviderRegistry.providers.get(DataProvider.DataType.LOCATION);
            if (dp == null || !dp.isActive()) {
                dataProviderRegistry.registerProvider(new SyncDataProvider(context, DataProvider.DataType.LOCATION));
                dataProviderRegistry.startAll();
            }
        }
    }
}
