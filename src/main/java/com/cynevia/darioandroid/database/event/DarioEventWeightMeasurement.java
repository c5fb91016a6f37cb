/*
 * Adds a weight reading to a measurement event. The weight is written to JSON as text formatted by
 * DarioUtils.floatToStringNoRound, and the key is left out when no weight is set.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;
import com.cynevia.darioandroid.utils.DarioUtils;

public class DarioEventWeightMeasurement extends DarioEventMeasurement {

    private Float weightValue;

    @Override
    public JsonObject toJson(Long lastSyncDate) {
        JsonObject json = super.toJson(lastSyncDate);
        if (weightValue != null) {
            json.addProperty("weightValue", DarioUtils.floatToStringNoRound(weightValue));
        }
        return json;
    }

    public Float getWeightValue() {
        return weightValue;
    }

    public void setWeightValue(Float weightValue) {
        this.weightValue = weightValue;
    }
}
