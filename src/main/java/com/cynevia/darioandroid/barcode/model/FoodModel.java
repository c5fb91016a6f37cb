package com.cynevia.darioandroid.barcode.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The food that a food id lookup returns.
 */
public class FoodModel {

    @SerializedName("food_id")
    @Expose
    private String foodId;
    @SerializedName("food_name")
    @Expose
    private String foodName;
    @SerializedName("food_type")
    @Expose
    private String foodType;
    @SerializedName("food_url")
    @Expose
    private String foodUrl;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    @SerializedName("food_description")
    @Expose
    private String description;
    @SerializedName("servings")
    @Expose
    private Servings servings;

    public String getFoodId() {
        return foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public String getFoodType() {
        return foodType;
    }

    public String getFoodUrl() {
        return foodUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "FoodModel{" + foodId + ", " + foodName + ", " + foodType + ", " + brandName + "}";
    }
}
