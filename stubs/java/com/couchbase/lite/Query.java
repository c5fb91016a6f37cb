/*
 * Stand-in for Couchbase Lite 1.x's Query (see Manager): the rows of a view between the start and
 * end keys (both included), or every live document by id for an all-documents query.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public enum AllDocsMode {
        ALL_DOCS
    }

    public interface QueryCompleteListener {
        void completed(QueryEnumerator rows, Throwable error);
    }

    private final Database database;
    private final View view;
    private Object startKey;
    private Object endKey;
    private AllDocsMode allDocsMode = AllDocsMode.ALL_DOCS;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    public void setEndKey(Object endKey) {
        this.endKey = endKey;
    }

    public void setAllDocsMode(AllDocsMode allDocsMode) {
        this.allDocsMode = allDocsMode;
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        List<QueryRow> rows = new ArrayList<>();
        if (view == null) {
            for (Map<String, Object> document : database.allDocuments()) {
                Map<String, Object> value = new HashMap<>();
                value.put("rev", document.get("_rev"));
                rows.add(new QueryRow(database, (String) document.get("_id"), document.get("_id"), value));
            }
        } else {
            rows.addAll(view.rows());
        }
        List<QueryRow> selected = new ArrayList<>();
        for (QueryRow row : rows) {
            if ((startKey == null || View.collate(row.getKey(), startKey) >= 0)
                    && (endKey == null || View.collate(row.getKey(), endKey) <= 0)) {
                selected.add(row);
            }
        }
        return new QueryEnumerator(selected);
    }

    /** Runs the query on a background thread and hands the rows, or the error, to the listener. */
    public void runAsync(final QueryCompleteListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.completed(Query.this.run(), null);
                } catch (CouchbaseLiteException | RuntimeException e) {
                    listener.completed(null, e);
                }
            }
        }, "Query").start();
    }
}
