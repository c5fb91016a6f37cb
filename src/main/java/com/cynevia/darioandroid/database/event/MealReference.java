/*
 * Enumerates the meal-relative labels a glucose reading can carry, each stored as a lowercase
 * string. The static methods resolve stored strings back to constants or to localized titles
 * looked up through DarioResources.
 */
package com.cynevia.darioandroid.database.event;

import com.cynevia.darioandroid.resource.DarioResources;

public enum MealReference {
    FASTING("fasting"),
    BEFORE("before"),
    AFTER("after"),
    BEDTIME("bedtime"),
    NONE("none");

    private String value;

    MealReference(String description) {
        value = description;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the stored string; unknown text or null returns null.
     */
    public static MealReference getConstantfromValue(String stringValue) {
        MealReference[] mealReferences = MealReference.values();
        for (MealReference mealReference : mealReferences) {
            if (mealReference.toString().equals(stringValue)) {
                return mealReference;
            }
        }
        return null;
    }

    /**
     * Same match as getConstantfromValue but falls back to NONE, so both "Before" and null give
     * NONE.
     */
    public static MealReference getReference(String reference) {
        MealReference[] mealReferences = MealReference.values();
        for (MealReference mealReference : mealReferences) {
            if (mealReference.toString().equals(reference)) {
                return mealReference;
            }
        }
        return NONE;
    }

    /**
     * Compares the raw string against each constant's value. "none", null and unknown text all get
     * the general title; "after" gets the QDEPostMealButtonTitle string.
     */
    public static String getMealReferenceTitleString(String mealReference, DarioResources darioResources) {
        if (MealReference.BEFORE.toString().equals(mealReference)) {
            return darioResources.getString("QDEPreMealButtonTitle");
        } else if (MealReference.AFTER.toString().equals(mealReference)) {
            return darioResources.getString("QDEPostMealButtonTitle");
        } else if (MealReference.BEDTIME.toString().equals(mealReference)) {
            return darioResources.getString("QDEBedtimeButtonTitle");
        } else if (MealReference.FASTING.toString().equals(mealReference)) {
            return darioResources.getString("QDEFastingButtonTitle");
        }
        return darioResources.getString("QDEGeneralButtonTitle");
    }
}
