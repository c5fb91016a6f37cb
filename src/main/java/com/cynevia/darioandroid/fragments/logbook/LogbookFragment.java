/*
 * Hosts the logbook screen: a header with a tab switcher, a period switcher and a meal-reference
 * filter, and a content area that shows one tab fragment at a time (list, timeline or chart). Tab
 * fragments are created on first selection and are then hidden and shown rather than recreated.
 * They are tagged by class, so later lookups find them through the fragment manager. The current
 * period and filter index live here; they are pushed to the visible tab when they change, or to a
 * hidden tab when it is shown again. Arguments, read on create, on reappearing or on change, can
 * force a back button, pick a tab and ask the tabs to select a transaction; that work is deferred
 * by posting to the root view. Side-menu sliding is locked in back-button mode and unlocked again
 * in delayedInit.
 */
package com.cynevia.darioandroid.fragments.logbook;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedInit;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.logbook.chart.ChartFragment;
import com.cynevia.darioandroid.fragments.logbook.list.LogListFragment;
import com.cynevia.darioandroid.fragments.logbook.timeline.TimeLineFragment;
import com.cynevia.darioandroid.fragments.logbook.tools.OnItemSelectListener;
import com.cynevia.darioandroid.fragments.logbook.tools.SingleClickListener;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookFragmentHeaderSection;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookPeriod;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.navigation.eventBusEvents.OnNavigatingToScreenEvent;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogbookFragment extends BaseFragmentWithDelayedInit{
	public static final String TAG = ScreenSwitchController.getFragmentTag(LogbookFragment.class);

	/**
	 * Boolean argument key: when true, checkArguments sets mHeaderShouldBeWithBackButton so
	 * updateFragmentState shows a back control instead of the slide controls; any bundle without
	 * it clears the flag.
	 */
	public static final String OPEN_WITH_BACK_BUTTON_INTENT_ARG = "OPEN_WITH_BACK_BUTTON_INTENT_ARG";
	/**
	 * Argument keys for a transaction id, a date string parsed by PeriodUtils.parseDate, and a tab
	 * name matched case-insensitively against the LogbookTab constants.
	 */
	private static final String TRANSACTION_KEY = "transaction";
	private static final String DATE_KEY = "date";
	private static final String CURRENT_TAB_KEY = "view";

	private MultiButtonSwitcher mTabSwitcher;
	private LogbookFragmentHeaderSection mHeaderSection;
	private LinearLayout.LayoutParams mContainerLp;

	/**
	 * Kept across tab switches; its ordinal is also its index in the period switcher, see
	 * initPeriodSwitcher.
	 */
	private LogbookPeriod mCurrentPeriod = LogbookPeriod.getDefaultPeriod();
	private boolean mHeaderShouldBeWithBackButton;
    /**
     * Index into the filter switcher: 0 is the first label (all meals) and means no filter (null);
     * any k > 0 maps to MealReference.values()[k - 1], so index 2 selects
     * MealReference.values()[1].
     */
    private int mMealReferenceSelectedFilterIndex;
	private final OnItemSelectListener mPeriodItemSelectListener = new OnItemSelectListener()
	{
		@Override
		public void onItemSelected(int selectedIndex)
		{
			// The switcher index is used directly as the LogbookPeriod ordinal. Only a visible
			// chart is told now; a hidden chart gets mCurrentPeriod when switchToFragment shows it
			// again.
			mCurrentPeriod = LogbookPeriod.values()[selectedIndex];
			ChartFragment chartFragment = findChartFragment();
			if (chartFragment != null && !chartFragment.isHidden())
			{
				chartFragment.setPeriod(mCurrentPeriod);
			}
		}
	};

	private final OnItemSelectListener mFilterItemSelectListener = new OnItemSelectListener()
	{
		@Override
		public void onItemSelected(int selectedIndex)
		{
			mMealReferenceSelectedFilterIndex = selectedIndex;
			TimeLineFragment timeLineFragment = findTimeLineFragment();
			// The same index-to-filter mapping appears in switchToFragment; both depend on the
			// label order in initChartFilterSwitcher matching MealReference order after the
			// leading "all" entry.
			MealReference filter = selectedIndex == 0 ? null : MealReference.values()[selectedIndex - 1];
			if (timeLineFragment != null && !timeLineFragment.isHidden())
			{
				timeLineFragment.setMealReferenceFilter(filter);
			}
			ChartFragment chartFragment = findChartFragment();
			if (chartFragment != null && !chartFragment.isHidden())
			{
				chartFragment.setMealReferenceFilter(filter);
			}
		}
	};

	/**
	 * Given to each tab fragment on creation so that its isShown also requires this parent
	 * fragment to be visible.
	 */
	private TabFragmentStateListener mHideStateListener = new TabFragmentStateListener()
	{
		@Override
		public boolean isHidden()
		{
			return LogbookFragment.this.isHidden();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.logbook_fragment_layout, null);
		findViews();

		// Switchers get their items and listeners before the default tab is shown, and arguments
		// are read last so a requested tab or transaction overrides the default.
		initTopSection();
		initTypeSwitcher();

		mHeaderSection.getPeriodSwitcher().setItemSelectListener(mPeriodItemSelectListener);
		mHeaderSection.getTypeSwitcher().setItemSelectListener(mFilterItemSelectListener);

		switchToFragment(LogbookTab.getDefaultTab().ordinal());

		checkArguments(getArguments());
		return mRootView;
	}

	@Override
	protected void handleOnHiddenChangeAppear()
	{
	    // On reappearing, the current tab is reported to the event bus again and the arguments are
	    // re-read, since they may request another tab or transaction.
	    logTabScreenTransitionToBus(LogbookTab.values()[mTabSwitcher.getSelectedViewNumber()]);
		checkArguments(getArguments());
		super.handleOnHiddenChangeAppear();
	}

	@Override
	public void updateStateOnArgumentsChange(Bundle bundle)
	{
		checkArguments(bundle);
	}

	/**
	 * A null bundle leaves the back-button flag, tab and selection as they are.
	 */
	private void checkArguments(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		if (bundle.getBoolean(OPEN_WITH_BACK_BUTTON_INTENT_ARG)) {
			mHeaderShouldBeWithBackButton = true;
		} else {
			mHeaderShouldBeWithBackButton = false;
		}

		final String transactionId = bundle.getString(TRANSACTION_KEY);
		final String dateString = bundle.getString(DATE_KEY);
		Runnable selectionTask = null;

		// A transaction id or a date resets both header switchers to their first item, then builds
		// a task that calls selectTransaction on every tab fragment created so far.
		if(transactionId != null || dateString != null) {
			mHeaderSection.getPeriodSwitcher().setItemSelected(0);
			mHeaderSection.getTypeSwitcher().setItemSelected(0);
			// A null date string leaves transactionDate null, so selectTransaction then receives
			// only the id.
			final Date transactionDate = dateString == null ? null : PeriodUtils.parseDate(dateString);
			selectionTask = new Runnable() {
				@Override
				public void run() {
					for (LogbookTab tab : LogbookTab.values()) {
						Fragment fragment = mFm.findFragmentByTag(ScreenSwitchController.getFragmentTag(tab.getTabClass()));
						if (fragment != null) {
							((LogbookTabFragment)fragment).selectTransaction(transactionId, transactionDate);
						}
					}
				}
			};
		}

		String tabName = bundle.getString(CURRENT_TAB_KEY);
		if(tabName != null) {
			LogbookTab tab = null;
			try {
				// toUpperCase lets "chart" match CHART; an unknown name is logged and ignored, and
				// the current tab stays.
				tab = LogbookTab.valueOf(tabName.toUpperCase());
			}catch (IllegalArgumentException e){
				DarioUtils.logE("Logbook wrong argument <" + tabName + ">:" + e.getMessage());
			}
			if(tab != null) {
				final int tabIndex = tab.ordinal();
				mTabSwitcher.setSelectedViewNumber(tab.ordinal());
				final Runnable finalSelectionTask = selectionTask;
				// The switch is posted, and the selection task is posted again from inside it.
				// Selection therefore runs after the tab switch has been queued, and selectionTask
				// is cleared below so it does not also run a second time.
				mRootView.post(new Runnable() {
					@Override
					public void run() {
						switchToFragment(tabIndex);
						if (finalSelectionTask != null) {
							mRootView.post(finalSelectionTask);
						}
					}
				});
				//tab switch executes runnable task
				selectionTask = null;
			}
		}

		// Without a valid tab name, the selection runs on the tabs as they are.
		if(selectionTask != null) {
			mRootView.post(selectionTask);
		}

	}

	@Override
	protected void updateState() {
		super.updateState();
		for(LogbookTab tab : LogbookTab.values()) {
			Fragment fragment = mFm.findFragmentByTag(ScreenSwitchController.getFragmentTag(tab.getTabClass()));
			// Only visible tab fragments get the state update; hidden ones are skipped.
			if(fragment != null && !fragment.isHidden() && fragment instanceof LogbookTabFragment) {
				((LogbookTabFragment)fragment).onUpdateState();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void updateFragmentState() {
		mContainerActivity.mHeader.setTitle(mRes.getString("DarioMenuItemTitleLogbook"));
		// The back control returns to the fragment TabDarioActivity records as previous. In this
		// mode the side menu slide is also locked until delayedInit unlocks it.
		if (mHeaderShouldBeWithBackButton) {
			mContainerActivity.mHeader.showControl(HeaderControlType.BACK,
					new HeaderFragment.HeaderControl(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContainerActivity.switchMenuFragment(TabDarioActivity.getPreviousFragmentTag(), false);
						}
					}), null, null, true);
			mContainerActivity.getBaseLayout().setSlideAllowed(false);
		} else {
			mContainerActivity.mHeader.showControl(HeaderControlType.ALL_SLIDE_CONTROLS, null, null, null, true);
		}
	}

	private void updateTabNames() {
		// Names must follow LogbookTab order, because the switcher index is used as the enum
		// ordinal.
		ArrayList<String> tabNames = new ArrayList<String>(3);
		tabNames.add(getStringByKey("LogbookList"));
		tabNames.add(getStringByKey("LogbookTimeline"));
		tabNames.add(getStringByKey("LogbookChart"));
		mTabSwitcher.setButtonNames(tabNames);
	}

	private void findViews() {
		mHeaderSection = (LogbookFragmentHeaderSection) mRootView.findViewById(R.id.logbook_header);
		mTabSwitcher = mHeaderSection.getMultiButtonsSwitcher();
		mContainerLp = (LinearLayout.LayoutParams) mRootView.findViewById(R.id.type_content).getLayoutParams();
	}

	private void initTopSection() {
		initPeriodSwitcher();
		initChartFilterSwitcher();
		initShareButton();
		initQDEButton();
	}

	private void initPeriodSwitcher() {
		List<String> periodValues = new ArrayList<String>(4);
		periodValues.add(getStringByKey("LogbookSingleDay"));
		periodValues.add(getStringByKey("LogbookLast3days"));
		periodValues.add(getStringByKey("LogbookLast7days"));
		periodValues.add(getStringByKey("LogbookLast14days"));
		mHeaderSection.getPeriodSwitcher().setItems(periodValues);
		int selectionIndex = mCurrentPeriod.ordinal();
		// Only four labels exist, so any period ordinal of 4 or more shows SINGLE_DAY in the
		// switcher, while mCurrentPeriod itself is left unchanged.
		if (selectionIndex >= 4) {
			selectionIndex = LogbookPeriod.SINGLE_DAY.ordinal();
		}
		mHeaderSection.getPeriodSwitcher().setSelection(selectionIndex);
	}

	private void initChartFilterSwitcher() {
		List<String> filterValues = new ArrayList<String>(5);
		filterValues.add(getStringByKey("LogbookMealAll"));
		filterValues.add(getStringByKey("LogbookMealFasting"));
		filterValues.add(getStringByKey("LogbookMealPre"));
		filterValues.add(getStringByKey("LogbookMealPost"));
		filterValues.add(getStringByKey("LogbookMealBedtime"));
		filterValues.add(getStringByKey("LogbookMealNoRef"));
		mHeaderSection.getTypeSwitcher().setItems(filterValues);
		// Restores the stored index, so a localization reload keeps the chosen filter.
		mHeaderSection.getTypeSwitcher().setSelection(mMealReferenceSelectedFilterIndex);
	}

	private void initTypeSwitcher() {
		// One button per LogbookTab. Deselection is disabled so a tab is always selected, which is
		// why onMultiButtonDeselect has nothing to do.
		mTabSwitcher.setButtonsCount(LogbookTab.values().length);
		mTabSwitcher.setDeselectable(false);
		mTabSwitcher.setOnMultiButtonClickListener(new MultiButtonSwitcher.OnMultiButtonSelectListener() {
			@Override
			public void onMultiButtonSelect(int selectedIndex) {
				switchToFragment(selectedIndex);
			}

			@Override
			public void onMultiButtonDeselect() {
				// unreachable. MultiButtonSwitcher won't allow
			}
		});
	}

	private void initShareButton() {
		mHeaderSection.setShareBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContainerActivity.getPopupsController().showShareLoglistPopup(mContainerActivity);
			}
		});
	}

	private void initQDEButton() {
		mHeaderSection.setStartQDEButtonOnClickListener(new SingleClickListener() {
			@Override
			public void onClicked(View view) {
				Bundle args = new Bundle();
				args.putBoolean("animation_type",true);
				mContainerActivity.switchMenuFragment(DataEntryTransitFragment.TAG, true, args);
			}
		});
	}

	/**
	 * selectedIndex is a LogbookTab ordinal. Only the chart receives the filter index as a
	 * creation argument ("meal_ref_filter_index"), and it is applied only when the fragment is
	 * first created.
	 */
	private void switchToFragment(int selectedIndex) {
		Bundle args = null;
		if (selectedIndex == LogbookTab.CHART.ordinal()) {
			args = new Bundle();
			args.putInt("meal_ref_filter_index", mMealReferenceSelectedFilterIndex);
		}

		LogbookTab selectedTab = LogbookTab.values()[selectedIndex];
        logTabScreenTransitionToBus(selectedTab);
		mHeaderSection.setTabSelected(selectedTab);
		// For the selected tab: if absent, it is created and added under its class tag; if hidden,
		// it first gets the current period and filter and is then shown. Every other visible tab
		// is hidden, so fragments and their state survive tab switches.
		for (LogbookTab tab : LogbookTab.values()) {
			Fragment fragment = mFm.findFragmentByTag(ScreenSwitchController.getFragmentTag(tab.getTabClass()));
			if (tab.equals(selectedTab)) {
				if (fragment == null) {
					try {
						// newInstance needs a public no-argument constructor; a failure is logged
						// and the tab stays empty. The hide-state listener is attached right after
						// the add is committed.
						fragment = tab.getTabClass().newInstance();
						fragment.setArguments(args);
						mFm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).
								add(R.id.type_content, fragment,
										ScreenSwitchController.getFragmentTag(tab.getTabClass())).commitAllowingStateLoss();
						LogbookTabFragment tabFragment = (LogbookTabFragment) fragment;
						tabFragment.setHideStateListener(mHideStateListener);
					} catch (Exception e) {
						DarioUtils.logException("exception in switchToFragment: ", e.getCause());
					}
				} else if (fragment.isHidden()) {
					if (fragment instanceof WithSetPeriod) {
						((WithSetPeriod) fragment).setPeriod(mCurrentPeriod);
					}
					if (fragment instanceof WithMealReference) {
						((WithMealReference) fragment).setMealReferenceFilter(
								mMealReferenceSelectedFilterIndex == 0 ?
										null :
										MealReference.values()[mMealReferenceSelectedFilterIndex - 1]);
					}
					mFm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).
							show(fragment).commitAllowingStateLoss();
				}
			} else if (fragment != null && !fragment.isHidden()) {
				mFm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).
						hide(fragment).commitAllowingStateLoss();
			}
		}
		// The invalidate scheduler is set in a posted task, after the add or show transaction has
		// been queued. For chart and timeline it invalidates the header; for the list it makes the
		// timeline reload its data, if the timeline exists.
		if (selectedIndex != LogbookTab.LOGBOOK.ordinal()) {
			applyInvalidateScheduler(selectedTab);
		} else {
			mRootView.post(new Runnable() {
				@Override
				public void run() {
					LogbookTabFragment listFragment = findFragment(LogbookTab.LOGBOOK.getTabClass());
					if (listFragment == null) {
						return;
					}
					listFragment.setInvalidateScheduler(new Runnable() {
						@Override
						public void run() {
							TimeLineFragment timeLineFragment = (TimeLineFragment) findFragment(LogbookTab.TIMELINE.getTabClass());
							if (timeLineFragment != null) {
								timeLineFragment.forceReadData();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Unchecked cast. The lookup works because the tag is derived from the class the same way as
	 * when adding in switchToFragment; it returns null for a tab never created.
	 */
	private <T extends LogbookTabFragment> T findFragment(Class<T> tabFragmentClass) {
		return (T) mFm.findFragmentByTag(ScreenSwitchController.getFragmentTag(tabFragmentClass));
	}

	private ChartFragment findChartFragment() {
		return findFragment(ChartFragment.class);
	}

	private TimeLineFragment findTimeLineFragment() {
		return findFragment(TimeLineFragment.class);
	}

	private LogListFragment findListFragment() {
        return findFragment(LogListFragment.class);
	}

	private void applyInvalidateScheduler(final LogbookTab selectedTab) {
		mRootView.post(new Runnable() {
			@Override
			public void run() {
				findFragment(selectedTab.getTabClass()).	setInvalidateScheduler(new Runnable() {
					@Override
					public void run() {
						mHeaderSection.invalidate();
					}
				});
			}
		});
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Side margins are re-read from resources and the header switches its layout for the new
		// orientation. Tab names are then reset in a post on the header so they apply after that
		// switch.
		int sideMarginSize = (int) getResources().getDimension(R.dimen.logbook_chart_side_margin);
		mContainerLp.rightMargin = sideMarginSize;
		mContainerLp.leftMargin = sideMarginSize;
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mHeaderSection.switchToPortrait();
		}else {
			mHeaderSection.switchToLandscape();
		}
		mHeaderSection.post(new Runnable() {
			@Override
			public void run() {
				updateTabNames();
			}
		});

	}

	@Override
	public void applyLocalization(DarioResources res, ApplyLocalizationReason applyLocalizationReason) {
		// Reloads all header labels in the new language; the switchers restore their selections
		// from mCurrentPeriod and mMealReferenceSelectedFilterIndex.
		updateTabNames();
		initPeriodSwitcher();
		initChartFilterSwitcher();
	}

	@Override
	public boolean isHideable() {
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Activity.isDestroyed exists from API 17, so there tab fragments are removed only while
		// the activity is alive. Older versions attempt the removal and log an
		// IllegalStateException instead.
		if (Build.VERSION.SDK_INT >= 17) {
            if (!mContainerActivity.isDestroyed()) {
			    removeTabFragments();
            }
        } else {
            try {
                removeTabFragments();
            } catch (IllegalStateException e) {
                DarioUtils.log(e.getMessage());
            }
        }
	}

	@Override
	protected void delayedInit()
	{
        // Passes delayed init to the list tab if it exists, then unlocks the side menu slide that
        // back-button mode locked.
        LogListFragment logListFragment = findListFragment();
        if (logListFragment != null)
        {
	        logListFragment.delayedInit();
        }

		enableSlidingMenu();
    }

	private void removeTabFragments() {
		for (LogbookTab tab : LogbookTab.values()) {
			Fragment fragment = mFm.findFragmentByTag(ScreenSwitchController.getFragmentTag(tab.getTabClass()));
			if (fragment != null) {
				mFm.beginTransaction().remove(fragment).commitAllowingStateLoss();
			}
		}
	}

	private void enableSlidingMenu()
	{
		if (mContainerActivity != null)
		{
			SlidingPaneLayout baseLayout = mContainerActivity.getBaseLayout();
			if (baseLayout != null)
			{
				baseLayout.setSlideAllowed(true);
			}
		}
	}

	@Override
	protected void initializePanelSlideListener()
	{
		// Only for the selected fragment. If the sliding pane is open, delayedInit waits until it
		// closes, and that one-shot listener first unregisters itself; otherwise delayedInit runs
		// in a post on the root view.
		if (isCurrentFragmentSelected())
		{
			if (mContainerActivity.getBaseLayout().isOpen())
			{
				mContainerActivity.setOnPanelSlideListener(new SlidingPaneLayout.PanelSlideListener()
				{
					@Override
					public void onPanelSlide(View panel, float slideOffset) {}

					@Override
					public void onPanelOpened(View panel)
					{}

					@Override
					public void onPanelClosed(View panel)
					{
						mContainerActivity.setOnPanelSlideListener(null);
						delayedInit();
					}
				});
			} else
			{
				mRootView.post(new Runnable()
				{
					@Override
					public void run()
					{
						delayedInit();
					}
				});
			}
		}
	}

	interface TabFragmentStateListener {
		boolean isHidden();
	}

	/**
	 * Optional interfaces a tab may implement; switchToFragment uses them to hand over filter and
	 * period when showing a hidden tab.
	 */
	public interface WithMealReference {
		void setMealReferenceFilter(MealReference rerefence);
	}

	public interface WithSetPeriod {
		void setPeriod(LogbookPeriod period);
	}

    /**
     * Reports the tab class's simple name as the screen being entered; called on each tab switch
     * and when this fragment reappears.
     */
    private void logTabScreenTransitionToBus(LogbookTab tab) {
        DarioEventBus.getInstance().post(new OnNavigatingToScreenEvent(
                tab.getTabClass().getSimpleName()));
    }
}
