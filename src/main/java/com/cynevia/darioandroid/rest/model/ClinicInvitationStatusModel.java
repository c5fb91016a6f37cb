/*
 * Request body for an invitation update that carries only the new status string.
 */
package com.cynevia.darioandroid.rest.model;

import com.google.gson.annotations.Expose;

public class ClinicInvitationStatusModel {
    @Expose
    public String status;

    public ClinicInvitationStatusModel(String status) {
        this.status = status;
    }
}
