/*
 * Represents one serving option of a food, built from a response's ServingJson by
 * servingFromResponse. Numeric strings become Doubles, with null for missing or unparsable text.
 * Each listed nutrient is divided by numberOfUnits and kept as a NutritionValueDecimal in
 * additionalNutritionValues. getTitle chooses between the two description strings for display, and
 * the whole object crosses a Parcel as one Bundle.
 */
package com.cynevia.darioandroid.fatsecret.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;

import java.util.ArrayList;

public class Serving implements Parcelable {
    private String id;
    private String servingDescription;
    private String measurementDescription;
    private String metricServingUnit;
    /**
     * The numeric fields stay null when the response lacks them or parsing fails;
     * servingFromResponse starts count at 1.
     */
    private Double metricServingAmount;
    private Double numberOfUnits;
    private Double carbs;
    private Double calories;
    private Double fat;
    private Boolean defaultServing;
    private Double count;

    /**
     * Filled by parseNutrition with per-unit values; null on an object made by the no-argument
     * constructor.
     */
    private ArrayList<NutritionValueDecimal> additionalNutritionValues;

    /**
     * measurementDescription values, compared ignoring case, for which getTitle falls back to
     * servingDescription.
     */
    private static final String SERVING_KEY_MEASUREMENT_DESCRIPTION_NOT_SPECIFIED = "Quantity not specified";
    private static final String SERVING_KEY = "serving";

    /**
     * Divides by numberOfUnits to give the amount per unit, e.g. 6 over 2 units gives 3. A missing
     * or zero count returns the value unchanged.
     */
    private Double resultForValue(Double desiredValue) {
        if (numberOfUnits != null && numberOfUnits != 0) {
            double result = desiredValue / numberOfUnits;
            return result;
        } else {
            return desiredValue;
        }
    }

    /**
     * True when measurementDescription is one of the two generic values above; null gives false.
     */
    private boolean customMeasurementDescription() {
        boolean result = measurementDescription != null && (measurementDescription.equalsIgnoreCase(SERVING_KEY_MEASUREMENT_DESCRIPTION_NOT_SPECIFIED) || measurementDescription.equalsIgnoreCase(SERVING_KEY));
        return result;
    }

