package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A stored food with all its servings, with JSON keys in the food database's snake_case.
 */
public class FoodEntity {
    @SerializedName("food_type")
    @Expose
    private String food_type;
    @SerializedName("food_name")
    @Expose
    private String food_name;
    @SerializedName("food_id")
    @Expose
    private String food_id;
    @SerializedName("servings")
    @Expose
    private Servings servings;
    @SerializedName("brand_name")
    @Expose
    private String brand_name;
    @SerializedName("food_url")
    @Expose
    private String food_url;

    public FoodEntity(String foodType, String foodName, String foodId, Servings servings, String brandName, String foodUrl) {
        this.food_type = foodType;
        this.food_name = foodName;
        this.food_id = foodId;
        this.servings = servings;
        this.brand_name = brandName;
        this.food_url = foodUrl;
    }

    public Servings getServings() {
        return servings;
    }
}
