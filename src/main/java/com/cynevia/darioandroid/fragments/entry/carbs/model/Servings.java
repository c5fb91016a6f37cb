/*
 * Gson wrapper that maps a JSON array under the key serving.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Servings {
    @SerializedName("serving")
    @Expose
    private List<FatSecretCarbsServing> serving = null;

    public List<FatSecretCarbsServing> getServing() {
        return serving;
    }

    public void setServing(List<FatSecretCarbsServing> serving) {
        this.serving = serving;
    }
}
