/*
 * Holds one event from the native engine: a code, a timestamp and optional metadata. Metadata
 * values given as JSON object text are stored parsed, and any other value is stored as the plain
 * string. toString renders the code, time and metadata for logging.
 */
package com.lorvivel.ratatouille;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class RatatouilleEvent {

    private String eventCode;
    /**
     * Created lazily on the first addMetadata, so getMetadata returns null until then.
     */
    private Map<String, Object> metadata;
    private long timestamp;
    private String name;
    private double confidence;

    public RatatouilleEvent(String eventCode) {
        this.eventCode = eventCode;
    }

    /**
     * For example "{\"a\":1}" is stored as a JSONObject, while "high" fails to parse and is stored
     * as the String; a repeated key replaces the earlier value.
     */
    public void addMetadata(String key, String value) {
        if (metadata == null) {
            metadata = new HashMap<String, Object>();
        }
        try {
            JSONObject jsonObj = new JSONObject(value);
            metadata.put(key, jsonObj);
        } catch (JSONException e) {
            metadata.put(key, value);
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getEventCode() {
        return eventCode;
    }

    public double getConfidence() {
        return confidence;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        // Produces text like "MOVE at 1200 {speed:3, mode:walk}"; entries follow HashMap iteration
        // order, not insertion order.
        String eventString = eventCode + " at " + timestamp;
        if (metadata != null && metadata.size() > 0) {
            eventString += " {";
            boolean first = true;
            for (Map.Entry<String, Object> entry : metadata.entrySet()) {
                if (!first) {
                    eventString += ", ";
                } else {
                    first = false;
                }
                eventString += (entry.getKey() + ":" + entry.getValue());
            }
            eventString += "}";
        }
        return eventString;
    }
}
