/*
 * Bundles the result of a background selection lookup: the fragment, the older days loaded up to
 * the chosen event, and that glucose measurement.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;

import java.util.LinkedList;

class SelectionResult {
    final TimeLineFragment owner;
    LinkedList<DayWithData> list;
    DarioEventGlucoseMeasurement event;

    SelectionResult(TimeLineFragment fragment, LinkedList<DayWithData> list, DarioEventGlucoseMeasurement event){
        owner = fragment;
        this.list = list;
        this.event = event;
    }
}
