/*
 * Settings for one serving unit, fixed at construction: its label, wheel step sizes, decimal
 * places, optional min and max, and a creator that builds the ValueObject for that unit. The two
 * shorter constructors chain to the full one and fill the missing bounds and creator with null.
 */
package com.cynevia.darioandroid.fragments.entry.utils;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;

import java.util.HashMap;

public class ServingUnitInfo {

    private String mUnit;
    /**
     * Smallest step between wheel values, for example 0.1 when one decimal place is shown.
     */
    private float mSimpleStep;
    private int mMiddleStep;
    private int mMainStep;
    private int mFractionalSymbolsCount;

    private Number mValueMax;
    private Number mValueMin;

    private ValueObjectCreator mValueObjectCreator;

    public ServingUnitInfo(String unit, float step, int middleStep, int stepCount, int roundPrecision) {
        this(unit, step, middleStep, stepCount, roundPrecision, null, null);
    }

    public ServingUnitInfo(String unit, float step, int middleStep, int stepCount, int roundPrecision, Number valueMin, Number valueMax) {
        this(unit, step, middleStep, stepCount, roundPrecision, valueMin, valueMax, null);
    }

    public ServingUnitInfo(String unit, float step, int middleStep, int stepCount, int roundPrecision, Number valueMin, Number valueMax, ValueObjectCreator valueObjectCreator){
        mUnit = unit;

        mSimpleStep = step;
        mMiddleStep = middleStep;
        // Stored from stepCount and returned again by getStepCount.
        mMainStep = stepCount;
        mFractionalSymbolsCount = roundPrecision;
        mValueMin = valueMin;
        mValueMax = valueMax;
        mValueObjectCreator = valueObjectCreator;
    }

    public String getUnit() {
        return mUnit;
    }

    public float getStep() {
        return mSimpleStep;
    }

    public int getMiddleStep() {
        return mMiddleStep;
    }

    public int getStepCount() {
        return mMainStep;
    }

    public int getFractionalSymbolsCount() {
        return mFractionalSymbolsCount;
    }

    public Number getMaxValue() {
        return mValueMax;
    }

    public Number getMinValue() {
        return mValueMin;
    }

    /**
     * Delegates to the creator passed to the full constructor; the other constructors leave it
     * null.
     */
    public ValueObject createValueObject(HashMap<String, Object> settings,  Number valueInSystemUnits) {
        return mValueObjectCreator.create(settings, valueInSystemUnits);
    }
}
