/*
 * A dropdown data-entry row for insulin that shows a bolus and a basal value side by side, built
 * on the generic value-object dropdown row. It supplies DataEntryInsulinValueViewRow as the inner
 * row and forwards each bolus or basal getter, setter and text update to that row. Callers
 * therefore never touch the inner views directly.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueObjectRowWithDropDown;

public class DataEntryInsulinDropdownView extends DataEntryValueObjectRowWithDropDown<DataEntryInsulinValueViewRow> {

    public DataEntryInsulinDropdownView(Context context) {
        this(context, null);
    }

    public DataEntryInsulinDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    /**
     * Fixes the inner row type to the two-value insulin row, which every forwarding method below
     * relies on through mDataEntryValueViewRow.
     */
    @Override
    protected DataEntryInsulinValueViewRow createValueViewRow(Context context) {
        return new DataEntryInsulinValueViewRow(context);
    }

    public void setBolusValueDescription(String text) {
        mDataEntryValueViewRow.setBolusValueDescription(text);
    }

    public void setBasalValueDescription(String text) {
        mDataEntryValueViewRow.setBasalValueDescription(text);
    }

    public void setBasalValue(ValueObject valueObject) {
        mDataEntryValueViewRow.setBasalValue(valueObject);
    }

    public void setBolusValue(ValueObject valueObject) {
        mDataEntryValueViewRow.setBolusValue(valueObject);
    }

    public boolean isBasalEmpty() {
        return mDataEntryValueViewRow.isBasalEmpty();
    }

    public boolean isBolusEmpty() {
        return mDataEntryValueViewRow.isBolusEmpty();
    }

    public ValueObject getBasalValueObject() {
        return mDataEntryValueViewRow.getBasalValueObject();
    }

    public ValueObject getBolusValueObject() {
        return mDataEntryValueViewRow.getBolusValueObject();
    }
    
    /**
     * True only when both bolus and basal lack a user-unit value, as decided by the inner row.
     */
    public boolean isEmpty() {
        return mDataEntryValueViewRow.isEmpty();
    }

    /**
     * Checks the value objects themselves rather than their numbers, and is true as soon as either
     * one is missing. Example: bolus object holding 2 and basal object null gives isEmpty false
     * but isNull true.
     */
    public boolean isNull() {
        return mDataEntryValueViewRow.getBolusValueObject() == null || mDataEntryValueViewRow.getBasalValueObject() == null;
    }

    /**
     * Parsing, comma handling and fallback on bad text follow
     * InsulinValueView.updateValueObjectFromText.
     */
    public void updateBasalValueObjectFromText(String text) {
        mDataEntryValueViewRow.updateBasalValueObjectFromText(text);
    }

    public void updateBolusValueObjectFromText(String text) {
        mDataEntryValueViewRow.updateBolusValueObjectFromText(text);
    }

    /**
     * Exposes the inner row for callers that need members not forwarded here.
     */
    public DataEntryInsulinValueViewRow getInsulinRow() {
        return mDataEntryValueViewRow;
    }
}
