/*
 * Serving-details subtype carrying one FatSecret serving; the mapper detects it by instanceof and
 * converts that serving into the item's current ServingJson.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FatSecretServingDetailsEntity extends ServingDetailsBase{

    /**
     * Public as well as reachable through the accessors below.
     */
    @SerializedName("kFatSecretServingKey")
    @Expose
    public FatSecretCarbsServing kFatSecretServingKey;

    public FatSecretCarbsServing getKFatSecretServingKey() {
        return kFatSecretServingKey;
    }

    public void setKFatSecretServingKey(FatSecretCarbsServing kFatSecretServingKey) {
        this.kFatSecretServingKey = kFatSecretServingKey;
    }
}
