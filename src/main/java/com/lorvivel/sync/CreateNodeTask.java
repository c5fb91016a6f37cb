/*
 * Creates a place node off the UI thread. It resolves the input into a Node, attaches the optional
 * PlaceInfo as the node's only label, creates it through ServiceController, replaces the returned
 * node's labels with that PlaceInfo, and saves it to the local nodes table. onPostExecute then
 * either broadcasts ACTION_NODES_UPDATE with the node's lorvivel id or shows an error toast, and
 * it informs the listener unless the task was cancelled.
 */
package com.lorvivel.sync;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public final class CreateNodeTask extends AsyncTask<NodeCreateParams, Void, Node> {
    /**
     * Stored in doInBackground so onPostExecute can reach the activity and listener; only the
     * first argument passed to execute is used.
     */
    private       NodeCreateParams params;

    @Override
    protected final Node doInBackground(NodeCreateParams... nodeCreateParamsArr) {
        this.params = nodeCreateParamsArr[0];
        Node resolveNode = PlaceResolver.resolveNode(this.params.activity, this.params.input);
        // A null result skips creation, and onPostExecute then takes its error path.
        if (resolveNode == null) {
            return null;
        }
        if (this.params.placeInfo != null) {
            ArrayList labels = new ArrayList();
            labels.add(this.params.placeInfo);
            // The labels are replaced rather than appended, so the node is created with this
            // single label.
            resolveNode.labels = labels;
        }
        ServiceController.getInstance();
        Node createdNode = ServiceController.createNodeBlocking(this.params.activity, resolveNode, null);
        if (createdNode == null) {
            return createdNode;
        }
        if (this.params.placeInfo != null) {
            // The label is pushed for the created node, and its local label list is replaced with
            // that same PlaceInfo before saving.
            NodeLabelUpdater.updateLabels(this.params.activity, createdNode, this.params.placeInfo);
            ArrayList createdNodeLabels = new ArrayList();
            createdNodeLabels.add(this.params.placeInfo);
            createdNode.labels = createdNodeLabels;
        }
        // saveNode skips the insert when a row with this lorvivel_id is already stored.
        NodeTableHandler.getInstance(this.params.activity);
        NodeTableHandler.saveNode(createdNode, this.params.activity);
        return createdNode;
    }

    @Override
    protected final void onPostExecute(Node node) {
        super.onPostExecute(node);
        // After a cancel nothing happens: no broadcast, toast or listener call.
        if (!isCancelled()) {
            if (node != null) {
                Intent intent = new Intent("com.lorvivel.android.ACTION_NODES_UPDATE");
                intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.lorvivelId);
                this.params.activity.sendBroadcast(intent);
            } else {
                // On failure the listener gets onStart, then onNodeResult(null, true).
                Toast.makeText(this.params.activity, this.params.activity.getString(R.string.lorvivel_sdk_error_when_creating_node), Toast.LENGTH_LONG).show();
                if (this.params.listener != null) {
                    this.params.listener.onStart();
                }
            }
            if (this.params.listener != null) {
                this.params.listener.onNodeResult(node, true);
            }
        }
    }
}
