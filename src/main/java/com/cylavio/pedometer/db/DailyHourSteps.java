package com.cylavio.pedometer.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Steps counted in one hour of one day. The step counter's total when the row was made is kept as
 * initialStepsCount; stepsCount is what the counter rose since then.
 */
@Entity
public class DailyHourSteps {
    @PrimaryKey(autoGenerate = true)
    private long id;
    @NonNull
    private String dayId;
    private int hour;
    private long stepsCount;
    private long initialStepsCount;
    private long lastUpdate;

    public DailyHourSteps(@NonNull String dayId, int hour, long initialStepsCount, long lastUpdate) {
        this.dayId = dayId;
        this.hour = hour;
        this.initialStepsCount = initialStepsCount;
        this.lastUpdate = lastUpdate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @NonNull
    public String getDayId() {
        return dayId;
    }

    public int getHour() {
        return hour;
    }

    public long getStepsCount() {
        return stepsCount;
    }

    public void setStepsCount(long stepsCount) {
        this.stepsCount = stepsCount;
    }

    public long getInitialStepsCount() {
        return initialStepsCount;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
