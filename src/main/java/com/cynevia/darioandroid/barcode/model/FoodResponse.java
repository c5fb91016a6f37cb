package com.cynevia.darioandroid.barcode.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper for the food lookup response, {"food": {...}}.
 */
public class FoodResponse {

    @SerializedName("food")
    @Expose
    private FoodModel food;

    public FoodModel getFoodModel() {
        return food;
    }

    @Override
    public String toString() {
        return "FoodResponse{" + food + "}";
    }
}
