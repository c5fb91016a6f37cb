package com.lorvivel.core.monitoring;

/**
 * What a SystemMonitor watches; stored by name in the monitoring table.
 */
public enum MonitorAction {
    DATA_COLLECTION
}
