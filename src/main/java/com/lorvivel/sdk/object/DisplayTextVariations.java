package com.lorvivel.sdk.object;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Wordings of a permission's text; secondPerson addresses the user ("know when you ...").
 */
public class DisplayTextVariations implements Serializable {

    public String secondPerson;

    static DisplayTextVariations fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DisplayTextVariations variations = new DisplayTextVariations();
        variations.secondPerson = json.optString("secondPerson", null);
        return variations;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("secondPerson", secondPerson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
