package com.lorvivel.networkproxy.sync;

/**
 * What started a sync. Passed between components by ordinal (intent extras) or by name, so new
 * sources go at the end.
 */
public enum SyncSource {
    NotDefined,
    ErrorCantExtractSource,
    ApiServices,
    Authentication,
    AppGoesToTheForeground,
    DataSyncJobService,
    DelayedSync,
    ExitDeviceIdle,
    LocationUpdate,
    NightSyncJob,
    PowerConnected,
    RetryAfterNetworkConnection,
    ScheduledSync,
    ServiceCommandSync,
    SilentPush,
    SyncAirplaneModeNotActive,
    SyncSecondaryCollections,
    SystemMonitoringSync,
    WakeUp
}
