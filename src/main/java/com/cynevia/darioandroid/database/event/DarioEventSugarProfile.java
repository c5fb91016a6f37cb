package com.cynevia.darioandroid.database.event;

import com.cynevia.darioandroid.database.EventLogValuesProvider;
import com.google.gson.JsonObject;

/**
 * A sugar profile: a named measurement reminder with its message, on/off state, repeat duration,
 * date range and daily time range. Dates and times are kept in milliseconds and sent in seconds,
 * as JsonInDbConverter reads them back.
 */
public class DarioEventSugarProfile extends DarioEventBase {

    private String name;
    private String message;
    private Boolean state;
    private Long duration;
    private Long startDate;
    private Long endDate;
    private Long startTime;
    private Long endTime;

    @Override
    public JsonObject toJson(Long masterAppId) {
        JsonObject json = super.toJson(masterAppId);
        json.addProperty(EventLogValuesProvider.NAME, name);
        json.addProperty(EventLogValuesProvider.MESSAGE, message);
        json.addProperty(EventLogValuesProvider.STATE, state);
        json.addProperty(EventLogValuesProvider.DURATION, duration);
        json.addProperty(EventLogValuesProvider.START_DATE, toSeconds(startDate));
        json.addProperty(EventLogValuesProvider.END_DATE, toSeconds(endDate));
        json.addProperty(EventLogValuesProvider.START_TIME, toSeconds(startTime));
        json.addProperty(EventLogValuesProvider.END_TIME, toSeconds(endTime));
        return json;
    }

    private static Long toSeconds(Long millis) {
        return millis == null ? null : millis / 1000;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
