package com.lorvivel.resources.sensors;

/**
 * The sensors whose state the SDK watches. Broadcast by ordinal.
 */
public enum SensorType {
    wifi,
    network,
    location,
    bluetooth
}
