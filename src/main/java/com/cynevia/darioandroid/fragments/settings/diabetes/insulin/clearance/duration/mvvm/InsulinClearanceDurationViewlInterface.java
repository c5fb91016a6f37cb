/*
 * Callbacks the view model uses to show the supported clearance labels and the current default
 * label.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm;

import java.util.List;

public interface InsulinClearanceDurationViewlInterface {
    void setInsulinClearanceSupportedValues(List<String> value);
    void setDefaultClearanceInHours(String clearanceInHours);
}
