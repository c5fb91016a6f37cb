/*
 * Callback the presenter uses to start picking a caregiver contact.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.caregiver;

public interface CaregiverChooser {
    void chooseCaregiverInAnotherActivity();
}
