/*
 * Mirrors DarioInputValueViewInternalListener callback for callback, but passes a
 * DarioInputValueView instead of a DarioInputValueViewInternal.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;

public interface DarioInputValueViewListener {

    public void onValueChanged(DarioInputValueView view, ValueObject valueObject);

    public void onEnteredNumberOutOfRange(String allowedRangeMin, final String allowedRangeMax);

    public void onEditStart(DarioInputValueView view);

    public void onEditDone(DarioInputValueView view);
}
