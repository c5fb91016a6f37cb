/*
 * Persisted display state of one reminder, stored in the state file as name, timesToShow and
 * showed. Equality and hash use the name only, so two states for the same view are equal whatever
 * their times or flags.
 */
package com.cynevia.darioandroid.usage_reminders.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class UsageReminderState implements Serializable {
    @SerializedName("name")
    @Expose
    String name;
    @SerializedName("timesToShow")
    @Expose
    List<Integer> timesToShow;
    @SerializedName("showed")
    @Expose
    boolean showed;

    public UsageReminderState(String name, List<Integer> timesToShow){
        this.name = name;
        // The list is never left null, so getTimes().size() in isActive() cannot fail on a newly
        // built state.
        this.timesToShow = timesToShow == null ? new LinkedList<Integer>() : timesToShow;
        this.showed = false;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public List<Integer> getTimes() {
        return timesToShow;
    }

    public void setTimesToShow(List<Integer> times) {
        timesToShow = times;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UsageReminderState)) return false;

        UsageReminderState that = (UsageReminderState) o;

        // Requires a non-null name, as does hashCode().
        if (!name.equals(that.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
