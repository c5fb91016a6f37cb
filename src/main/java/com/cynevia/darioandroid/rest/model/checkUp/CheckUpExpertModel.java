/*
 * Expert details and availability returned by the check-up call GET endpoint. Callers can only
 * read this model, because every field is private and only getters are provided. Gson fills the
 * fields by reflection and maps the expert_id and working_hours keys to their camelCase names.
 */
package com.cynevia.darioandroid.rest.model.checkUp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckUpExpertModel {

    @Expose
    private String name;

    @Expose
    private String phone;

    @Expose
    private String timezone;

    public CheckUpExpertModel() {
    }

    @Expose
    @SerializedName(value = "expert_id")
    private String expertId;

    @Expose
    @SerializedName(value = "working_hours")
    private List<WorkingHoursModel> workingHours;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getExpertId() {
        return expertId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller also change this model; it is
     * null when the key was absent from the response.
     */
    public List<WorkingHoursModel> getWorkingHours() {
        return workingHours;
    }

    @Override
    public String toString() {
        return "CheckUpExpertModel{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", timezone='" + timezone + '\'' +
                ", expertId='" + expertId + '\'' +
                ", workingHours=" + workingHours +
                '}';
    }
}
