/*
 * Runs node creation off the main thread. doInBackground hands the NodeEditState to createNode,
 * which stores it in the params field, posts the node through postNodeToServer and saves any
 * returned node through NodeTableHandler. onPostExecute then reads that same params field for the
 * activity and the listener, so it depends on doInBackground having run first. Any exception in
 * the request or save path ends as a null result.
 */
package com.lorvivel.sync;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.R;

import org.json.JSONObject;

/**
 * Posts a new node to the server and stores the returned node locally. On success it broadcasts
 * ACTION_NODES_UPDATE with the node's lorvivel id.
 */
public final class AddDeviceTask extends AsyncTask {
    private NodeEditState params;

    @Override
    protected final Object doInBackground(Object[] paramsList) {
        // Only the first argument is used, and it must be a NodeEditState or the cast throws.
        return createNode((NodeEditState) paramsList[0]);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Node result = (Node) obj;
        super.onPostExecute(result);
        // A cancelled task reports nothing: no toast, no broadcast and no listener call.
        if (!isCancelled()) {
            // Null covers both a failed request and a thrown exception. The user sees a toast and
            // the listener receives onStart, then onNodeResult(null, true).
            if (result == null) {
                Toast.makeText(params.activity, params.activity.getString(R.string.lorvivel_sdk_error_when_creating_node), Toast.LENGTH_LONG).show();
                if (params.listener != null) {
                    params.listener.onStart();
                    params.listener.onNodeResult(null, true);
                }
                return;
            }
            Intent intent = new Intent(new Intent("com.lorvivel.android.ACTION_NODES_UPDATE"));
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", result.lorvivelId);
            params.activity.sendBroadcast(intent);
            if (params.listener != null) {
                params.listener.onNodeResult(result, true);
            }
        }
    }

    private Node createNode(NodeEditState... paramsList) {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        this.params = paramsList[0];
        try {
            Node savedNode = this.postNodeToServer(this.params.node);
            if (savedNode != null) {
                // Only a non-null server result is saved locally. A failure while saving falls
                // into the catch and turns the whole result into null, even though the POST
                // succeeded.
                NodeTableHandler.getInstance(this.params.activity);
                NodeTableHandler.saveNode(savedNode, this.params.activity);
            }
            return savedNode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Node postNodeToServer(Node node) {
        // The URL is a plain string concatenation, so the base URL needs its own trailing slash.
        String apiUrl = ServerConfig.getApiUrl(params.activity) + "api/nodes/";
        JSONObject json = new JSONObject();
        try {
            // The request body wraps the node's JSON, plus a node_type from DeviceNetworkUtils,
            // under a top-level "node" key.
            JSONObject nodeJson = node.toJson();
            nodeJson.put("node_type", DeviceNetworkUtils.getDeviceType(node));
            json.put("node", nodeJson);
            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(apiUrl, Request.Method.POST);
            builder.setParams(json);
            LorvivelRequest request = builder.build().build(params.activity);
            // The request runs synchronously on this background thread. The result is cast to
            // JSONObject, so a non-object body throws and the method returns null.
            Response response = ImageRequestManager.getInstance(params.activity).getCachedOrNetworkResponse(request);
            JSONObject respJson = (JSONObject) response.result;
            NodeParser parser = new NodeParser();
            // status_code defaults to 0 when the response has none.
            parser.parse(response.result.toString(), respJson.optInt("status_code", 0));
            // The parser's position is overwritten with the submitted node's status before the
            // parsed node is returned.
            parser.position = node.status;
            // The parser's success flag is only logged; parser.node is returned whatever that flag
            // is.
            Logger.log(params.activity, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.CALLBACK, "AddServiceTask", "createNodeBlocking()", String.format("Success: %s : %s : %s", new Object[]{Boolean.valueOf(parser.isSuccess()), "POST", apiUrl}));
            return parser.node;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
