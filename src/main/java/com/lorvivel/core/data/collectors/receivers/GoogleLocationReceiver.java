package com.lorvivel.core.data.collectors.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.google.android.gms.location.LocationResult;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.service.location.LorvivelLocationHandler;
import com.lorvivel.android.service.location.LorvivelLocationWorker;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.DataProviderRegistry;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.DeviceStateChangeMonitor;
import com.lorvivel.sync.StepsProvider;
import com.lorvivel.sync.WorkRequestHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GoogleLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        SystemMonitor systemMonitor = new SystemMonitor();
        systemMonitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.LOCATION_ONGOING);
        // On Oreo with target O, trigger(2) runs for every broadcast, before the location is read.
        if (DeviceNetworkUtils.isOreoAndTargetO(context)) {
            DeviceStateChangeMonitor.getInstance(context).trigger(2);
        }
        // A non-zero count from syncProvider causes a new StepsProvider to be registered.
        DataProviderRegistry registry = DataProviderRegistry.getInstance();
        int i = registry.syncProvider(true, DataProvider.DataType.STEPS, null);
        if (i != 0) {
            DataProviderRegistry.getInstance().registerProvider(new StepsProvider(context.getApplicationContext()));
        }

        Location recieveredLoc = extractLocation(context, intent);
        LocationsLoggingTableHandler.LocationSource locationSource = null;
        SyncSource syncSource = null;
        String provider = intent.getAction();
        int sourceIndex = -1;
        // Mapping is done in two steps, action to index and index to sources. An unlisted action
        // keeps index -1, which leaves both sources null.
        switch (provider) {
            case "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.OTHER_APPS":
                sourceIndex = 5;
                break;
            case "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.LOCATION_UPDATE":
                sourceIndex = 0;
                break;
            case "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_DEFAULT_WITH_SYNC":
                sourceIndex = 4;
                break;
            case "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_APP_FOREGROUND_WITH_SYNC":
                sourceIndex = 2;
                break;
            case "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_SILENT_PUSH_WITH_SYNC":
                sourceIndex = 3;
                break;
            case "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.IMMEDIATE_LOCATION_UPDATE":
                sourceIndex = 1;
                break;
        }

        switch (sourceIndex) {
            case 0:
                locationSource = LocationsLoggingTableHandler.LocationSource.continuous;
                syncSource = SyncSource.LocationUpdate;
                break;
            case 1:
                // An immediate update is logged as onDemand but forces no sync.
                locationSource = LocationsLoggingTableHandler.LocationSource.onDemand;
                break;
            case 2:
                locationSource = LocationsLoggingTableHandler.LocationSource.onDemand;
                syncSource = SyncSource.AppGoesToTheForeground;
                break;
            case 3:
                locationSource = LocationsLoggingTableHandler.LocationSource.onDemand;
                syncSource = SyncSource.SilentPush;
                break;
            case 4:
                locationSource = LocationsLoggingTableHandler.LocationSource.onDemand;
                syncSource = SyncSource.LocationUpdate;
                break;
            case 5:
                locationSource = LocationsLoggingTableHandler.LocationSource.otherApps;
                syncSource = SyncSource.LocationUpdate;
                break;
            default:
                syncSource = null;
        }

        if (recieveredLoc != null) {
            Bundle b = new Bundle();
            // A sync is forced only when a sync source is set. The switch above never yields
            // NotDefined.
            if (syncSource != null && syncSource != SyncSource.NotDefined) {
                b.putBoolean("com.lorvivel.android.EXTRA_FORCE_SYNC", true);
                b.putInt("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", syncSource.ordinal());
            }

            // Sources travel as enum ordinals, so the reader must use the same enum order.
            b.putInt("LOCATION_UPDATE_SOURCE", locationSource.ordinal());
            b.putString("com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE",
                    "LorvivelLocationHelper : onNewLocationReported");

            try {
                JSONObject jsonLocation = new JSONObject();
                jsonLocation.put("longitude", recieveredLoc.getLongitude());
                // The key is spelled "lattitude", and the reader of this bundle must use the same
                // key.
                jsonLocation.put("lattitude", recieveredLoc.getLatitude());
                jsonLocation.put("time", recieveredLoc.getTime());
                jsonLocation.put("provider", recieveredLoc.getProvider());
                b.putString("com.lorvivel.android.location.ACTION_LOCATION_CHANGE", jsonLocation.toString());
                // Work is queued only when the JSON was built. A JSON failure is logged instead.
                WorkRequestHelper.enqueueWork(context.getApplicationContext(), LorvivelLocationHandler.class, LorvivelLocationWorker.class, b);
            } catch (JSONException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATA,
                        "LorvivelLocationHelper", "onNewLocationReported()", e);
            }

            systemMonitor.succeed(context, SystemMonitor.Info.COMPLETE);
        } else {
            systemMonitor.fail(context, "Received location is null", 123098, SystemMonitor.Info.NO_DATA);
        }

        Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationReceiver",
                "onReceive()", "Location Received");
    }

    /**
     * Returns the first location of the batch and ignores the rest. Returns null when there is no
     * result, the list is empty, or extraction throws.
     */
    private static Location extractLocation(final Context context, final Intent intent) {
        try {
            LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                List<Location> locations = result.getLocations();
                if (!locations.isEmpty()) {
                    return locations.get(0);
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context)
                    .logException(Logger.Level.ERROR, Logger.Category.RECEIVER, "GoogleLocationReceiver",
                            "extractLocationFromIntent", e);
        }

        return null;
    }
}
