/*
 * Pairs a date value with a nested list of integer lists. The fields are protected, so subclasses
 * can read them directly. The two-argument constructor stores the given references without copying
 * them.
 */
package com.cynevia.darioandroid.rest.model.checkUp;

import com.google.gson.annotations.Expose;

import java.util.List;

public class WorkingHoursModel {

    @Expose
    protected Integer date;

    @Expose
    protected List<List<Integer>> hours;


    public WorkingHoursModel() {
    }

    public WorkingHoursModel(Integer date, List<List<Integer>> hours) {
        this.date = date;
        this.hours = hours;
    }


    @Override
    public String toString() {
        return "WorkingHoursModel{" +
                "date=" + date +
                ", hours=" + hours +
                '}';
    }

    public Integer getDate() {
        return date;
    }

    public List<List<Integer>> getHours() {
        return hours;
    }
}
