/*
 * Describes one extra nutrient of a serving: its key, a display name, a unit and an amount. The
 * static nutritionFromValue acts as the factory. It matches the key against the constants below to
 * pick the unit ("g", "mg" or "%") and the display name, and returns null for keys it does not
 * accept; Serving keeps only the non-null results. Instances cross a Parcel as a Bundle holding
 * those four values.
 */
package com.cynevia.darioandroid.fatsecret.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class NutritionValueDecimal implements Parcelable {

    /**
     * Keys matched case-insensitively by nutritionFromValue; Serving passes them in when it parses
     * a response.
     */
    public static final String NUTRITION_PROTEIN_KEY = "protein";
    public static final String NUTRITION_SATURATED_FAT_KEY = "saturated_fat";
    public static final String NUTRITION_POLYUNSATURATED_FAT_KEY = "polyunsaturated_fat";
    public static final String NUTRITION_MONOUNSATURATED_FAT_KEY = "monounsaturated_fat";
    public static final String NUTRITION_TRANS_FAT_KEY = "trans_fat";
    public static final String NUTRITION_CHOLESTEROL_KEY = "cholesterol";
    public static final String NUTRITION_SODIUM_KEY = "sodium";
    public static final String NUTRITION_POTASSIUM_KEY = "potassium";
    public static final String NUTRITION_FIBER_KEY = "fiber";
    public static final String NUTRITION_SUGAR_KEY = "sugar";
    public static final String NUTRITION_VITAMIN_A_KEY = "vitamin_a";
    public static final String NUTRITION_VITAMIN_C_KEY = "vitamin_c";
    public static final String NUTRITION_CALCIUM_KEY = "calcium";
    public static final String NUTRITION_IRON_KEY = "iron";

    /**
     * name keeps the key exactly as passed, repName is the display label, and unit is the unit
     * string chosen with it.
     */
    private String name;
    private String unit;
    private Double amount;
    private String repName;

    /**
     * Tests the key branch by branch and takes unit and repName from the first match. nutritionKey
     * must be non-null, since equalsIgnoreCase is called on it. For example, 3.35 with "protein"
     * gives name "protein", unit "g", repName "Protein" and amount 3.35.
     */
    static NutritionValueDecimal nutritionFromValue(double value, String nutritionKey) {
        String unit = "";
        boolean added = false;
        String repName = "";

        if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_PROTEIN_KEY)) {
            unit = "g";
            added = true;
            repName = "Protein";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_SATURATED_FAT_KEY)) {
            unit = "g";
            added = true;
            repName = "Saturated Fat";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_POLYUNSATURATED_FAT_KEY)) {
            unit = "g";
            added = true;
            repName = "Polyun Saturated Fat";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_MONOUNSATURATED_FAT_KEY)) {
            unit = "g";
            added = true;
            repName = "Monoun Saturated Fat";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_TRANS_FAT_KEY)) {
            added = true;
            unit = "g";
            repName = "Trans Fat";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_CHOLESTEROL_KEY)) {
            unit = "mg";
            added = true;
            repName = "Cholesterol";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_SODIUM_KEY)) {
            unit = "mg";
            added = false;
            repName = "Sodium";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_POTASSIUM_KEY)) {
            unit = "mg";
            added = true;
            repName = "Potassium";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_FIBER_KEY)) {
            unit = "g";
            added = true;
            repName = "Fiber";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_SUGAR_KEY)) {
            unit = "g";
            added = true;
            repName = "Sugar";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_VITAMIN_A_KEY)) {
            unit = "%";
            added = true;
            repName = "Viatmin A";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_VITAMIN_C_KEY)) {
            unit = "%";
            added = true;
            repName = "Viatmin C";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_CALCIUM_KEY)) {
            unit = "%";
            added = true;
            repName = "Calcium";
        } else if (nutritionKey.equalsIgnoreCase(NutritionValueDecimal.NUTRITION_IRON_KEY)) {
            unit = "%";
            added = true;
            repName = "Iron";
        }

        // Only a branch that sets added produces an object; an unknown key returns null, and so
        // does sodium, whose branch leaves added false.
        if (added) {
            NutritionValueDecimal nutritionItem = new NutritionValueDecimal();
            nutritionItem.name = nutritionKey;
            nutritionItem.unit = unit;
            nutritionItem.amount = value;
            nutritionItem.repName = repName;
            return nutritionItem;
        } else {
            return null;
        }
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * putDouble unboxes amount, so it must be set before an object made by the no-argument
     * constructor is parcelled; nutritionFromValue always sets it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("name", this.getName());
        bundle.putString("repName", this.repName);
        bundle.putString("unit", this.unit);
        bundle.putDouble("amount", this.amount);

        dest.writeBundle(bundle);
    }

    public static final Creator<NutritionValueDecimal> CREATOR = new Creator<NutritionValueDecimal>() {
        @Override
        public NutritionValueDecimal createFromParcel(Parcel parcel) {
            return new NutritionValueDecimal(parcel);
        }

        @Override
        public NutritionValueDecimal[] newArray(int size) {
            return new NutritionValueDecimal[size];
        }
    };

    public NutritionValueDecimal(Parcel parcel) {
        // readBundle without a class loader is enough here, since the Bundle holds only strings
        // and a double; a missing amount reads back as 0.0.
        Bundle bundle = parcel.readBundle();
        this.setName(bundle.getString("name"));
        this.repName = bundle.getString("repName");
        this.unit = bundle.getString("unit");
        this.amount = bundle.getDouble("amount");
    }

    /**
     * Leaves every field null; amount must be filled before writeToParcel.
     */
    public NutritionValueDecimal() {

    }
}
