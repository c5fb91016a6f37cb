/*
 * Feeds a list view with one row per day of glucose events and loads older days in the background
 * once the last row is shown. getView binds each day to a TimeLineDayView. On reaching the end, it
 * starts a thread that asks the model for the next days, and a Handler on the calling thread then
 * merges them into the shared day list. updateEvents applies changed or deleted events to the days
 * in memory, rebuilds their cached data and averages, then sorts and refreshes. Every refresh
 * interrupts pending load threads and resets the load guard, so the end of the list can ask again.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.sync.ShortEventsData;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventDelete;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.tools.TimeLineDtsHelper;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class DaysAdapter extends BaseAdapter {

    /**
     * Drop id waiting to be expanded; it is cleared once a bound day view reports that it expanded
     * that drop.
     */
    private Long mDropIdToExpand;

    public interface DaysAdapterExpandedViewHandler {

        void onDayViewExpand(TimeLineDayView view);
        void setDropId(long dropId);
    }

    private final List<DayWithData> mDays;
    /**
     * Written by the load thread and read by the Handler after its message arrives.
     */
    private List<DayWithData> result;
    private final TimeLineModel mModel;
    private ArrayList<Thread> mTasksList;
    private Runnable mInvalidateScheduler;
    /**
     * Start of the last day a load was requested for; a repeat request for the same day is
     * skipped. It is -1 after a refresh and -2 just before a forced reload.
     */
    private long mLoadingDataTime;
    private TimeLineDayView mExpandedView;
    private int mTimeSelection = -1;
    private long mExpandedDropId = -1L;
    /**
     * Passed to each day view so that only one view holds an active drop; a newly expanded view
     * first makes the previous one deactivate its drop.
     */
    private DaysAdapterExpandedViewHandler mExpandedViewHandler = new DaysAdapterExpandedViewHandler() {
        @Override
        public void onDayViewExpand(TimeLineDayView view) {
            if (mExpandedView != null) {
                mExpandedView.deactivateOldTimelineActiveDrop();
            }
            mExpandedView = view;
        }

        @Override
        public void setDropId(long dropId) {
            mExpandedDropId = dropId;
        }
    };

    public DaysAdapter(Context context, List<DayWithData> days, TimeLineModel model) {
        mModel = model;
        mTasksList = new ArrayList<>();
        mDays = days;
    }

    public void setExpandedDropId(Long expandedDropId) {
        mDropIdToExpand = expandedDropId;
    }

    public void setActiveTime(int seconds) {
        mTimeSelection = seconds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public DayWithData getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two row types, closed and open days, so the list recycles a row only into a
        // day in the same state.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        DayWithData day = getItem(position);
        return day.isOpen() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final TimeLineDayView dayViewGroup;
        if (convertView == null) {
            //init views
            dayViewGroup = new TimeLineDayView(parent.getContext(), mExpandedViewHandler);
        } else {
            dayViewGroup = (TimeLineDayView) convertView;
        }

        final DayWithData day = getItem(position);

        final TimeLineDayView shownDayView;
        // An open day is drawn into the existing expanded view rather than the recycled row, so
        // the expanded state survives rebinding.
        if (day.isOpen() && mExpandedView != null) {
            shownDayView = mExpandedView;
        } else {
            shownDayView = dayViewGroup;
        }
        shownDayView.setInvalidateScheduler(mInvalidateScheduler);
        shownDayView.setTime(mTimeSelection);
        // Old drops are cleared before new data is set, so a recycled view shows nothing left over
        // from its previous day.
        shownDayView.clearDrops();

        // Showing the last row triggers loading of the days that come before it.
        if (position == getCount() - 1) {
            requestNextDays(day.startOfTheDay);
        }

        shownDayView.setData(day, mExpandedDropId);

        // The pending drop id is kept until some bound view finds and expands it.
        if (mDropIdToExpand != null && shownDayView.expandDropById(mDropIdToExpand)) {
            mDropIdToExpand = null;
        }

        return shownDayView;
    }

    private void requestNextDays(final long today) {
        // Prevents a second load for the same last row, since getView can run for that row many
        // times.
        if (mLoadingDataTime == today) {
            return;
        }
        mLoadingDataTime = today;

        // The no-argument Handler attaches to the looper of the thread calling this method, so the
        // merge and refresh below run there and not on the load thread.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (result == null || result.isEmpty()) {
                    return;
                }

                // A new day is appended only when no day with the same start is already in the
                // list.
                for (DayWithData d : result) {
                    if (!mDays.contains(d)) {
                        mDays.add(d);
                    }
                }

                notifyDataSetChanged();
            }
        };

        Thread task = new Thread() {
            @Override
            public void run() {

                // The model query runs off the calling thread, and its result is handed over
                // through the shared field.
                result = mModel.getNextDays();
                handler.sendEmptyMessage(0);
            }
        };

        task.start();
        mTasksList.add(task);
    }

    @Override
    public void notifyDataSetChanged() {
        // Any refresh interrupts the load threads and resets the guard, so the last row can
        // request again after the list changes.
        cancelGettingEventsFromDB();
        mLoadingDataTime = -1;
        super.notifyDataSetChanged();
    }

    public void cancelGettingEventsFromDB() {

        if (!mTasksList.isEmpty()) {
            for (Thread t : mTasksList) {
                if (t != null && !t.isInterrupted()) {
                    t.interrupt();
                }
            }
        }
    }

    public void setInvalidateScheduler(Runnable invalidateScheduler) {
        mInvalidateScheduler = invalidateScheduler;
    }

    public void updateEvents(HashSet<ShortEventsData> eventsToUpdate, MealReference selectedFilter, long maxLoadDts, DBAdapter adapter, DarioResources resources) {

        HashSet<DayWithData> daysToUpdate = new HashSet<>();

        // Each changed event goes into the day whose 24-hour window holds its timestamp, strictly
        // after the day start. For example, with a start of 0, dts 3,600,000 matches but dts 0
        // does not.
        for (ShortEventsData data : eventsToUpdate) {

            DarioEventBase event = adapter.getEventBySidAndEid(data.sid, data.eid);
            boolean needAddDay = true;
            for (DayWithData day : mDays) {

                if (day.startOfTheDay >= data.dts) {
                    continue;
                }

                if (day.startOfTheDay + 24 * 60 * 60 * 1000L <= data.dts) {
                    continue;
                }

                needAddDay = false;
                // A delete flag, a delete event or a missing row removes the first event that
                // matches either its own sid and eid or its original oosid and oeid.
                if (data.isDelete || event == null || event instanceof DarioEventDelete) {
                    for (int i = 0; i < day.events.size(); i++) {
                        Log.d("DADA", "" + day);
                        Log.d("DADA", "" + day.events);
                        Log.d("DADA", "" + day.events.get(i));
                        Log.d("DADA", "" + day.events.get(i).getEid());
                        Log.d("DADA", "" + data.sid);
                        Log.d("DADA", "" + data.eid);
                        if ((day.events.get(i).getSid().equals(data.sid) && day.events.get(i).getEid().equals(data.eid))
                                || (day.events.get(i).getOeid() != null && day.events.get(i).getOeid().equals(data.eid) && day.events.get(i).getOosid().equals(data.sid))) {
                            day.events.remove(day.events.get(i));
                            daysToUpdate.add(day);
                            break;
                        }
                    }
                } else if (event instanceof DarioEventGlucoseMeasurement
                        && (selectedFilter == null || selectedFilter.toString().equals(((DarioEventGlucoseMeasurement)event).getMealReference()))) {
                    // Added only when it is a glucose measurement and either no filter is set or
                    // its meal reference text equals the selected filter.
                    day.events.add(event);
                    daysToUpdate.add(day);
                }
                break;
            }

            // No existing day covered the timestamp, so a new day is created with its start
            // truncated to local midnight.
            if (needAddDay && event instanceof DarioEventGlucoseMeasurement
                    && (selectedFilter == null || selectedFilter.toString().equals(((DarioEventGlucoseMeasurement)event).getMealReference()))) {
                DayWithData result = new DayWithData();

                result.events = new ArrayList<>();
                result.events.add(event);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(data.dts);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                result.startOfTheDay = calendar.getTimeInMillis();

                mDays.add(result);
                daysToUpdate.add(result);
            }
        }

        ArrayList<DayWithData> daysToRemove = new ArrayList<>();
        for (DayWithData day : mDays) {
            // Days at or before maxLoadDts, and days with no events left, are dropped from the
            // list and from the set of days to rebuild.
            if (day.startOfTheDay <= maxLoadDts || day.events.size() == 0) {
                daysToRemove.add(day);
            }
        }
        mDays.removeAll(daysToRemove);
        daysToUpdate.removeAll(daysToRemove);

        // For each changed day, events are sorted newest first, cached drawing data is rebuilt and
        // the mean glucose is taken; values 100 and 140 give 120. Every event here is treated as a
        // glucose measurement. Empty days were removed above, so the division is never by zero.
        for (DayWithData day : daysToUpdate) {
            float glucoseAVGValue = 0;
            day.cachedEvents = new ArrayList<>();

            Collections.sort(day.events, new Comparator<DarioEventBase>() {
                @Override
                public int compare(DarioEventBase lhs, DarioEventBase rhs) {
                    Long leftDTS = TimeLineDtsHelper.getDts(lhs);
                    Long rightDTS = TimeLineDtsHelper.getDts(rhs);
                    return leftDTS < rightDTS ? 1 : leftDTS.equals(rightDTS) ? 0 : -1;
                }
            });

            for (DarioEventBase d : day.events) {
                glucoseAVGValue += ((DarioEventGlucoseMeasurement) d).getGlucoseValue();
                day.cachedEvents.add(new CachedData(d));
            }

            day.avgResult = ValueFactory.newObjectForAverageMeasurementValueWithInitialSIValue(resources, adapter, glucoseAVGValue / (float)day.events.size());
        }

        // Orders the days newest first through DayWithData.compareTo.
        Collections.sort(mDays);
        notifyDataSetChanged();

        // When no days are left, the guard is set to -2 so the request for -1 is not skipped and
        // loading starts over.
        if (mDays.isEmpty()) {
            mLoadingDataTime = -2;
            requestNextDays(-1);
        }
    }

    public void updateAvgValueObjects() {
        // Rebuilds each existing average from its value in system units, using the current
        // resources; days with no average are left unchanged.
        for (int i = 0; i < getCount(); i++) {
            DayWithData day = getItem(i);
            ValueObject obj = day.avgResult;
            if (obj != null) {
                day.avgResult = ValueFactory.newObjectForAverageMeasurementValueWithInitialSIValue(Dario.getInstance().getDarioResources(), DBAdapter.getInstance(Dario.getInstance().getApplicationContext()), obj.getValueInSystemUnits());
            }
        }
    }

    public void updateAll() {
        // Drops every day and forces a fresh load; -2 differs from the -1 passed below, so the
        // guard lets the request through.
        mDays.clear();
        mLoadingDataTime = -2;
        requestNextDays(-1);
    }

    public TimeLineDayView getExpandedView() {
        return mExpandedView;
    }
}
