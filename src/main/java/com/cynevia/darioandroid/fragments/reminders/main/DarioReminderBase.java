/*
 * Reminder descriptor made of a type name and an alarm interval. It can travel through a Parcel,
 * print itself as JSON and compare by value. writeToParcel and the private Parcel constructor must
 * keep the same field order, string then int, or fields are read back into the wrong slots.
 */
package com.cynevia.darioandroid.fragments.reminders.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class DarioReminderBase implements Parcelable {

    public static final String TYPE_BEFORE_MEAL = "DarioBeforeMealReminder";
    public String darioReminderClassName = "";
    public int alarmInterval = 0;

    public DarioReminderBase() {
    }

    public DarioReminderBase(String classConstantName, int alarmInterval) {
        this();
        this.darioReminderClassName = classConstantName;
        this.alarmInterval = alarmInterval;
    }

    private DarioReminderBase(Parcel pc) {
        this();
        this.darioReminderClassName = pc.readString();
        this.alarmInterval = pc.readInt();
    }

    @Override
    public String toString() {
        // Gson writes the instance fields and skips the static ones, so a before-meal item prints
        // as {"darioReminderClassName":"DarioBeforeMealReminder","alarmInterval":3600}.
        Gson s = new Gson();
        return s.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(darioReminderClassName);
        dest.writeInt(alarmInterval);
    }

    public static final Creator<DarioReminderBase> CREATOR = new Creator<DarioReminderBase>() {
        @Override
        public DarioReminderBase createFromParcel(Parcel in) {
            return new DarioReminderBase(in);
        }

        @Override
        public DarioReminderBase[] newArray(int size) {
            return new DarioReminderBase[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof DarioReminderBase)) return false;

        DarioReminderBase metadata = (DarioReminderBase) o;

        // Two descriptors are equal when both the interval and the type name match. Only the other
        // object's name is null-checked implicitly, through equals being called on it.
        return metadata.alarmInterval == this.alarmInterval && metadata.darioReminderClassName.equals(this.darioReminderClassName);
    }
}
