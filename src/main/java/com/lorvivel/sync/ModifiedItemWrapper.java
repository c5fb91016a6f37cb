/*
 * Event subtype that wraps another event: the constructor builds the nested "modifiedItem" object
 * through EventFactory, and toJson writes it back as nested JSON.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModifiedItemWrapper extends Event {
    public ModifiedItemWrapper(Context context, JSONObject jsonObject) {
        super(context, jsonObject);

        JSONObject item = jsonObject.optJSONObject("modifiedItem");

        // A missing or non-object "modifiedItem" leaves the field null, and toJson then omits the
        // key.
        modifiedItem = item != null ? EventFactory.create(context, item) : null;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            if (modifiedItem != null)
                jsonObject.put("modifiedItem", modifiedItem.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private Event modifiedItem;
}
