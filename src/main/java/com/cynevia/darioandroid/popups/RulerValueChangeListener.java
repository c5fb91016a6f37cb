/*
 * Callback that receives a new integer value together with the previous value object.
 */
package com.cynevia.darioandroid.popups;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;

public interface RulerValueChangeListener {
    void onValueChange(int newVal, ValueObject prevValueObject);

}
