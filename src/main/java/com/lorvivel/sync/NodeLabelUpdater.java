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
    public static boolean updateLabels(Context context, Node node2, PlaceInfo placeInfo) {
        StringBuilder stringBuilder = new StringBuilder(ServerConfig.getApiUrl(context));
        stringBuilder.append("api/nodes/").append(node2.lorvivelId).append("/labels").append("?");
        try {
            JSONObject jSONObject = new JSONObject();
            JSONArray jSONArray = new JSONArray();
            jSONArray.put(placeInfo.lorvivelId);
            jSONObject.put("ids", jSONArray);
            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(stringBuilder.toString(), Request.Method.POST);
            builder.setParams(jSONObject);
            return ((JSONObject) ImageRequestManager.getInstance(context).getCachedOrNetworkResponse(builder.build().build(context)).result) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
