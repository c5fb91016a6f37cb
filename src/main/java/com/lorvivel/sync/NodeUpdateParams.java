/*
 * Adds the Node to update to the shared parameters; UpdateNodeTask adds the PlaceInfo to this
 * node's labels and writes the node's row back.
 */
package com.lorvivel.sync;

import android.app.Activity;

public final class NodeUpdateParams extends NodeActionParams {
    public Node node;

    public NodeUpdateParams(Activity activity, PlaceInfo placeInfo, NodeListener nodeListener, Node node) {
        super(activity, placeInfo, nodeListener);
        this.activity = activity;
        this.node = node;
        this.placeInfo = placeInfo;
        this.listener = nodeListener;
    }
}
