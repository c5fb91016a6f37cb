/*
 * Shows logbook events as a scrolling list of days, loading them in the background through a
 * TimeLineModel and binding them to a DaysAdapter on the UI thread. onCreateView looks up the
 * views and starts readData, whose task replaces the model and loaded days, and then fillList
 * builds a new adapter from them. Sync and database notifications, registered in onStart and
 * removed in onStop, either patch the open model in place or trigger a full reload, deferring the
 * reload through mShouldUpdateData while the fragment isn't shown. selectTransaction finds a
 * glucose measurement, waits on mReadLock for any pending readData to finish, pages older days
 * until the event's day is loaded and scrolls to it. Tapping one of five time-of-day icons
 * highlights it and passes that period's index to the adapter.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.communication.sync.EventLogSyncState;
import com.cynevia.darioandroid.communication.sync.ShortEventsData;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookTabFragment;
import com.cynevia.darioandroid.fragments.logbook.list.TransactionUtils;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbChange;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbEventDateChange;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNewMeasurement;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncWillStart;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Logbook tab showing the events day by day on a timeline.
 *
 */
public class TimeLineFragment extends LogbookTabFragment implements LogbookFragment.WithMealReference, DataLoadListener {
    private DaysAdapter mAdapter;
    private ImageView mTimeNight1, mTimeNight2, mTimeSunRise, mTimeDay, mTimeSunDown;
    private View mTimeNight1Hdr, mTimeNight2Hdr, mTimeSunRiseHdr, mTimeDayHdr, mTimeSunDownHdr;
    private ListView mDaysList;
    private ProgressBar mProgressBar;
    private ImageView mActiveTimeImage;
    /**
     * Index of the selected time-of-day icon (0 to 4), or NO_TIME_SELECTION_INDEX when none is
     * selected; reapplied to every new adapter in fillList.
     */
    private int mActiveTime = NO_TIME_SELECTION_INDEX;
    public static final int NO_TIME_SELECTION_INDEX = -1;
    private MealReference mMealReference;
    /**
     * Set by forceReadData and consumed once in onUpdateState, which then reloads.
     */
    private boolean mShouldReadDataForced;

    private TimeLineModel mModel;
    /**
     * Days currently shown; replaced by each readData and extended by selectTransaction with older
     * days.
     */
    private LinkedList<DayWithData> mDaysWithData;

    /**
     * 86,400,000 ms; the int product fits without overflow before it is widened to long.
     */
    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final long HOUR_MILLIS = 60 * 60 * 1000;
    public static final long MINUTE_MILLIS = 60 * 1000;
    public static final long SECOND_MILLIS = 1000;
    /**
     * Non-null from the moment readData starts its task until that task's onPostExecute;
     * selectTransaction waits on mReadLock while it is set.
     */
    private AsyncTask mReadDataTask;
    /**
     * Monitor guarding mReadDataTask between the reload's onPostExecute and waiting selection
     * lookups.
     */
    private final Object mReadLock = new Object();

