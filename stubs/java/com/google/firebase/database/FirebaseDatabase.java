/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database client,
 * not served by any registry): one in-process database per process. It keeps the data tree,
 * applies writes, and tells each attached listener about the changes that concern its query, on
 * the main looper as the real client does: a value listener gets the whole view when it differs
 * from the last one it got, a child listener gets added/changed/removed children.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Listener> listeners = new ArrayList<>();
    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Kept in memory here; the flag is only recorded. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Values.parsePath(path));
    }

    /** One attached listener with the last data it was told about. */
    private static final class Listener {
        final Query query;
        final Object callback;
        final boolean single;
        volatile boolean active = true;
        boolean told;
        Object lastValue;
        Map<String, Object> lastChildren = Collections.emptyMap();

        Listener(Query query, Object callback, boolean single) {
            this.query = query;
            this.callback = callback;
            this.single = single;
        }
    }

    void register(Query query, Object callback, boolean single) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Listener listener = new Listener(query, callback, single);
            listeners.add(listener);
            collectEvents(listener, events);
        }
        post(events);
    }

    synchronized void unregister(Query query, Object callback) {
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listener.callback == callback && listener.query.sameQuery(query)) {
                listener.active = false;
                listeners.remove(listener);
            }
        }
    }

    /** Applies all values (stored form, null = remove) at their paths, then tells the listeners. */
    void write(Map<List<String>, Object> values) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> e : values.entrySet()) {
                root = Values.set(root, e.getKey(), 0, e.getValue());
            }
            for (Listener listener : new ArrayList<>(listeners)) {
                collectEvents(listener, events);
            }
        }
        post(events);
    }

    private void collectEvents(final Listener listener, List<Runnable> events) {
        Object view = listener.query.view(root);
        final String key = listener.query.key();
        if (listener.callback instanceof ValueEventListener) {
            if (listener.told && Objects.equals(view, listener.lastValue)) {
                return;
            }
            listener.told = true;
            listener.lastValue = view;
            if (listener.single) {
                listeners.remove(listener);
            }
            final DataSnapshot snapshot = new DataSnapshot(key, view);
            events.add(new Runnable() {
                @Override
                public void run() {
                    if (listener.active) {
                        listener.active = !listener.single;
                        ((ValueEventListener) listener.callback).onDataChange(snapshot);
                    }
                }
            });
            return;
        }
        final ChildEventListener callback = (ChildEventListener) listener.callback;
        Map<String, Object> now = new LinkedHashMap<>();
        if (view instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) view).entrySet()) {
                now.put((String) e.getKey(), e.getValue());
            }
        }
        Map<String, Object> before = listener.lastChildren;
        listener.lastChildren = now;
        for (final Map.Entry<String, Object> old : before.entrySet()) {
            if (!now.containsKey(old.getKey())) {
                events.add(childEvent(listener, 'r', new DataSnapshot(old.getKey(), old.getValue()), null));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> child : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            if (!before.containsKey(child.getKey())) {
                events.add(childEvent(listener, 'a', snapshot, previous));
            } else if (!before.get(child.getKey()).equals(child.getValue())) {
                events.add(childEvent(listener, 'c', snapshot, previous));
            }
            previous = child.getKey();
        }
    }

    private static Runnable childEvent(final Listener listener, final char kind, final DataSnapshot snapshot,
                                       final String previous) {
        return new Runnable() {
            @Override
            public void run() {
                if (!listener.active) {
                    return;
                }
                ChildEventListener callback = (ChildEventListener) listener.callback;
                if (kind == 'a') {
                    callback.onChildAdded(snapshot, previous);
                } else if (kind == 'c') {
                    callback.onChildChanged(snapshot, previous);
                } else {
                    callback.onChildRemoved(snapshot);
                }
            }
        };
    }

    private static void post(List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable event : events) {
            main.post(event);
        }
    }
}
