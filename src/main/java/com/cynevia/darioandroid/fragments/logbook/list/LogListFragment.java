/*
 * Shows logbook transaction events as a list grouped into day sections with a pinned day header,
 * loading a limited number of events from the database off the UI thread. A background thread
 * started in onResume, or an AsyncTask started by sync, database-change and new-measurement
 * notifications, stores its result in mLoadingResult and then messages mPopulateLogListHandler.
 * That handler groups the events into mMeasurementEventsList, or parks them until delayedInit if
 * the tab has not yet appeared. The inner adapter derives counts, positions and headers from that
 * shared section list and doubles the load limit when a row near the end is bound.
 * selectTransaction finds a transaction by id or date and scrolls to it, loading older events
 * first when they are not yet in the list.
 */
package com.cynevia.darioandroid.fragments.logbook.list;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookTabFragment;
import com.cynevia.darioandroid.fragments.logbook.list.listview.EventsLogAdapter;
import com.cynevia.darioandroid.fragments.logbook.list.listview.EventsLogList;
import com.cynevia.darioandroid.fragments.logbook.list.listview.LogbookTransactionView;
import com.cynevia.darioandroid.fragments.logbook.tools.DateSelectionInfo;
import com.cynevia.darioandroid.fragments.logbook.tools.OnScrollFinishTask;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookHeaderView;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookPeriod;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbChange;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNewMeasurement;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LogListFragment extends LogbookTabFragment implements LogbookFragment.WithSetPeriod {
    private EventsLogList<LogbookHeaderView> mListView;
    private SectionLogListAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private Thread mUpdateLimitThread;
    /**
     * Message code used by the limit thread. The handler clears mUpdateLimitThread only for this
     * code, so the sync task's message 0 leaves a running limit thread's reference in place.
     */
    private static final int UPDATE_LIMIT_THREAD_RESULT_MESSAGE = 1;

    /**
     * Fraction of the current load limit at which binding a row starts a larger load. With a limit
     * of 10, binding position 9 passes (9 >= 9.0), so the limit doubles to 20 and the list
     * reloads.
     */
    private final float LIST_LOAD_FACTOR = 0.9f;

    private DBAdapter mDBAdapter;

    /**
     * Non-null while a notification-triggered reload runs. updateListAfterSync checks it so that a
     * second request sets mShouldUpdateData and waits instead of starting a parallel task.
     */
    private AsyncTask<Void, Void, Void> mDataUpdateAsyncTask;

    /**
     * Each pair is a day title and that day's events, in list order. The adapter computes every
     * count, position and section title from this list, and the container activity keeps the same
     * list object as its cache.
     */
    private List<Pair<String, List<DarioTransactionEventEntity>>> mMeasurementEventsList;
    private List<DarioTransactionEventEntity> mEvents;
    /**
     * Hand-off slot that the background loaders write and the UI-thread handler reads after
     * receiving their message.
     */
    private List<DarioTransactionEventEntity> mLoadingResult;

    private LinearLayout mRootView;
    private Handler mHandler;

    /**
     * Set only by delayedInit. Until then, loaded results are kept in mEventsToPopulate instead of
     * being shown.
     */
    private boolean mIsAppeared;

    //indicate whether the data saved in mEvents was not shown successfully
    private boolean mNeedToPopulateList;
    private List<DarioTransactionEventEntity> mEventsToPopulate;

    //Data set information (how many events should be loaded mainly)
    private long mInitialLimitOfEvents = 10;

    //Last selection state
    private int mFirstVisibleItemPosition;
    /**
     * Visible row range, refreshed in onScroll. handleOnScrollFinishTasks runs only tasks whose
     * position lies inside it.
     */
    private int mLastVisibleItemPosition;
    private boolean mIsScrollingFinished = true;

    //viewHolder that is currently opened
    private DarioEventTransaction mOpenedEvent;

    /**
     * Per-row tasks gathered while rows are built. They run once scrolling settles or the list
     * lays out, and are then cleared.
     */
    private Set<OnScrollFinishTask> mOnScrollFinishTasks;

    private final DarioNotificationObserver<DarioNotificationSyncFinished> mSyncStateObserver =
            new DarioNotificationObserver<DarioNotificationSyncFinished>(this, DarioNotificationSyncFinished.class)
    {
        @Override
        public void onNotify(DarioNotificationSyncFinished notification)
        {
            // Reloads only after a successful sync that brought at least one event; failed or
            // empty syncs leave the list as it is.
            if (notification.syncStats.getIsSuccessful() && notification.syncStats.getEventsAmount().intValue() > 0)
            {
                updateListAfterSync();
            }
        }
    };

    private final DarioNotificationObserver<DarioNotificationDbChange> mChangeEventObserver =
            new DarioNotificationObserver<DarioNotificationDbChange>(this, DarioNotificationDbChange.class)
    {
        @Override
        public void onNotify(DarioNotificationDbChange notification)
        {
            // Any database change reloads the first mInitialLimitOfEvents events, with the same
            // deferral rules as a sync.
            updateListAfterSync();
        }
    };

    private final DarioNotificationObserver<DarioNotificationDbNewMeasurement> mAddEventObserver =
            new DarioNotificationObserver<DarioNotificationDbNewMeasurement>(this, DarioNotificationDbNewMeasurement.class)
    {
        @Override
        public void onNotify(DarioNotificationDbNewMeasurement notification)
        {
            updateListAfterSync();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {

        // TransactionUtils is set up before any row view can be created by the adapter.
        TransactionUtils.init(mContainerActivity);

        mIsAppeared = false;

        // Created on the UI thread; the adapter uses it to post scroll-finish handling after
        // scrolling goes idle.
        mHandler = new Handler();
        mDBAdapter = getDBAdapter();

        mRootView = (LinearLayout) inflater.inflate(R.layout.log_list_fragment, null);
        // Must precede initializeListData, which reads mListView's scroll position and therefore
        // needs the list view looked up.
        initializeList();
        initializeListData();

        mListView.setAdapter(mListAdapter);
        // Running pending tasks after every layout lets rows that are visible without any
        // scrolling finish their deferred work.
        mListView.setOnLayoutListener(new Runnable() {
            @Override
            public void run() {
                handleOnScrollFinishTasks();
            }
        });

        return mRootView;
    }

    @Override
    public void onStart() {
        // Observers exist only between onStart and onStop, where they are removed by owner and
        // class, so no reload is triggered while the fragment is stopped.
        Dario.getNotificationManager().registerObserver(mSyncStateObserver);
        Dario.getNotificationManager().registerObserver(mChangeEventObserver);
        Dario.getNotificationManager().registerObserver(mAddEventObserver);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationSyncFinished.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationDbChange.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationDbNewMeasurement.class);

        mContainerActivity.restoreDefaultTabBackgroundState();

        // Drops the loaded events and cancels in-flight loads; cancelGettingEventsFromDB also
        // clears mShouldUpdateData so no deferred reload fires afterwards.
        if (mEvents != null)
        {
            mEvents.clear();
            cancelGettingEventsFromDB();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh limited load; nothing new starts if a previous limit thread
        // is still referenced.
        getLimitOfEventsFromDB();
    }

    @Override
    public void onConfigChanged(Configuration newConfig)
    {
        // Pending tasks were created for row positions of the old layout, so they are discarded
        // rather than run against the new one.
        mOnScrollFinishTasks.clear();
    }

    @Override
    protected void updateState() {
        applyLocalization(mRes, ApplyLocalizationReason.STARTUP);
        // Replays a reload that was deferred while the fragment was not shown.
        updateListDataOnUpdateState();
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason)
    {
        TransactionUtils.initTags(res);
    }

    @Override
    public void onUpdateState()
    {
        updateListDataOnUpdateState();
    }

    @Override
    public void delayedInit() {
        // Marks the tab as visible. If a load finished before this point, its parked result is
        // shown now and the spinner is hidden.
        mIsAppeared = true;
        if(mNeedToPopulateList)
        {
            mNeedToPopulateList = false;
            populateLogListDataSet(mEventsToPopulate);
            mProgressBar.setVisibility(View.GONE);
            mEventsToPopulate = null;
        }
    }

    private void initializeList()
    {
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.loading_progress);
        // The spinner has no progress value; it is only shown and hidden around loads.
        mProgressBar.setIndeterminate(true);

        mListView = (EventsLogList) mRootView.findViewById(R.id.log_list);
        mListView.setPinnedHeaderView(new LogbookHeaderView(mContainerActivity));
        mListAdapter = new SectionLogListAdapter();
        // A set, so the same task object is queued once even if added again.
        mOnScrollFinishTasks = new HashSet<OnScrollFinishTask>();
    }

    private void initializeListData()
    {
        initializeDiabetesSettings();

        // Reusing the activity's cached sections lets a recreated view show the previous data at
        // once; without a cache it starts with an empty list.
        mMeasurementEventsList = mContainerActivity.getMeasurementEventsCachedArray();
        if(mMeasurementEventsList == null)
        {
            mMeasurementEventsList = new ArrayList<Pair<String, List<DarioTransactionEventEntity>>>();
        }

        // retain current scroll position of the mListView
        final int firstVisiblePosition = mListView.getFirstVisiblePosition();
        final View firstVisibleChild = mListView.getChildAt(0);
        int firstVisiblePos = firstVisibleChild != null ? firstVisibleChild.getTop() : 0;
        mListView.setSelectionFromTop(firstVisiblePosition, firstVisiblePos);
    }

    /**
     * Fills the fragment's own section list. Only this target makes populateLogListDataSet update
     * the activity cache and notify the adapter.
     */
    private void populateLogListDataSet(List<DarioTransactionEventEntity> events)
    {
        populateLogListDataSet(events, mMeasurementEventsList);
    }

    /**
     * Walks the events in order and opens a new section whenever an event's localized day string
     * differs from the previous event's, so a day forms one section only when its events are
     * adjacent. A null list changes nothing. Each title is the year-qualified date, replaced by
     * the localized today title when it equals the date string for the current time.
     */
    private void populateLogListDataSet(List<DarioTransactionEventEntity> events, List<Pair<String, List<DarioTransactionEventEntity>>> measurementEventsArray)
    {
        TransactionUtils.forcedInit(mContainerActivity);
        if(mInvalidateScheduler != null) mInvalidateScheduler.run();
        if( events != null )
        {
            // Kept so onStop can clear the currently shown events.
            mEvents = events;
            
            String lang = mApp.getPreferences().getUserLanguage();
            String region = mApp.getPreferences().getUserRegion();

            //create map where each section matches measurements
            measurementEventsArray.clear();

            Calendar calendar = Calendar.getInstance();
            String currentDate = null;
            String transactionDate;
            String header;
            List<DarioTransactionEventEntity> events_in_day = null;
            DarioEventTransaction currentEvent; 
            
            for (DarioTransactionEventEntity transaction : mEvents)
            {
                currentEvent = transaction.getTransactionEvent();

                // The first event always opens the first section. Later events with the same day
                // string as currentDate skip both branches and join the open section.
                if(currentDate == null) {
                    header = DarioUtils.getLocalizedEventDateFormatWithYears(currentEvent.getDts(), lang, region);

                    events_in_day = new ArrayList<DarioTransactionEventEntity>();

                    transactionDate = DarioUtils.getLocalizedEventDateFormat(calendar.getTimeInMillis(), lang, region);

                    if(header.equals(transactionDate)) {
                        header = mRes.getString("EventLogViewControllerTodayTitle");
                    }

                    Pair<String, List<DarioTransactionEventEntity>> item = new Pair<String, List<DarioTransactionEventEntity>>(header, events_in_day);
                    measurementEventsArray.add(item);
                    currentDate = DarioUtils.getLocalizedEventDateFormat(currentEvent.getDts(), lang, region);
                }
                else if(!currentDate.equals(DarioUtils.getLocalizedEventDateFormat(currentEvent.getDts(), lang, region)))
                {
                    events_in_day = new ArrayList<DarioTransactionEventEntity>();

                    header = DarioUtils.getLocalizedEventDateFormatWithYears(currentEvent.getDts(), lang, region);

                    transactionDate = DarioUtils.getLocalizedEventDateFormat(calendar.getTimeInMillis(), lang, region);

                    if(header.equals(transactionDate)) {
                        header = mRes.getString("EventLogViewControllerTodayTitle");
                    }

                    Pair<String, List<DarioTransactionEventEntity>> item = new Pair<String, List<DarioTransactionEventEntity>>(header, events_in_day);
                    measurementEventsArray.add(item);
                    currentDate = DarioUtils.getLocalizedEventDateFormat(currentEvent.getDts(), lang, region);
                }

                // events_in_day is never null here, because the first iteration always takes the
                // currentDate == null branch and creates it.
                events_in_day.add(transaction);
            }

            // selectTransaction passes a temporary list and publishes it itself. So the cache
            // update and adapter notification happen only for the fragment's own list.
            if (measurementEventsArray == mMeasurementEventsList)
            {
                mContainerActivity.setMeasurementEventsCachedArray(measurementEventsArray);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void cancelGettingEventsFromDB()
    {
        // Clearing the deferred flag stops onPostExecute and updateListDataOnUpdateState from
        // starting another reload after a stop.
        mShouldUpdateData = false;

        if(mDataUpdateAsyncTask != null)
        {
            // A cancelled AsyncTask does not call onPostExecute, so its result is never posted to
            // the handler.
            mDataUpdateAsyncTask.cancel(true);
            mDataUpdateAsyncTask = null;
        }

        if(mUpdateLimitThread != null && !mUpdateLimitThread.isInterrupted())
        {
            // The thread checks its interrupt flag only after the query returns. An interrupted
            // load therefore still finishes its query, but its result is discarded.
            mUpdateLimitThread.interrupt();
            mUpdateLimitThread = null;
        }
    }

    private void getLimitOfEventsFromDB()
    {
        // The spinner is shown even when a previous thread is still running; the handler hides it
        // when a result arrives.
        mProgressBar.setVisibility(View.VISIBLE);

        if(mUpdateLimitThread == null)
        {
            mUpdateLimitThread = new Thread()
            {
                @Override
                public void run() {
                    List<DarioTransactionEventEntity> finalEvents = null;
                    try
                    {
                        // If the settings or query throw, the error is printed and finalEvents
                        // stays null. The null result is still posted, and populateLogListDataSet
                        // ignores it, so the list is unchanged but the spinner is hidden.
                        initializeDiabetesSettings();
                        finalEvents = mDBAdapter.getTransactionEventEntities(mInitialLimitOfEvents);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    if(isInterrupted()) return;

                    // The result is stored before the message is sent, so the handler reads the
                    // new value when it runs.
                    mLoadingResult = finalEvents;
                    mPopulateLogListHandler.sendEmptyMessage(UPDATE_LIMIT_THREAD_RESULT_MESSAGE);


                }
            };
            mUpdateLimitThread.start();
        }
    }

    /**
     * Shared sink for both loaders: message 1 comes from the limit thread and message 0 from the
     * notification-triggered task. Both paths read mLoadingResult.
     */
    final Handler mPopulateLogListHandler  = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == UPDATE_LIMIT_THREAD_RESULT_MESSAGE)
            {
                mUpdateLimitThread = null;
            }

            // Before delayedInit runs, the result is parked and the spinner stays visible;
            // delayedInit shows the data later.
            if(!mIsAppeared)
            {
                mNeedToPopulateList = true;
                mEventsToPopulate = mLoadingResult;
                return;
            }

            populateLogListDataSet(mLoadingResult);
            mProgressBar.setVisibility(View.GONE);
        }
    };

    public void updateListAfterSync()
    {
        // Only one reload runs at a time, and none while the fragment is hidden. Such requests set
        // mShouldUpdateData, which this task's onPostExecute or updateListDataOnUpdateState later
        // honour.
        if(mDataUpdateAsyncTask != null || !isShown())
        {
            mShouldUpdateData = true;
            return;
        }

        mDataUpdateAsyncTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                // Queries with the current limit, so a doubled limit from the adapter takes effect
                // here. The static settings are then cleared and reloaded.
                List<DarioTransactionEventEntity> result = mDBAdapter.getTransactionEventEntities(mInitialLimitOfEvents);
                updateDiabetesSettings();

                mLoadingResult = result;
                return null;
            }

        @Override
        protected void onPostExecute(Void param)
        {
            mProgressBar.setVisibility(View.GONE);
            mDataUpdateAsyncTask = null;
            // Sending code 0 keeps the handler from clearing a limit thread that may still be
            // running.
            mPopulateLogListHandler.sendEmptyMessage(0);

            // A request that arrived while this task ran is replayed one second later through the
            // root view, so it runs on the UI thread after this task has been cleared.
            if(mShouldUpdateData)
            {
                mShouldUpdateData = false;
                mRootView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateListAfterSync();
                    }
                }, 1000);
            }
        }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateListDataOnUpdateState()
    {
        // The flag is cleared before the reload so a deferral set during it is not lost.
        if(mShouldUpdateData)
        {
            mShouldUpdateData = false;
            updateListAfterSync();
        }
    }

    private void updateDiabetesSettings()
    {
        // Clearing the activity's map first means no entry from earlier settings survives the
        // reload.
        mContainerActivity.getProps().clear();
        initializeDiabetesSettings();
    }

    private void initializeDiabetesSettings()
    {
        // Reads the static data entries for these three keys and stores the resulting map on the
        // activity, replacing the previous one.
        HashMap<String, DarioEventStaticDataChange> props = getDBAdapter().getStaticData(
                new String[]{"sglu", "sunt", "scun"});
        mContainerActivity.setProps(props);
    }

    // logic that should be done on particular position once its view become visible
    private void handleOnScrollFinishTasks()
    {
        // Does nothing while a touch scroll is in progress. The tasks stay queued until the idle
        // state or the next layout calls this again.
        if (mIsScrollingFinished && !mOnScrollFinishTasks.isEmpty())
        {
            for (OnScrollFinishTask task : mOnScrollFinishTasks)
            {
                // Tasks for rows that have already scrolled out of view are dropped by the clear
                // below without running; such rows queue a new task when they are bound again.
                if (task.getPosition() >= mFirstVisibleItemPosition &&
                    task.getPosition() <= mLastVisibleItemPosition)
                {
                    task.run();
                }
            }
            // clear previously executed tasks
            mOnScrollFinishTasks.clear();
        }
    }

    @Override
    public void selectTransaction(final String transactionIdString, final Date transactionDate)
    {
        // The target is resolved off the UI thread. If the id parses and names a measurement with
        // a checked transaction timestamp, that timestamp is used; otherwise the given date is. If
        // nothing is loaded, or the target is older than the last loaded event, events up to the
        // target are loaded and the end of the list is selected. Otherwise the row index is the
        // number of loaded events newer than the target.
        Log.d("LOG_LIST", "LogList select transaction " + transactionIdString + " " + transactionDate);
        new AsyncTask<Void, List<Pair<String, List<DarioTransactionEventEntity>>>, Integer>()
        {
            private DateSelectionInfo<DarioEventMeasurement> getDateSelectionInfo(
                    String transactionIdString, Date transactionDate)
            {
                DateSelectionInfo<DarioEventMeasurement> result = null;
                if (transactionIdString != null)
                {
                    Long transactionId = null;
                    try
                    {
                        // A non-numeric id leaves transactionId null, so the date fallback below
                        // is used.
                        transactionId = Long.parseLong(transactionIdString);
                    }
                    catch (NumberFormatException e) {
                        // probably transactionIdString is not set up correctly
                    }
                    if (transactionId != null)
                    {
                        DarioEventBase event = mDBAdapter.findEventById(transactionId);
                        if (event != null && event.isMeasurementEvent())
                        {
                            DarioEventMeasurement measurement = (DarioEventMeasurement)event;
                            Long checkedTransactionDts = measurement.getCheckedTransactionDts();
                            if (checkedTransactionDts != null)
                            {
                                //we've found required transaction
                                result = new DateSelectionInfo<DarioEventMeasurement>(checkedTransactionDts, measurement);
                            }
                        }
                    }
                }
                // The date is only a fallback when the id produced no result. With both missing,
                // null is returned and no selection is made.
                if (result == null && transactionDate != null)
                {
                    return new DateSelectionInfo<DarioEventMeasurement>(transactionDate.getTime());
                }
                return result;
            }

            // Copy of the sections taken on the UI thread, read by doInBackground.
            private List<Pair<String, List<DarioTransactionEventEntity>>> mSectionsSnapshot;

            @Override
            protected void onPreExecute()
            {
                // Only the outer list is copied, so the per-day lists inside are the same objects
                // the adapter reads.
                mSectionsSnapshot = new ArrayList<Pair<String, List<DarioTransactionEventEntity>>>(mMeasurementEventsList);
            }

            @Override
            protected Integer doInBackground(Void... params)
            {
                DateSelectionInfo<DarioEventMeasurement> dsi =
                        getDateSelectionInfo(transactionIdString, transactionDate);
                Log.d("LOG_LIST", dsi == null ? "onPost NULL " : "onPost: " + dsi.toString());
                if (dsi != null)
                {
                    ArrayList<Pair<String, List<DarioTransactionEventEntity>>> tmpMeasurementEventList =
                            new ArrayList<Pair<String, List<DarioTransactionEventEntity>>>();

                    // Timestamp of the last event in the last section, compared against the target
                    // to decide whether older data must be loaded.
                    Long seniorDate = null;
                    if (!mSectionsSnapshot.isEmpty())
                    {
                        List<DarioTransactionEventEntity> events =
                                mSectionsSnapshot.get(mSectionsSnapshot.size() - 1).second;
                        if (!events.isEmpty())
                        {
                            DarioEventTransaction transactionEvent =
                                    events.get(events.size() - 1).getTransactionEvent();
                            seniorDate = transactionEvent.getDts();
                        }

                    }
                    int selection = 0;
                    //remove old page, if user open old transaction
                    if (seniorDate == null || seniorDate > dsi.getDate())
                    {
                        // Loads every event up to the target date, so the target row is included
                        // in the new data set.
                        List<DarioTransactionEventEntity> newTransactions =
                                mDBAdapter.getTransactionEventEntitiesTillDate(dsi.getDate());
                        // Sections are built into a temporary list. The adapter's list is replaced
                        // only in onProgressUpdate, on the UI thread.
                        populateLogListDataSet(newTransactions, tmpMeasurementEventList);
                        publishProgress(tmpMeasurementEventList);
                        // -1 is a marker that tells onPostExecute to select the end of the list,
                        // where the oldest loaded event is.
                        selection = -1;
                    }
                    else
                    {
                        Iterator<Pair<String, List<DarioTransactionEventEntity>>> iterator =
                                mSectionsSnapshot.iterator();
                        boolean selectionFound = false;
                        // Counts rows until the first event that is not newer than the target. For
                        // loaded dates 5, 4, 3, 2 and target 3, it counts 5 and 4 and then stops,
                        // giving row 2. An event without a timestamp also ends the search.
                        while(iterator.hasNext() && !selectionFound)
                        {
                            Pair<String, List<DarioTransactionEventEntity>> pair = iterator.next();
                            Iterator<DarioTransactionEventEntity> iteratorInner = pair.second.iterator();
                            while (iteratorInner.hasNext() && !selectionFound)
                            {
                                DarioTransactionEventEntity t = iteratorInner.next();
                                DarioEventTransaction transactionEvent = t.getTransactionEvent();
                                Long eventDts = transactionEvent.getDts();
                                if (eventDts != null && eventDts > dsi.getDate())
                                {
                                    selection++;
                                }
                                else
                                {
                                    selectionFound = true;
                                }
                            }
                        }

                        // If every loaded event is newer than the target, null is returned and the
                        // selection is left unchanged.
                        if (!selectionFound)
                        {
                            return null;
                        }
                    }
                    return selection;
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(List<Pair<String, List<DarioTransactionEventEntity>>>... values)
            {
		        // Swaps in the new sections in place, so the activity's cached list object stays
		        // the same.
		        mDataUpdateAsyncTask = null;
                mMeasurementEventsList.clear();
                mMeasurementEventsList.addAll(values[0]);
                mListAdapter.notifyDataSetChanged();
                
                Log.d("LOG_LIST", "ON PROGRESS UPDATE " + mInitialLimitOfEvents + "; " +mListAdapter.getCount());
                // The limit becomes the number of rows now shown, so later reloads fetch at least
                // as many events and keep the selected older row.
                mInitialLimitOfEvents = mListAdapter.getCount();
                
                //DEBUG
                for (Pair<String, List<DarioTransactionEventEntity>> p: mMeasurementEventsList)
                {
                	// Each section built by populateLogListDataSet receives at least one event, so
                	// the last-element lookup has an element.
                	List<DarioTransactionEventEntity> laa = p.second;
                	Log.d("LOG_LIST", p.first+";;; "+new Date(laa.get(laa.size()-1).getTransactionEvent().getDts()).toString());
                }
                //END DEBUG
                
            }

            @Override
            protected void onPostExecute(Integer selection)
            {
                Log.d("LOG_LIST", "ON POST EXECUTE set selection " + selection + " ; isAppeared bleat' = " + mIsAppeared);
                // A null result means no target was resolved or found, so the selection is left
                // unchanged.
                if (selection != null)
                {
                    if (selection == -1)
                    {
                        // getCount is one past the last row.
                        mListView.setSelection(mListAdapter.getCount());
                    }
                    else
                    {
                        mListView.setSelection(selection);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Period changes have no effect on this list.
     */
    @Override
    public void setPeriod(LogbookPeriod period)
    {
    }

    /**
     * Maps flat row positions onto the day sections in mMeasurementEventsList. With section sizes
     * 3 and 2, positions 0 to 2 fall in section 0 and positions 3 to 4 in section 1.
     */
    private class SectionLogListAdapter extends EventsLogAdapter<LogbookTransactionView, LogbookHeaderView>
    {
        /**
         * Rows currently slid open. After each slide-open it holds only the view that just opened.
         */
        private final ArrayList<LogbookTransactionView> slidedViews = new ArrayList<LogbookTransactionView>();

        /**
         * Paging is driven by the runnable passed in getCustomItemView, so this hook is left
         * empty.
         */
        @Override
        protected void onNextPageRequested(int totalItemsCount)
        {
        }

        @Override
        public int getCount()
        {
            // Walks every section on each call; the result is the total number of events across
            // all days.
            int count = 0;
            for (Pair<String, List<DarioTransactionEventEntity>> m: mMeasurementEventsList)
            {
                count += m.second.size();
            }
            return count;
        }

        @Override
        protected void handleOnScrollAction(int scrollState)
        {
            switch (scrollState)
            {
                // Only a touch scroll marks scrolling as unfinished; a fling leaves the flag
                // unchanged.
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mIsScrollingFinished = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mIsScrollingFinished = true;
                    // The idle handling is posted so it runs after the current scroll callback
                    // completes.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            handleOnScrollFinishTasks();
                        }
                    });
                    break;
            }
        }

        @Override
        public DarioTransactionEventEntity getItem(int position)
        {
            // Returns null for a position beyond the last row.
            int offset = 0;
            for (Pair<String, List<DarioTransactionEventEntity>> m: mMeasurementEventsList)
            {
                int msize = m.second.size();
                if (position >= offset && position < offset + msize)
                {
                    return m.second.get(position - offset);
                }
                offset += msize;
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are row positions, so they do not identify an event across reloads.
            return position;
        }

        @Override
        protected void bindSectionHeader(LogbookTransactionView view, int position, boolean displaySectionHeader)
        {
            if (displaySectionHeader)
            {
                view.getHeaderView().setText(getSections()[getSectionForPosition(position)]);
                // Every section except the first gets the dimension's top margin, so the top of
                // the list has no gap.
                view.getHeaderLayoutParams().topMargin = getSectionForPosition(position) != 0 ?
                        getResources().getDimensionPixelSize(R.dimen.log_list_section_header_top_margin) : 0;
                view.setHeaderVisibilityState(true);
            }
            else
            {
                view.setHeaderVisibilityState(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // The range is read from the view rather than from the arguments, and it feeds the
            // visibility check for scroll-finish tasks.
            mFirstVisibleItemPosition = view.getFirstVisiblePosition();
            mLastVisibleItemPosition = view.getLastVisiblePosition();
        }

        @Override
        public LogbookTransactionView getCustomItemView(final int position, View cv, ViewGroup parent)
        {
            final LogbookTransactionView logbookTransactionView = (LogbookTransactionView)cv;
            // Each bound row gets a fresh task for its position. TransactionUtils may fill it with
            // work to do once scrolling settles.
            final DarioTransactionEventEntity event = getItem(position);
            final OnScrollFinishTask onFinishTask = new OnScrollFinishTask(position);
            final LogbookTransactionView view = TransactionUtils.makeLogbookTransactionView(
                    logbookTransactionView, event, mContainerActivity, mRes, onFinishTask, mOpenedEvent,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // With a limit of 10, binding position 9 gives 9 >= 9.0, so the limit
                        // becomes 20 and a reload starts. If a reload is already running, the
                        // request is only marked as deferred.
                        if (position >= mInitialLimitOfEvents * LIST_LOAD_FACTOR)
                        {
                            mInitialLimitOfEvents *= 2;
                            updateListAfterSync();
                        }
                    }
                },
                new Runnable ()
                {
                    @Override
                    public void run()
                    {
                        // Reloads the static settings and reapplies the scroll position.
                        initializeListData();
                    }
                });

            view.setSlideListener(onSlideListener);
            // A row with pending work shows its progress until the task runs in
            // handleOnScrollFinishTasks; a row without pending work hides it at once.
            if (!onFinishTask.isEmpty())
            {
                mOnScrollFinishTasks.add(onFinishTask);
                view.showProgress();
                onFinishTask.addTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.hideProgress();
                    }
                });
            }
            else view.hideProgress();
            return view;
        }

        @Override
        public void configurePinnedHeader(LogbookHeaderView v, int position, int alpha)
        {
            // The pinned header shows the title of the section that contains the given position.
            v.getHeaderTextView().setText(getSections()[getSectionForPosition(position)]);
        }

        @Override
        public int getPositionForSection(int section)
        {
            int count = 0;
            int msize = mMeasurementEventsList.size();
            // Out-of-range sections are clamped. With two sections, -3 becomes 0 and 5 becomes 1;
            // with section sizes 3 and 2, section 1 starts at position 3. For an empty list the
            // loop does not run and 0 is returned.
            if (section < 0) section = 0;
            if (section >= msize) section = msize - 1;
            
            for ( int i=0; i<msize; i++)
            {
            	if( section==i )
            		return count;
            	
            	count+=mMeasurementEventsList.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position)
        {
            // Returns the first section whose cumulative range contains the position, so empty
            // sections are never matched.
            int count = 0;
            for (int i = 0; i < mMeasurementEventsList.size(); i++)
            {
                if (position >= count && position < count + mMeasurementEventsList.get(i).second.size())
                {
                    return i;
                }
                count += mMeasurementEventsList.get(i).second.size();
            }

            return -1; // this is only possible error code for this
        }

        @Override
        public String[] getSections()
        {
            // Built anew on each call from the current section titles, in section order.
            String[] sectionsArray = new String[mMeasurementEventsList.size()];
            for (int i = 0; i < mMeasurementEventsList.size(); i++)
            {
                sectionsArray[i] = mMeasurementEventsList.get(i).first;
            }
            return sectionsArray;
        }

        LogbookTransactionView.SlideListener onSlideListener = new  LogbookTransactionView.SlideListener() {
            @Override
            public void onSlide(LogbookTransactionView view, boolean isSlided)
            {
                // Closing a slide only clears the opened event. Opening one slides every other
                // listed view back, empties the list and then records this view, so at most one
                // row stays open.
                mOpenedEvent = null;
                if (isSlided)
                {
                    Iterator<LogbookTransactionView> iterator = slidedViews.iterator();
                    while (iterator.hasNext())
                    {
                        LogbookTransactionView v = iterator.next();
                        if (!v.equals(view))
                        {
                            v.slideToDefaultPosition();
                        }
                        iterator.remove();
                    }

                    // The opened event comes from the row's view holder tag; if there is no tag,
                    // mOpenedEvent stays null.
                    final TransactionUtils.ViewHolder vh = (TransactionUtils.ViewHolder) view.getTag();
                    if (vh != null)
                    {
                        mOpenedEvent = vh.transactionEvent;
                    }
                    slidedViews.add(view);
                }
            }
        };
    }

}
