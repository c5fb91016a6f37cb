/*
 * Stand-in for Couchbase Lite 1.x's Body (see com.couchbase.lite.Manager): a revision's properties.
 */
package com.couchbase.lite.internal;

import java.util.Map;

public class Body {
    private final Map<String, Object> properties;

    public Body(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
