package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.resources.place.AddPlaceListener;
import com.lorvivel.resources.place.PlaceNode;

import java.util.ArrayList;

/**
 * Creates a node on the server, attaches the place label, stores the node locally and reports the
 * result to the listener.
 */
public final class PlaceAddTask implements Runnable {
    final Context context;
    final PlaceInfo placeInfo;
    final Node node;
    final ArrayList list;
    final AddPlaceListener listener;

    public PlaceAddTask(Context context2, Node node2, PlaceInfo placeInfo2, ArrayList arrayList, AddPlaceListener addPlaceListener) {
        this.context = context2;
        this.node = node2;
        this.placeInfo = placeInfo2;
        this.list = arrayList;
        this.listener = addPlaceListener;
    }

    @Override
    public final void run() {
        ServiceController.getInstance();
        // A null node gives onFailure with code 25.
        Node createNodeBlocking = ServiceController.createNodeBlocking(this.context, this.node, "inject_by_developer");
        if (createNodeBlocking != null) {
            // The label update result is ignored; labels are set from list and the node is saved
            // regardless.
            NodeLabelUpdater.updateLabels(this.context, createNodeBlocking, this.placeInfo);
            createNodeBlocking.labels = this.list;
            NodeTableHandler.getInstance(this.context);
            NodeTableHandler.saveNode(createNodeBlocking, this.context);
            this.listener.onSuccess(new PlaceNode(createNodeBlocking.address, createNodeBlocking.lorvivelId, createNodeBlocking.createdAt));
            return;
        }
        this.listener.onFailure(25, "Something went wrong during request");
    }
}
