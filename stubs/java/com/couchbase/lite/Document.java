/*
 * Stand-in for Couchbase Lite 1.x's Document (see Manager).
 */
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public class Document {

    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }

    private final Database database;
    private final String documentId;

    public Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public String getId() {
        return documentId;
    }

    /** Null while the document has no revision, or after it was deleted. */
    public SavedRevision getCurrentRevision() {
        Database.Stored stored = database.load(documentId);
        return stored == null || stored.properties == null ? null : new SavedRevision(stored.revId);
    }

    public Map<String, Object> getProperties() {
        Database.Stored stored = database.load(documentId);
        return stored == null ? null : stored.properties;
    }

    /** Writes the properties as the next revision; their "_rev" must name the current one. */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        Database.Stored stored = database.write(documentId, (String) properties.get("_rev"), properties);
        return new SavedRevision(stored.revId);
    }

    /** Applies the updater to the current properties and saves them, again on a conflict. */
    public SavedRevision update(DocumentUpdater updater) throws CouchbaseLiteException {
        while (true) {
            Database.Stored current = database.load(documentId);
            boolean live = current != null && current.properties != null;
            UnsavedRevision revision = new UnsavedRevision(live ? new HashMap<>(current.properties) : new HashMap<>());
            if (!updater.update(revision)) {
                return null;
            }
            try {
                Database.Stored stored = database.write(documentId, live ? current.revId : null, revision.getProperties());
                return new SavedRevision(stored.revId);
            } catch (CouchbaseLiteException e) {
                if (e.getCode() != 409) {
                    throw e;
                }
            }
        }
    }

    public boolean delete() throws CouchbaseLiteException {
        Database.Stored current = database.load(documentId);
        database.write(documentId, current == null ? null : current.revId, null);
        return true;
    }
}
