package com.lorvivel.android.geofence;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.lorvivel.sync.Node;

/**
 * A geofence around a location node: the node's id and coordinates, whether it fires on entering
 * or exiting, the key it is registered under and the Awareness fence that the subclasses build.
 */
public abstract class LorvivelFence {

    /**
     * Whether the fence fires when the device enters or leaves the area.
     */
    public enum LorvivelFenceType {
        ENTERING,
        EXITING
    }

    public String id;
    public double latitude;
    public double longitude;
    public LorvivelFenceType fenceType;
    public String fenceKey;
    public AwarenessFence awarenessFence;

    protected LorvivelFence(Node node) {
        id = node.lorvivelId;
        Double nodeLatitude = node.getLatitude();
        Double nodeLongitude = node.getLongitude();
        latitude = nodeLatitude == null ? 0 : nodeLatitude;
        longitude = nodeLongitude == null ? 0 : nodeLongitude;
    }
}
