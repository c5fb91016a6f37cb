/*
 * Wraps a FoodEntity under the JSON key food; the mapper reads its serving list and writes one
 * built from the item's response.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FoodDetailsEntity {
    @SerializedName("food")
    @Expose
    private FoodEntity food;

    public FoodDetailsEntity(FoodEntity food) {
        this.food = food;
    }

    public FoodEntity getFood() {
        return food;
    }

    public void setFood(FoodEntity food) {
        this.food = food;
    }
}
