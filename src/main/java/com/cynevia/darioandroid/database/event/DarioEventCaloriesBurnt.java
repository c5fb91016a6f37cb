/*
 * Adds an optional energy-burnt figure to a measurement event. toJson writes it as
 * "energyBurntValue" only when it is set.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;
import com.cynevia.darioandroid.utils.DarioUtils;

public class DarioEventCaloriesBurnt extends DarioEventMeasurement {
    private Float energyBurnt = null;

    public DarioEventCaloriesBurnt() {
    }

    @Override
    public JsonObject toJson(Long masterAppId) {
        JsonObject ret = super.toJson(masterAppId);

        if (energyBurnt != null) {
            // The value is formatted as a string with DarioUtils.floatToStringNoRound, not written
            // as a JSON number.
            ret.addProperty("energyBurntValue", DarioUtils.floatToStringNoRound(energyBurnt));
        }

        return ret;
    }

    public Float getEnergyBurnt() {
        return energyBurnt;
    }

    public void setEnergyBurnt(Float energyBurnt) {
        this.energyBurnt = energyBurnt;
    }
}
