/*
 * Shows the logbook glucose chart: events come from a ChartModel, and target ranges, warning
 * levels and units come from the database's static data, all handed to a LogbookChartView through
 * setData. readData is the central path, and period changes, meal-filter changes, clock changes
 * and notifications all lead into it, usually keeping the chart's current left time. Database
 * notifications only set a reload flag, which updateState acts on later; setShouldUpdate likewise
 * defers a redraw while the fragment is not shown. mEvents is shared by the chart's data loader
 * and the selection task, and both put older batches at its front.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookTabFragment;
import com.cynevia.darioandroid.fragments.logbook.tools.DateSelectionInfo;
import com.cynevia.darioandroid.fragments.logbook.tools.TimeLineDtsHelper;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookPeriod;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbChange;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNewMeasurement;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ChartFragment extends LogbookTabFragment implements LogbookFragment.WithSetPeriod,
                                                                 LogbookFragment.WithMealReference {

    /**
     * Passed to the chart as the left time when no scroll position should be kept; readData() with
     * no arguments uses it.
     */
    private static final int NO_SAVED_TIME = -1;

    /**
     * Argument key read in onCreateView: 0 means no meal filter, and any other value n selects
     * MealReference.values()[n - 1].
     */
    public static final String MEAL_REFERENCE_FILTER_INDEX_KEY = "meal_ref_filter_index";

    private ChartModel mChartModel;

    private LogbookChartView mChart;
    private ImageView mChartEffectView;
    private LinkedList<DarioEventBase> mEvents;
    private Number mHypoWarningValue;
    private Number mHyperWarningValue;
    private MealReference mMealReference;
    private ProgressBar mProgressBar;
    /**
     * Target range per meal reference, rebuilt on each readData from defaults overridden by stored
     * static data.
     */
    private Map<MealReference, Range> ranges;
	/**
	 * Set only once a configuration change has been laid out, so onResume can tell whether the
	 * orientation changed while paused.
	 */
	private int mLastKnownOrientation = -1;
	private int mLastResumedOrientation = -1; //orientation at the last pause, compared on resume
    /**
     * Set by the database observers and consumed by updateState, which then does a full reload
     * instead of a plain redraw.
     */
    private boolean mIsReloadOnNextOpen;


	/**
	 * Registered in onCreate and unregistered in onDestroy. Time ticks are also delivered but
	 * ignored here; only clock and time zone changes reformat the chart and reload it.
	 */
	private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {

				if (mChart != null) {
					mChart.updateTimeFormat();
					onUpdateState();
				}
			}
		}
	};


    /**
     * Keeps the left time from before the new layout, then waits for the next global layout. The
     * listener removes itself so it fires once, and the redraw is posted so it runs after that
     * layout pass.
     */
    @Override
    public void onConfigChanged(Configuration conf) {
        final int newOrientation = conf.orientation;
        final long savedLeftTime = mChart.getLeftTime();

        mChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mChart.post(new Runnable() {
                    public void run() {
						mLastKnownOrientation = newOrientation;
                        //runs after layout, so the canvas size is known
                        if (isShown()) {
                            mChart.setData(mEvents,
                                    mHypoWarningValue,
                                    mHyperWarningValue,
                                    ranges,
                                    System.currentTimeMillis(),
                                    savedLeftTime);
                        } else {
                            // Not visible, so the redraw waits for updateState, which replays the
                            // stored data.
                            setShouldUpdate(true);
                        }
                    }
                });
            }
        });
    }

    private void setShouldUpdate(boolean shouldUpdate) {
        mShouldUpdateData = shouldUpdate;
    }

    private void setShouldReloadOnNextOpen(boolean shouldReload) {
        mIsReloadOnNextOpen = shouldReload;
    }

    /**
     * A pending full reload takes priority over a plain redraw; the redraw reuses mEvents and only
     * refreshes the current time, keeping the left time.
     */
    @Override
    protected void updateState() {
        super.updateState();
        if (mIsReloadOnNextOpen) {
            readData();
            setShouldReloadOnNextOpen(false);
        } else if (mShouldUpdateData) {
            setShouldUpdate(false);
            mChart.setData(mEvents, mHypoWarningValue, mHyperWarningValue, ranges, System.currentTimeMillis(), mChart.getLeftTime());
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

		// Registered against the activity, so the matching unregister in onDestroy must stay
		// paired with it.
		getActivity().registerReceiver(mTimeChangedReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mTimeChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records the orientation seen at pause; onResume compares it with mLastKnownOrientation,
		// which onConfigChanged may update in between.
		mLastResumedOrientation = mLastKnownOrientation;
	}

	@Override
	public void onResume() {
		super.onResume();
		final long savedLeftTime = mChart.getLeftTime();
        // The orientation changed while paused, so the data is set again after the root view is
        // laid out, keeping the scroll position read above.
        if (mLastResumedOrientation != mLastKnownOrientation) {
            mRootView.post(new Runnable() {
                public void run() {
                    mChart.setData(mEvents,
                            mHypoWarningValue,
                            mHyperWarningValue,
                            ranges,
                            System.currentTimeMillis(),
                            savedLeftTime);
                }
            });
		}
	}


	@Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The chart and an effect ImageView are stacked in one FrameLayout; the ImageView shows a
		// snapshot of the chart while the pinch animations run.
		mChart = new LogbookChartView(mContainerActivity);
		mChart.setDrawingCacheEnabled(true);
		mChartEffectView = new ImageView(mContainerActivity);

        mRootView = new FrameLayout(getActivity());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = params.bottomMargin = (int) getResources().getDimension(R.dimen.logbook_header_buttons_switcher_margin_bottom);

        ((FrameLayout) mRootView).addView(mChartEffectView, params);
        ((FrameLayout) mRootView).addView(mChart, params);

        mChartModel = new ChartModel(getDBAdapter());
        Bundle args = getArguments();
		if (args != null) {
			// Example: index 2 gives MealReference.values()[1]; index 0 or a missing key means no
			// filter, and checkMealReference then shows an empty balance area.
			int mealReferenceFilterIndex = args.getInt(MEAL_REFERENCE_FILTER_INDEX_KEY, 0);
			mMealReference = mealReferenceFilterIndex == 0
					? null
					: MealReference.values()[mealReferenceFilterIndex - 1];

			mChartModel.setMealReferenceFilter(mMealReference);
		}
        // Needs mChartModel and the meal filter set first, since it loads events through the
        // model.
        readData();
        mChart.setPinchZoomEventListener(new LogbookChartView.PinchZoomEventListener() {
            @Override
            public void onPinchZoomIn(final LogbookChartView.PinchZoomEventListener.OnPinchStateListener onPinchStateListener) {
                // Zoom in: the current chart is captured to the effect view, the period switches
                // to SINGLE_DAY, and the chart itself plays the zoom-in animation over the
                // snapshot. The snapshot and cache are released at the end of the animation.
                mChart.buildDrawingCache();
                mChartEffectView.setImageBitmap(mChart.getDrawingCache());
                final Animation animation = AnimationUtils.loadAnimation(mContainerActivity, R.anim.logbook_chart_zoom_in);
                animation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mChartEffectView.setImageBitmap(null);
                        mChart.destroyDrawingCache();
                        onPinchStateListener.onPinchEffectEnd();
                    }
                });
                setPeriod(LogbookPeriod.SINGLE_DAY);
                mChart.post(new Runnable() {
                    @Override
                    public void run() {
                        mChart.startAnimation(animation);
                    }
                });
            }

            @Override
            public void onPinchZoomOut(final LogbookChartView.PinchZoomEventListener.OnPinchStateListener onPinchStateListener) {
                // Zoom out works the other way round: the snapshot is brought on top and animated
                // away while the chart underneath already shows SINGLE_DAY_ZOOMED; the chart
                // returns to the front when the animation ends.
                mChart.buildDrawingCache();
                mChartEffectView.setImageBitmap(mChart.getDrawingCache());
                mChartEffectView.bringToFront();
                setPeriod(LogbookPeriod.SINGLE_DAY_ZOOMED);
                final Animation animation = AnimationUtils.loadAnimation(mContainerActivity, R.anim.logbook_chart_zoom_out);
                animation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mChartEffectView.setImageBitmap(null);
                        mChart.destroyDrawingCache();
                        mChart.bringToFront();
                        onPinchStateListener.onPinchEffectEnd();
                    }
                });
                mChart.post(new Runnable() {
                    @Override
                    public void run() {
                        mChartEffectView.startAnimation(animation);
                    }
                });
            }
        });
        initProgressBar();
        registerDbObservers();
        return mRootView;
    }

    /**
     * Both observers are owned by this fragment, which lets removeDbObservers drop them by owner
     * and notification class in onDestroyView.
     */
    private void registerDbObservers() {
        Dario.getNotificationManager().registerObserver(mDbUpdateEventObserver);
        Dario.getNotificationManager().registerObserver(mDbAddEventObserver);
    }

    private void removeDbObservers() {
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationDbChange.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationDbNewMeasurement.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeDbObservers();
        if (mChartModel != null) {
            mChartModel.close();
        }
    }

    /**
     * Hidden until selectTransaction starts paging older events, and centered over the chart.
     */
    private void initProgressBar() {
        mProgressBar = new ProgressBar(mContainerActivity);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ((FrameLayout) mRootView).addView(mProgressBar, params);
    }

    private void readData() {
        readData(NO_SAVED_TIME);
    }

    private void readData(long savedTime) {
        readData(savedTime, true);
    }

    /**
     * With isReloadNeeded false the events already in mEvents are kept, as after selectTransaction
     * has added older batches; otherwise the model's current events are fetched again. If that
     * fetch throws, mEvents stays null. Ranges, warning levels and units are always read again.
     */
    private void readData(long savedTime, boolean isReloadNeeded) {
        Log.d("LOG_CHART", "chart readData isReload? " + isReloadNeeded);
        if (isReloadNeeded) {
            mEvents = null;
            try {
                mEvents = mChartModel.getCurrentEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mHyperWarningValue = null;
        mHypoWarningValue = null;
        // Every meal reference first gets the same default range, so a key missing from static
        // data still leaves a range to draw.
        ranges = new HashMap<>();
        ranges.put(MealReference.FASTING, new Range(4.4444447F, 6.6666665F));
        ranges.put(MealReference.BEFORE, new Range(4.4444447F, 6.6666665F));
        ranges.put(MealReference.AFTER, new Range(4.4444447F, 6.6666665F));
        ranges.put(MealReference.BEDTIME, new Range(4.4444447F, 6.6666665F));
        ranges.put(MealReference.NONE, new Range(4.4444447F, 6.6666665F));


        boolean isMgdl = true;
        // Any exception in this block, including the one thrown when no sglu entry exists, stops
        // the overrides there and leaves isMgdl true and the remaining defaults in place.
        try {

            HashMap<String, DarioEventStaticDataChange> statics = getDBAdapter().getStaticData(new String[]{
                    "aftr",
                    "aprr",
                    "apor",
                    "abtr",
                    "agtr",
                    "flga",
                    "fuga",
                    "sglu"});

            DarioEventStaticDataChange sglu = statics.get("sglu");

            isMgdl = "mgdl".equals(sglu.getValue());

            DarioEventStaticDataChange flga = statics.get("flga");
            DarioEventStaticDataChange fuga = statics.get("fuga");
            DarioEventStaticDataChange fastingRange = statics.get("aftr");
            DarioEventStaticDataChange preMealRange = statics.get("aprr");
            DarioEventStaticDataChange postMealRange = statics.get("apor");
            DarioEventStaticDataChange bedTimeRange = statics.get("abtr");
            DarioEventStaticDataChange generalRange = statics.get("agtr");

                if (flga != null) {
                    mHypoWarningValue = (Number) flga.getValue();
            }
                if (fuga != null) {
                    mHyperWarningValue = (Number) fuga.getValue();
                }
                // Each range entry is used only when it is a JSON array with at least two
                // elements; the first element becomes the range's first bound and the second its
                // second bound, and any further elements are ignored.
                if (fastingRange != null) {
                JsonArray array = (JsonArray) fastingRange.getValue();
                if (array != null && array.size() >= 2) {
                    JsonElement elem0 = array.get(0);
                    JsonElement elem1 = array.get(1);
                    if (elem0 != null && elem1 != null) {
                        ranges.put(MealReference.FASTING, new Range(elem0.getAsFloat(), elem1.getAsFloat()));
                    }
                }
            }
                if (preMealRange != null) {
                JsonArray array = (JsonArray) preMealRange.getValue();
                if (array != null && array.size() >= 2) {
                    JsonElement elem0 = array.get(0);
                    JsonElement elem1 = array.get(1);
                    if (elem0 != null && elem1 != null) {
                        ranges.put(MealReference.BEFORE, new Range(elem0.getAsFloat(), elem1.getAsFloat()));
                    }
                }
            }
                if (postMealRange != null) {
                JsonArray array = (JsonArray) postMealRange.getValue();
                if (array != null && array.size() >= 2) {
                    JsonElement elem0 = array.get(0);
                    JsonElement elem1 = array.get(1);
                    if (elem0 != null && elem1 != null) {
                        ranges.put(MealReference.AFTER, new Range(elem0.getAsFloat(), elem1.getAsFloat()));
                    }
                }
            }
                if (bedTimeRange != null) {
                JsonArray array = (JsonArray) bedTimeRange.getValue();
                if (array != null && array.size() >= 2) {
                    JsonElement elem0 = array.get(0);
                    JsonElement elem1 = array.get(1);
                    if (elem0 != null && elem1 != null) {
                        ranges.put(MealReference.BEDTIME, new Range(elem0.getAsFloat(), elem1.getAsFloat()));
                    }
                }
            }
                // The general range replaces the entry for MealReference.NONE.
                if (generalRange != null) {
                JsonArray array = (JsonArray) generalRange.getValue();
                if (array != null && array.size() >= 2) {
                    JsonElement elem0 = array.get(0);
                    JsonElement elem1 = array.get(1);
                    if (elem0 != null && elem1 != null) {
                        ranges.put(MealReference.NONE, new Range(elem0.getAsFloat(), elem1.getAsFloat()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picks the balance area from the meal filter before setData, so the new data is drawn
        // with the matching range.
        checkMealReference();

        mChart.setData(mEvents, mHypoWarningValue, mHyperWarningValue, ranges, System.currentTimeMillis(), savedTime);

        mChart.setUnitsMgdl(isMgdl);

        // Called by the chart for older data: each batch from the model is put at the front of
        // mEvents, and its size is returned so the chart can account for the added items.
        mChart.setDataLoader(new LogbookChartView.DataLoader() {
            @Override
            public int loadNextValues() {
                LinkedList<DarioEventBase> newEvents = mChartModel.getNextEvents();
                mEvents.addAll(0, newEvents);
                return newEvents.size();
            }
        });

    }

    /**
     * When no filter is set, mMealReference is null, and since no null key is stored, the balance
     * area is emptied.
     */
    private void checkMealReference() {
        Range range = ranges.get(mMealReference);
        if (range == null) {
            mChart.setEmptyBalanceAreaRange();
        } else {
            mChart.setBalanceAreaRange(range);
        }
    }

    /**
     * Null is handled first so equals is never called on null. Going from null to null, or to the
     * same filter, does nothing; any real change clears drawn drops, closes the model with its new
     * filter and reloads, keeping the left time.
     */
    @Override
    public void setMealReferenceFilter(MealReference mealReferenceFilter) {
        if (mMealReference == null) {
            if (mealReferenceFilter != null) {
                mChart.clearDrops();
                mMealReference = mealReferenceFilter;
                mChartModel.setMealReferenceFilter(mealReferenceFilter);
                mChartModel.close();

                readData(mChart.getLeftTime());
            }
        } else if (!mMealReference.equals(mealReferenceFilter)) {
            mChart.clearDrops();
            mMealReference = mealReferenceFilter;
            mChartModel.setMealReferenceFilter(mealReferenceFilter);
            mChartModel.close();
            readData(mChart.getLeftTime());
        }
    }

    @Override
    public void setPeriod(LogbookPeriod period) {
        // The change is skipped when the period is unchanged, and also when going from
        // SINGLE_DAY_ZOOMED to SINGLE_DAY while the fragment is not shown. Example: hidden, ZOOMED
        // to SINGLE_DAY is ignored, but hidden, SINGLE_DAY to ZOOMED goes ahead.
        if (mChart.getPeriod() != period
                && (isShown() || (mChart.getPeriod() != LogbookPeriod.SINGLE_DAY_ZOOMED || period != LogbookPeriod.SINGLE_DAY))) {

            // The scroll position is kept only when neither the old nor the new period is
            // expanded; otherwise NO_SAVED_TIME makes the chart pick its own left time.
            long savedTime = period.isExpanded() || mChart.getPeriod().isExpanded() ? NO_SAVED_TIME : mChart.getLeftTime();
            mChart.setPeriod(period);
            // The model is closed before its period changes, so readData fetches events for the
            // new period from a fresh start.
            mChartModel.close();
            mChartModel.setPeriod(period);

            readData(savedTime);

        }
    }

    @Override
    public void setInvalidateScheduler(Runnable invalidateScheduler) {
        super.setInvalidateScheduler(invalidateScheduler);
        mChart.setInvalidateScheduler(invalidateScheduler);
    }

    /**
     * Reloads all data but keeps the chart scrolled where it is.
     */
    @Override
    public void onUpdateState() {
        readData(mChart.getLeftTime());
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void selectTransaction(final String modelId, final Date selectedDate) {
        Log.d("LOG_CHART", "Chart selectTransaction: " + modelId + "; " + selectedDate);
        new AsyncTask<Void, LinkedList<DarioEventBase>, DateSelectionInfo>(){

            @SuppressWarnings("unchecked")
            private DateSelectionInfo getDateSelectionInfo(String modelId, Date selectedDate) {
                if(modelId != null){
                    Long id = null;
                    try {
                         id = Long.parseLong(modelId);
                    } catch (NumberFormatException e) {
                        //ignore, id will stay null
                    }
                    if(id != null){
                        DarioEventBase event = DBAdapter.getInstance(mContainerActivity).findEventById(id);
                        Log.d("LOG_CHART", "getDateSelectionInfo " + (event == null ? "null" : event.getId()));
                        if (event != null && event instanceof DarioEventGlucoseMeasurement) {
                            Long dts = TimeLineDtsHelper.getDts(event);
                            if (dts != null) {
                                return new DateSelectionInfo<>(dts, event);
                            }
                        }
                    }
                }
                return selectedDate != null ? new DateSelectionInfo<>(selectedDate.getTime()) : null;
            }

            // Taken in onPreExecute, on the UI thread, which alone changes mEvents.
            private DarioEventBase mFirstLoaded;

            @Override
            protected void onPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
                // The current oldest event is read here so the background thread never touches
                // mEvents itself.
                mFirstLoaded = mEvents.peekFirst();
            }

            @Override
            protected DateSelectionInfo doInBackground(Void... params) {
                DateSelectionInfo selectionInfo = getDateSelectionInfo(modelId, selectedDate);
                if (selectionInfo == null) {
                    return null;
                }
                Log.d("LOG_CHART", selectionInfo.toString());
                // Keeps fetching batches while the oldest loaded event's dts is later than the
                // target, and stops early on an empty batch. With no event loaded there is
                // nothing to page.
                DarioEventBase oldest = mFirstLoaded;
                while (oldest != null && TimeLineDtsHelper.getDts(oldest) > selectionInfo.getDate()) {
                    LinkedList<DarioEventBase> newEvents = mChartModel.getNextEvents();
                    if (newEvents.isEmpty()) {
                        break;
                    }
                    oldest = newEvents.getFirst();
                    // Batches are handed to onProgressUpdate, which puts them at the front of
                    // mEvents on the UI thread.
                    publishProgress(newEvents);
                }
                return selectionInfo;
            }

            @Override
            protected void onProgressUpdate(LinkedList<DarioEventBase>... linkedLists) {
                mEvents.addAll(0, linkedLists[0]);
            }

            @Override
            protected void onPostExecute(final DateSelectionInfo selectedDateInfo) {
                mProgressBar.setVisibility(View.GONE);
                if (selectedDateInfo == null) {
                    return;
                }
                // A hidden chart only has its left time and selection set; a visible one redraws
                // from the events already loaded, without a reload, so the added batches are kept.
                if (isHidden()) {
                    mChart.setLeftTime(selectedDateInfo.getDate());
                    if (selectedDateInfo.getEvent() != null) {
                        mChart.setSelectedEvent(selectedDateInfo.getEvent());
                    }
                } else {
                    mChart.post(new Runnable() {
                        public void run() {
                            if (selectedDateInfo.getEvent() != null) {
                                mChart.setSelectedEvent(selectedDateInfo.getEvent());
                            }
                            readData(selectedDateInfo.getDate(), false);
                        }
                    });
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {

    }

    /**
     * Only marks a reload; the data is read again on the next updateState.
     */
    private final DarioNotificationObserver<DarioNotificationDbChange> mDbUpdateEventObserver = new DarioNotificationObserver<DarioNotificationDbChange>(this,
            DarioNotificationDbChange.class) {
        @Override
        public void onNotify(DarioNotificationDbChange notification) {
            setShouldReloadOnNextOpen(true);
        }
    };

    private final DarioNotificationObserver<DarioNotificationDbNewMeasurement> mDbAddEventObserver = new DarioNotificationObserver<DarioNotificationDbNewMeasurement>(this,
            DarioNotificationDbNewMeasurement.class) {
        @Override
        public void onNotify(DarioNotificationDbNewMeasurement notification) {
            setShouldReloadOnNextOpen(true);
        }
    };

}
