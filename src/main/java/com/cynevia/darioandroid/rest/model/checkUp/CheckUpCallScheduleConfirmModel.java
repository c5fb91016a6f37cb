/*
 * Request body for confirming a check-up call, sent by ApiUser.checkupCallScheduleConfirm. Its
 * fields are private, so a caller builds it with the no-argument constructor and then the setters,
 * and Gson writes each field under its snake_case key. Start and end times have setters but no
 * getters, so they are read back only through serialization and toString.
 */
package com.cynevia.darioandroid.rest.model.checkUp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUpCallScheduleConfirmModel {

    public CheckUpCallScheduleConfirmModel() {
    }

    @Expose
    @SerializedName(value = "expert_id")
    private String expertId;

    @Expose
    @SerializedName(value = "start_time")
    private Integer startTime;

    @Expose
    @SerializedName(value = "end_time")
    private Integer endTime;

    @Expose
    @SerializedName(value = "callback_number")
    private String callbackNumber;


    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public void setCallbackNumber(String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public String getExpertId() {
        return expertId;
    }

    public String getCallbackNumber() {
        return callbackNumber;
    }

    /**
     * Joins all four fields into one string, printing null for any that was never set.
     */
    @Override
    public String toString() {
        return "CheckUpCallScheduleConfirmModel{" +
                "expertId='" + expertId + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", callbackNumber='" + callbackNumber + '\'' +
                '}';
    }
}
