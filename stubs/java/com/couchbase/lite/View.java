/*
 * Stand-in for Couchbase Lite 1.x's View (see Manager): an index of the rows that the map function
 * emits for every live document, sorted by key in CouchDB's collation (null, false, true, numbers,
 * strings, arrays, then maps). The index is rebuilt when the database or the map version changed.
 */
package com.couchbase.lite;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class View {
    private static final Collator STRINGS = Collator.getInstance(Locale.ROOT);

    private final Database database;
    private Mapper mapper;
    private String mapVersion;
    private List<QueryRow> index;
    private long indexedSequence = -1;

    View(Database database) {
        this.database = database;
    }

    /** Returns true when the map function or its version changed. */
    public synchronized boolean setMap(Mapper mapper, String version) {
        boolean changed = this.mapper == null || !version.equals(mapVersion);
        this.mapper = mapper;
        this.mapVersion = version;
        if (changed) {
            index = null;
        }
        return changed;
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    public synchronized void updateIndex() throws CouchbaseLiteException {
        if (mapper == null) {
            throw new CouchbaseLiteException("View has no map function", 500);
        }
        long sequence = database.getLastSequence();
        if (index != null && sequence == indexedSequence) {
            return;
        }
        final List<QueryRow> rows = new ArrayList<>();
        for (final Map<String, Object> document : database.allDocuments()) {
            mapper.map(document, new Emitter() {
                @Override
                public void emit(Object key, Object value) {
                    rows.add(new QueryRow(database, (String) document.get("_id"), key, value));
                }
            });
        }
        Collections.sort(rows, new Comparator<QueryRow>() {
            @Override
            public int compare(QueryRow a, QueryRow b) {
                int byKey = collate(a.getKey(), b.getKey());
                return byKey != 0 ? byKey : a.getSourceDocumentId().compareTo(b.getSourceDocumentId());
            }
        });
        index = rows;
        indexedSequence = sequence;
    }

    synchronized List<QueryRow> rows() throws CouchbaseLiteException {
        updateIndex();
        return index;
    }

    static int collate(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        switch (rankA) {
            case 3:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 4:
                return STRINGS.compare(a, b);
            case 5:
                List<?> listA = asList(a);
                List<?> listB = asList(b);
                for (int i = 0; i < Math.min(listA.size(), listB.size()); i++) {
                    int byItem = collate(listA.get(i), listB.get(i));
                    if (byItem != 0) {
                        return byItem;
                    }
                }
                return Integer.compare(listA.size(), listB.size());
            default:
                return 0;
        }
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        if (value instanceof Object[] || value instanceof List) {
            return 5;
        }
        return 6;
    }

    private static List<?> asList(Object value) {
        return value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (List<?>) value;
    }
}
