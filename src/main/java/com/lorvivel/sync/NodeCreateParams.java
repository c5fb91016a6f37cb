/*
 * Adds the raw PlaceInput to the shared parameters; CreateNodeTask resolves it into a Node before
 * creating the node.
 */
package com.lorvivel.sync;

import android.app.Activity;

public final class NodeCreateParams extends NodeActionParams {
    public PlaceInput input;

    public NodeCreateParams(Activity activity, PlaceInfo placeInfo, NodeListener nodeListener, PlaceInput placeInput) {
        super(activity, placeInfo, nodeListener);
        this.input = placeInput;
    }
}
