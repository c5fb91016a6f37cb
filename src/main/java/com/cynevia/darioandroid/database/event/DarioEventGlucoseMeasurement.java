/*
 * Adds a glucose reading, a meal reference and a glucometer id to a measurement event. toJson
 * writes each of them only when it is non-null. The status field is kept on the object but is
 * never serialized.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.GlucoseUtils;

public class DarioEventGlucoseMeasurement extends DarioEventMeasurement {

    /**
     * Held in memory only; toJson does not write it.
     */
    private GlucoseUtils.Status mStatus;
    public GlucoseUtils.Status getStatus() {
        return mStatus;
    }
    public void setStatus(GlucoseUtils.Status status) {
        mStatus = status;
    }

    private Float glucoseValue;
    private String mealReference;
    private Long glucometerID;

    public DarioEventGlucoseMeasurement(){
        super();
    }

    @Override
    public JsonObject toJson(Long masterAppId) {
        JsonObject ret = super.toJson(masterAppId);

        if (glucoseValue != null) {
            // The reading is formatted as a string by DarioUtils.floatToStringNoRound.
            ret.addProperty("glucoseValue", DarioUtils.floatToStringNoRound(glucoseValue));
        }

        if (mealReference != null) {
            ret.addProperty("mealReference", mealReference);
        }
        if (glucometerID != null) {
            // Written as a string, whereas the battery event writes its glucometerID as a number.
            ret.addProperty("glucometerID", glucometerID.toString());
        }
        return ret;
    }

    public Float getGlucoseValue() {
        return glucoseValue;
    }

    public void setGlucoseValue(Float glucoseValue) {
        this.glucoseValue = glucoseValue;
    }

    public String getMealReference() {
        return mealReference;
    }

    public void setMealReference(String mealReference) {
        this.mealReference = mealReference;
    }

    public Long getGlucometerID() {
        return glucometerID;
    }

    public void setGlucometerID(Long glucometerID) {
        this.glucometerID = glucometerID;
    }
}
