/*
 * Represents one quantity as a whole count of a main unit plus a remainder in a secondary unit,
 * each held by its own ValueObject. The system-unit total is the sum of both parts. Setting it
 * converts the whole amount into secondary user units, then splits that into whole main units and
 * the leftover. The single-value user-unit accessors are disabled, so callers read and write the
 * parts directly. Both parts must be set before setValueInSystemUnits or
 * getNumberOfSecondaryValuesInMainValue is called.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

import com.cynevia.darioandroid.utils.DarioUtils;

public class DoubleValueObject extends ValueObject {
    private ValueObject mMainValue;
    private ValueObject mSecondaryValue;

    /**
     * These limits are only stored and returned; nothing in this class checks values against them.
     */
    private float mMinDoubleValue;
    private float mMaxDoubleValue;


    public float getMaxDoubleValue() {
        return mMaxDoubleValue;
    }

    public void setMaxDoubleValue(float maxDoubleValue) {
        this.mMaxDoubleValue = maxDoubleValue;
    }

    public float getMinDoubleValue() {
        return mMinDoubleValue;
    }

    public void setMinDoubleValue(float minDoubleValue) {
        this.mMinDoubleValue = minDoubleValue;
    }

    @Override
    public Number getValueInSystemUnits() {
        // A missing part, or a part holding no value, counts as 0, so an empty object sums to 0.
        float mainValue = mMainValue != null && mMainValue.getValueInSystemUnits() != null ? mMainValue.getValueInSystemUnits().floatValue() : 0;
        float secondaryValue = mSecondaryValue != null && mSecondaryValue.getValueInSystemUnits() != null ? mSecondaryValue.getValueInSystemUnits().floatValue() : 0;
        return mainValue + secondaryValue;
    }

    @Override
    public void setValueInSystemUnits(Number systemValue) {
        // A null argument leaves both parts as they were.
        if(systemValue == null) return;
        mSecondaryValue.setValueInSystemUnits(systemValue);

        // split the total, expressed in secondary units, into whole main units and the secondary remainder
        float conversionCoefficient = mSecondaryValue.getConvertionCoefficient().floatValue() / mMainValue.getConvertionCoefficient().floatValue();
        // Example with coefficients 1 (main) and 12 (secondary) and system value 5.5: the
        // secondary shows 66, main = (int)(66 / 12) = 5, and the remainder is 66 - 60 = 6. The
        // parts then sum back to 5.5 system units. The int cast truncates toward zero.
        int mainValue = (int) (mSecondaryValue.getValueInUserUnits().floatValue() / conversionCoefficient);
        float secondaryValue = mSecondaryValue.getValueInUserUnits().floatValue() - mainValue * conversionCoefficient;

        mMainValue.setValueInUserUnits(mainValue);
        mSecondaryValue.setValueInUserUnits(secondaryValue);
    }

    @Override
    public Number getValueInUserUnits() {
        // Always returns null; read the parts through getMainValueObject and getSecondaryValue
        // instead.
        DarioUtils.log("DoubleValueObject used another interface to get values in user units");
        return null;
    }

    @Override
    public void setValueInUserUnits(Number value) {
        DarioUtils.log("DoubleValueObject used another interface to get values in user units");
    }

    public void setMainValue(ValueObject mainValue) {
        this.mMainValue = mainValue;
    }

    public ValueObject getMainValueObject() {
        return mMainValue;
    }

    public void setSecondaryValue(ValueObject secondaryValue) {
        this.mSecondaryValue = secondaryValue;
    }

    public ValueObject getSecondaryValue() {
        return mSecondaryValue;
    }

    public int getNumberOfSecondaryValuesInMainValue() {
        // Rounds the ratio of the coefficients, e.g. 12 and 1 give 12.
        return Math.round(mSecondaryValue.getConvertionCoefficient().floatValue() / mMainValue.getConvertionCoefficient().floatValue());
    }

}
