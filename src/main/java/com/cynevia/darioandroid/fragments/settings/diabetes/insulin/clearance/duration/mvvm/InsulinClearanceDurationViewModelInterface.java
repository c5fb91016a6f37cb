/*
 * Operations a clearance settings screen calls on its view model: connect and disconnect, picking
 * and saving a clearance label, reading the options and current label, checking editability and
 * reapplying localized text.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm;

import com.cynevia.darioandroid.resource.DarioResources;

import java.util.List;

public interface InsulinClearanceDurationViewModelInterface {
    void connect();
    void disconnect();
    void newInsulinClearanceChosen(String insulinClearanceInSeconds);
    boolean saveDefaultClearance(String defaultClearance);
    String getDefaultClearance();
    List<String> getInsulinClearances();
    boolean isEditable();
    void applyLocalization(DarioResources r);
}
