/*
 * Callback that receives the toggled switch, its clinic invitation and the new checked state.
 */
package com.cynevia.darioandroid.fragments.settings.clinics.adapter;

import com.cynevia.darioandroid.rest.model.ClinicInvitationModel;

public interface ClinicsSwitchListener {

    void onSwitchStateChanged(SwitchView switchView, ClinicInvitationModel clinicModel, boolean checked);
}
