/*
 * Contract for the clearance model: supported values and the current default as seconds strings, a
 * stream of default changes, and bolus-on-board figures for the current or a given clearance.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm;

import java.util.List;

import rx.Observable;

public interface InsulinClearanceDurationModelInterface {
    List<String> getSupportedInsulinClearances();
    boolean setDefaultClearance(String insulinClearanceInSeconds);
    String getDefaultClearanceInSeconds();
    Observable<String> getDefaultClearanceObservable();
    float getBoBLeftInSystem();
    float getBoBLeftInSystem(long clearance);
}
