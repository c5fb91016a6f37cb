/*
 * Pedometer event that adds an optional step count to a measurement event. toString and
 * getMetadataInfo give a short text summary, reading the "dateId" and "dayHour" entries from the
 * top level of the metadata.
 */
package com.cynevia.darioandroid.database.event;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class DarioEventPedoMeasurement extends DarioEventMeasurement {
    private Integer stepsCount;

    public DarioEventPedoMeasurement() {
        super();
    }

    @Override
    public JsonObject toJson(Long masterAppId) {
        JsonObject ret = super.toJson(masterAppId);

        if (stepsCount != null) {
            ret.addProperty("steps", stepsCount);
        }

        return ret;
    }

    public Integer getStepsCount() {
        return stepsCount;
    }

    public void setStepsCount(Integer stepsCount) {
        this.stepsCount = stepsCount;
    }

    /**
     * For dts 1000, 50 steps and metadata holding dateId "d" and dayHour "7", this gives "dts =
     * 1000, stepsCount = 50, {d,7}".
     */
    @Override
    public String toString() {
        String metadataInfo = getMetadataInfo();
        return metadataInfo != null ? "dts = " + getDts() + ", stepsCount = " + stepsCount + ", " + metadataInfo :
                "dts = " + getDts() + ", stepsCount = " + stepsCount;
    }

    /**
     * Returns null when there is no metadata, and "{}" when neither key is present. The "data"
     * entry that toJson adds does not affect the two keys read here.
     */
    @Nullable
    public String getMetadataInfo() {
        if (metadata == null) {
            return null;
        }
        List<String> info = new ArrayList<>(2);
        JsonPrimitive dateId = metadata.getAsJsonPrimitive("dateId");
        if (dateId != null) {
            info.add(dateId.getAsString());
        }
        JsonPrimitive dayHour = metadata.getAsJsonPrimitive("dayHour");
        if (dayHour != null) {
            info.add(dayHour.getAsString());
        }
        return "{" + TextUtils.join(",", info) + "}";
    }
}
