package com.lorvivel.sync;

import java.util.Map;

/**
 * Plain holder for one reading. Unset fields keep Java's zero or null.
 */
public class SensorReading {
    public String name;
    public String type;
    public double value;
    public long timestamp;
    public String unit;
    public Map<String, Object> attributes;
}
