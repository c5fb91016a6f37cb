/*
 * Creates a node on the server, labels it with the place, stores it in the local node table and
 * reports the result to the listener, all in one run call. Each network step returns its result
 * directly, so run waits on each in turn.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.resources.place.AddPlaceListener;
import com.lorvivel.resources.place.PlaceNode;

import java.util.ArrayList;

public final class PlaceAddTask implements Runnable {
    final Context context;
    final PlaceInfo placeInfo;
    final Node node;
    final ArrayList list;
    final AddPlaceListener listener;

    public PlaceAddTask(Context context, Node node, PlaceInfo placeInfo, ArrayList list, AddPlaceListener listener) {
        this.context = context;
        this.node = node;
        this.placeInfo = placeInfo;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ServiceController.getInstance();
        Node createdNode = ServiceController.createNodeBlocking(this.context, this.node, "inject_by_developer");
        if (createdNode != null) {
            // The label update's boolean is ignored, so the node is saved and reported as a
            // success either way.
            NodeLabelUpdater.updateLabels(this.context, createdNode, this.placeInfo);
            // The locally saved copy takes the caller's list as its labels.
            createdNode.labels = this.list;
            NodeTableHandler.getInstance(this.context);
            NodeTableHandler.saveNode(createdNode, this.context);
            this.listener.onSuccess(new PlaceNode(createdNode.address, createdNode.lorvivelId, createdNode.createdAt));
            return;
        }
        // Code 25 is reported whenever node creation returns null.
        this.listener.onFailure(25, "Something went wrong during request");
    }
}
