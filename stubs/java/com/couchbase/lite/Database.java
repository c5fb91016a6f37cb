/*
 * Stand-in for Couchbase Lite 1.x's Database (see Manager): documents kept as JSON in Android's
 * SQLite, each write a new revision; change listeners hear of every write, local or replicated.
 */
package com.couchbase.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.couchbase.lite.replicator.Replication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Database {

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final List<DocumentChange> changes;

        ChangeEvent(List<DocumentChange> changes) {
            this.changes = changes;
        }

        public List<DocumentChange> getChanges() {
            return changes;
        }
    }

    /** One stored document: its current revision id, properties (null once deleted). */
    static final class Stored {
        final String revId;
        final Map<String, Object> properties;

        Stored(String revId, Map<String, Object> properties) {
            this.revId = revId;
            this.properties = properties;
        }
    }

    private final SQLiteDatabase db;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, View> views = new HashMap<>();
    private long lastSequence;

    Database(Context context, String path) {
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS docs (id TEXT PRIMARY KEY, rev TEXT NOT NULL, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS info (key TEXT PRIMARY KEY, value TEXT)");
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public Document createDocument() {
        return new Document(this, UUID.randomUUID().toString());
    }

    public Document getDocument(String documentId) {
        return new Document(this, documentId);
    }

    /** Returns null when there is no such document or it was deleted. */
    public Document getExistingDocument(String documentId) {
        Stored stored = load(documentId);
        return stored == null || stored.properties == null ? null : new Document(this, documentId);
    }

    public synchronized View getView(String name) {
        View view = views.get(name);
        if (view == null) {
            view = new View(this);
            views.put(name, view);
        }
        return view;
    }

    public Query createAllDocumentsQuery() {
        return new Query(this, null);
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote, true);
    }

    public synchronized void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    synchronized long getLastSequence() {
        return lastSequence;
    }

    synchronized Stored load(String documentId) {
        try (Cursor cursor = db.rawQuery("SELECT rev, json FROM docs WHERE id = ?", new String[]{documentId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String json = cursor.getString(1);
            return new Stored(cursor.getString(0), json == null ? null : withIds(documentId, cursor.getString(0), json));
        }
    }

    /** Every live document's properties, by id. */
    synchronized List<Map<String, Object>> allDocuments() {
        List<Map<String, Object>> all = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT id, rev, json FROM docs WHERE json IS NOT NULL ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                all.add(withIds(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return all;
    }

    /**
     * Writes a new revision of a document (properties null deletes it). parentRevId must name the
     * current revision, or be null when there is none; otherwise the write is a conflict.
     */
    Stored write(String documentId, String parentRevId, Map<String, Object> properties) throws CouchbaseLiteException {
        Stored written;
        synchronized (this) {
            Stored current = load(documentId);
            String currentRev = current == null ? null : current.revId;
            boolean live = current != null && current.properties != null;
            if (live ? !currentRev.equals(parentRevId) : parentRevId != null && !parentRevId.equals(currentRev)) {
                throw new CouchbaseLiteException("Document update conflict: " + documentId, 409);
            }
            if (!live && properties == null) {
                throw new CouchbaseLiteException("Document not found: " + documentId, 404);
            }
            int generation = currentRev == null ? 1 : Integer.parseInt(currentRev.substring(0, currentRev.indexOf('-'))) + 1;
            String revId = generation + "-" + UUID.randomUUID().toString().replace("-", "");
            written = store(documentId, revId, properties);
        }
        notifyChanged(Collections.singletonList(new DocumentChange(written)));
        return written;
    }

    /** Stores a revision as the remote has it, replacing the local one. */
    Stored replace(String documentId, String revId, Map<String, Object> properties) {
        synchronized (this) {
            return store(documentId, revId, properties);
        }
    }

    private Stored store(String documentId, String revId, Map<String, Object> properties) {
        ContentValues values = new ContentValues();
        values.put("id", documentId);
        values.put("rev", revId);
        values.put("json", properties == null ? null : toJson(userProperties(properties)).toString());
        db.insertWithOnConflict("docs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        lastSequence++;
        return new Stored(revId, properties == null ? null : withIds(documentId, revId, values.getAsString("json")));
    }

    void notifyChanged(List<DocumentChange> changes) {
        ChangeEvent event = new ChangeEvent(changes);
        for (ChangeListener listener : listeners) {
            listener.changed(event);
        }
    }

    synchronized String getInfo(String key) {
        try (Cursor cursor = db.rawQuery("SELECT value FROM info WHERE key = ?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    synchronized void setInfo(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insertWithOnConflict("info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The properties without the special ones (names starting with "_"), which are not stored. */
    static Map<String, Object> userProperties(Map<String, Object> properties) {
        Map<String, Object> user = new HashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                user.put(entry.getKey(), entry.getValue());
            }
        }
        return user;
    }

    private static Map<String, Object> withIds(String documentId, String revId, String json) {
        try {
            Map<String, Object> properties = fromJson(new JSONObject(json));
            properties.put("_id", documentId);
            properties.put("_rev", revId);
            return properties;
        } catch (JSONException e) {
            throw new IllegalStateException("Stored document " + documentId + " is not JSON", e);
        }
    }

    static JSONObject toJson(Map<String, Object> properties) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            try {
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Property " + entry.getKey() + " can't be stored as JSON", e);
            }
        }
        return json;
    }

    static Map<String, Object> fromJson(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.get(key)));
        }
        return map;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return fromJson((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
