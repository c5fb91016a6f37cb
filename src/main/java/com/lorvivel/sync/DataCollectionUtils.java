/*
 * Starts a server sync of channel, BLE, Wi-Fi, user attribute and engagement data, and checks
 * stored timestamps to tell whether a sync is due. When a callback is given, SyncManager.submit
 * queues the request. Otherwise SyncManager.sync runs it directly.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Various data collection util methods.
 */
public final class DataCollectionUtils {

	public static void syncWithServerIfNecessary(Context context, boolean forceSync, SyncSource syncSource, UuidCallback callback){
		// Only the application context is passed on to the logger and to SyncManager.
		Context appContext = context.getApplicationContext();
		String syncSourceName = syncSource.name();
        Logger.log(appContext, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC, "DataCollectionUtils", "syncWithServerIfNecessary", "syncSource = " + syncSourceName + ", forceSync = " + forceSync);
        SyncType[] syncTypes = new SyncType[]{SyncType.CHANNELS, SyncType.BLE, SyncType.WIFI, SyncType.USER_ATTRS, SyncType.ENGAGEMENTS};
		// With a callback the request is submitted and the method returns early, so sync is not
		// also called.
		if (callback != null){
            SyncRequest request = new SyncRequest(forceSync, callback, syncTypes);
			SyncManager.getInstance().submit(appContext, syncSource, request);
			return;
		}
		SyncManager.getInstance().sync(appContext, forceSync, syncSource, syncTypes);
	}

	/**
	 * Returns whether at least the given interval has passed since the timestamp stored under the given key.
	 */
	public static boolean isSyncDue(Context context, String prefKey, long interval){
		long timestamp = LorvivelPreferences.getInstance(context).getLongValue(prefKey);
		// The stored value is compared with currentTimeMillis, so it is in milliseconds. Example:
		// stored 1,000 ms ago with an interval of 3,600,000 gives false. The test is inclusive, so
		// an elapsed time equal to the interval gives true.
		return System.currentTimeMillis() - timestamp >= interval;
	}

}