    /**
     * For example, measurement "serving" with serving description "1 cup" gives "1 cup", while
     * measurement "cup" gives "cup". A null chosen string gives "" rather than null.
     */
    public String getTitle() {
        if (customMeasurementDescription()) {
            return servingDescription != null ? servingDescription : "";
        } else {
            return measurementDescription != null ? measurementDescription : "";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Unboxes carbs, so it throws NullPointerException when the carbohydrate text was missing or
     * unparsable.
     */
    public double getCarbs() {
        return carbs;
    }

    public void setCarbs(double carbs) {
        this.carbs = carbs;
    }

    /**
     * numberOfUnits is set before any parseNutrition call because resultForValue divides by it,
     * and the list is created first because parseNutrition adds to it. Carbs, calories and fat are
     * stored as parsed, without resultForValue.
     */
    public static Serving servingFromResponse(FatsecretSearchBaseResponse.ServingJson servingJson) {
        Serving serving = new Serving();
        serving.id = servingJson.serving_id;
        serving.metricServingUnit = servingJson.metric_serving_unit;
        serving.servingDescription = servingJson.serving_description;
        serving.measurementDescription = servingJson.measurement_description;
        serving.metricServingAmount = serving.parseDouble(servingJson.metric_serving_amount);
        serving.numberOfUnits = serving.parseDouble(servingJson.number_of_units);
        serving.carbs = serving.parseDouble(servingJson.carbohydrate);
        serving.calories = serving.parseDouble(servingJson.calories);
        serving.fat = serving.parseDouble(servingJson.fat);
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing flag
        // leaves defaultServing null.
        if (servingJson.flag_default_serving != null)
            serving.defaultServing = Boolean.parseBoolean(servingJson.flag_default_serving);
        serving.additionalNutritionValues = new ArrayList<NutritionValueDecimal>();
        serving.parseNutrition(servingJson.protein, NutritionValueDecimal.NUTRITION_PROTEIN_KEY);
        serving.parseNutrition(servingJson.saturated_fat, NutritionValueDecimal.NUTRITION_SATURATED_FAT_KEY);
        serving.parseNutrition(servingJson.polyunsaturated_fat, NutritionValueDecimal.NUTRITION_POLYUNSATURATED_FAT_KEY);
        serving.parseNutrition(servingJson.monounsaturated_fat, NutritionValueDecimal.NUTRITION_MONOUNSATURATED_FAT_KEY);
        serving.parseNutrition(servingJson.trans_fat, NutritionValueDecimal.NUTRITION_TRANS_FAT_KEY);
        serving.parseNutrition(servingJson.sodium, NutritionValueDecimal.NUTRITION_SODIUM_KEY);
        serving.parseNutrition(servingJson.potassium, NutritionValueDecimal.NUTRITION_POTASSIUM_KEY);
        serving.parseNutrition(servingJson.fiber, NutritionValueDecimal.NUTRITION_FIBER_KEY);
        serving.parseNutrition(servingJson.sugar, NutritionValueDecimal.NUTRITION_SUGAR_KEY);
        serving.parseNutrition(servingJson.vitamin_a, NutritionValueDecimal.NUTRITION_VITAMIN_A_KEY);
        serving.parseNutrition(servingJson.vitamin_c, NutritionValueDecimal.NUTRITION_VITAMIN_C_KEY);
        serving.parseNutrition(servingJson.calcium, NutritionValueDecimal.NUTRITION_CALCIUM_KEY);
        serving.parseNutrition(servingJson.iron, NutritionValueDecimal.NUTRITION_IRON_KEY);

        serving.count = 1d;
        return serving;
    }

    /**
     * Unlike parseDouble, this calls Double.parseDouble directly, so non-numeric text throws
     * NumberFormatException out of servingFromResponse. A protein of "6" with number_of_units "2"
     * is stored as 3.0. A null string adds nothing, and neither does a key for which
     * nutritionFromValue returns null.
     */
    private void parseNutrition(String nutritionString, String name) {
        if (nutritionString != null) {
            double nutritionValue = Double.parseDouble(nutritionString);
            nutritionValue = resultForValue(nutritionValue);
            NutritionValueDecimal nutritionItem = NutritionValueDecimal.nutritionFromValue(nutritionValue, name);
            if (nutritionItem != null) {
                this.additionalNutritionValues.add(nutritionItem);
            }
        }
    }


    /**
     * Returns null for a null string and, after printing the stack trace, for text that is not a
     * number.
     */
    private Double parseDouble(String desiredString) {
        if (desiredString != null) {
            try {
                return Double.parseDouble(desiredString);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public Double getCount() {
        return count;
    }

    public void setCount(Double count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * putDouble unboxes, so defaultServing and each Double field are written only when they are
     * set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("id", this.id);
        bundle.putString("servingDescription", this.servingDescription);
        bundle.putString("measurementDescription", this.measurementDescription);
        bundle.putString("metricServingUnit", this.metricServingUnit);
        if (this.defaultServing != null)
            bundle.putBoolean("defaultServing", this.defaultServing);
        if (this.metricServingAmount != null)
            bundle.putDouble("metricServingAmount", this.metricServingAmount);
        if (this.numberOfUnits != null)
            bundle.putDouble("numberOfUnits", this.numberOfUnits);
        if (this.carbs != null)
            bundle.putDouble("carbs", this.carbs);
        if (this.calories != null) {
            bundle.putDouble("calories", this.calories);
            bundle.putDouble("calories", this.calories);
        }
        if (this.fat != null)
            bundle.putDouble("fat", this.fat);
        if (this.count != null)
            bundle.putDouble("count", this.count);
        bundle.putParcelableArrayList("additionalNutritionValues", this.additionalNutritionValues);
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<Serving> CREATOR = new Parcelable.Creator<Serving>() {
        @Override
        public Serving createFromParcel(Parcel parcel) {
            return new Serving(parcel);
        }

        @Override
        public Serving[] newArray(int size) {
            return new Serving[size];
        }
    };

    /**
     * Keys skipped because a field was null read back as false or 0.0, so after a round trip those
     * fields are non-null; the class loader lets the NutritionValueDecimal list be rebuilt.
     */
    public Serving(Parcel parcel) {
        Bundle bundle = parcel.readBundle(Serving.class.getClassLoader());
        this.id = bundle.getString("id");
        this.servingDescription = bundle.getString("servingDescription");
        this.measurementDescription = bundle.getString("measurementDescription");
        this.metricServingUnit = bundle.getString("metricServingUnit");
        this.defaultServing = bundle.getBoolean("defaultServing");
        this.metricServingAmount = bundle.getDouble("metricServingAmount");
        this.numberOfUnits = bundle.getDouble("numberOfUnits");
        this.carbs = bundle.getDouble("carbs");
        this.calories = bundle.getDouble("calories");
        this.fat = bundle.getDouble("fat");
        this.count = bundle.getDouble("count");
        this.additionalNutritionValues = bundle.getParcelableArrayList("additionalNutritionValues");
    }

    /**
     * Leaves every field null, including additionalNutritionValues.
     */
    public Serving() {
    }
}
