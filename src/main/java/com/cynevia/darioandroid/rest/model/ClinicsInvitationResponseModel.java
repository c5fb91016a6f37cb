/*
 * Response envelope for the invitation calls, with status and error fields plus a list of
 * invitations.
 */
package com.cynevia.darioandroid.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ClinicsInvitationResponseModel {
    @Expose
    public int status;
    @Expose
    public RequestError error;
    @Expose
    public List<ClinicInvitationModel> data;
}
