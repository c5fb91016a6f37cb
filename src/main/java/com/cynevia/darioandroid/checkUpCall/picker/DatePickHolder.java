/*
 * Pairs a working-hours entry with a display label for a date picker. Equality and hashing use
 * only the inherited date, so two holders with the same date but different labels count as equal,
 * and toString returns the label.
 */
package com.cynevia.darioandroid.checkUpCall.picker;

import com.cynevia.darioandroid.rest.model.checkUp.WorkingHoursModel;

import java.util.List;
import java.util.Objects;

public class DatePickHolder extends WorkingHoursModel
{
    private String dateString;

    public DatePickHolder(String dateString, Integer date, List<List<Integer>> hour)
    {
        super(date, hour);
        this.dateString = dateString;
    }

    @Override
    public int hashCode()
    {
        // A null date hashes to 0, which matches equals treating two null dates as equal through
        // Objects.equals.
        return date != null ? date.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DatePickHolder && Objects.equals(date, ((DatePickHolder) obj).date);
    }

    @Override
    public String toString()
    {
        return dateString;
    }
}
