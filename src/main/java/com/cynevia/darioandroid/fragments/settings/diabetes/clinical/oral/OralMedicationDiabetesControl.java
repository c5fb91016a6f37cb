/*
 * Localization handler with no state and no views; applying localization does nothing.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.clinical.oral;

import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.ILocalizationHandler;

public class OralMedicationDiabetesControl implements ILocalizationHandler {

    /**
     * Nothing to relabel, so the reason is ignored.
     */
    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {

    }
}
