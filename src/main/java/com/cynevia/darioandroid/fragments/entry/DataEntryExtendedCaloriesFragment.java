/*
 * Drives the extended calories entry screen, where the user builds a list of activities whose
 * burned calories are summed into a total. Three source lists feed a switcher: every activity type
 * read from the localized "METValues" options, a recent list read and written through a use case
 * backed by a Firebase gateway, and RunKeeper items cached by the sync helper. The RunKeeper list
 * leaves out items already saved as CALORIES_BURNT events or already added. Picked items are
 * cloned before use. The chosen items and the quick-entry rule value pass to and from
 * DataEntryFragment through its static fields. A RunKeeper fetch listener is registered each time
 * the recent list loads and is removed when the view is destroyed.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.EventPrototype.RunKeeperCaloriesEventPrototype;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.entry.activities.GetAndSetRecentActivitiesUseCaseImpl;
import com.cynevia.darioandroid.fragments.entry.activities.IGetAndSetRecentActivitiesUseCase;
import com.cynevia.darioandroid.fragments.entry.activities.RecentActivitiesGatewayImplFirebase;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.response.RunKeeperFitnessActivitiesResponse;
import com.cynevia.darioandroid.fragments.settings.profile.PersonalProfileFragment;
import com.cynevia.darioandroid.popups.actionSheets.ActivityTypeActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ExtendedDataEntryActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class DataEntryExtendedCaloriesFragment extends DataEntryBaseExtendedFragment {

    public final static String TAG = "DataEntryExtendedCaloriesFragment";

    /**
     * Backs switcher index 0 and is rebuilt on every localization; the same list object is reused
     * by clearing it.
     */
    private ArrayList<ExtendedItem> mAllActivityTypes;

    /**
     * Replaced with a fresh list each time the Fitness tab is shown, so positions in
     * pickItemFromList case 2 match the adapter's current content.
     */
    private ArrayList<ExtendedItem> mFitnessActivityTypes;

    /**
     * Static data entry "fwgt", passed as the weight to the calorie calculation; when it or its
     * value is null, allowAdding blocks adding and shows the settings alert.
     */
    private DarioEventStaticDataChange mWeightProperty;

    /**
     * Filled on localization and used to build each selected item's description text.
     */
    ArrayList<String> mIntensityValues;

    /**
     * RunKeeper activities already stored as events inside the current sync window; membership
     * checks depend on RunKeeperActivityType equality and hashing.
     */
    private HashSet<RunKeeperActivityType> mUsedRunKeeperActivityTypes;

    /**
     * Held so it can be unregistered; at most one listener from this fragment is registered at a
     * time.
     */
    private RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener mRunKeeperActivitiesFetchListener;

    /**
     * Argument key; onResume reads it and then resets it to false, so the missing-weight check
     * runs on the first resume only.
     */
    public final static String FIRST_VISIT = "first visit";

    /**
     * Resolved lazily from DataEntryFragment by getAddedActivityItems; onAddItemClick adds to it,
     * and the Fitness list filters against it.
     */
    private Set<ExtendedItem> mAddedFitnessActivityItems;

    /**
     * Created once on first summary refresh and reused only for its user-unit number formatter.
     */
    private ValueObject mValueObjectForFormat;

    private IGetAndSetRecentActivitiesUseCase getAndSetRecentActivitiesUseCase;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared so onResume and refreshSummary reread the value instead of keeping a stale one
        // from an earlier view.
        mWeightProperty = null;


        // The gateway uses the Firebase database manager from the app component, and the use case
        // is rebuilt with each new view.
        RecentActivitiesGatewayImplFirebase recentActivitiesGatewayImplFirebase = new RecentActivitiesGatewayImplFirebase(Dario.getInstance().getAppComponent().getFirebaseDatabaseManager());

        getAndSetRecentActivitiesUseCase = GetAndSetRecentActivitiesUseCaseImpl.createGetAndSetRecentActivitiesUseCaseImpl(Dario.getRes(), recentActivitiesGatewayImplFirebase);


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arguments = getArguments();
        boolean firstVisit = false;
        if (arguments != null) {
            // The flag is reset inside the arguments bundle itself, so later resumes of the same
            // fragment see false.
            firstVisit = arguments.getBoolean(FIRST_VISIT, false);
            arguments.putBoolean(FIRST_VISIT, false);
        }
        // Reread on every resume so a weight entered on the profile screen takes effect when the
        // user comes back.
        mWeightProperty = getDBAdapter().getStaticData(new String[]{"fwgt"}).get("fwgt");
        if (firstVisit) {
            // Only the alert side effect matters here; the boolean result is ignored.
            allowAdding();
        }
        if (mActivityTypesListAdapter != null) {
            mActivityTypesListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getTitle() {
        return mRes.getString("ExtendedCaloriesTitle");
    }

    @Override
    protected void refreshSummary() {
        float summary = 0;
        // With no chosen activities the total is just the rule value.
        if (mCalculatedItems != null && mCalculatedItems.isEmpty() == false) {
            if (mWeightProperty == null) {
                mWeightProperty = getDBAdapter().getStaticData(new String[]{"fwgt"}).get("fwgt");
            }
            // A default weight of 60 is used when the profile weight has no value
            for (ExtendedItem item : mCalculatedItems) {
                // Example: two items burning 150.2 and 90.3 at the stored weight, plus a rule
                // value of 40, give 280.5, which Math.round turns into 281.
                summary += ((ActivityType) item).getBurnedCalories(mWeightProperty.getValue() == null ? 60.0F : Float.parseFloat(mWeightProperty.getValue().toString()), mRes);
            }
        }
        // The rule value is the quick-entry amount and is added on top of the activity total.
        float ruleValue = mResultView.getRuleValue();
        summary += ruleValue;

        // The rounded total is stored under "calories_burnt_value_key" each time the summary
        // changes.
        PreferencesUtils.setSharedPreference(mContainerActivity, "calories_burnt_value_key", Math.round(summary));

        if (mValueObjectForFormat == null) {
            mValueObjectForFormat = ValueFactory.newObjectForBurntCalories(mRes, null);
        }

        // The header shows the rounded total, and the rule value is shown separately, formatted in
        // the user's units.
        mResultView.updateSummaryCaloriesValue(Math.round(summary), mValueObjectForFormat.getNumberFormatterForUserUnits().format(Float.valueOf(ruleValue)));
    }

    @Override
    protected void initSearch() {
        mRootView.findViewById(R.id.extended_header).setVisibility(View.GONE);
    }

    @Override
    int getSwitcherButtonsCount() {
        // Matches the three names from getListSwitcherButtonNames: All, Recent and Fitness, which
        // are indices 0, 1 and 2.
        return 3;
    }

    @Override
    protected String getUnitsLabel() {
        return mRes.getString("FECaloriesKcalTitleText");
    }

    @Override
    protected String getQuickDataEntryTitle() {
        return mRes.getString("ExtendedCaloriesQuickCaloriesCellTitle");
    }

    @Override
    protected String getQuickDataEntryUnits() {
        return mRes.getString("FECaloriesKcalTitleText");
    }

    @Override
    protected int getQuickDataEntryIconId() {
        return R.drawable.data_entry_cal_icon;
    }

    @Override
    protected ExtendedDataEntryActionSheet getActionSheet(int position) {
        // The position is ignored; every row uses the activity type action sheet.
        return (ExtendedDataEntryActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.ACTIVITY_TYPE);
    }

    /**
     * Loads the sheet with the calculated item at the given index; the cast requires calculated
     * items to be ActivityType instances.
     */
    @Override
    protected void initActionSheet(ExtendedDataEntryActionSheet actionSheet, int selectedItemIndex) {
        ((ActivityTypeActionSheet) actionSheet).init((ActivityType) mCalculatedActivitiesListAdapter.getItem(selectedItemIndex));
    }

    /**
     * Picks from the list shown by the current switcher tab and returns a clone, so editing the
     * result leaves the source entry unchanged. Tabs 0 and 1 reset the duration to 1 hour 0
     * minutes, tab 2 keeps the RunKeeper item's own values, and any other index returns null.
     */
    @Override
    ExtendedItem pickItemFromList(int position) throws CloneNotSupportedException {
        ExtendedItem result = null;
        int selectedRBIndex = mRecentFavouritesSwitcher.getSelectedViewNumber();
        ActivityType newActivityType;
        switch (selectedRBIndex) {
            case 0:
                newActivityType = (ActivityType) mAllActivityTypes.get(position).clone();
                // The item joins the recent list only when it is missing, judged by equals; the
                // reload passes false so initRecentList is not rerun while the All tab is shown.
                if (mRecentItems != null && mRecentItems.contains(newActivityType) == false) {

                    getAndSetRecentActivitiesUseCase.addActivityToRecentList(newActivityType);
                    loadRecentList(false);

                }
                newActivityType.setHours(1);
                newActivityType.setMinutes(0);
                result = newActivityType;
                break;
            case 1:
                newActivityType = (ActivityType) mRecentItems.get(position).clone();
                // Reloading with true reinitializes the recent list after a recent item is used.
                loadRecentList(true);
                newActivityType.setHours(1);
                newActivityType.setMinutes(0);
                result = newActivityType;
                break;
            case 2:
                result = mFitnessActivityTypes.get(position).clone();
                break;
        }

        return result;
    }

    @Override
    protected void onClickAddButton() {
    }

    /**
     * Returns false and shows the settings alert when the weight entry or its value is missing;
     * otherwise returns true with no side effect.
     */
    @Override
    protected boolean allowAdding() {
        if (mWeightProperty == null || mWeightProperty.getValue() == null) {
            showMissingSettingsAlert();
            return false;
        }
        return true;
    }

    /**
     * Button 0 asks to switch to the personal profile screen; when the user confirms, the previous
     * child fragment is shown. The dialog is dismissed for every button.
     */
    private void showMissingSettingsAlert() {
        IAlertDialogResultListener alertListener = new IAlertDialogResultListener() {
            @Override
            public void onResult(AlertDialogFragment dialog, int buttonID) {
                if (buttonID == 0) {
                    mContainerActivity.askToMoveFromQdeTab(PersonalProfileFragment.TAG, new TabDarioActivity.DialogResultListener() {
                        @Override
                        public void onResultOk() {
                            swapToDataEntryFragment();
                        }

                        @Override
                        public void onResultCancel() {

                        }
                    });
                }
                dialog.dismiss();
            }
        };
        mContainerActivity.showAlert(110, mRes.getString("ADEUnfilledSettingsAlertViewTitle"), mRes.getString("ADEUnfilledSettingsAlertViewMessage"), alertListener);
    }

    private void swapToDataEntryFragment() {
        mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm);
    }

    @Override
    protected void setListFromSwitcher(int checkedRBIndex) {
        // Without an adapter there is nothing to fill.
        if (mActivityTypesListAdapter == null) {
            return;
        }
        if (checkedRBIndex == 0) {
            mListDescription.setVisibility(View.GONE);
            // The list swap locks on the adapter, the same lock loadRecentList takes while
            // resetting the recent list.
            synchronized (mActivityTypesListAdapter) {
                mActivityTypesListAdapter.setActivityTypes(mAllActivityTypes);
            }
        } else if (checkedRBIndex == 1) {
            mListDescription.setVisibility(View.GONE);
            synchronized (mActivityTypesListAdapter) {
                mActivityTypesListAdapter.setActivityTypes(mRecentItems);
            }
        } else {
            // With RunKeeper sync off, an explanatory label and an empty list are shown instead of
            // cached items.
            if (FitnessAppSyncHelper.isRunKeeperSyncTurnedOn(mContainerActivity) == false) {
                mListDescription.setVisibility(View.VISIBLE);
                mListDescription.setText(mRes.getString("ExtendedCaloriesRunKeeperConnectionErrorLabel"));
                synchronized (mActivityTypesListAdapter) {
                    mActivityTypesListAdapter.setActivityTypes(new ArrayList<ExtendedItem>());
                }
            } else {
                mListDescription.setVisibility(View.GONE);
                mFitnessActivityTypes = new ArrayList<>();
                List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItems =
                        FitnessAppSyncHelper.getCachedFitnessActivityItemsFromSelectedPeriod();
                if (fitnessActivityItems != null) {
                    // May be null when DataEntryFragment cannot be found; then only already-saved
                    // events are filtered out.
                    Set<ExtendedItem> addedItems = getAddedActivityItems();
                    for (RunKeeperFitnessActivitiesResponse.FitnessActivityItem item : fitnessActivityItems) {
                        RunKeeperActivityType newItem = new RunKeeperActivityType(item);
                        // Example: a cached run already saved as an event, or already added in
                        // this session, is skipped, so it cannot be entered twice.
                        if (mUsedRunKeeperActivityTypes.contains(newItem) == false && (addedItems == null || addedItems.contains(newItem) == false)) {
                            mFitnessActivityTypes.add(newItem);
                        }
                    }
                }
                synchronized (mActivityTypesListAdapter) {
                    mActivityTypesListAdapter.setActivityTypes(mFitnessActivityTypes);
                }
            }
        }
    }

    /**
     * Each "METValues" entry maps a name to a map holding "localization", "image" and "values".
     * Order follows HashMap key iteration, so it is unspecified. Any exception is logged, and the
     * list keeps whatever was added before the failure.
     */
    private void updateActivityTypes() {

        try {

            if (mAllActivityTypes == null) {
                mAllActivityTypes = new ArrayList<>();
            } else {
                mAllActivityTypes.clear();
            }

            HashMap allActivities = mRes.getOptions("METValues");
            ActivityType newActivityType;

            for (String activityType : (Set<String>) allActivities.keySet()) {
                HashMap activity = (HashMap) allActivities.get(activityType);
                newActivityType = new ActivityType(activityType, activity.get("localization").toString(), activity.get("image").toString(), (ArrayList) activity.get("values"));
                mAllActivityTypes.add(newActivityType);
            }
        } catch (Exception ex) {
            DarioUtils.logException("problem while getting values of all activities", ex);
        }


    }

    /**
     * Only RunKeeper items are removed from the visible list and recorded as added, so the next
     * Fitness rebuild keeps them out as well.
     */
    @Override
    protected void onAddItemClick(ExtendedItem itemToHide) {
        if (itemToHide instanceof RunKeeperActivityType && mActivityTypesListAdapter != null) {
            List items = mActivityTypesListAdapter.getItems();
            if (items != null) {
                items.remove(itemToHide);
                getAddedActivityItems().add(itemToHide);
            }
            mActivityTypesListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadRecentList() {
        // The overridden entry point always reinitializes the recent list.
        loadRecentList(true);
    }

    /**
     * The used RunKeeper set and the fetch listener are refreshed first. The lock falls back to a
     * boxed constant when there is no adapter yet. The lock covers clearing and subscribing, and
     * results are appended whenever the use case emits them. Errors are only logged, which leaves
     * the list empty.
     */
    protected void loadRecentList(final boolean needToInit) {
        loadUsedFitnessActivities();
        synchronized (mActivityTypesListAdapter == null ? 1 : mActivityTypesListAdapter) {

            if (mRecentItems == null) {
                mRecentItems = new ArrayList<>();
            } else {
                mRecentItems.clear();
            }

            getAndSetRecentActivitiesUseCase.getActivitiesOfRecentList().subscribe(new Action1<List<ActivityType>>() {
                @Override
                public void call(List<ActivityType> activityTypes) {

                    mRecentItems.addAll(activityTypes);

                    // Most recent first
                    Collections.sort(mRecentItems, new Comparator<ExtendedItem>() {
                        @Override
                        public int compare(ExtendedItem lhs, ExtendedItem rhs) {
                            int result = ((ActivityType) lhs).compareTo((ActivityType) rhs);
                            // Negating compareTo reverses ActivityType's natural order, giving the
                            // descending order described above.
                            return -result;
                        }
                    });


                    // Skipped when called from pickItemFromList on the All tab.
                    if (needToInit) {
                        initRecentList();
                    }



                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    DarioUtils.logException("crash when trying to read recent activities", throwable);

                }
            } );
        }

    }

    private void loadUsedFitnessActivities() {
        mUsedRunKeeperActivityTypes = new HashSet<>();

        // Only events newer than now minus the current sync interval are checked, matching the
        // period of cached RunKeeper items.
        List<DarioEventBase> fitnessActivitiesEvents = DBAdapter.getInstance(mContainerActivity).getEventsByType
                (new DarioEventType[]{DarioEventType.CALORIES_BURNT},
                        System.currentTimeMillis() - FitnessAppSyncHelper.getCurrentSyncTimeInterval()
                );

        if (fitnessActivitiesEvents != null) {
            for (DarioEventBase event : fitnessActivitiesEvents) {
                JsonObject metadata = event.getMetadata();
                try {
                    RunKeeperCaloriesEventPrototype runKeeperCaloriesEventPrototype = RunKeeperCaloriesEventPrototype.fromMetadata(metadata);
                    // Events whose metadata yields no RunKeeper prototype, or fails to parse, are
                    // skipped without logging.
                    if (runKeeperCaloriesEventPrototype != null) {
                        RunKeeperActivityType activityType = new RunKeeperActivityType(runKeeperCaloriesEventPrototype);
                        mUsedRunKeeperActivityTypes.add(activityType);
                    }
                } catch (Exception e) {

                }
            }
        }

        // The previous listener is removed before a new one is added, so repeated loads do not
        // stack callbacks.
        clearRunKeeperFetchListener();
        mRunKeeperActivitiesFetchListener = new RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener() {
            @Override
            public void onFetch(List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItems) {
                int checkedRBIndex = mRecentFavouritesSwitcher.getSelectedViewNumber();
                // A fetch rebuilds the list only while the Fitness tab is selected; the other tabs
                // do not depend on cached RunKeeper items.
                if (checkedRBIndex == 2) {
                    setListFromSwitcher(2);
                    mActivityTypesListAdapter.notifyDataSetChanged();
                }
            }
        };


        FitnessAppSyncHelper.addRunKeeperFitnessActivitiesFetchListener(mRunKeeperActivitiesFetchListener);
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        super.applyLocalization(resources, reason);
        // Both intensity labels and activity names are reloaded, so a language change shows up in
        // the lists.
        mIntensityValues = resources.getStringArray("ActivityIntensityValues");
        updateActivityTypes();
    }

    @Override
    protected void updateFragmentState() {
        // Hidden fragments leave the shared header alone.
        if (isHidden()) {
            return;
        }
        mContainerActivity.mHeader.showControl(HeaderControlType.BACK,
                new HeaderFragment.HeaderControl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes any open action sheet before saving, so no sheet remains over the
                // screen being left.
                mContainerActivity.hideActionSheet();
                saveData();
            }
        }), null, null);
        mContainerActivity.setLeftSlidingAllowed(false);
    }

    @Override
    protected void setDataFromMainFragment() {
        // When no list has been stored yet, the current items are kept; the summary is refreshed
        // in either case.
        if (DataEntryFragment.sCalculatedActivities != null) {
            mCalculatedItems.clear();
            for (ActivityType activityType : DataEntryFragment.sCalculatedActivities) {
                mCalculatedItems.add(activityType);
            }
            mCalculatedActivitiesListAdapter.notifyDataSetChanged();
            mResultView.updateListView();
        }
        refreshSummary();
    }

    @Override
    protected void saveDataToMainFragment() {
        // A new list holding the same item objects is published, together with the current rule
        // value.
        ArrayList<ActivityType> activityTypes = new ArrayList<>();
        for (ExtendedItem item : mCalculatedItems) {
            activityTypes.add((ActivityType) item);
        }
        DataEntryFragment.sCalculatedActivities = activityTypes;
        DataEntryFragment.sCaloriesBurntValue = mResultView.getRuleValue();
    }

    @Override
    protected ArrayList<String> getListSwitcherButtonNames(DarioResources resources) {
        ArrayList<String> result = new ArrayList<>();
        result.add(resources.getString("ExtendedCaloriesAllLabel"));
        result.add(resources.getString("ExtendedCaloriesRecentLabel"));
        result.add(resources.getString("ExtendedCaloriesFitnessLabel"));
        return result;
    }

    @Override
    protected void fillSelectedItem(ExtendedItem item, DataEntryBaseExtendedFragment.SelectedItemsAdapter.ViewHolder holder) {
        ActivityType activityType = (ActivityType) item;
        holder.item.setLabel(activityType.getName());
        if (mWeightProperty != null) {
            // Same 60 default as refreshSummary; the calorie value is left unset when the weight
            // entry has not been loaded.
            float weight = mWeightProperty.getValue() == null ? 60.0F : Float.parseFloat(mWeightProperty.getValue().toString());
            holder.item.setValue("" + Math.round(activityType.getBurnedCalories(weight, mRes)));
        }
        holder.item.setDescription(activityType.getDescription(mIntensityValues, mRes));
        item.fillIcon(holder.item.getIconView(), 0);
    }

    private void clearRunKeeperFetchListener() {
        if (mRunKeeperActivitiesFetchListener != null) {
            FitnessAppSyncHelper.removeRunKeeperFitnessActivitiesFetchListener(mRunKeeperActivitiesFetchListener);
            mRunKeeperActivitiesFetchListener = null;
        }
    }

    /**
     * Unregistering first stops a late fetch callback from touching the switcher and adapter of a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        clearRunKeeperFetchListener();
        super.onDestroyView();
    }

    /**
     * The lookup is retried on each call until DataEntryFragment is found; the result is then
     * cached.
     */
    private Set<ExtendedItem> getAddedActivityItems() {
        if (mAddedFitnessActivityItems == null) {
            DataEntryFragment dataEntryFragment = (DataEntryFragment) mFm.findFragmentByTag(DataEntryFragment.TAG);
            if (dataEntryFragment != null) {
                mAddedFitnessActivityItems = dataEntryFragment.getAddedFitnessActivityItems();
            }
        }
        return mAddedFitnessActivityItems;
    }
}
