/*
 * Stand-in for Couchbase Lite 1.x's UnsavedRevision (see Manager): the next revision that a
 * Document.DocumentUpdater fills in.
 */
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public class UnsavedRevision {
    private Map<String, Object> properties;

    UnsavedRevision(Map<String, Object> properties) {
        this.properties = properties;
    }

    Map<String, Object> getProperties() {
        return properties;
    }

    /** Replaces the user properties; the special ones ("_id", "_rev"...) are kept. */
    public void setUserProperties(Map<String, Object> userProperties) {
        Map<String, Object> next = new HashMap<>(Database.userProperties(userProperties));
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (entry.getKey().startsWith("_")) {
                next.put(entry.getKey(), entry.getValue());
            }
        }
        properties = next;
    }
}
