/*
 * Callbacks for an internal input view. They fire when the value changes, when a number outside
 * the allowed range is entered (with the bounds passed as text), and when editing starts or
 * finishes.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueViewInternal;

public interface DarioInputValueViewInternalListener {
    void onInternalValueChanged(DarioInputValueViewInternal view, ValueObject valueObject);

    void onInternalEnteredNumberOutOfRange(String allowedRangeMin, final String allowedRangeMax);

    void onInternalEditStart(DarioInputValueViewInternal view);

    void onInternalEditDone(DarioInputValueViewInternal view);
}
