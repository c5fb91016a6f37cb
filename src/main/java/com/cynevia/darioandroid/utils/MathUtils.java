/*
 * Static helpers for converting dp to screen pixels and back, rounding floats to decimal places,
 * converting seconds to hours and back, and testing whether a float is a whole number.
 */
package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.math.BigDecimal;

public final class MathUtils {

    private MathUtils(){
        // Throwing here blocks instances even through reflection.
        throw new AssertionError();
    }

    public static float getPixelsInDpi(Context context) {
        float dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Ratio of screen density to the 160 dpi baseline, e.g. 480 dpi gives 3.0.
        return dpi / (DisplayMetrics.DENSITY_DEFAULT);
    }


    public static float convertDpToPixel(float dp, Context context){
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context){
        return px / ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float round(float value, int placesAfterDot, int roundingMode) {
        // Rounds the decimal text from Float.toString rather than the binary value, so 2.675f
        // rounds half up to 2.68.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(placesAfterDot, roundingMode);
        return bd.floatValue();
    }

    public static float floor(float value, int placesAfterDot) {
        return round(value, placesAfterDot, BigDecimal.ROUND_FLOOR);
    }

    public static float ceil(float value, int placesAfterDot) {
        return round(value, placesAfterDot, BigDecimal.ROUND_CEILING);
    }

    public static float round(float value, int placesAfterDot) {
        return round(value, placesAfterDot, BigDecimal.ROUND_HALF_UP);
    }

    public static float converSecondsToHoursAsFloat(int seconds) {
        return (float) seconds / 3600;
    }

    public static int convertHoursToSecondsAsInt(float hours) {
        // Truncates toward zero, e.g. 0.0003 hours gives 1.08 seconds, which becomes 1.
        return (int) (hours * 3600);
    }

    public static boolean isFloatRound(float value){
        boolean floatRound = false;
        if (value == 0f){
            floatRound = true;
        } else if (value == (int)value){
            floatRound = true;
        }

        return floatRound;
    }
}
