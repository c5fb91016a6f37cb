package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity the user was last detected doing.
 */
public class ActivityRecognitionChannelData implements IRatatouilleChannelData {

    private final JSONObject activity;

    public ActivityRecognitionChannelData(JSONObject activity) {
        this.activity = activity;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("activity", activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
