/*
 * Downloads the user's nodes from api/nodes/, replaces the local node table with them and
 * registers enter and exit geofences for location nodes. sync sends the GET request.
 * onResultSuccess hands parsing, storage and fence registration to a new thread, which then
 * broadcasts ACTION_NODES_UPDATE and reports the sync result. The broadcast and the result are
 * sent even when the response has no nodes, and in that case the stored nodes are left unchanged.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.geofence.LorvivelFence;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NodesSync extends SyncTask {

    protected NodesSync(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    protected NodesSync(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
        logTag = "NodesSync";
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.USER_NODES;
    }

    @Override
    protected final long getIntervalMillis() {
        return 14400000; // 4h
    }

    @Override
    public final void onResultSuccess(BaseResponseData baseResponseData, Object object) {
        final JSONObject response = (JSONObject) baseResponseData.getResponse();
        // The status code is passed to the parser together with the body text.
        final int statusCode = baseResponseData.getStatusCode();
        new Thread(
                new Runnable() {
                    @Override
                    public final void run() {
                        // A null response or a missing or null nodes field skips every table
                        // change.
                        if (response != null && !response.isNull("nodes")) {
                            NodesParser nodesParser = new NodesParser();
                            nodesParser.parse(response.toString(), statusCode);

                            ArrayList<Node> nodes = nodesParser.nodes;

                            // save node to db
                            NodeTableHandler nodeTableHandler = NodeTableHandler.getInstance(context);
                            // The table is cleared before any node is saved, and loadNodes reloads
                            // the nodes from the database only after all of them are written.
                            nodeTableHandler.clearTable(context);
                            ArrayList<LorvivelFence> edges = new ArrayList<>();
                            for (Node node : nodes) {
                                NodeTableHandler.saveNode(node, context);

                                // Handle edges
                                if (StateAlertManager.getInstance().handleLocationRequest(context)) {
                                    // Geofences
                                    if (node.nodeType.equalsIgnoreCase("location")) {
                                        EnteringLocationFence geofenceEnterFence = new EnteringLocationFence(node); // Enter edge
                                        ExitingFence geofenceExitFence = new ExitingFence(node); // Exit edge
                                        // Each location node yields an enter fence and an exit
                                        // fence, so three location nodes register six fences.
                                        edges.add(geofenceEnterFence);
                                        edges.add(geofenceExitFence);
                                    }
                                } else {
                                    String syncTypeName = SyncType.USER_NODES.name();
                                    boolean isForce = isForce();
                                    logger.log(Logger.Level.WARNING, Logger.Category.SYNC_MANAGER, Logger.Type.LOCATION, logTag, "parse", "Type: " + syncTypeName + " isForceSync: " + isForce + " location permission is not granted by the user");
                                }
                            }
                            nodeTableHandler.loadNodes(context); // ReloadDBNodes

                            // Register edges
                            FenceManager.registerFences(context, edges.toArray(new LorvivelFence[edges.size()]));
                        }

                        // Internal broadcast
                        Intent intent = new Intent("com.lorvivel.android.ACTION_NODES_UPDATE");
                        context.sendBroadcast(intent);

                        // Reported from the worker thread after the broadcast.
                        onSyncResult(SyncType.USER_NODES, isForce());
                    }
                }
        ).start();

        // Update log
        final String syncTypeName = SyncType.USER_NODES.name();
        final boolean isForce = isForce();
        // This log runs on the calling thread and can appear before the worker thread finishes.
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, "onResultSuccess", "Type: " + syncTypeName + " isForceSync: " + isForce);
    }

    @Override
    protected final void sync() {
        // Update log
        final String syncTypeName = SyncType.USER_NODES.name();
        final boolean isForce = isForce();
        final int chunk = chunkIndex;
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "sync", "Type: " + syncTypeName + " isForceSync: " + isForce + " Chunk: " + chunk);

        String url = ServerConfig.getApiUrl(context) + "api/nodes/";
        RequestParams apiRequest = new RequestParams(context, url, Request.Method.GET, null, this);
        // Sent with SyncSource.NotDefined rather than this task's source.
        NetworkRequestWrapper.sendJsonRequest(apiRequest, null, null, SyncSource.NotDefined);
    }
}
