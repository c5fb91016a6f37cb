/*
 * Pairs a serving amount with its serving details, both read and written by Gson under their own
 * key names.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarbsServing {

    @SerializedName("kServingAmountKey")
    @Expose
    private Float kServingAmountKey;
    /**
     * Declared as the base type; the mapper tells FatSecret details apart by instanceof and custom
     * ones by their stored class name.
     */
    @SerializedName("kServingDetailsKey")
    @Expose
    private ServingDetailsBase kServingDetailsKey;

    public Float getKServingAmountKey() {
        return kServingAmountKey;
    }

    public void setKServingAmountKey(Float kServingAmountKey) {
        this.kServingAmountKey = kServingAmountKey;
    }

    public ServingDetailsBase getKServingDetailsKey() {
        return kServingDetailsKey;
    }

    public void setKServingDetailsKey(ServingDetailsBase kServingDetailsKey) {
        this.kServingDetailsKey = kServingDetailsKey;
    }

}
