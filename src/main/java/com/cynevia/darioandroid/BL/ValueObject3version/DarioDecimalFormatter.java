/*
 * Formats and parses decimals in US-style notation without grouping, and keeps a min/max range
 * that parse and getInRangeValue clamp to. Limits are rounded inward with one more fraction digit
 * than the display uses: CEILING for the minimum and FLOOR for the maximum. getRoundedExtremum
 * does this rounding by briefly swapping the shared formatter's rounding mode and digit count.
 * Rounding happens when a limit is set, using the digit count in force at that moment, so the
 * digit count should be set before the limits.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class DarioDecimalFormatter implements DarioFormatter{
    /**
     * Locale.US fixes '.' as the decimal separator, so format and parse agree whatever the device
     * locale.
     */
    NumberFormat mNumberFormatter = NumberFormat.getInstance(Locale.US);
    private float mMinimum;
    private float mMaximum;

    private boolean mShouldValidateMinMaxRanges;

    public void setShouldValidateMinMaxRanges(boolean shouldValidateMinMaxRanges) {
        mShouldValidateMinMaxRanges = shouldValidateMinMaxRanges;
    }

    public DarioDecimalFormatter() {
        mNumberFormatter.setGroupingUsed(false);
        mMinimum = Float.MIN_VALUE;
        mMaximum = Float.MAX_VALUE;

        mShouldValidateMinMaxRanges = true;
    }

    @Override
    public void setMinimum(float mMinimum) {
        int numberOfDigitsAfterDecimalPoint = getMaximumFractionDigits();
        // Example with one display digit: the bound is rounded at two digits, so
        // setMinimum(2.341f) stores 2.35.
        setMaximumFractionDigits(numberOfDigitsAfterDecimalPoint + 1);
        this.mMinimum = getRoundedExtremum(mMinimum, RoundingMode.CEILING);
        setMaximumFractionDigits(numberOfDigitsAfterDecimalPoint);
        // If the new minimum exceeds a positive maximum, it is pulled down to that maximum, e.g.
        // max 10 and setMinimum(12) gives 10; when the maximum is zero or less, no such check
        // runs.
        if (mMaximum > 0 && (!(this.mMinimum <= this.mMaximum))) {
            this.mMinimum = mMaximum;
        }
    }

    @Override
    public float getMaximum() {
        return mMaximum;
    }

    @Override
    public float getMinimum() {
        return mMinimum;
    }

    @Override
    public void setMaximum(float mMaximum) {
        int numberOfDigitsAfterDecimalPoint = getMaximumFractionDigits();
        setMaximumFractionDigits(numberOfDigitsAfterDecimalPoint + 1);
        this.mMaximum = getRoundedExtremum(mMaximum, RoundingMode.FLOOR);
        setMaximumFractionDigits(numberOfDigitsAfterDecimalPoint);
        // Mirror of the minimum rule: with min 5, setMaximum(3) leaves the maximum at 5.
        if (mMinimum > 0 && (!(this.mMinimum <= this.mMaximum))) {
            this.mMaximum = this.mMinimum;
        }
    }

    public int getMaximumFractionDigits() {
        return mNumberFormatter.getMaximumFractionDigits();
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        mNumberFormatter.setRoundingMode(roundingMode);
    }

    public void setMinimumIntegerDigits(int numberOfDigits) {
        mNumberFormatter.setMinimumIntegerDigits(numberOfDigits);
    }

    public void setMaximumFractionDigits(int numberOfDigits) {
        // Setting both digit limits pins the output width: with 2 digits, 5 formats as "5.00".
        mNumberFormatter.setMaximumFractionDigits(numberOfDigits);
        mNumberFormatter.setMinimumFractionDigits(numberOfDigits);
    }


    @Override
    public String format(Number number) {
        return mNumberFormatter.format(number);
    }

    @Override
    public Number parse(String source) {
        Number parsedNumber = null;
        try {
            parsedNumber = mNumberFormatter.parse(source);
        } catch (ParseException e) {
            // On failure the trace is printed, parsedNumber stays null and null is returned just
            // below.
            e.printStackTrace();
        }
        if(parsedNumber == null) return null;
        float parsedFloat = parsedNumber.floatValue();
        // When the value is in range or validation is off, the parser's own Number is returned
        // (Long for whole text, Double otherwise). A clamped value comes back as a Float, e.g.
        // range 1 to 10 and "12" gives 10.0f.
        if (mShouldValidateMinMaxRanges) {
            if (parsedFloat < mMinimum) {
                parsedFloat = mMinimum;
            } else if (parsedFloat > mMaximum) {
                parsedFloat = mMaximum;
            } else {
                return parsedNumber;
            }
        } else {
            return parsedNumber;
        }
        return parsedFloat;
    }

    @Override
    public Number getInRangeValue(Number number) {
        // The result is always a Float, even for an in-range Long input.
        return number.floatValue() > mMaximum ? mMaximum : number.floatValue() < mMinimum ? mMinimum : number.floatValue();
    }

    private float getRoundedExtremum(float extremum, RoundingMode roundingMode) {
        RoundingMode temporaryRoundingMode = mNumberFormatter.getRoundingMode();
        mNumberFormatter.setRoundingMode(roundingMode);
        try {
            extremum = mNumberFormatter.parse(mNumberFormatter.format(extremum)).floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the minimum is reset to 0 and the input is returned unrounded.
            mMinimum = 0f;
        }
        // Restoring the saved rounding mode keeps later format calls unaffected by the CEILING or
        // FLOOR used here.
        mNumberFormatter.setRoundingMode(temporaryRoundingMode);
        return extremum;
    }
}
