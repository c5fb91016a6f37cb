/*
 * Stand-in for Couchbase Lite 1.x's ReplicationStateTransition (see com.couchbase.lite.Manager): the
 * status a replication left and the one it entered.
 */
package com.couchbase.lite.replicator;

public class ReplicationStateTransition {
    private final Replication.ReplicationStatus source;
    private final Replication.ReplicationStatus destination;

    ReplicationStateTransition(Replication.ReplicationStatus source, Replication.ReplicationStatus destination) {
        this.source = source;
        this.destination = destination;
    }

    public Replication.ReplicationStatus getSource() {
        return source;
    }

    public Replication.ReplicationStatus getDestination() {
        return destination;
    }
}
