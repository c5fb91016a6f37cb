/*
 * Pairs a selected date with the event chosen on it, if any; the one-argument constructor leaves
 * the event null.
 */
package com.cynevia.darioandroid.fragments.logbook.tools;

import com.cynevia.darioandroid.database.event.DarioEventBase;

public class DateSelectionInfo<T extends DarioEventBase> {
    private Long mDate;
    private T mEvent;


    public DateSelectionInfo(Long date, T event) {
        mDate = date;
        mEvent = event;
    }

    public DateSelectionInfo(Long date) {
        this(date, null);
    }

    public Long getDate() {
        return mDate;
    }

    public T getEvent() {
        return mEvent;
    }

    @Override
    public String toString() {
        return "DateSelectionInfo{" +
                "mDate=" + mDate +
                ", mEvent=" + mEvent +
                '}';
    }
}
