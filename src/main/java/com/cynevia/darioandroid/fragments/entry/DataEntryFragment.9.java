package com.cynevia.darioandroid.fragments.entry;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.FontEditText;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.custom.TagsButtonSwitcher;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.PersonalProfileTextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.fragments.entry.weight.DataEntryWeightController;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.fragments.statistics.StatisticsFragment;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import com.cynevia.darioandroid.belnovel.BelnovelControl;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DataEntryFragment extends BaseFragmentWithDelayedTasks
        implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener,
        LocationListener,
        UpdateListener<MembershipModel> {

    /**
     * Static, so the value outlives this fragment instance until clearFragment resets it.
     */
    private static Number sCarbsValue;

    private LinearLayout mTagsListLayout;
    private ArrayList<String> mTagsList;
    private PersonalProfileTextRowWithDropDown mTags;

    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private DataEntryGlucoseHeaderView mGlucoseHeaderView;
    private DataEntryWeightController weightController;
    private DataEntryInsulinController mInsulinController;

    private ImageView mLocationImage;
    private Drawable mLocationFoundDrawable;
    private Drawable mLocationNoResultDrawable;
    private TextView mLocationSectionUpperText;
    private TextView mLocationSectionLowerText;
    private FontEditText mNotesEditText;

    private LinkedHashMap<String, LinkedHashMap<String, Object>> mMealTags;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mMoodTags;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mGeneralTags;
    private String[] mMealReferenceTitle;
    private String mMealReferenceGeneralTitle;
    private String mNoteTitle;
    private TextView mNotesTag;

    private MultiButtonSwitcher mGlucoseButtonSwitcher;
    private TagsButtonSwitcher mMealTagsSubButtonSwitcher;
    private TagsButtonSwitcher mMoodTagsSubButtonSwitcher;
    private TagsButtonSwitcher mGeneralTagsSubButtonSwitcher;
    private TextView addGlucoseBelnovelButton;
    private MultiButtonSwitcher mTagsButtonSwitcher;

    private ValueObject mGlucoseValueObject;

    private boolean isEditExistingEvent;
    private boolean generalFromGlucometer;

    public static boolean sReloadCarbs;

    public static boolean sReloadCalories;
    private DarioEventTransaction mDarioTransactionEvent;

    private DataChecker mDataChecker;
    private DarioInputValueView mGlucoseValueView;
    private TextView mGlucoseInfoTextView;
    private TextView addGlucoseManuallyButton;

    // Coordinates used for the address lookup; -1 until a location is known
    private double mLongitude = -1.0;
    private double mLatitude = -1.0;

    private class TagsListener implements TagsButtonSwitcher.TagsButtonOnSelectListener {
        private final LinkedHashMap<String, LinkedHashMap<String, Object>> mTags;
        private final int mWidth;
        private final int mSeparatorWidth;

        /**
         * Tag labels are 58dp wide and separators 1dp, converted to pixels for the current
         * display.
         */
        TagsListener(LinkedHashMap<String, LinkedHashMap<String, Object>> tags) {
            mTags = tags;
            mSeparatorWidth = Math.round(MathUtils.convertDpToPixel(1.0f,
                    DataEntryFragment.this.getActivity()));
            mWidth = Math.round(MathUtils.convertDpToPixel(58.0f,
                    DataEntryFragment.this.getActivity()));
        }

        @Override
        public void onSelectItem(String key) {
            // Each tag gets a label plus a separator. Both go in just before the last two children
            // of the layout, so the tag at list position i has its label at child index 2*i and
            // its separator at 2*i+1. This only holds while those two trailing children are the
            // only other views in the layout.
            mTagsList.add(key);
            TextView tagView = new TextView(DataEntryFragment.this.getActivity());
            tagView.setTextColor(DataEntryFragment.this.getResources().getColor(R.color.dario_t12));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DataEntryFragment.this.getResources()
                            .getDimension(R.dimen.dario_ts1));
            LinkedHashMap<String, Object> valueSet = mTags.get(key);
            tagView.setGravity(Gravity.CENTER);
            tagView.setText((String) valueSet.get("title"));
            LayoutParams tagViewParams = new LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
            tagViewParams.gravity = Gravity.CENTER;
            int positionToAdd = DataEntryFragment.this.mTagsListLayout.getChildCount();
            DataEntryFragment.this.mTagsListLayout.addView(tagView,
                    positionToAdd - 2, tagViewParams);
            View separator = new View(DataEntryFragment.this.getActivity());
            separator.setBackgroundColor(DataEntryFragment.this.getResources()
                    .getColor(R.color.dario_b16));
            LayoutParams separatorParams = new LayoutParams(mSeparatorWidth,
                    LayoutParams.MATCH_PARENT);
            DataEntryFragment.this.mTagsListLayout.addView(separator,
                    positionToAdd - 1, separatorParams);
        }

        @Override
        public void onDeselectItem(final String key) {
            final int pos = mTagsList.indexOf(key);
            if (pos == -1) {
                return;
            }
            else {
                // Each tag occupies two views: the label and its separator
                mTagsList.remove(pos);
                // The first removal takes the label. The separator then shifts down into the same
                // index, so the same index is removed again. This relies on mTagsList order
                // matching the child order.
                DataEntryFragment.this.mTagsListLayout.removeViewAt(pos * 2);
                DataEntryFragment.this.mTagsListLayout.removeViewAt(pos * 2);
            }
        }
    }

    /**
     * Caches one validity flag per section. Each check method refreshes its own flag and then
     * updates the Done button. Only checkAll also recomputes the extended carbs and calories flags
     * from the static calculated lists.
     */
    public class DataChecker {
        private boolean isGlucoseValid = false;
        private boolean isCarbsValid = false;
        private boolean isInsulinValid = false;
        private boolean isCaloriesValid = false;
        private boolean isExtendedCarbsValid = false;
        private boolean isExtendedCaloriesValid = false;
        private boolean isWeightValid = false;

        private DataChecker() {}

        public boolean isGlucoseValid() {
            return isGlucoseValid;
        }

        public boolean isQuickCarbsValid() {
            return isCarbsValid;
        }

        public boolean isInsulinValid() {
            return isInsulinValid;
        }

        public boolean isCaloriesValid() {
            return isCaloriesValid;
        }

        public boolean isWeightValid() {
            return isWeightValid;
        }

        public void checkGlucose() {
            isGlucoseValid = isRowEnabled(mGlucoseValueView.getValueObject());
            checkDoneButton();
        }

        public void checkCarbs() {
            isCarbsValid = isRowEnabled(mCarbs.getValueObject());
            checkDoneButton();
        }

        public void checkInsulin() {
            isInsulinValid = mInsulinController.isValid();
            checkDoneButton();
        }

        public void checkWeight() {
            isWeightValid = weightController.isValid();
            checkDoneButton();
        }

        public void checkCalories() {
            isCaloriesValid = isRowEnabled(mBurntCalories.getValueObject());
            checkDoneButton();
        }

        public void checkAll() {
            isGlucoseValid = isRowEnabled(mGlucoseValueView.getValueObject());
            isCarbsValid = isRowEnabled(mCarbs.getValueObject());
            isInsulinValid = mInsulinController.isValid();
            isWeightValid = weightController.isValid();
            isCaloriesValid = isRowEnabled(mBurntCalories.getValueObject());
            // A list that is null or empty counts as not entered.
            isExtendedCarbsValid = sCalculatedCarbs != null && sCalculatedCarbs.size() > 0;
            isExtendedCaloriesValid = sCalculatedActivities != null &&
                    sCalculatedActivities.size() > 0;
            checkDoneButton();
        }

        /**
         * Saving is allowed as soon as any one section holds a value. It does not require glucose.
         */
        public boolean isSaveAllowed() {
            return isGlucoseValid || isCarbsValid || isInsulinValid ||
                    isWeightValid || isCaloriesValid ||
                    isExtendedCarbsValid || isExtendedCaloriesValid;
        }
    }

    /**
     * The old list is detached and replaced with an empty one. It is then rebuilt only through
     * TagsListener.onSelectItem, so a stored tag that matches none of the three tag maps is not
     * carried over.
     */
    private void applyTagsToSwitchers() {
        ArrayList<String> tagsList = mTagsList;
        mTagsList = new ArrayList<>();
        for (String tag : tagsList) {
            if (mGeneralTags.containsKey(tag)) {
                mGeneralTagsSubButtonSwitcher.setAlreadySelectedTag(tag);
            }
            else if (mMealTags.containsKey(tag)) {
                mMealTagsSubButtonSwitcher.setAlreadySelectedTag(tag);
            }
            else if (mMoodTags.containsKey(tag)) {
                mMoodTagsSubButtonSwitcher.setAlreadySelectedTag(tag);
            }
        }
        loadAllTagsSection();
    }

    @Override
    public void applyLocalization(final DarioResources res,
        ApplyLocalizationReason reason) {
        mGlucoseHeaderView.setSubHeaderTitleText(res.getString("QDEBloodGlucoseTitle"));
        addGlucoseManuallyButton.setText(res.getString("QDEAddTitle"));
        addGlucoseBelnovelButton.setText(res.getString("OCRScanTitle"));
        mCarbs.setInfoLabelText(res.getString("QDECarbsTitle"));
        mInsulinController.updateLabels(res);
        weightController.applyLocalization(res);
        mBurntCalories.setInfoLabelText(res.getString("QDEBurntCaloriesTitle"));

        mTags.setInfoLabelText(res.getString("QDETagsTitle"));
        ArrayList<String> glucoseButtonNames = new ArrayList<>(4);
        glucoseButtonNames.add(res.getString("QDEFastingButtonTitle"));
        glucoseButtonNames.add(res.getString("QDEPreMealButtonTitle"));
        glucoseButtonNames.add(res.getString("QDEPostMealButtonTitle"));
        glucoseButtonNames.add(res.getString("QDEBedtimeButtonTitle"));
        if (mGlucoseButtonSwitcher != null) {
            mGlucoseButtonSwitcher.setButtonNames(glucoseButtonNames);
        }
        mMealReferenceTitle = new String[4];
        mMealReferenceTitle[0] = res.getString("QDEFastingButtonTitle");
        mMealReferenceTitle[1] = res.getString("QDEPreMealButtonTitle");
        mMealReferenceTitle[2] = res.getString("QDEPostMealButtonTitle");
        mMealReferenceTitle[3] = res.getString("QDEBedtimeButtonTitle");
        mMealReferenceGeneralTitle = res.getString("QDEGeneralButtonTitle");
        if (mGlucoseButtonSwitcher != null) {
            int selectedPos = mGlucoseButtonSwitcher.getSelectedViewNumber();
            // -1 means no meal-reference button is selected, and the general title is shown.
            // Otherwise the index follows the button order set above: fasting, pre-meal,
            // post-meal, bedtime.
            if (selectedPos == -1) {
                mGlucoseInfoTextView.setText(mMealReferenceGeneralTitle);
            }
            else {
                mGlucoseInfoTextView.setText(mMealReferenceTitle[selectedPos]);
            }
        }
        ArrayList<String> tagsMenu = new ArrayList<>();
        LinkedHashMap<String, Object> tagOptions = res.getOptions("transactionTags");
        // Each of the meal, mood and general sections supplies a "title" for the tags menu and a
        // "tags" map, keyed by tag id, whose entries carry their own "title".
        LinkedHashMap<String, Object> mealSection = (LinkedHashMap<String, Object>) tagOptions.get("meal");
        LinkedHashMap<String, Object> moodSection = (LinkedHashMap<String, Object>) tagOptions.get("mood");
        LinkedHashMap<String, Object> generalSection = (LinkedHashMap<String, Object>) tagOptions.get("general");
        tagsMenu.add((String) mealSection.get("title"));
        tagsMenu.add((String) moodSection.get("title"));
        tagsMenu.add((String) generalSection.get("title"));
        tagsMenu.add(res.getString("QDENotesTitle"));

        if (mTagsButtonSwitcher != null) {
            mTagsButtonSwitcher.setButtonNames(tagsMenu);
        }

        mMealTags = (LinkedHashMap<String, LinkedHashMap<String, Object>>) mealSection.get("tags");
        mMoodTags = (LinkedHashMap<String, LinkedHashMap<String, Object>>) moodSection.get("tags");
        mGeneralTags = (LinkedHashMap<String, LinkedHashMap<String, Object>>) generalSection.get("tags");
        if (mMealTagsSubButtonSwitcher != null) {
            mMealTagsSubButtonSwitcher.setListener(new TagsListener(mMealTags));
        }
        if (mMoodTagsSubButtonSwitcher != null) {
            mMoodTagsSubButtonSwitcher.setListener(new TagsListener(mMoodTags));
        }
        if (mGeneralTagsSubButtonSwitcher != null) {
            mGeneralTagsSubButtonSwitcher.setListener(new TagsListener(mGeneralTags));
        }

        Runnable addTagSectionRunnable = new Runnable() {
            @Override
            public void run() {
                // When editing, items must be set on every switcher before applyTagsToSwitchers
                // runs, so the saved tags have entries to mark as selected.
                if (isEditExistingEvent) {
                    mMealTagsSubButtonSwitcher.setItems(mMealTags);
                    mMoodTagsSubButtonSwitcher.setItems(mMoodTags);
                    mGeneralTagsSubButtonSwitcher.setItems(mGeneralTags);
                    applyTagsToSwitchers();
                }
                else {
                    mMealTagsSubButtonSwitcher.setItems(mMealTags);
                    mMoodTagsSubButtonSwitcher.setItems(mMoodTags);
                    mGeneralTagsSubButtonSwitcher.setItems(mGeneralTags);
                }
            }
        };

        // If the entry came from the glucometer, tags load at once. Otherwise loading waits until
        // the side menu has closed.
        if (generalFromGlucometer) {
            addTagSectionRunnable.run();
        }
        else {
            this.executeTaskOnMenuClosed(addTagSectionRunnable);
        }

        mNotesEditText.setHint(res.getString("QDENotePlaceholder"));
        mNoteTitle = res.getString("QDENoteTitle");
        mNotesTag.setText(mNoteTitle);
        this.executeTaskOnMenuClosed(new Runnable() {
            @Override
            public void run() {
                mInsulinController.completeInsulinSwitcher();
            }
        });
    }

    private class GetAddressTask extends AsyncTask<Void, Void, String[]> {
        Context mContext;

        public GetAddressTask (Context context) {
            super();
            mContext = context;
        }

        /**
         * Only the first geocoder match is used. Any I/O or coordinate error, or no match at all,
         * yields null, which onPostExecute shows as the no-reception state.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            if (mContext == null) {
                cancel(true);
                return null;
            }
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = null;

            try {
                addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);
            }
            catch (IOException ioException) {
                // Catch network or other I/O problems.
                ioException.printStackTrace();
                return null;
            }
            catch (IllegalArgumentException illegalArgumentException) {
                // Catch invalid latitude or longitude values.
                illegalArgumentException.printStackTrace();
                return null;
            }

            if (addresses == null || addresses.size() <= 0) {
                return null;
            }
            Address address = addresses.get(0);
            return new String[] {
                    address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                    address.getLocality(),
                    address.getCountryName()
            };
        }

        @Override
        protected void onPostExecute(String[] addressFragments) {
            if (isCancelled()) {
                return;
            }
            // Anything other than a three-entry result, including null, falls through to the
            // no-result state.
            if (addressFragments != null && addressFragments.length == 3) {
                mLocationImage.setImageDrawable(mLocationFoundDrawable);
                mLocationSectionUpperText.setText(addressFragments[0]);
                mLocationSectionLowerText.setText(addressFragments[1] +
                        "," + addressFragments[2]);
            }
            else {
                resetLocationTextHint();
                mLocationSectionUpperText.setHint(mRes.getString("QDENoGPSReceptionTitle"));
                mLocationImage.setImageDrawable(mLocationNoResultDrawable);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * A row counts as filled only with a strictly positive value in system units. Null and 0 both
     * count as empty.
     */
    public static boolean isRowEnabled(ValueObject valueObject) {
        return valueObject != null &&
            valueObject.getValueInSystemUnits() != null &&
            valueObject.getValueInSystemUnits().doubleValue() > 0;
    }

    /**
     * mContainerActivity is cast to TabDarioActivity, so this assumes the fragment is hosted by
     * that activity.
     */
    private void checkDoneButton() {
        TabDarioActivity activity = (TabDarioActivity) mContainerActivity;
        activity.mHeader.setDoneButtonEnableMode(mDataChecker.isSaveAllowed());
    }

    public enum ReloadInsulinType {BASAL, BOLUS, NONE}

    public static ReloadInsulinType sReloadInsulin;
    private boolean mIsFirstGlucoseRangeCheck;

    public static ArrayList<CarbsItem> sCalculatedCarbs;
    public static ArrayList<ActivityType> sCalculatedActivities;
    public static Number sInsulinValue;
    public static Number sCaloriesBurntValue;

    @Override
    protected Class<?> getMainFragmentClass() { return DataEntryTransitFragment.class; }

    /**
     * The static reload flags and values are set while another screen is open. Each is applied
     * once here and then reset, so a later return does not apply it again.
     */
    @Override
    protected void onFragmentReappeared() {
        if (isDetached() || getActivity() == null) {
            return;
        }

        if (sReloadCalories) {
            applyCaloriesData();
            sReloadCalories = false;
        }

        if (sReloadCarbs) {
            applyCarbsData();
            sReloadCarbs = false;
        }

        if (sReloadInsulin == ReloadInsulinType.BOLUS) {
            ValueObject vo = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, sInsulinValue);
            mInsulinController.setValue(vo);
            mInsulinController.setBasalSelected(false);
            mInsulinController.setDefaultOutputViewStates();
        }
        else if (sReloadInsulin == ReloadInsulinType.BASAL) {
            ValueObject vo = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, sInsulinValue);
            mInsulinController.setBasalValue(vo);
            mInsulinController.setBasalSelected(true);
            mInsulinController.setDefaultOutputViewStates();
        }
        // Cleared whatever its value was, including NONE.
        sReloadInsulin = null;

        // Runs last so the Done button reflects the values just reloaded.
        mDataChecker.checkAll();
    }

    /**
     * These statics are shared by every instance, so they must be reset here. Otherwise calculated
     * carbs, activities, insulin or calories from one entry would show up in the next.
     */
    public void clearFragment() {
        mIsFirstGlucoseRangeCheck = false;
        sCalculatedActivities = null;
        sCalculatedCarbs = null;
        sReloadCarbs = false;
        sCarbsValue = null;
        sReloadInsulin = null;
        sInsulinValue = null;
        sReloadCalories = false;
        sCaloriesBurntValue = null;
        mGlucoseValueObject = null;
        mDarioTransactionEvent = null;
    }

    /**
     * Rounds the formatter's minimum down using MathUtils.floor with an argument of 1. Nothing
     * happens when there is no glucose value or no formatter.
     */
    private void applyNumberFormatterForGlucoseRulerValueObject() {
        if (mGlucoseValueObject != null) {
            DarioFormatter nf = mGlucoseValueObject.getNumberFormatterForUserUnits();
            if (nf != null) {
                nf.setMinimum(MathUtils.floor(nf.getMinimum(), 1));
            }
        }
    }

    @Override
    protected void onPostCloseMenu() {
        disableMenuSliding();
    }

    /**
     * Sliding is turned off only while this fragment is the current one. returnToMainScreen turns
     * it back on.
     */
    private void disableMenuSliding() {
        if (mContainerActivity == null || !isCurrentTagEqualsWithCurrentFragmentTag()) {
            return;
        }
        SlidingPaneLayout layout = mContainerActivity.getBaseLayout();
        if (layout != null) {
            layout.setSlideAllowed(false);
        }
    }

    public void returnToMainScreen() {
        mContainerActivity.hideActionSheet();
        // The sliding pane is re-enabled before going back, because disableMenuSliding turned it
        // off while this screen was shown.
        if (mContainerActivity != null && mContainerActivity.getBaseLayout() != null) {
            mContainerActivity.getBaseLayout().setSlideAllowed(true);
        }
        mContainerActivity.swapToPreviousFragment(false);
        StatisticsFragment.sNeedToWait = false;
    }

    private void startBelnovelActivity()    {
        // 33 is the request code passed to BelnovelControl.start for the parent fragment.
        BelnovelControl.start(this.getParentFragment(), 33);
    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        // Uses the parent fragment's child manager, so a missing parent fragment fails here.
        return this.getParentFragment().getChildFragmentManager();
    }

    @Override
    public void onUpdate(final MembershipModel update) {
        // The scan button is shown only when the "vital_snap_feature" plan feature is on. The
        // manual-add button gets its bottom icon only in that case too; otherwise it stays
        // icon-free.
        final boolean featureEnabled = update.getFeatures().isFeatureEnabled("vital_snap_feature");
        Log.d("Belnovel", "onMembershipPlan update: "+ featureEnabled);
        addGlucoseBelnovelButton.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        addGlucoseManuallyButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                featureEnabled ? this.getResources().getDrawable(R.drawable.glucose_measurement_add_manually) : null);
    }
}
