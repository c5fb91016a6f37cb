/*
 * Reference to one contact with a display name and id. toJson writes displayName under the key
 * "name".
 */
package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

final public class GoogleContactRef {
    public String displayName;
    public String googleId;
    public String reference;

    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("googleId", this.googleId);
            object.put("reference", this.reference);
            object.put("name", this.displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
