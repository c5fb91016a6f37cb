/*
 * Holds one stored FatSecret food: its id, name, type, brand, description, URL and optional nested
 * details, which Gson reads and writes under the JSON keys named in each annotation. The mapper
 * creates it through the no-argument constructor and fills it through the setters.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FatSecretCarbsFoodMain {
    @SerializedName("food_description")
    @Expose
    private String food_description;
    @SerializedName("food_type")
    @Expose
    private String food_type;
    @SerializedName("food_name")
    @Expose
    private String food_name;
    /**
     * Stored as text; the mapper writes it by string concatenation of the Food id.
     */
    @SerializedName("food_id")
    @Expose
    private String food_id;
    /**
     * May be null, and the mapper then builds the item without rebuilding a search response.
     */
    @SerializedName("food_details")
    @Expose
    private FoodDetailsEntity food_details;
    @SerializedName("brand_name")
    @Expose
    private String brand_name;
    @SerializedName("food_url")
    @Expose
    private String food_url;

    /**
     * Arguments follow field order: description, type, name, id, details, brand, url. Six of the
     * seven are Strings, so swapped string arguments still compile.
     */
    public FatSecretCarbsFoodMain(String food_description, String food_type, String food_name, String food_id, FoodDetailsEntity food_details, String brand_name, String food_url) {
        this.food_description = food_description;
        this.food_type = food_type;
        this.food_name = food_name;
        this.food_id = food_id;
        this.food_details = food_details;
        this.brand_name = brand_name;
        this.food_url = food_url;
    }

    /**
     * Leaves every field null, for Gson or for filling through setters.
     */
    public FatSecretCarbsFoodMain() {

    }

    public String getFood_description() {
        return food_description;
    }

    public void setFood_description(String food_description) {
        this.food_description = food_description;
    }

    public String getFood_type() {
        return food_type;
    }

    public void setFood_type(String food_type) {
        this.food_type = food_type;
    }

    public String getFood_name() {
        return food_name;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }

    public String getFood_id() {
        return food_id;
    }

    public void setFood_id(String food_id) {
        this.food_id = food_id;
    }

    public FoodDetailsEntity getFood_details() {
        return food_details;
    }

    public void setFood_details(FoodDetailsEntity food_details) {
        this.food_details = food_details;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setFood_url(String food_url) {
        this.food_url = food_url;
    }

    public String getFood_url() {
        return food_url;
    }
}
