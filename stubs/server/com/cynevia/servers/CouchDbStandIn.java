/*
 * Stand-in for the CouchDB-style sync server that old app versions replicated the user's data to
 * (one database per user), which cannot be had. It answers the changes feed the replication pulls,
 * GET /<database>/_changes?include_docs=true[&since=<seq>], to the account the database was
 * created for (basic authorization), from the documents put into it. A database holds one user's
 * documents, so the replication's filter passes them all.
 * The app reaches it through the settings dario.couchbase.scheme|host.
 */
package com.cynevia.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouchDbStandIn extends StandInServer {

    private final Map<String, String> authorizations = new HashMap<>();
    private final Map<String, List<JsonObject>> databases = new HashMap<>();

    public CouchDbStandIn(int port) throws IOException {
        super(port);
    }

    /** Creates an empty database that the account may read. */
    public synchronized void createDatabase(String name, String user, String password) {
        authorizations.put(name, "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        databases.put(name, new ArrayList<>());
    }

    /** Stores a new document (with its "_id"); its sequence number is the next one. */
    public synchronized void put(String database, JsonObject doc) {
        JsonObject stored = doc.deepCopy();
        stored.addProperty("_rev", "1-" + Integer.toHexString(doc.toString().hashCode()));
        databases.get(database).add(stored);
    }

    @Override
    protected synchronized void handle(Exchange ex) throws IOException {
        String[] parts = ex.path.split("/");
        String name = parts.length == 3 ? decode(parts[1]) : null;
        if (name == null || !"_changes".equals(parts[2]) || !databases.containsKey(name)) {
            ex.json(404, error("not_found"));
        } else if (!authorizations.get(name).equals(ex.header("Authorization"))) {
            ex.json(401, error("unauthorized"));
        } else {
            List<JsonObject> changes = databases.get(name);
            int since = ex.query.containsKey("since") ? Integer.parseInt(ex.query.get("since")) : 0;
            JsonArray results = new JsonArray();
            for (int seq = since + 1; seq <= changes.size(); seq++) {
                JsonObject doc = changes.get(seq - 1);
                JsonObject rev = new JsonObject();
                rev.addProperty("rev", doc.get("_rev").getAsString());
                JsonObject change = new JsonObject();
                change.addProperty("seq", seq);
                change.addProperty("id", doc.get("_id").getAsString());
                change.add("changes", new JsonArray());
                change.getAsJsonArray("changes").add(rev);
                if ("true".equals(ex.query.get("include_docs"))) {
                    change.add("doc", doc);
                }
                results.add(change);
            }
            JsonObject feed = new JsonObject();
            feed.add("results", results);
            feed.addProperty("last_seq", changes.size());
            ex.json(200, feed);
        }
    }

    private static JsonObject error(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        return reply;
    }
}
