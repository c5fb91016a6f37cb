/*
 * Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database client,
 * not served by any registry): a location of the in-process database that can be written.
 * Writes apply at once; listeners hear of them on the main looper.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Values.parsePath(pathString));
        return new DatabaseReference(database, childPath);
    }

    public String getKey() {
        return key();
    }

    /** Replaces the data here; null removes it. Maps, lists and model classes are stored as children. */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> write = new LinkedHashMap<>();
        write.put(path, Values.toStored(value));
        database.write(write);
        return Tasks.forResult(null);
    }

    /** Sets each given child (a key or a relative path) and leaves the other children as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> write = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            write.put(child(e.getKey()).path, Values.toStored(e.getValue()));
        }
        database.write(write);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
