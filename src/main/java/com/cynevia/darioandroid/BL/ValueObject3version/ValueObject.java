/*
 * Stores a value in system units plus a multiplicative coefficient to user units, where user =
 * system × coefficient. It also holds the formatter and label used to show the user-unit value.
 * The no-argument constructor uses a coefficient of 1. getClone gives a shallow copy that shares
 * the formatter and Number instances with the original.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

public class ValueObject implements Cloneable{
    private Number mValueInSystemUnits;
    private Number mConvertionCoeficient;
    private DarioFormatter mNumberFormatterForUserUnits;
    private String mLabelForUserUnits;

    public ValueObject(Number convertionCoeficient) {
        this.mConvertionCoeficient = convertionCoeficient;
    }

    public ValueObject() {
        this(1f);
    }

    public Number getConvertionCoefficient() {
        return mConvertionCoeficient;
    }

    public void setConversionCoefficient(Number coeficient) {
        this.mConvertionCoeficient = coeficient;
    }


    public Number getValueInSystemUnits() {
        return mValueInSystemUnits;
    }

    public Number getValueInUserUnits() {
        // Returns a Double, e.g. system 2.5 with coefficient 10 gives 25.0; a null value stays
        // null.
        return mValueInSystemUnits == null ? null : mValueInSystemUnits.doubleValue() * mConvertionCoeficient.doubleValue();
    }

    public void setValueInUserUnits(Number value) {
        // A Long is divided in double and stored as a Double. Any other Number, including Integer
        // and Double, is narrowed to float and stored as a Float, e.g. coefficient 10 and Integer
        // 25 give 2.5f. A zero coefficient gives Infinity or NaN rather than an exception.
        this.mValueInSystemUnits = value == null ? null
                : value.getClass() == Long.class ? (Number) (value.longValue() / this.mConvertionCoeficient.doubleValue())
                : (Number) (value.floatValue() / this.mConvertionCoeficient.floatValue());
    }

    public void setValueInSystemUnits(Number systemValue) {
        this.mValueInSystemUnits = systemValue;
    }

    public void setNumberFormatterForUserUnits(DarioFormatter numberFormatterForUserUnits) {
        mNumberFormatterForUserUnits = numberFormatterForUserUnits;
    }

    public DarioFormatter getNumberFormatterForUserUnits() {
        return mNumberFormatterForUserUnits;
    }

    public void setLabelForUserUnits(String labelForUserUnits) {
        this.mLabelForUserUnits = labelForUserUnits;
    }

    public String getLabelForUserUnits() {
        return mLabelForUserUnits;
    }


    /**
     * Has an effect only when the formatter is a DarioDecimalFormatter; otherwise, including when
     * it is null, it does nothing.
     */
    public void setShouldValidateMinMaxRanges(boolean flag) {
        if(mNumberFormatterForUserUnits instanceof DarioDecimalFormatter) {
            ((DarioDecimalFormatter)mNumberFormatterForUserUnits).setShouldValidateMinMaxRanges(flag);
        }
    }

    @Override
    protected ValueObject clone() throws CloneNotSupportedException {
        // Object.clone copies fields, so the clone shares the formatter, and changing the range
        // through the clone changes the original's too.
        return (ValueObject) super.clone();
    }

    public ValueObject getClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            // Falls back to returning this same instance instead of a copy.
            return this;
        }
    }
}
