/*
 * Stand-in for Couchbase Lite 1.x's RevisionInternal (see com.couchbase.lite.Manager): a revision
 * and its body, as a DocumentChange reports it.
 */
package com.couchbase.lite.internal;

import java.util.Map;

public class RevisionInternal {
    private final Body body;

    public RevisionInternal(Map<String, Object> properties) {
        this.body = new Body(properties);
    }

    /** The body; its properties are null for a deletion. */
    public Body getBody() {
        return body;
    }
}
