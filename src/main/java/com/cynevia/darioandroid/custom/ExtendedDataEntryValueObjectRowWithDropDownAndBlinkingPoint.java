/*
 * A drop-down value row whose inner view row has a blinking point. The factory override makes the
 * superclass build an ExtendedDataEntryValueViewRowWithBlinkingPoint. showBlinkingPoint and
 * hideBlinkingPoint cast mExtendedDataEntryValueViewRow back to that type, so they rely on the
 * field holding the view this factory made.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueViewRowWithBlinkingPoint;

public class ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint extends ExtendedDataEntryValueObjectRowWithDropDown {

    public ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint(Context context) {
        this(context, null);
    }

    public ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBlinkingPoint() {
        ((ExtendedDataEntryValueViewRowWithBlinkingPoint) mExtendedDataEntryValueViewRow).showBlinkingPoint();
    }

    public void hideBlinkingPoint() {
        ((ExtendedDataEntryValueViewRowWithBlinkingPoint) mExtendedDataEntryValueViewRow).hideBlinkingPoint();
    }

    /**
     * The covariant return type lets the blinking point methods cast the stored row without a type
     * check.
     */
    @Override
    protected ExtendedDataEntryValueViewRowWithBlinkingPoint getExtendedDataEntryValueViewRow(Context context) {
        return new ExtendedDataEntryValueViewRowWithBlinkingPoint(context);
    }
}
