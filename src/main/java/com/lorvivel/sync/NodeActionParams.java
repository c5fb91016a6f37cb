/*
 * Holds the activity, the optional PlaceInfo label and the NodeListener that node create and
 * update tasks read; the fields are public and can be reassigned.
 */
package com.lorvivel.sync;

import android.app.Activity;

public class NodeActionParams {
    public Activity activity;
    public PlaceInfo placeInfo;
    public NodeListener listener;

    public NodeActionParams(Activity activity, PlaceInfo placeInfo, NodeListener nodeListener) {
        this.activity = activity;
        this.placeInfo = placeInfo;
        this.listener = nodeListener;
    }
}