    /**
     * On sync start, shows the progress bar only while nothing has been loaded yet.
     */
    private final DarioNotificationObserver syncStartStateObserver = new DarioNotificationObserver(TimeLineFragment.this, DarioNotificationSyncWillStart.class) {
        @Override
        public void onNotify(DarioNotification notification) {
            if (shouldShowProgressBarOnSync()){
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    };
    private final DarioNotificationObserver syncStateObserver = new DarioNotificationObserver(TimeLineFragment.this, DarioNotificationSyncFinished.class) {
        @Override
        public void onNotify(DarioNotification notification) {
            // Hides the progress bar at the end of every sync, and on success passes the changed
            // measurements on only when there are some.
            mProgressBar.setVisibility(View.GONE);
            final DarioNotificationSyncFinished successNotification = (DarioNotificationSyncFinished) notification;

            if (successNotification.syncStats.getIsSuccessful()) {
                if (successNotification.syncStats.getMeasurementEventDatesAndIds().size() > 0){
                    updateListWhenFragmentIsActive(successNotification.syncStats.getMeasurementEventDatesAndIds());
                }
            }
        }
    };

    private final DarioNotificationObserver mEventDateChangeObserver = new DarioNotificationObserver(TimeLineFragment.this, DarioNotificationDbEventDateChange.class) {

        @Override
        public void onNotify(DarioNotification notification) {
            // Posted to the root view so the visibility check and the reload run on the UI thread;
            // a date change always leads to a full reload rather than an incremental update.
            mRootView.post(new Runnable() {

                @Override
                public void run() {
                    if (isShown()) {
                        readData();
                    } else {
                        // updateState picks this flag up later and reloads once.
                        mShouldUpdateData = true;
                    }

                }
            });
        }
    };

    /**
     * Applies sync changes now when the fragment is shown; otherwise a later updateState performs
     * a full readData instead.
     */
    private void updateListWhenFragmentIsActive(final HashSet<ShortEventsData> modifiedMeasurements) {
        // if visible update
        if (isShown()) {
            updateListAfterSync(modifiedMeasurements);
        } else {
            // otherwise mark to be updated later
            mShouldUpdateData = true;
        }
    }

    /**
     * Once the model has been closed, for example by onDestroyView, it can't be patched, so the
     * whole list is reloaded; otherwise the model merges the changed events into the adapter.
     */
    private void updateListAfterSync(final HashSet<ShortEventsData> modifiedMeasurements) {
        if (mModel == null) {
            return;
        }
        if (mModel.isClosed()){
            readData();
        }else {
            mModel.update(modifiedMeasurements, mAdapter);
        }
    }

    /**
     * Same as the one-argument form, but forwards the immediately flag to the model.
     */
    private void updateListAfterSync(final HashSet<ShortEventsData> modifiedMeasurements, boolean immediately) {
        if (mModel == null){
            return;
        }
        if (mModel.isClosed()){
            readData();
        }else {
            mModel.update(modifiedMeasurements, mAdapter, immediately);
        }
    }

    /**
     * Time of the last DarioNotificationDbChange received, used to throttle bursts.
     */
    private long lastNotified;
    private final DarioNotificationObserver changeEventObserver = new DarioNotificationObserver(TimeLineFragment.this, DarioNotificationDbChange.class) {
        @Override
        public void onNotify(DarioNotification notification) {
            // Notifications arriving less than 90 ms after the previous one are dropped, and each
            // dropped one still moves the timestamp; with events at 0, 50 and 120 ms only the
            // first is handled, since 120 is only 70 ms after 50.
            if (Calendar.getInstance().getTimeInMillis() - lastNotified < 90) {
                lastNotified = Calendar.getInstance().getTimeInMillis();
                return;
            }
            lastNotified = Calendar.getInstance().getTimeInMillis();
            final DarioNotificationDbChange dbChangeNotification = (DarioNotificationDbChange) notification;
            // A date of -1 carries no event to update; when odate is also set, a second entry
            // built from odate, oeid and oosid is added so both dates are passed to the model.
            if (dbChangeNotification.date != -1) {
                HashSet<ShortEventsData> modified = new HashSet<>(2);
                modified.add(new ShortEventsData(dbChangeNotification.date, dbChangeNotification.eid, dbChangeNotification.sid));
                if (dbChangeNotification.odate != -1) {
                    modified.add(new ShortEventsData(dbChangeNotification.odate, dbChangeNotification.oeid, dbChangeNotification.oosid));
                }
                synchronized (this) {
                    updateListAfterSync(modified, true);
                }
            }
        }
    };
    private final DarioNotificationObserver addEventObserver = new DarioNotificationObserver(TimeLineFragment.this, DarioNotificationDbNewMeasurement.class) {
        @Override
        public void onNotify(DarioNotification notification) {
            final DarioNotificationDbNewMeasurement dbNewMeasurement = (DarioNotificationDbNewMeasurement) notification;
            // Only one entry is passed, and unlike the change observer there is no throttling.
            if (dbNewMeasurement.date != -1) {
                HashSet<ShortEventsData> modified = new HashSet<>(1);
                modified.add(new ShortEventsData(dbNewMeasurement.date, dbNewMeasurement.eid, dbNewMeasurement.sid));
                updateListAfterSync(modified);
            }
        }
    };

    @Override
    public void onStart() {
        // Each observer is created with this fragment as owner, which is what lets onStop remove
        // them by owner and notification class.
        Dario.getNotificationManager().registerObserver(syncStartStateObserver);
        Dario.getNotificationManager().registerObserver(syncStateObserver);
        Dario.getNotificationManager().registerObserver(changeEventObserver);
        Dario.getNotificationManager().registerObserver(addEventObserver);
        Dario.getNotificationManager().registerObserver(mEventDateChangeObserver);
        super.onStart();
    }

    @Override
    public void onStop() {
        // stop listening
        Dario.getNotificationManager().removeObserversForOwner(TimeLineFragment.this, DarioNotificationSyncWillStart.class);
        Dario.getNotificationManager().removeObserversForOwner(TimeLineFragment.this, DarioNotificationSyncFinished.class);
        Dario.getNotificationManager().removeObserversForOwner(TimeLineFragment.this, DarioNotificationDbChange.class);
        Dario.getNotificationManager().removeObserversForOwner(TimeLineFragment.this, DarioNotificationDbNewMeasurement.class);
        Dario.getNotificationManager().removeObserversForOwner(TimeLineFragment.this, DarioNotificationDbEventDateChange.class);
        mContainerActivity.restoreDefaultTabBackgroundState();
        super.onStop();
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        TransactionUtils.initTags(res);
    }

    // Main view init
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.timeline_fragment_layout, null);

        TransactionUtils.init(mContainerActivity);

        // findViews must run before readData, because fillList, reached from readData's
        // onPostExecute, sets the adapter on mDaysList.
        findViews();
        readData();
        return mRootView;
    }

