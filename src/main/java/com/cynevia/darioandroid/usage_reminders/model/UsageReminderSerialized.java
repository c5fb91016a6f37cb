/*
 * Gson-mapped configuration of one usage reminder as read from the reminder list JSON: where it
 * shows (screen, view name, popup type), its trigger and clean events, a times list and metadata.
 * It also carries a showed flag set at runtime. UsageReminderModel keys it by view name and copies
 * its times and showed flag into UsageReminderState when it is saved.
 */
package com.cynevia.darioandroid.usage_reminders.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cynevia.darioandroid.usage_reminders.events.EventEntity;

import java.util.List;

public class UsageReminderSerialized {

    /**
     * popup type: tooltip or inapp
     */
    @SerializedName("popup_type")
    @Expose
    private String popupType;
    /**
     * screen
     */
    @SerializedName("screen")
    @Expose
    private String screen;
    /**
     * view name
     */
    @SerializedName("view_name")
    @Expose
    private String viewName;
    /**
     * times
     */
    @SerializedName("times")
    @Expose
    private List<Integer> times = null;
    /**
     * dario event trigger
     */
    @SerializedName("trigger")
    @Expose
    private EventEntity trigger;
    /**
     * dario event clear
     */
    @SerializedName("clean")
    @Expose
    private EventEntity clean;
    /**
     * metadata
     */
    @SerializedName("meta_data")
    @Expose
    private MetaData metaData;

    private boolean showed;

    {
        showed = false;
        // Null until Gson or setTimes() fills it.
        times = null;
    }

    public String getPopupType() {
        return popupType;
    }

    public void setPopupType(String popupType) {
        this.popupType = popupType;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public List<Integer> getTimes() {
        return times;
    }

    public void setTimes(List<Integer> times) {
        this.times = times;
    }

    public EventEntity getTrigger() {
        return trigger;
    }

    /**
     * Package-private, so only code in the model package can replace the events after parsing.
     */
    void setTrigger(EventEntity trigger) {
        this.trigger = trigger;
    }

    public EventEntity getClean() {
        return clean;
    }

    void setClean(EventEntity clean) {
        this.clean = clean;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public void setShowed() {
        showed = true;
    }

    public boolean isShowed() {
        return showed;
    }
}
