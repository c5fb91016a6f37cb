/*
 * Stand-in for Couchbase Lite 1.x's DocumentChange (see Manager): the revision a write added.
 */
package com.couchbase.lite;

import com.couchbase.lite.internal.RevisionInternal;

public class DocumentChange {
    private final RevisionInternal addedRevision;

    DocumentChange(Database.Stored stored) {
        this.addedRevision = new RevisionInternal(stored.properties);
    }

    public RevisionInternal getAddedRevision() {
        return addedRevision;
    }
}
