package com.lorvivel.sync;

import java.util.ArrayList;

public interface NodeListener {
    void onStart();

    /**
     * created is true when reported by CreateNodeTask and false when reported by UpdateNodeTask.
     */
    void onNodeResult(Node2 node, boolean created);

    void onNodesLoaded(ArrayList<Node2> arrayList);

    void onNodesChanged(ArrayList<Node2> arrayList);

    void onCancelled();

    void onItemsSelected(ArrayList<Object> arrayList);
}
