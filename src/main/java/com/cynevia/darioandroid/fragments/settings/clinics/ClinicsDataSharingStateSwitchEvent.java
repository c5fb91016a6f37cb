/*
 * Carries whether clinic data sharing was just turned on or off, posted on DarioEventBus by both
 * clinics screens.
 */
package com.cynevia.darioandroid.fragments.settings.clinics;

public class ClinicsDataSharingStateSwitchEvent {
    private boolean enabled;
    public ClinicsDataSharingStateSwitchEvent(boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
