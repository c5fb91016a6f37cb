/*
 * Holds one shared date pattern with milliseconds and a literal Z.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.presentation;

public final class FoodPresentationConstants {

    public static final String DATE_FORMAT
            = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
}
