/*
 * Custom serving type, also the fallback of the tag adapter; Gson fills its public fields by their
 * serialized names.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServingDetailsEntity extends ServingDetailsBase {
    @SerializedName("serving_id")
    @Expose
    public String serving_id;
    @SerializedName("label")
    @Expose
    public String label;
    /**
     * These are primitive ints, so absent keys leave step, lower and upper at 0.
     */
    @SerializedName("step")
    @Expose
    public int step;
    @SerializedName("lower")
    @Expose
    public int lower;
    @SerializedName("upper")
    @Expose
    public int upper;
    /**
     * Only a carbohydrate entry is mapped here, so Gson ignores any other nutrients in the JSON.
     */
    @SerializedName("nutritionValues")
    @Expose
    public NutritionValues nutritionValues;

    public static class Carbohydrate {

        /**
         * A boxed Double, so a missing amount stays null instead of becoming 0.
         */
        @SerializedName("kServingNutritionValueAmountPerServingUnitKey")
        @Expose
        public Double kServingNutritionValueAmountPerServingUnitKey;
        @SerializedName("kServingNutritionValueUnitNameKey")
        @Expose
        public String kServingNutritionValueUnitNameKey;
        @SerializedName("kServingNutritionValueDisplayNameKey")
        @Expose
        public String kServingNutritionValueDisplayNameKey;
        @SerializedName("kServingNutritionValueDatabaseNameKey")
        @Expose
        public String kServingNutritionValueDatabaseNameKey;

    }
    public static class NutritionValues {
        @SerializedName("carbohydrate")
        @Expose
        public Carbohydrate carbohydrate;
    }
}
