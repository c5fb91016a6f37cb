/*
 * Formats a serving count as text. It rounds first and drops the decimal part when the rounded
 * value is whole, so 2.0 prints as "2" while 2.5 prints as "2.5".
 */
package com.cynevia.darioandroid.fragments.entry.utils;

import com.cynevia.darioandroid.utils.MathUtils;

public final class ServingsFormatUtils {

    public static String formatServingsValue(float servingsValue) {
        return formatServingsValue(servingsValue, 1);
    }

    public static String formatServingsValue(float servingsValue, int precision) {
        float roundedValue = MathUtils.round(servingsValue, precision);
        boolean isInt = (roundedValue % 1) == 0;
        return isInt ? String.valueOf((int) roundedValue) : String.valueOf(roundedValue);
    }

}
