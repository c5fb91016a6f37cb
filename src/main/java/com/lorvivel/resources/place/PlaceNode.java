package com.lorvivel.resources.place;

/**
 * A place of the user: its address, node id and creation time.
 */
public class PlaceNode {

    public final String address;
    public final String nodeId;
    public final long createdAt;

    public PlaceNode(String address, String nodeId, long createdAt) {
        this.address = address;
        this.nodeId = nodeId;
        this.createdAt = createdAt;
    }
}
