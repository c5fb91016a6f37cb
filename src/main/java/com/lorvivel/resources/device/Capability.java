package com.lorvivel.resources.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something a device can do (e.g. measure steps): its id, name, display name, description and
 * image.
 */
public class Capability {

    private final String lorvivelId;
    private final String name;
    private final String displayName;
    private final String description;
    private final String imageUrl;

    public Capability(String lorvivelId, String name, String displayName, String description, String imageUrl) {
        this.lorvivelId = lorvivelId;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public static Capability fromJson(JSONObject json) {
        return new Capability(json.optString("lorvivelId", null), json.optString("name", null),
                json.optString("displayName", null), json.optString("description", null),
                json.optString("imageUrl", null));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lorvivelId", lorvivelId);
            json.put("name", name);
            json.put("displayName", displayName);
            json.put("description", description);
            json.put("imageUrl", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
