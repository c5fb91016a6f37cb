/*
 * Float limits on carb amounts: 100 counts as dangerous and 1000 is the input maximum.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

public final class CarbsRelatedConsts {
    public static final float DANGEROUS_AMOUNT_OF_CARBS = 100F;
    public static final float MAX_INPUT_CARBS = 1000F;
}
