/*
 * Saves changes to an existing node off the UI thread. It optionally adds a PlaceInfo label,
 * rewrites the node's row by lorvivel_id, then broadcasts ACTION_NODES_UPDATE and calls
 * onNodeResult(node, false) unless the task was cancelled.
 */
package com.lorvivel.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

public final class UpdateNodeTask extends AsyncTask<NodeUpdateParams, Void, Node> {
    private NodeUpdateParams params;

    @Override
    protected final Node doInBackground(NodeUpdateParams... nodeUpdateParamsArr) {
        NodeUpdateParams nodeUpdateParams = nodeUpdateParamsArr[0];
        // Names the worker thread after this class so it is easy to identify while it runs.
        Thread.currentThread().setName(getClass().getSimpleName());
        this.params = nodeUpdateParams;
        // The label is added to the local list only when a PlaceInfo is given, is not already in
        // the labels by equals, and updateLabels returns true.
        if (!(this.params.placeInfo == null || this.params.node.labels.contains(this.params.placeInfo) || !NodeLabelUpdater.updateLabels(this.params.activity, this.params.node, this.params.placeInfo))) {
            this.params.node.labels.add(this.params.placeInfo);
        }
        NodeTableHandler.getInstance(this.params.activity);
        Activity activity = this.params.activity;
        Node node = this.params.node;
        // Overwrites every column of the row with the same lorvivel_id. Nothing is inserted when no
        // row matches.
        ContentValues toContentValues = NodeTableHandler.toContentValues(node);
        String[] strArr = {node.lorvivelId};
        DatabaseHelper.getInstance(activity).update("nodes", toContentValues, "lorvivel_id = ?", strArr);
        // Returns the same node object that was passed in, with any label added.
        return this.params.node;
    }

    @Override
    protected final void onPostExecute(Node node) {
        super.onPostExecute(node);
        // After a cancel nothing is broadcast and the listener is not called.
        if (!isCancelled()) {
            if (node != null) {
                Intent intent = new Intent("com.lorvivel.android.ACTION_NODES_UPDATE");
                intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.lorvivelId);
                this.params.activity.sendBroadcast(intent);
                if (this.params.listener != null) {
                    this.params.listener.onNodeResult(node, false);
                }
                return;
            }
            Toast.makeText(this.params.activity, "an error accured while tried to update node labels. please try again", 1).show();
            this.params.listener.onStart();
        }
    }
}
