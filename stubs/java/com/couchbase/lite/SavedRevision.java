/*
 * Stand-in for Couchbase Lite 1.x's SavedRevision (see Manager): a stored revision of a document.
 */
package com.couchbase.lite;

public class SavedRevision {
    private final String revisionId;

    SavedRevision(String revisionId) {
        this.revisionId = revisionId;
    }

    public String getId() {
        return revisionId;
    }
}
