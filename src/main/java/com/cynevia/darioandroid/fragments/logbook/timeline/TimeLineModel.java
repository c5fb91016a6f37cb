/*
 * Pages glucose-measurement events from the database into day groups for a timeline, and
 * repositions that paging after events are removed. getCurrentEvents opens the database, queries a
 * cursor filtered by event type and meal reference, moves it to the first row and hands off to
 * getNextDays. getNextDays builds days through getNextDay and attaches each day's average. The
 * cursor, the open database and mLowerDate (midnight of the oldest day handed out) are shared by
 * all calls, so update and moveToStartOfTheDay move that same cursor. close releases the cursor
 * and the database handle.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

import android.database.Cursor;
import android.util.Log;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.communication.sync.ShortEventsData;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.tools.TimeLineDtsHelper;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import net.sqlcipher.database.SQLiteDatabase;

public class TimeLineModel {
    /**
     * Upper bound on the number of days one getNextDays call returns.
     */
    private static final long MINIMUM_COUNT_INTERVAL_FOR_ONE_SELECTION = 10L;
    /**
     * Only glucose measurements are queried, which is what lets getNextDays and createNextEvent
     * cast every row to DarioEventGlucoseMeasurement.
     */
    private static DarioEventType[] eventsFilter = new DarioEventType[]{DarioEventType.GLUCOSE_MEASUREMENT};
    private final GregorianCalendar mCalendar;
    /**
     * Midnight of the oldest day loaded so far; -1 means nothing is loaded yet, and then every
     * removed event with a positive dts counts as inside the loaded range in update.
     */
    private long mLowerDate;
    private SQLiteDatabase mOpenedDatabase;
    private DataLoadListener mDataLoadListener;
    /**
     * Set while update rebuilds the cursor; getNextDays and getNextDay return empty results while
     * it is true.
     */
    private boolean mIsUpdating;
    private Cursor mCursor;
    private MealReference mMealReference;
    private DBAdapter mAdapter;
    private DarioResources mRes;

    public TimeLineModel(DBAdapter adapter, DarioResources res) {
        mLowerDate = -1;
        mAdapter = adapter;
        mRes = res;
        mCalendar = new GregorianCalendar();
        mIsUpdating = false;
    }

    /**
     * Starts paging from the first row of a fresh query. A cursor that throws
     * IllegalStateException on the first move, or has no rows, yields an empty list; otherwise the
     * first batch of up to ten days is returned.
     */
    public LinkedList<DayWithData> getCurrentEvents(MealReference reference) {
        synchronized (mAdapter.dbLock) {
            mMealReference = reference;
            mOpenedDatabase = mAdapter.getDBO();
            mCursor = mAdapter.getCursorByType(mOpenedDatabase, eventsFilter, mMealReference);
            boolean hasMoveToNext;
            try {
                hasMoveToNext = mCursor.moveToNext();
            } catch (IllegalStateException illegal) {
                DarioUtils.logE(illegal.toString());
                return new LinkedList<>();
            }

            if (!hasMoveToNext) {
                return new LinkedList<>();
            }
            return getNextDays();
        }
    }

    /**
     * A model that has never queried counts as closed, so getNextDays returns an empty list before
     * getCurrentEvents has run.
     */
    public boolean isClosed() {
        return mCursor == null || mCursor.isClosed();
    }

    /**
     * mOpenedDatabase is cleared after closeDBO so that a second close does not release the handle
     * again.
     */
    public void close() {
        if (mCursor != null)
            mCursor.close();
        if (mAdapter != null && mOpenedDatabase != null) {
            mAdapter.closeDBO();
            mOpenedDatabase = null;
        }
    }

    /**
     * Builds up to ten consecutive days and stops early once the cursor has moved past its last
     * row. Each getNextDay call leaves the cursor on the first row of the following day, so calls
     * chain without skipping rows. onLoadStart fires before the lock is taken.
     */
    public LinkedList<DayWithData> getNextDays() {
        if (mDataLoadListener != null)
            mDataLoadListener.onLoadStart();
        synchronized (mAdapter.dbLock) {
            LinkedList<DayWithData> result = new LinkedList<>();
            if (mIsUpdating || isClosed())
                return result;
            for (int i = 0; i < MINIMUM_COUNT_INTERVAL_FOR_ONE_SELECTION; i++) {
                if (mCursor.getPosition() == mCursor.getCount()) {
                    break;
                }
                DayWithData tmp = getNextDay();
                // The average is the plain mean of the raw glucose values, e.g. readings 100, 120
                // and 140 give 360 / 3 = 120, which is passed on as the initial SI value.
                float sum = 0;
                for (DarioEventBase event : tmp.events) {
                    sum += ((DarioEventGlucoseMeasurement) event).getGlucoseValue();
                }
                tmp.avgResult = ValueFactory.newObjectForAverageMeasurementValueWithInitialSIValue(mRes, mAdapter, sum / tmp.events.size());
                result.add(tmp);
            }
            if (mDataLoadListener != null)
                mDataLoadListener.onLoadFinish();
            return result;
        }
    }

    private DarioEventGlucoseMeasurement createNextEvent() {
        return (DarioEventGlucoseMeasurement) mAdapter.getEventOfType(mCursor);
    }

    /**
     * Reads the current row as the day's first event, takes its midnight as the day start and
     * records it in mLowerDate, then moves forward collecting rows at or after that midnight. The
     * first earlier row ends the day and stays current for the next call, which presumes newer
     * rows come first. A failure on the first row returns an empty day; a failure later keeps the
     * events already gathered.
     */
    private DayWithData getNextDay() {
        DayWithData result = new DayWithData();
        if (mIsUpdating || isClosed())
            return result;
        DarioEventGlucoseMeasurement e;
        try {
            e = createNextEvent();
        } catch (Exception illgal) {
            DarioUtils.log(illgal.toString());
            return result;
        }
        result.startOfTheDay = getStartOfTheDay(e.getCheckedTransactionDts());
        mLowerDate = result.startOfTheDay;
        result.events.add(e);
        result.cachedEvents.add(new CachedData(e));
        result.availableReferences.add(MealReference.getConstantfromValue(e.getMealReference()));
        try {
            while (mCursor.moveToNext()) {
                e = createNextEvent();
                // Rows that yield no event are skipped without ending the day.
                if (e == null) {
                    continue;
                }
                if (e.getCheckedTransactionDts() >= result.startOfTheDay) {
                    result.events.add(e);
                    result.cachedEvents.add(new CachedData(e));
                    result.availableReferences.add(MealReference.getConstantfromValue(e.getMealReference()));
                } else {
                    break;
                }
            }
        } catch (Exception illegaExceptionl) {
            DarioUtils.log(illegaExceptionl.toString());
        }
        return result;
    }

    /**
     * Truncates to 00:00:00.000 of the same day in the default time zone, e.g. 14:35:20.123
     * becomes 00:00:00.000 that day; the one calendar object is reused on every call.
     */
    private long getStartOfTheDay(long currentTransactionDts) {
        mCalendar.setTimeInMillis(currentTransactionDts);
        mCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        mCalendar.set(GregorianCalendar.MINUTE, 0);
        mCalendar.set(GregorianCalendar.SECOND, 0);
        mCalendar.set(GregorianCalendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }

    public void update(HashSet<ShortEventsData> removedData, DaysAdapter adapter) {
        update(removedData, adapter, false);
    }

    /**
     * A null argument or an update already in progress returns at once. An empty cursor or
     * removeAll rebuilds from the first row with a full adapter refresh. Otherwise it picks a row
     * that still exists to resume from, requeries, seeks that row, aligns it to its day start and
     * passes the removed events inside the loaded range to the adapter. Any exception falls back
     * to a fresh cursor on the first row and a full refresh.
     */
    public void update(HashSet<ShortEventsData> removedEvents, DaysAdapter adapter
            , boolean removeAll) {
        if (removedEvents == null || adapter == null)
            return;
        if (mIsUpdating)
            return;
        mIsUpdating = true;
        if (mCursor.getCount() == 0 || removeAll) {
            mCursor.close();
            mCursor = mAdapter.getCursorByType(mOpenedDatabase, eventsFilter, mMealReference);
            mCursor.moveToNext();
            mLowerDate = -1;
            mIsUpdating = false;
            adapter.updateAvgValueObjects();
            adapter.updateAll();
            adapter.notifyDataSetChanged();
            return;
        }
        try {
            // Clamp the cursor onto a real row (past the end goes back to the last row, before the
            // start goes to the first) so the column reads below succeed.
            if (mCursor.getPosition() == mCursor.getCount()) {
                mCursor.moveToPrevious();
            }
            if (mCursor.getPosition() == -1) {
                mCursor.moveToNext();
            }
            //roll
            boolean isChanged = false;
            // The current row is the default resume point; it is matched against removed events by
            // eid and sid, and found again after the requery by id.
            Long idTmp = mCursor.getLong(mCursor.getColumnIndex("id"));
            Long idToRoll = idTmp;
            Long eidTmp = mCursor.getLong(mCursor.getColumnIndex("eid"));
            Long eidToRoll = eidTmp;
            Long sidTmp = mCursor.getLong(mCursor.getColumnIndex("sid"));
            Long sidToRoll = sidTmp;
            HashSet<ShortEventsData> affectedEvents = new HashSet<>();
            Iterator<ShortEventsData> iterator = removedEvents.iterator();
            while (iterator.hasNext()) {
                ShortEventsData event = iterator.next();

                //get event dts
                if (event.dts == null) {
                    // A removed event without dts is looked up by sid and eid, then by original
                    // sid and eid, and the dts is written back into the caller's set element.
                    DarioEventBase e = mAdapter.getEventBySidAndEid(event.sid, event.eid);
                    if (e == null)
                        e = mAdapter.getEventByOriginalSidAndEid(event.sid, event.eid);
                    event.dts = TimeLineDtsHelper.getDts(e);
                }
                // Only events newer than the oldest loaded midnight fall in a loaded day and are
                // passed to the adapter.
                if (event.dts > mLowerDate) {
                    affectedEvents.add(event);
                    // If the resume row itself was removed, walk back to the nearest earlier row
                    // not among the affected events, then step back once more. When that extra
                    // step is impossible, or the walk runs off the front, the target becomes -1,
                    // meaning resume from the first row.
                    if (eidToRoll.equals(event.eid) && sidToRoll.equals(event.sid)) {
                        while (mCursor.moveToPrevious()) {
                            Long id = mCursor.getLong(mCursor.getColumnIndex("id"));
                            Long eid = mCursor.getLong(mCursor.getColumnIndex("eid"));
                            Long sid = mCursor.getLong(mCursor.getColumnIndex("sid"));
                            if (!contains(affectedEvents, eid, sid)) {
                                idToRoll = id;
                                eidToRoll = eid;
                                sidToRoll = sid;
                                if (!mCursor.moveToPrevious()) {
                                    idToRoll = -1L;
                                }
                                break;
                            } else {
                                Log.d("DADA", "skip id=" + mCursor.getLong(mCursor.getColumnIndex("id")));
                            }
                        }
                        if (mCursor.getPosition() == -1) {
                            idToRoll = -1L;
                        }
                    }
                    isChanged = true;

                }

            }
            Log.d("DADA", "idToRoll=" + idToRoll);
            // The requery reflects the removals but invalidates old row positions, which is why
            // the resume point is kept by id.
            mCursor.close();
            mCursor = mAdapter.getCursorByType(mOpenedDatabase, eventsFilter, mMealReference);
            if (mCursor.getCount() == 0) {
                mLowerDate = -1;
                mIsUpdating = false;
                adapter.updateAll();
                return;
            }
            if (!idToRoll.equals(-1L)) {

                // Seek forward to the saved id; if that id is gone, the loop leaves the cursor
                // past the last row.
                while (mCursor.moveToNext()) {
                    if (idToRoll.equals(mCursor.getLong(mCursor.getColumnIndex("id")))) {
                        break;
                    } else {
                        Log.d("DADA", "roll event date = " + new Date(mCursor.getLong(mCursor.getColumnIndex("joined_dts"))) + " id =" + mCursor.getLong(mCursor.getColumnIndex("id")));

                    }
                }
            } else {
                mCursor.moveToNext();
            }
            if (isChanged) {
                if (mCursor.getCount() == 0) {
                    adapter.updateAll();
                } else {
                    // Re-align to the day boundary so mLowerDate again holds a midnight, and clear
                    // the flag before handing the affected events and the new lower date to the
                    // adapter.
                    moveToStartOfTheDay();
                    mIsUpdating = false;
                    adapter.updateEvents(affectedEvents
                            , mMealReference, mLowerDate, mAdapter, mRes);
                }
            }
        } catch (Exception illegal) {
            // The fallback resets the paging state as the removeAll path does, but without
            // updateAvgValueObjects.
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            mCursor = mAdapter.getCursorByType(mOpenedDatabase, eventsFilter, mMealReference);
            mCursor.moveToNext();
            mLowerDate = -1;
            mIsUpdating = false;
            adapter.updateAll();
            return;
        }
        mIsUpdating = false;
    }

    /**
     * Sets mLowerDate to midnight of the current row's joined_dts, then steps back over rows dated
     * before the next midnight. E.g. a row at 15:00 gives mLowerDate 00:00 that day, and the walk
     * stops on the first earlier row at or after 00:00 of the next day; reaching the front puts
     * the cursor on the first row. An IndexOutOfBoundsException on the first read leaves
     * mLowerDate unchanged.
     */
    public void moveToStartOfTheDay() {
        try {
            mLowerDate = getStartOfTheDay(mCursor.getLong(mCursor.getColumnIndex("joined_dts")));
        } catch (IndexOutOfBoundsException e) {
            DarioUtils.log(e.getMessage());
            return;
        }
        // 86400000 ms = one day
        while (mCursor.moveToPrevious()) {
            if (mCursor.getLong(mCursor.getColumnIndex("joined_dts")) < (mLowerDate + 86400000L)) {
                Log.d("DADA", "roll event date = " + new Date(mCursor.getLong(mCursor.getColumnIndex("joined_dts"))) + " id =" + mCursor.getLong(mCursor.getColumnIndex("id")));
            } else {
                break;
            }
        }
        if (mCursor.getPosition() == -1) {
            mCursor.moveToNext();
        }
    }

    /**
     * Matches on eid and sid only; dts is ignored.
     */
    private boolean contains(HashSet<ShortEventsData> affectedEvents, Long eid, Long sid) {
        for (ShortEventsData event : affectedEvents) {
            if (event.eid.equals(eid) && event.sid.equals(sid))
                return true;
        }
        return false;
    }

    /**
     * The listener is told when getNextDays starts and finishes a batch.
     */
    public void setDataLoadListener(DataLoadListener listener) {
        mDataLoadListener = listener;
    }
}
