/*
 * Callback that applies a DarioResources for a stated reason.
 */
package com.cynevia.darioandroid.resource;

public interface ILocalizationHandler {
    void applyLocalization(DarioResources res, ApplyLocalizationReason result);
}
