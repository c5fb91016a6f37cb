/*
 * Contract for objects that expose their content as a JSONObject.
 */
package com.lorvivel.sync;

import org.json.JSONObject;

public interface JsonSerializable {
    public JSONObject toJson();
}
