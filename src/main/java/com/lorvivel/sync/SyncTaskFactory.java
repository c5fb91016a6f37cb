package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.networkproxy.sync.tasks.SilentPushSync;

/**
 * Maps a SyncType to its task. Any type not listed gives null, so callers must check for it.
 */
public final class SyncTaskFactory {
    /**
     * Builds non-forced tasks, which are subject to their interval in shouldRun.
     */
    public static SyncTask create(Context context, SyncType syncType, SyncSource source, SyncListener listener) {
        SyncTask task;
        switch (syncType) {
            case CHANNELS:
                task = new ChannelsSync(context, source, listener);
                break;
            case BLE:
                task = new BleSync(context, source, listener);
                break;
            case WIFI:
                task = new WifiSync(context, source, listener);
                break;
            case DEBUG_LOGS:
                task = new DebugLogsSync(context, source, listener);
                break;
            case RAT_LOGS:
                task = new RatLogsSync(context, source, listener);
                break;
            case SENSORS:
                task = new SensorsSync(context, source, listener);
                break;
            case DEVICE_STATE:
                task = new DeviceStateSync(context, source, listener);
                break;
            case USER_NODES:
                task = new NodesSync(context, source, listener);
                break;
            case GENERAL_COMMANDS:
                task = new GeneralCommandsSync(context, source, listener);
                break;
            case SILENT_PUSH_A_POINTS:
                task = new SilentPushSync(context, source, SilentPushSync.SilentPushSyncType.ACCESS_POINTS, listener);
                break;
            case SILENT_PUSH_LOCATION:
                task = new SilentPushSync(context, source, SilentPushSync.SilentPushSyncType.LOCATION, listener);
                break;
            case MONITORING:
                // MONITORING always uses SyncSource.SystemMonitoringSync and ignores the source
                // argument, in both methods.
                task = new MonitoringSync(context, SyncSource.SystemMonitoringSync, listener);
                break;
            case USER_ATTRS:
                task = new UserAttributesSync(context, source, listener);
                break;
            case ENGAGEMENTS:
                task = new EngagementSync(context, source, listener);
                break;
            default:
                task = null;
                break;
        }
        return task;
    }

    /**
     * Same mapping with force set to true. shouldRun then skips the interval but still needs an
     * active session.
     */
    public static SyncTask createForced(Context context, SyncType syncType, SyncSource source, SyncListener listener) {
        SyncTask task;
        switch (syncType) {
            case CHANNELS:
                task = new ChannelsSync(context, true, source, listener);
                break;
            case BLE:
                task = new BleSync(context, true, source, listener);
                break;
            case WIFI:
                task = new WifiSync(context, true, source, listener);
                break;
            case DEBUG_LOGS:
                task = new DebugLogsSync(context, true, source, listener);
                break;
            case RAT_LOGS:
                task = new RatLogsSync(context, true, source, listener);
                break;
            case SENSORS:
                task = new SensorsSync(context, true, source, listener);
                break;
            case DEVICE_STATE:
                task = new DeviceStateSync(context, true, source, listener);
                break;
            case USER_NODES:
                task = new NodesSync(context, true, source, listener);
                break;
            case GENERAL_COMMANDS:
                task = new GeneralCommandsSync(context, true, source, listener);
                break;
            case SILENT_PUSH_A_POINTS:
                // The silent-push tasks take no force flag, so they are built exactly as in
                // create.
                task = new SilentPushSync(context, source, SilentPushSync.SilentPushSyncType.ACCESS_POINTS, listener);
                break;
            case SILENT_PUSH_LOCATION:
                task = new SilentPushSync(context, source, SilentPushSync.SilentPushSyncType.LOCATION, listener);
                break;
            case MONITORING:
                // MONITORING and ENGAGEMENTS use a different constructor with a byte argument in
                // place of the boolean.
                task = new MonitoringSync(context, SyncSource.SystemMonitoringSync, listener, (byte) 0);
                break;
            case USER_ATTRS:
                task = new UserAttributesSync(context, true, source, listener);
                break;
            case ENGAGEMENTS:
                task = new EngagementSync(context, source, listener, (byte) 0);
                break;
            // Unlisted types give null here as well.
            default:
                task = null;
                break;
        }
        return task;
    }
}
