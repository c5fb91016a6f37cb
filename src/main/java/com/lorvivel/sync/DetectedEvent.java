package com.lorvivel.sync;

import java.util.Map;

/**
 * An event detected on the device: its code (name), the time in seconds, the unit it refers to,
 * the node's lorvivel id (type), its confidence (value) and its metadata (attributes).
 */
public class DetectedEvent {
    public String name;
    public long timestamp;
    public String unit;
    public String type;
    public double value;
    public Map<String, Object> attributes;
}
