package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for weight event. The WeightEvent extends from {@link Event}, It has only weight (double) extra field.
 */
public final class WeightEvent extends Event {
    private double weightValue;

    /**
     * Instantiates a new Weight event.
     *
     * @param context  the context
     * @param jsonBody the json body
     */
    public WeightEvent(Context context, JSONObject jsonBody) {
        super(context, jsonBody);
        // optDouble gives NaN when "weightValue" is missing or not numeric.
        weightValue = jsonBody.optDouble("weightValue");
    }

    /**
     * Instantiates a new Weight event.
     */
    public WeightEvent() {
        super();
        // Sets the type that EventFactory maps back to WeightEvent. weightValue stays 0.0.
        this.type = "weight";
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // A NaN value makes put throw, so the JSON is returned without weightValue.
            jsonObject.put("weightValue", weightValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
