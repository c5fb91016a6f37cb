/*
 * One email address with its type. toJson writes both fields, and ContactData.fromJson reads them
 * back.
 */
package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

final public class EmailEntry {
    String address;
    String type;
    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("type",type);
            object.put("address",address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