    private void readData() {
        // The task is assigned on the UI thread as soon as it is started, and onPostExecute also
        // runs on the UI thread, so the reset to null there always follows this assignment.
        mReadDataTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Locked on the fragment so the adapter's pending DB read is cancelled and the old
                // model closed before a new one replaces it; the new model reports loading through
                // onLoadStart and onLoadFinish.
                synchronized (TimeLineFragment.this) {
                if (TimeLineFragment.this.mModel != null && TimeLineFragment.this.mAdapter != null){
                    TimeLineFragment.this.mAdapter.cancelGettingEventsFromDB();
                    TimeLineFragment.this.mModel.close();
                }
                TimeLineFragment.this.mModel = new TimeLineModel(getDBAdapter(), mRes);
                TimeLineFragment.this.mModel.setDataLoadListener(TimeLineFragment.this);
                // Loads the first days, restricted by the current meal reference filter.
                TimeLineFragment.this.mDaysWithData = mModel.getCurrentEvents(mMealReference);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Clears the pending task and wakes any selectTransaction lookup that is waiting
                // for the fresh model, before the list is rebuilt.
                synchronized (mReadLock){
                    TimeLineFragment.this.mReadDataTask = null;
                    TimeLineFragment.this.mReadLock.notifyAll();
                }
                fillList();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only sets a flag; the reload happens on the next onUpdateState.
     */
    public void forceReadData(){
        TimeLineFragment.this.mShouldReadDataForced = true;
    }

    // Fill list with loaded data
    private void fillList() {
        // A new adapter is built for every load, so the selected time and the invalidate scheduler
        // are reapplied to it here.
        mAdapter = new DaysAdapter(getActivity(), mDaysWithData, mModel);
        mAdapter.setActiveTime(mActiveTime);

        if (mInvalidateScheduler != null) {
            mAdapter.setInvalidateScheduler(mInvalidateScheduler);
        }

        mDaysList.setAdapter(mAdapter);
    }

    // Assign views as variables
    private void findViews() {
        mDaysList = mRootView.findViewById(R.id.days_list);
        mDaysList.setDivider(null);
        // Dividers are hidden, but a 9 dp gap, converted to pixels, is kept between days.
        mDaysList.setDividerHeight(Math.round(MathUtils.convertDpToPixel(9, getActivity())));

        mTimeNight1 = mRootView.findViewById(R.id.timeline_night1);
        mTimeNight2 = mRootView.findViewById(R.id.timeline_night2);
        mTimeSunRise = mRootView.findViewById(R.id.timeline_sunrise);
        mTimeDay = mRootView.findViewById(R.id.timeline_day);
        mTimeSunDown = mRootView.findViewById(R.id.timeline_sundown);
        mTimeNight1Hdr = mRootView.findViewById(R.id.timeline_night1_hdr);
        mTimeNight2Hdr = mRootView.findViewById(R.id.timeline_night2_hdr);
        mTimeSunRiseHdr = mRootView.findViewById(R.id.timeline_sunrise_hdr);
        mTimeDayHdr = mRootView.findViewById(R.id.timeline_day_hdr);
        mTimeSunDownHdr = mRootView.findViewById(R.id.timeline_sundown_hdr);

        mTimeNight1.setOnClickListener(timeClickListener);
        mTimeNight2.setOnClickListener(timeClickListener);
        mTimeSunRise.setOnClickListener(timeClickListener);
        mTimeDay.setOnClickListener(timeClickListener);
        mTimeSunDown.setOnClickListener(timeClickListener);

        mProgressBar = mRootView.findViewById(R.id.timeline_loading_progress);
    }

    /**
     * Maps each time-of-day icon to an index: night1 0, sunrise 1, day 2, sundown 3, night2 4.
     * Tapping the active icon clears the selection; tapping another one moves the white highlight
     * of both icon and header from the previous icon to the new one.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored until the first load has built an adapter.
            if (mAdapter == null){
                return;
            }
            int selectedTime = NO_TIME_SELECTION_INDEX;
            if (v == mTimeNight1) {
                selectedTime = 0;
            } else if (v == mTimeNight2) {
                selectedTime = 4;
            } else if (v == mTimeSunRise) {
                selectedTime = 1;
            } else if (v == mTimeDay) {
                selectedTime = 2;
            } else if (v == mTimeSunDown) {
                selectedTime = 3;
            }
            if (selectedTime == NO_TIME_SELECTION_INDEX) {
                return;
            }
            ImageView selectedImage = (ImageView) v;
            // Example: with sunrise (1) active, tapping sunrise again resets everything to
            // NO_TIME_SELECTION_INDEX, while tapping day instead makes 2 active.
            if (selectedTime == mActiveTime) {
                //deselect if the same selected
                mActiveTimeImage.setBackgroundColor(Color.TRANSPARENT);
                selectedImage.setBackgroundColor(Color.TRANSPARENT);
                setHeaderBG(mActiveTimeImage, Color.TRANSPARENT);
                mAdapter.setActiveTime(NO_TIME_SELECTION_INDEX);
                mActiveTimeImage = null;
                mActiveTime = NO_TIME_SELECTION_INDEX;
                return;
            }
            if (mActiveTimeImage != null) {//do we have something selected
                mActiveTimeImage.setBackgroundColor(Color.TRANSPARENT);
                setHeaderBG(mActiveTimeImage, Color.TRANSPARENT);
            }
            mActiveTime = selectedTime;

            mActiveTimeImage = selectedImage;
            mAdapter.setActiveTime(selectedTime);
            selectedImage.setBackgroundColor(Color.WHITE);
            setHeaderBG(selectedImage, Color.WHITE);
        }
    };

    /**
     * Colours the header view paired with the given icon; an icon that is not one of the five,
     * including null, changes nothing.
     */
    private void setHeaderBG(ImageView v, int color) {
        if (v == mTimeNight1) {
            mTimeNight1Hdr.setBackgroundColor(color);
        }
        if (v == mTimeNight2) {
            mTimeNight2Hdr.setBackgroundColor(color);
        }
        if (v == mTimeDay) {
            mTimeDayHdr.setBackgroundColor(color);
        }
        if (v == mTimeSunRise) {
            mTimeSunRiseHdr.setBackgroundColor(color);
        }
        if (v == mTimeSunDown) {
            mTimeSunDownHdr.setBackgroundColor(color);
        }
    }

    /**
     * Reloads only when the filter actually changes: null to null or an equal reference does
     * nothing, while any change, including back to null, calls readData.
     */
    @Override
    public void setMealReferenceFilter(MealReference mealReference) {
        if (mMealReference == null) {
            if (mealReference != null) {
                mMealReference = mealReference;
                readData();
            }
        } else {
            if (!mMealReference.equals(mealReference)) {
                mMealReference = mealReference;
                readData();
            }
        }
    }

    /**
     * Stops the adapter's DB read and closes the model; a later updateListAfterSync sees the
     * closed model and reloads instead.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null){
            mAdapter.cancelGettingEventsFromDB();
        }
        if (mModel != null){
            mModel.close();
        }
    }

    /**
     * Besides the superclass call, the scheduler is forwarded to the current adapter; fillList
     * passes mInvalidateScheduler to adapters built later.
     */
    @Override
    public void setInvalidateScheduler(Runnable invalidateScheduler) {
        super.setInvalidateScheduler(invalidateScheduler);
        if (mAdapter != null) {
            mAdapter.setInvalidateScheduler(invalidateScheduler);
        }
    }

    @Override
    protected void updateState() {
        super.updateState();

        // While nothing is loaded, the bar mirrors the synchronizer: hidden when its state is
        // IDLE, visible in any other state.
        if (shouldShowProgressBarOnSync()){
            mProgressBar.setVisibility(Dario.getInstance().getEventLogSynchronizer().getSyncState() == EventLogSyncState.IDLE ? View.GONE : View.VISIBLE);
        }
        // if not updated yet
        if (mShouldUpdateData) {
            // make sure it will be updated only once
            mShouldUpdateData = false;
            // When the container's base layout is open, the reload is posted with a 250 ms delay;
            // otherwise it runs at once. The flag is cleared first, so repeated calls reload only
            // once.
            if (mContainerActivity.getBaseLayout().isOpen()) {
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readData();
                    }
                }, 250);
            } else {
                readData();
            }
        }
    }

    @Override
    public void onUpdateState() {
        // Same delayed-or-immediate reload as in updateState, driven by forceReadData.
        if (mShouldReadDataForced){
            mShouldReadDataForced = false;

            if (mContainerActivity.getBaseLayout().isOpen()) {
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readData();
                    }
                }, 250);
            } else {
                readData();
            }
        }
        // Recomputes the adapter's average values and redraws the rows even when no reload was
        // requested.
        if (mAdapter != null) {
            mAdapter.updateAvgValueObjects();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True when nothing is displayed yet: no adapter, no loaded days, or an empty day list.
     */
    private boolean shouldShowProgressBarOnSync(){
        return mAdapter == null || mDaysWithData == null || mDaysWithData.isEmpty();
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        // Applies only when a row is expanded; landscape expands its transaction cells, any other
        // orientation collapses them.
        if (mAdapter == null || mAdapter.getExpandedView() == null) {
            return;
        }
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAdapter.getExpandedView().expandTransactionViewCells();
        } else {
            mAdapter.getExpandedView().collapseTransactionViewCells();
        }
    }

    /**
     * Runs the search off the UI thread, then appends the loaded days and scrolls to the chosen
     * event's day on the UI thread.
     */
    @Override
    public void selectTransaction(final String eventId, final Date eventCreatedAt) {
        new AsyncTask<Void, Void, SelectionResult>(){

            @Override
            protected SelectionResult doInBackground(Void... params) {
                // matched is set only by an exact id match, measurement is the event to expand,
                // and diff ends up as the timestamp to page back to.
                DarioEventGlucoseMeasurement matched = null;
                Long diff = null;
                DarioEventGlucoseMeasurement measurement = null;

                Calendar calendar = Calendar.getInstance();
                DBAdapter dbAdapter = DBAdapter.getInstance(mContainerActivity);
                SQLiteDatabase dbo = dbAdapter.getDBO();
                Cursor cursor = dbAdapter.getCursorByType(dbo, new DarioEventType[]{DarioEventType.GLUCOSE_MEASUREMENT}, null);
                // Scans the stored glucose measurements; the loop stops at the first one whose id,
                // as a string, equals eventId.
                while (cursor.moveToNext()){
                    DarioEventGlucoseMeasurement m = (DarioEventGlucoseMeasurement) dbAdapter.getEventOfType(cursor);
                    String mId = String.valueOf(m.getId());
                    if (mId.equals(eventId)){
                        matched = m;
                        measurement = m;
                        break;
                    }

                    // Without an id match, eventCreatedAt picks a fallback: a candidate's start of
                    // day may replace the one in diff together with measurement, and the first
                    // measurement scanned is always taken.
                    if (eventCreatedAt != null){
                        calendar.setTime(eventCreatedAt);
                        long start = PeriodUtils.getStartOfDay(calendar);
                        calendar.setTimeInMillis(m.getCheckedTransactionDts());
                        long mStart = PeriodUtils.getStartOfDay(calendar);
                        if (diff == null || Math.abs(diff - eventCreatedAt.getTime()) > Math.abs(start - mStart)){
                            diff = mStart;
                            measurement = m;
                        }
                    }
                }
                cursor.close();

                //if event is null we want to show the log corresponding to the time it was created
                //otherwise we want to show log for the event dropping
                if (matched != null) {
                    // An id match wins over the fallback, and paging then goes back to the
                    // measurement's own transaction time.
                    diff = matched.getCheckedTransactionDts();
                }

                LinkedList<DayWithData> result = null;
                // diff stays null when nothing matched and eventCreatedAt is null; then no days
                // are loaded and result.list stays null.
                if (diff != null) {
                    synchronized (mReadLock){
                        // Waits while a readData task is pending, so paging uses the new model and
                        // day list; an interruption is printed and the wait resumes.
                        while(TimeLineFragment.this.mReadDataTask != null){
                            try {
                                TimeLineFragment.this.mReadLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    result = readDataForSelection(diff);
                }

                // measurement is non-null whenever diff was set, since the two are always assigned
                // together.
                return new SelectionResult(TimeLineFragment.this, result, measurement);
            }

            @Override
            protected void onPostExecute(final SelectionResult result) {
                // Nothing happens when the lookup found no target; otherwise list is non-null and
                // event is set.
                if (result.list != null) {
                    TimeLineFragment.this.mDaysWithData.addAll(result.list);
                    // Marks the event for expansion by its transaction time.
                    TimeLineFragment.this.mAdapter.setExpandedDropId(result.event.getCheckedTransactionDts());
                    TimeLineFragment.this.mAdapter.notifyDataSetChanged();
                    // Position of the first day containing the event; if no day does, it ends
                    // equal to the list size.
                    int index = 0;
                    // find the day that contains the selected event
                    for (DayWithData data : TimeLineFragment.this.mDaysWithData) {
                        if (data.contains(result.event)) {
                            // stop searching
                            break;
                        }
                        index++;
                    }
                    final int finalIndex = index;
                    // Posted so the selection is applied after the ListView has processed the data
                    // change.
                    TimeLineFragment.this.mDaysList.post(new Runnable() {
                        @Override
                        public void run() {
                            TimeLineFragment.this.mDaysList.setSelection(finalIndex);
                        }
                    });
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pages older days from the model until the last loaded day starts at or before timestamp, or
     * the model returns an empty page. Example: if the shown list's last day starts after
     * timestamp, pages are appended to result until one ends with a day starting no later than
     * timestamp.
     */
    private LinkedList<DayWithData> readDataForSelection(long timestamp) {
        //we're loading data until we reach the day of the given timestamp
        //or until we run out of data
        LinkedList<DayWithData> result = new LinkedList<>();

        // Uses the shown list's last day until something has been read, then the last day in
        // result.
        while ((result.isEmpty() ? TimeLineFragment.this.mDaysWithData.getLast() : result.getLast()).startOfTheDay > timestamp) {
            LinkedList<DayWithData> list = TimeLineFragment.this.mModel.getNextDays();
            if (!list.isEmpty()) {
                result.addAll(list);
            } else {
                break;
            }
        }
        return result;
    }

    @Override
    public void onLoadStart() {
        // Model callbacks may arrive on a background thread, so the progress bar is changed
        // through runOnUiThread.
        mContainerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadFinish() {
        mContainerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
