/*
 * Adds carbohydrate weight and food energy to a measurement event, along with an optional pair of
 * ids copied into "ccoosid" and "ccoeid". Both amounts are always written, formatted as strings by
 * DarioUtils.floatToStringNoRound.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;
import com.cynevia.darioandroid.utils.DarioUtils;

public class DarioEventCarbsConsumption extends DarioEventMeasurement {
    private Float carbsNetWeight;
    private Float foodEnergy;
    private Long jsonCcoosid;
    private Long jsonCcoeid;
    /**
     * Held for callers only; toJson does not write it.
     */
    private Long ccid;

    public DarioEventCarbsConsumption() {
    }

    @Override
    public JsonObject toJson(Long masterAppId) {
        JsonObject ret = super.toJson(masterAppId);

        // These two keys are written even when the values are null. The key strings are part of
        // the output format and must stay exactly as spelled.
        ret.addProperty("carbsNetWeightValue", DarioUtils.floatToStringNoRound(carbsNetWeight));
        ret.addProperty("foodEvergyValue", DarioUtils.floatToStringNoRound(foodEnergy));

        // Each id is written on its own; unlike oeid and oosid in the base class, one can appear
        // without the other.
        if (jsonCcoosid != null) {
            ret.addProperty("ccoosid", jsonCcoosid);
        }
        if (jsonCcoeid != null) {
            ret.addProperty("ccoeid", jsonCcoeid);
        }
        return ret;
    }

    public Float getCarbsNetWeight() {
        return carbsNetWeight;
    }

    public void setCarbsNetWeight(Float carbsNetWeight) {
        this.carbsNetWeight = carbsNetWeight;
    }

    public Float getFoodEnergy() {
        return foodEnergy;
    }

    public void setFoodEnergy(Float foodEnergy) {
        this.foodEnergy = foodEnergy;
    }

    public Long getJsonCcoosid() {
        return jsonCcoosid;
    }

    public void setJsonCcoosid(Long jsonCcoosid) {
        this.jsonCcoosid = jsonCcoosid;
    }

    public Long getJsonCcoeid() {
        return jsonCcoeid;
    }

    public void setJsonCcoeid(Long jsonCcoeid) {
        this.jsonCcoeid = jsonCcoeid;
    }

    public Long getCcid() {
        return ccid;
    }

    public void setCcid(Long ccid) {
        this.ccid = ccid;
    }
}
