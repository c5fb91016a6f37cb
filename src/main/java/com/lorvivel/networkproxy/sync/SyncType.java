package com.lorvivel.networkproxy.sync;

/**
 * The collections the SDK syncs with its servers. Parsed from push payloads by upper-case name.
 */
public enum SyncType {
    ACCESS_POINTS,
    BLE,
    CHANNELS,
    DEBUG_LOGS,
    DEVICE_STATE,
    ENGAGEMENTS,
    GENERAL_COMMANDS,
    LOCATION,
    MONITORING,
    RAT_LOGS,
    SENSORS,
    SILENT_PUSH_A_POINTS,
    SILENT_PUSH_LOCATION,
    USER_ATTRS,
    USER_NODES,
    WIFI
}
