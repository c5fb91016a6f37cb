/*
 * One clinic invitation as parsed by Gson, with snake_case JSON keys mapped to camelCase fields
 * through @SerializedName. The numbers are boxed Integers, so a key missing from the JSON leaves
 * its field null rather than 0.
 */
package com.cynevia.darioandroid.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClinicInvitationModel {

    @Expose
    public String id;

    @Expose
    public String status;

    @Expose
    public String consent;

    @Expose
    public Integer created;

    @Expose
    @SerializedName (value = "clinic_id")
    public Integer clinicId;

    @Expose
    public Integer modified;

    @Expose
    @SerializedName (value = "clinic_name")
    public String clinicName;
}
