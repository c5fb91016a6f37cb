/*
 * Describes a place with an id, display name, priority, value, type and image URLs. It converts to
 * and from JSON using the same keys in both directions. Equality and hashing use only lorvivelId,
 * so places with the same id collapse in sets and maps. highestPriority picks the entry with the
 * largest priority from a list.
 */
package com.lorvivel.sync;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hashing depend only on lorvivelId.
 */
final public class PlaceInfo extends BaseModel{

    public String type;

    // Place
    public String lorvivelId;
    public String displayName;
    public int priority;
    public String value;

    public String imageUrl;
    public String imageThumbUrl;

    @Override
    public String toString() {
        try {
            // toString is the JSON text, and it falls back to the default form only if building
            // that text throws.
            return this.toJson().toString();
        } catch (Exception e) {
            return super.toString();
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("value", this.value);
            object.put("displayName", this.displayName);
            object.put("priority", this.priority);
            object.put("lorvivelId", this.lorvivelId);
            object.put("type", this.type);
            object.put("imageUrl", this.imageUrl);
            object.put("imageThumbUrl", this.imageThumbUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static PlaceInfo fromJson(String content) {
        PlaceInfo main = new PlaceInfo();

        try {
            // If the text is not valid JSON, every field keeps its Java default, including a null
            // type.
            JSONObject json = new JSONObject(content);
            // Missing keys and explicit JSON nulls both become the empty string.
            main.value = optNonNullString(json, "value");
            main.displayName = optNonNullString(json, "displayName");
            main.priority = json.optInt("priority");
            // A missing id becomes the empty string, so several such places compare equal.
            main.lorvivelId = json.optString("lorvivelId");
            // Defaults to "location" when the key is absent.
            main.type = json.optString("type","location");
            main.imageUrl = json.optString("imageUrl");
            main.imageThumbUrl = json.optString("imageThumbUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return main;
    }

    private static String optNonNullString(JSONObject object, String key) {
        return !object.has(key) || object.isNull(key) ? "" : object.optString(key, "");
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Hashes lorvivelId only, to match equals. A null id gives 31.
        result = 31 * result + (this.lorvivelId == null ? 0 : this.lorvivelId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof PlaceInfo) {
            PlaceInfo other = (PlaceInfo)obj;
            // Two places whose ids are both null also compare equal.
            return TextUtils.equals(this.lorvivelId, other.lorvivelId);
        } else {
            return super.equals(obj);
        }
    }

    public static PlaceInfo highestPriority(List<PlaceInfo> list) {
        if(list != null && !list.isEmpty()) {
            // Sorts a copy, so the caller's list keeps its order.
            ArrayList temp = new ArrayList();
            temp.addAll(list);
            Collections.sort(temp, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Orders by descending priority. The sort is stable, so among equal priorities
                    // the earliest entry wins: priorities 2, 5, 5 return the first 5.
                    int order=((PlaceInfo)o2).priority-((PlaceInfo)o1).priority;
                    return order;
                }
            });
            return (PlaceInfo)temp.get(0);
        } else {
            // A null or empty list gives null.
            return null;
        }
    }
}
