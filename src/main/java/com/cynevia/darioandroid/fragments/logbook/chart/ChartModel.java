/*
 * Loads glucose-measurement events and returns them as lists, skipping any whose meal reference
 * doesn't match an optional filter. getCurrentEvents opens the database through the adapter,
 * creates the cursor and drains it through getNextEvents, so it must run before getNextEvents is
 * called. close releases the cursor and then the database.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.database.Cursor;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookPeriod;

import java.util.LinkedList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Loads glucose measurements for the logbook chart through a cursor that stays open between calls
 * until close(). The calls are synchronized, since the chart's selection task pages it off the UI
 * thread.
 */
public class ChartModel {

    /**
     * A single-type filter for getCursorByType; the cast in getNextEvents depends on the cursor
     * yielding only glucose measurements.
     */
    private static DarioEventType[] eventsFilter = {DarioEventType.GLUCOSE_MEASUREMENT};

    private SQLiteDatabase mOpenedDatabase;
    private DBAdapter mAdapter;
    private Cursor mCursor;
    private MealReference mMealReference;

    private LogbookPeriod mPeriod = LogbookPeriod.getDefaultPeriod();

    public ChartModel(DBAdapter adapter){
        mAdapter = adapter;
    }

    /**
     * Opens a new cursor and reads it to the end, so the returned list already holds every
     * matching row.
     */
    public synchronized LinkedList<DarioEventBase> getCurrentEvents(){
        mOpenedDatabase = mAdapter.getDBO();

        mCursor = mAdapter.getCursorByType(mOpenedDatabase, eventsFilter);
        return getNextEvents();
    }

    /**
     * The null checks let close run even if getCurrentEvents was never called.
     */
    public synchronized void close(){
        if (mCursor != null) {
            mCursor.close();
        }

        if (mOpenedDatabase != null && mAdapter != null) {
            mAdapter.closeDBO();
            mOpenedDatabase = null;
        }
    }

    /**
     * Null turns the filter off; the value is read on the next getNextEvents call.
     */
    public void setMealReferenceFilter(MealReference reference){
        mMealReference = reference;
    }

    /**
     * Requires getCurrentEvents first, or mCursor is null. Reads from the cursor's position to its
     * end, so a call after getCurrentEvents returns an empty list.
     */
    public synchronized LinkedList<DarioEventBase> getNextEvents() {
        LinkedList<DarioEventBase> list = new LinkedList<>();

        while (mCursor.moveToNext() ){
            DarioEventGlucoseMeasurement event = (DarioEventGlucoseMeasurement) mAdapter.getEventOfType(mCursor);

            // An event is kept only if its meal reference string equals the filter's toString();
            // when a filter is set, an event with no reference is dropped.
            if(mMealReference != null && !mMealReference.toString().equals(event.getMealReference())){
                continue;
            }
            // addFirst reverses the cursor order: rows A, B, C come back as C, B, A.
            list.addFirst(event);
        }
        return list;
    }

    public void setPeriod(LogbookPeriod period){
        mPeriod = period;
    }

}
