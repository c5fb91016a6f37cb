/*
 * Holds one recent activity, identified only by its name. The Firebase gateway reads the name back
 * from the activityName key and takes its modification time from the base entity.
 */
package com.cynevia.darioandroid.fragments.entry.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cynevia.darioandroid.baseBusinessLogicEntities.BaseEntity;

class ActivityEntity extends BaseEntity {
    @Expose
    @SerializedName("activityName")
    public String activityName;

    ActivityEntity(String activityName) {
        this.activityName = activityName;
    }

    String getActivityName() {
        return activityName;
    }

    void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
