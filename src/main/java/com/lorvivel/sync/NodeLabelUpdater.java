/*
 * Attaches a place label to a node on the server with a single POST built from the configured API
 * base URL.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NodeLabelUpdater {
    /**
     * Sends {"ids":[placeInfo.lorvivelId]} to api/nodes/<node lorvivelId>/labels. Returns true only when
     * a JSON result comes back, and false on any exception.
     */
    public static boolean updateLabels(Context context, Node node, PlaceInfo placeInfo) {
        StringBuilder stringBuilder = new StringBuilder(ServerConfig.getApiUrl(context));
        // No separator is added before "api/", so the base URL must end with a slash. The URL ends
        // with a bare "?" and no parameters.
        stringBuilder.append("api/nodes/").append(node.lorvivelId).append("/labels").append("?");
        try {
            JSONObject body = new JSONObject();
            JSONArray ids = new JSONArray();
            ids.put(placeInfo.lorvivelId);
            body.put("ids", ids);
            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(stringBuilder.toString(), Request.Method.POST);
            builder.setParams(body);
            // The response comes back as a return value rather than through a callback, so the
            // call waits on the calling thread.
            return ((JSONObject) ImageRequestManager.getInstance(context).getCachedOrNetworkResponse(builder.build().build(context)).result) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
