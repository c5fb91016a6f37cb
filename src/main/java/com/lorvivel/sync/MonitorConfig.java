/*
 * Holds monitor settings: per-source switches that default to on, plus intervals in milliseconds
 * from 60000 (1 min) to 3600000 (1 h).
 */
package com.lorvivel.sync;

public final class MonitorConfig {
    public boolean airplaneEnabled = true;
    public long extraLongIntervalMs = 1500000;
    public long longIntervalMs = 900000;
    public long maxIntervalMs = 3600000;
    public long mediumIntervalMs = 600000;
    public String key;
    public String appName;
    public long shortIntervalMs = 60000;
    public boolean bluetoothEnabled = true;
    public boolean wifiEnabled = true;
    public boolean batteryEnabled = true;
}
