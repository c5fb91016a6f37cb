/*
 * Part of the Couchbase Lite 1.x stand-in (see Manager): lets the pull Replication, in the
 * replicator package, store what it pulls and its checkpoint in the Database.
 */
package com.couchbase.lite;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public final class ReplicatorAccess {

    private ReplicatorAccess() {
    }

    /** Stores a document revision as the remote has it (json null: deleted) and tells listeners. */
    public static void storeRemote(Database database, String documentId, String revId, JSONObject json) throws JSONException {
        Database.Stored stored = database.replace(documentId, revId, json == null ? null : Database.fromJson(json));
        database.notifyChanged(Collections.singletonList(new DocumentChange(stored)));
    }

    public static void log(String tag, int level, String message) {
        Manager.log(tag, level, message);
    }

    public static String getInfo(Database database, String key) {
        return database.getInfo(key);
    }

    public static void setInfo(Database database, String key, String value) {
        database.setInfo(key, value);
    }
}
