/*
 * Holds the events of one day starting at startOfTheDay, along with their cached drawing data, an
 * average value, the meal references and an open flag for the list row. Days sort newest first and
 * count as equal when their start times match.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.MealReference;

import java.util.ArrayList;
import java.util.TreeSet;

public class DayWithData implements Comparable<DayWithData> {

    private boolean mIsOpen;
    public ArrayList<DarioEventBase> events = new ArrayList<>();
    public ArrayList<CachedData> cachedEvents = new ArrayList<>();
    public long startOfTheDay;
    public ValueObject avgResult;
    public TreeSet<MealReference> availableReferences = new TreeSet<>();

    public DayWithData() {
    }

    @Override
    public int compareTo(DayWithData o) {
        // The order is reversed, so a later start sorts before an earlier one and sorting puts the
        // newest day first.
        return startOfTheDay < o.startOfTheDay ? 1 : startOfTheDay == o.startOfTheDay ? 0 : -1;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void setOpen(boolean open) {
        mIsOpen = open;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof DayWithData) {
            DayWithData other = (DayWithData) o;
            // Equality depends only on the start of the day, so two objects for the same day count
            // as duplicates.
            return other.startOfTheDay == this.startOfTheDay;
        }
        return false;
    }

    @Override
    public String toString() {
        return String.valueOf(startOfTheDay);
    }

    public boolean contains(DarioEventGlucoseMeasurement val) {
        return events != null && events.contains(val);
    }
}
