/*
 * Adds the FatSecret main food to a CarbsEntity; the mapper treats any entity of this type as a
 * FatSecret item regardless of its class name.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FatSecretCarbsEntity extends CarbsEntity {

    /**
     * The mapper builds the item's Food from this object and rebuilds the search response from its
     * nested details.
     */
    @SerializedName("kFatSecretCarbsEventPrototypeFoodKey")
    @Expose
    private FatSecretCarbsFoodMain kFatSecretCarbsEventPrototypeFoodKey;

    public FatSecretCarbsFoodMain getKFatSecretCarbsEventPrototypeFoodKey() {
        return kFatSecretCarbsEventPrototypeFoodKey;
    }

    public void setKFatSecretCarbsEventPrototypeFoodKey(FatSecretCarbsFoodMain kFatSecretCarbsEventPrototypeFoodKey) {
        this.kFatSecretCarbsEventPrototypeFoodKey = kFatSecretCarbsEventPrototypeFoodKey;
    }
}
