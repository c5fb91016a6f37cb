/*
 * Groups an activity, a listener and the Node being edited; placeInfo starts as null and is left
 * for callers to set.
 */
package com.lorvivel.sync;

import android.app.Activity;

public final class NodeEditState {
    public Activity activity;
    public NodeListener listener;
    public Node node;
    public PlaceInfo placeInfo;

    public NodeEditState(Activity activity, NodeListener nodeListener, Node node) {
        this.placeInfo = null;
        this.activity = activity;
        this.listener = nodeListener;
        this.node = node;
    }
}
