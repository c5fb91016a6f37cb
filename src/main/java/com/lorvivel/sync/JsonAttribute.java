/*
 * Attribute value held as a JSONObject that can absorb previously stored attributes before being
 * saved. updateAttribute walks the stored JSON: keys absent or null in mAttribute are copied over,
 * and stored objects carrying "add" or "remove" arrays have those arrays merged into mAttribute's
 * own object. toJson hands out mAttribute itself, so changes made through it affect this
 * attribute.
 */
package com.lorvivel.sync;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonAttribute implements JsonSerializable {

    public JSONObject mAttribute;
    protected static final String KEY_ADD = "add";
    protected static final String KEY_REMOVE = "remove";
    protected static final String KEY_INC = "inc";

    @Override
    public JSONObject toJson() {
        return mAttribute;
    }

    protected void updateAttribute(JsonSerializable currentAttributes) {
        JSONObject jsonHideAttribute = currentAttributes.toJson();
        Iterator keys = jsonHideAttribute.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                if (mAttribute.isNull(key)) {
                    mAttribute.put(key, jsonHideAttribute.get(key));
                } else {
                    JSONObject object = jsonHideAttribute.optJSONObject(key);
                    // A stored value that is not an object leaves the new value as it is.
                    if (object == null) {
                        continue;
                    }
                    if (!object.isNull(KEY_ADD)) {
                        // If mAttribute's value at this key is not an object or lacks the same
                        // array, a JSONException is printed and the key keeps its new value, with
                        // any add merge already applied.
                        mAttribute.put(key, updateArray(KEY_ADD, object, mAttribute.getJSONObject(key)));
                    }
                    if (!object.isNull(KEY_REMOVE)) {
                        mAttribute.put(key, updateArray(KEY_REMOVE, object, mAttribute.getJSONObject(key)));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends to destObject's array each source item not already in it, editing destObject in
     * place. E.g. dest add ["b","c"] and stored add ["a","b"] give ["b","c","a"]; an item repeated
     * in the source is added once.
     */
    private JSONObject updateArray(String key, JSONObject sourceObject, JSONObject destObject) throws JSONException {
        JSONArray sourceArray = destObject.getJSONArray(key);
        JSONArray sourceAddedArray = sourceObject.getJSONArray(key);
        for (int z = 0; z < sourceAddedArray.length(); z++) {
            Object item = sourceAddedArray.get(z);
            boolean notExist = true;
            for (int j = 0; j < sourceArray.length(); j++) {
                if (sourceArray.get(j).equals(item)) {
                    notExist = false;
                }
            }
            if (notExist) {
                sourceArray.put(item);
            }
        }
        destObject.put(key, sourceArray);
        return destObject;
    }

    protected JsonSerializable empty() {
        return new AttributesHolder();
    }

}
