/*
 * Carries the result of the insulin check: the inadequate flag, the average amount and the number
 * of events averaged. It has no setters. The no-arg form gives false, a null average and a count
 * of zero.
 */
package com.cynevia.darioandroid.fragments.insulin;

public class ResultHolder {

    private boolean isInadequate;
    private Float mAverageValue;
    private int mEventsCount;

    public ResultHolder(){

    }

    public ResultHolder(boolean isInadequate, Float averageValue, int eventsCount){
        this.isInadequate = isInadequate;
        mAverageValue = averageValue;
        mEventsCount = eventsCount;
    }

    public boolean isInadequate() {
        return isInadequate;
    }

    public Float getAverageValue() {
        return mAverageValue;
    }

    public int getEventsCount() {
        return mEventsCount;
    }
}
