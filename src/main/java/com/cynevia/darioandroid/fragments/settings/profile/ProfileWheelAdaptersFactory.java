/*
 * Builds the horizontal ruler adapters for the profile weight and height pickers. Each public
 * method fixes the item width in dp, the digit counts and the step, then getWheelAdapter reads the
 * valid range from the value object, widens it by half its span on each side and snaps both ends.
 * It returns a FloatRuleAdapter that dims items outside the valid range. For a DoubleValueObject
 * the digit counts and step come from the object instead of from the caller.
 */
package com.cynevia.darioandroid.fragments.settings.profile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.DoubleValueObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.utils.MathUtils;

public final class ProfileWheelAdaptersFactory {

    private ProfileWheelAdaptersFactory() {}

    public static FloatRuleAdapter getWeightMetricAdapter(Context context, ValueObject mainVal) {
        return getWheelAdapter(context, mainVal, 32, 2, 2, 0.5f);
    }

    public static FloatRuleAdapter getWeightImperialAdapter(Context context, ValueObject mainVal) {
        return getWheelAdapter(context, mainVal, 5.4f, 5, 10, 1/10f);
    }

    public static FloatRuleAdapter getHeightMetricAdapter(Context context, ValueObject mainVal) {
        return getWheelAdapter(context, mainVal, 5.4f, 5, 10, 1f);
    }

    public static FloatRuleAdapter getHeightImperialAdapter(Context context, ValueObject mainVal) {
        return getWheelAdapter(context, mainVal, 15, 0, 0, 0);
    }

    private static FloatRuleAdapter getWheelAdapter(final Context context, ValueObject mainVal,
                                                    final float adapterModulusDp,
                                                    final int intMaxDigitsCount,
                                                    final int fracMaxDigitsCount,
                                                    float simpleStep) {

        final int normalColor = context.getResources().getColor(R.color.dario_t6);
        final int dimedColor = context.getResources().getColor(R.color.dario_t1);

        final int defaultItemWidthDp = 12;
        final int defaultTextSizeDp = 23;
        final int defaultItemHeightDp = 23;

        float userUnitDarioMinimum = 0f;
        float userUnitDarioMaximum = 100f;
        int intMaxDigits = intMaxDigitsCount;
        int fracMaxDigits = fracMaxDigitsCount;
        float mSimpleStep = simpleStep;

        // A DoubleValueObject overrides the caller's fraction digits and step: with 12 secondary
        // values per main value, fracMaxDigits becomes 12 and the step 1/12. Its min and max are
        // scaled by the main value's conversion coefficient into user units, and integer digits
        // are fixed at 4.
        if (mainVal instanceof DoubleValueObject) {
            final DoubleValueObject dialValueObject = (DoubleValueObject) mainVal;
            float numberOfFracDigits = dialValueObject.getNumberOfSecondaryValuesInMainValue();
            float coeff = dialValueObject.getMainValueObject().getConvertionCoefficient().floatValue();
            userUnitDarioMinimum = dialValueObject.getMinDoubleValue() * coeff;
            userUnitDarioMaximum = dialValueObject.getMaxDoubleValue() * coeff;

            fracMaxDigits = Math.round(numberOfFracDigits);
            mSimpleStep = 1 / numberOfFracDigits;

            intMaxDigits = 4;
        } else {
            // Other values take their range from the user-unit formatter; without one the range
            // stays 0 to 100.
            DarioFormatter darioFormatter = mainVal.getNumberFormatterForUserUnits();
            if (darioFormatter != null) {
                userUnitDarioMinimum = darioFormatter.getMinimum();
                userUnitDarioMaximum = darioFormatter.getMaximum();
            }
        }

        // Extend the ruler beyond the valid range by half its span on each side
        float delta = (userUnitDarioMaximum - userUnitDarioMinimum) / 2;
        // With the default 0 to 100 range, delta is 50, so items run from -50 to 150 before
        // snapping.
        int itemsMaximum = Math.round(userUnitDarioMaximum + delta);
        int itemsMinimum = Math.round(userUnitDarioMinimum - delta);

        // Snaps the lower end to a multiple of 10 at or below it: 47 gives 40. Java's remainder
        // keeps the dividend's sign, so -47 gives -47 - (-7 + 10) = -50, while -50 and 0 step a
        // further ten down to -60 and -10.
        int minTranslateMultipleOf10 = itemsMinimum > 0 ?
                itemsMinimum - (itemsMinimum % 10) :
                itemsMinimum - (itemsMinimum % 10 + 10);

        // Adds the remainder mod 10 to the upper end: 150 stays 150, and 147 becomes 154.
        int maxTranslateMultipleOf10 = itemsMaximum + (itemsMaximum % 10);

        FloatRuleAdapter wheelAdapter = new FloatRuleAdapter(context,
                minTranslateMultipleOf10,
                maxTranslateMultipleOf10,
                Math.round(MathUtils.convertDpToPixel(defaultItemWidthDp, context)),
                Math.round(MathUtils.convertDpToPixel(defaultTextSizeDp, context)),
                Math.round(MathUtils.convertDpToPixel(defaultItemHeightDp, context)),
                mSimpleStep,
                intMaxDigits,
                fracMaxDigits,
                false) {

            @Override
            protected void customizeView(View view) {
                // Each item's width is the caller's dp value converted to pixels, replacing
                // whatever width the layout gave it.
                view.getLayoutParams().width = Math.round(MathUtils.convertDpToPixel
                        (adapterModulusDp, context));;
                view.requestLayout();
            }

            @Override
            protected void customizeItem(TextView itemTextView, View itemLine, int index) {
                // Items whose index lies outside the adapter's first and last valid items get the
                // dimmed colour on both line and text; those bounds come from the valid values set
                // below.
                if(index > mLastValidItem || index < mFirstValidItem) {
                    itemTextView.setTextColor(dimedColor);
                    itemLine.setBackgroundColor(dimedColor);
                }
                else {
                    itemTextView.setTextColor(normalColor);
                    itemLine.setBackgroundColor(normalColor);
                }
            }
        };

        // Marks the unwidened range as valid, so only the padded margins render dimmed.
        wheelAdapter.setFirstValidValue(userUnitDarioMinimum);
        wheelAdapter.setLastValidValue(userUnitDarioMaximum);
        return wheelAdapter;
    }
}
