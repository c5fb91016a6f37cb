/*
 * Adds and removes labels on one server node. Removals go as a DELETE with the labels in the query
 * string, and additions as a POST with a JSON body. After each request that returns a response, a
 * user-node sync starts if refreshing is enabled. Values come from Intent extras or from JSON, and
 * putParams writes the same JSON keys that the JSON constructor reads.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLabelsCommand extends ServiceCommand {

    public static final String TAG;
    /**
     * Both constructors overwrite this and fall back to true when their source lacks the flag.
     */
    private boolean shouldRefreshNodes = true;
    /**
     * Built in the static block, for example "dp.param.LorvivelId". These keys are used only for
     * Intent extras; the JSON path uses different plain keys.
     */
    public static final String nodeIdKey;
    public static final String labelsToRemoveKey;
    public static final String labelsToAddKey;
    private HashSet<String> labelsToRemove;
    private HashSet<String> labelsToAdd;
    private String nodeId;

    public UpdateLabelsCommand(Context context, Intent intent) {
        super(context, intent);
        // Both label-array extras must be present, because Arrays.asList on a missing (null) array
        // throws NullPointerException.
        this.labelsToRemove = new HashSet<>(Arrays.asList(intent.getStringArrayExtra(labelsToRemoveKey)));
        this.labelsToAdd = new HashSet<>(Arrays.asList(intent.getStringArrayExtra(labelsToAddKey)));
        this.nodeId = intent.getStringExtra(nodeIdKey);
        this.shouldRefreshNodes = intent.getBooleanExtra("com.lorvivel.android.SHOULD_REFESH_NODES_WHEN_FINISH", true);
    }

    public UpdateLabelsCommand(Context context, JSONObject json) {
        super(context, json);

        try {
            this.shouldRefreshNodes = json.optBoolean("shouldRefreshNodesWhenFinish", true);
            this.nodeId = json.optString("nodeId");
            JSONArray lablesToAdd = json.optJSONArray("newLablesToAddInServer");
            JSONArray lablesToRemove = json.optJSONArray("lablesToRemoveInServer");
            // Both sets exist before any getString call, so a failure inside the loops leaves them
            // partly filled but not null.
            this.labelsToAdd = new HashSet<>();
            this.labelsToRemove = new HashSet<>();

            int i = 0;
            // A null array skips its loop, so a missing key yields an empty set.
            for(int i2 = 0; lablesToAdd != null && i2 < lablesToAdd.length(); ++i2) {
                this.labelsToAdd.add(lablesToAdd.getString(i2));
            }

            for(; lablesToRemove != null && i < lablesToRemove.length(); ++i) {
                this.labelsToRemove.add(lablesToRemove.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void executeOnline() {
        StringBuilder urlSB = new StringBuilder(ServerConfig.getApiUrl(this.context));
        urlSB.append("api/nodes/");
        urlSB.append(this.nodeId);
        // Both requests share this prefix. The POST uses it unchanged, ending in "?" with nothing
        // after it.
        urlSB.append("/labels?");
        if (!this.labelsToRemove.isEmpty()) {
            try {
                JSONObject params = new JSONObject();
                StringBuilder urlSB2 = new StringBuilder(urlSB.toString());
                int counter = 0;

                // Labels {a, b} give "labels?ids[]=a&ids[]=b", in HashSet iteration order; counter
                // only keeps the "&" off the first entry.
                for (String lable : this.labelsToRemove) {
                    if (counter != 0) {
                        urlSB2.append("&");
                    }

                    urlSB2.append("ids[]=");
                    // Labels are appended as given, without URL encoding, so they must already be
                    // valid in a query string.
                    urlSB2.append(lable);
                    counter++;
                }

                JsonRequest.RequestSpecBuilder requestBuilder = new JsonRequest.RequestSpecBuilder(urlSB2.toString(), Request.Method.DELETE);
                requestBuilder.setParams(params).setSyncSource(this.syncSource);
                JSONObject jsonResponse = NetworkRequestWrapper.executeBlocking(this.context.getApplicationContext(), requestBuilder.build());
                Logger.log(this.context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "UpdateLabelsCommand", "executeOnline()", "mLablesToRemoveInServer not emnpty. Repsonse: " + jsonResponse);
                // A null response skips the refresh. No failed request is recorded and no retry is
                // allowed.
                if (jsonResponse != null && this.shouldRefreshNodes) {
                    SyncUserNodesCommand.startSync(this.context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This request is independent of the DELETE. When both sets are non-empty and both
        // responses are non-null, startSync is called twice.
        if (!this.labelsToAdd.isEmpty()) {
            try {
                JSONObject params = new JSONObject();
                JSONArray ids = new JSONArray();

                for (String label : this.labelsToAdd) {
                    ids.put(label);
                }

                // Labels {a, b} give the body {"ids":["a","b"]}.
                params.put("ids", ids);
                JsonRequest.RequestSpecBuilder requestBuilder = new JsonRequest.RequestSpecBuilder(urlSB.toString(), Request.Method.POST);
                requestBuilder.setParams(params).setSyncSource(this.syncSource);
                JSONObject jsonResponse = NetworkRequestWrapper.executeBlocking(this.context.getApplicationContext(), requestBuilder.build());
                Logger.log(this.context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "UpdateLabelsCommand", "executeOnline()", "repsonse: " + jsonResponse);
                if (jsonResponse != null && this.shouldRefreshNodes) {
                    SyncUserNodesCommand.startSync(this.context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void clearPending() {
    }

    @Override
    protected final void putParams(JSONObject params) throws JSONException {
        params.put("shouldRefreshNodesWhenFinish", this.shouldRefreshNodes);
        JSONArray lablesToAdd = new JSONArray();
        for (String label : this.labelsToAdd) {
            lablesToAdd.put(label);
        }

        JSONArray lablesToRemove = new JSONArray();
        for (String label : this.labelsToRemove) {
            lablesToRemove.put(label);
        }

        params.put("lablesToRemoveInServer", lablesToRemove);
        params.put("newLablesToAddInServer", lablesToAdd);
        // org.json removes the key when the value is null, so a null nodeId is not stored.
        params.put("nodeId", this.nodeId);
    }

    @Override
    public final boolean requiresNetwork() {
        return true;
    }

    @Override
    public final boolean isLocal() {
        return false;
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }

    static {
        // Runs at class initialization and assigns the static finals, deriving each key from TAG,
        // for example "dp.param.lablesToAddInServer".
        TAG = "dp";
        nodeIdKey = TAG + ".param.LorvivelId";
        labelsToRemoveKey = TAG + ".param.lablesRemoveInServer";
        labelsToAddKey = TAG + ".param.lablesToAddInServer";
    }
}
