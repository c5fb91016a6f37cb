/*
 * Stand-in for com.google.firebase.database.Query (Firebase Realtime Database client, not served
 * by any registry): a location of the in-process database with an optional order (by key, or by a
 * child's value), start point, equality filter and last-n limit, and the listeners attached to it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final Object startAt;
    private final Object equalTo;
    private final Integer limitToLast;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, Object startAt,
          Object equalTo, Integer limitToLast) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderByChild = orderByChild;
        this.startAt = startAt;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String childPath) {
        Values.parsePath(childPath);
        return new Query(database, path, childPath, startAt, equalTo, limitToLast);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderByChild, value, equalTo, limitToLast);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, startAt, value, limitToLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        return new Query(database, path, orderByChild, startAt, equalTo, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    boolean sameQuery(Query other) {
        return path.equals(other.path) && Objects.equals(orderByChild, other.orderByChild)
                && Objects.equals(startAt, other.startAt) && Objects.equals(equalTo, other.equalTo)
                && Objects.equals(limitToLast, other.limitToLast);
    }

    /** The data this query shows out of the whole tree: the node itself, or its selected children in order. */
    Object view(Object root) {
        Object node = Values.get(root, path);
        if (orderByChild == null && startAt == null && equalTo == null && limitToLast == null) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            children.add(new java.util.AbstractMap.SimpleEntry<>((String) e.getKey(), e.getValue()));
        }
        final List<String> orderPath = orderByChild == null ? null : Values.parsePath(orderByChild);
        if (orderPath != null) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int byValue = Values.compareValues(Values.get(a.getValue(), orderPath), Values.get(b.getValue(), orderPath));
                    return byValue != 0 ? byValue : Values.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        LinkedHashMap<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            Object orderValue = orderPath == null ? child.getKey() : Values.get(child.getValue(), orderPath);
            if (startAt != null && Values.compareValues(orderValue, startAt) < 0) {
                continue;
            }
            if (equalTo != null && Values.compareValues(orderValue, equalTo) != 0) {
                continue;
            }
            selected.put(child.getKey(), child.getValue());
        }
        if (limitToLast != null) {
            List<String> keys = new ArrayList<>(selected.keySet());
            for (String k : keys.subList(0, Math.max(0, keys.size() - limitToLast))) {
                selected.remove(k);
            }
        }
        return selected.isEmpty() ? null : Collections.unmodifiableMap(selected);
    }
}
