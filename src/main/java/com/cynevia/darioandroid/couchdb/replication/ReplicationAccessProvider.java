/*
 * Supplies the two tokens placed in the sync URL and builds a replication for a URL.
 */
package com.cynevia.darioandroid.couchdb.replication;

import com.couchbase.lite.replicator.Replication;

import java.net.URL;

public interface ReplicationAccessProvider {
    String getAccessToken();

    String getSecretToken();

    Replication createReplication(URL url);

}
