/*
 * Callbacks for node pickers and node tasks. The create and update tasks call onStart and
 * onNodeResult, passing created as true from creation and false from an update.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

public interface NodeListener {
    void onStart();

    void onNodeResult(Node node, boolean created);

    void onNodesLoaded(ArrayList<Node> arrayList);

    void onNodesChanged(ArrayList<Node> arrayList);

    void onCancelled();

    void onItemsSelected(ArrayList<Object> arrayList);
}
