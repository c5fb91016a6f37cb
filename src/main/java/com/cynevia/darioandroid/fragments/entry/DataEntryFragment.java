package com.cynevia.darioandroid.fragments.entry;

import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.FontEditText;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.custom.TagsButtonSwitcher;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.PersonalProfileTextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventCaloriesBurnt;
import com.cynevia.darioandroid.database.event.DarioEventCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventComboCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventInsulinIntake;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioEventWeightMeasurement;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fatsecret.Credentials;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.carbs.logic.HighCarbsUseCase;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.ManualMeasurementDoneEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.MealReferenceAddedEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.TagsAddedEvent;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.fragments.entry.utils.GeoUtil;
import com.cynevia.darioandroid.fragments.entry.weight.DataEntryWeightController;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.header.eventBusEvents.EditEvent;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.metadata.MetadataDarioEventFactory;
import com.cynevia.darioandroid.popups.rate.RateUtils;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;
import com.cynevia.darioandroid.utils.ReminderUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import com.cynevia.darioandroid.utils.WeightUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This screen enters one transaction: glucose, carbs, insulin, weight, burnt calories, tags, notes
 * and location. It also receives RunKeeper activity fetches, location updates and membership
 * changes. The static fields are shared by every instance.
 */
public class DataEntryFragment extends BaseFragmentWithDelayedTasks implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener, LocationListener, UpdateListener<MembershipModel> {

    public static final String ANIMATION_TYPE = "animation_type";
    public static final String TRANSACTION_EVENT_ID = "transaction_event_id";
    /**
     * These two spaces join the upper and lower location lines into the saved address.
     */
    public static final String ADDRESS_SPLITTER = "  ";
    public static final String EDIT_TRANSACTION_EVENT_ID = "edit_transaction_id";
    private static final int INSULIN_RULER_SINGLE_STEP_LINES_COUNT = 10;
    public static final String PATTERN = "MMM dd,HH:mm";
    private static final int REQUEST_IMAGE_CAPTURE = 23;
    private static final int REQUEST_IMAGE_GALLERY = 13;
    public static final String SEARCHING_GPS_TEXT = "...";
    private static final long SWAP_TIME = 1000L;
    public static final int WAITING_FOR_CREDENTIALS_TIME = 1000;

    public static final String TAG = ScreenSwitchController.getFragmentTag(DataEntryFragment.class);
    public static final int GLUCOSE_PRE_MEAL_TIME = 10800000;
    public static final String ENTRY_TYPE_FROM_MENU_KEY = "from_menu";

    private static final int LOCATION_SETTINGS_REQUEST_CODE = 101;

    private static Credentials fatsecretCredentials;
    private static boolean fatsecretCredentialsAreAvaible;
    private static final int highGlucoseImage = R.drawable.data_entry_hyper;
    private static final int lowGlucoseImage = R.drawable.data_entry_hypo;
    public static ArrayList<ActivityType> sCalculatedActivities;
    public static ArrayList<CarbsItem> sCalculatedCarbs;
    public static Number sCaloriesBurntValue;
    private static Number sCarbsValue;
    public static Number sInsulinValue;
    public static boolean sReloadCalories;
    public static boolean sReloadCarbs;

    private LeftSlidableItemView mGlucoseSlidableItemView;
    private LeftSlidableItemView mCarbsSlidableItemView;
    private LeftSlidableItemView mBurntCaloriesSlidableItemView;
    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private DarioInputValueView mGlucoseValueView;
    private MultiButtonSwitcher mGlucoseButtonSwitcher;
    private PersonalProfileTextRowWithDropDown mTags;
    private int mHighGlucoseColor;
    private int mLowGlucoseColor;
    public static ReloadInsulinType sReloadInsulin;

    private UserMembershipControl userMembershipController;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mMealTags;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mMoodTags;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mGeneralTags;

    private String[] mMealReferenceTitle;

    private int mDimedColor;
    private int mDefaultColor;

    private DataEntryHypoSmsEventDataHolder mHypoEventDataHolder;

    public enum ReloadInsulinType {
        BASAL,
        BOLUS,
        NONE
    }

    private View mBottomView;
    private IGetAndAddFoodItemsUseCase mGetAndAddFoodItemsUseCase;
    private static final int BELNOVEL_REQUEST_CODE = 33;

    private View addGlucoseButtonsContainer;
    private TextView addGlucoseManuallyButton;
    private TextView addGlucoseBelnovelButton;
    private long existingEventId;
    private boolean fromGlucometer;
    private boolean generalFromGlucometer;
    private boolean isEditExistingEvent;
    private volatile boolean locationUpdatesActive;
    private View mAllTagsSection;
    private LinearLayout mAllTagsSectionLayout;
    private float[] mBedtimeTarget;
    private DarioEventStaticDataChange mBgUnitProperty;
    private AbstractWheel mBurntCaloriesRule;
    private AbstractWheel mCarbsRule;
    private Locale mCurrentLocale;
    private DarioEventTransaction mDarioTransactionEvent;
    private DataChecker mDataChecker;
    private SimpleDateFormat mDateFormatter;
    private View mDateSection;
    private TextView mDateSectionLowerText;
    private TextView mDateSectionUpperText;
    private float[] mFastingTarget;
    private boolean mFirstCaloriesVisit;
    private DarioEventStaticDataChange mFlagProperty;
    private float[] mGeneralRangeTarget;
    private TagsButtonSwitcher mGeneralTagsSubButtonSwitcher;
    private Long mGlucometerDeviseId;
    private long mGlucometerTime;
    private float mGlucometerValue;
    private View mGlucoseContainer;
    private LinearLayout mGlucoseDropDownContainer;
    private DataEntryGlucoseHeaderView mGlucoseHeaderView;
    private TextView mGlucoseInfoTextView;
    private AbstractWheel mGlucoseRule;
    private View mGlucoseValueLayout;
    private ValueObject mGlucoseValueObject;
    private float mHighGlucose;
    private DataEntryInsulinController mInsulinController;
    private boolean mIsFirstGlucoseRangeCheck;
    private boolean mIsWaitingCarbsFragment;
    private Drawable mLocationFoundDrawable;
    private ImageView mLocationImage;
    private Drawable mLocationNoResultDrawable;
    private boolean mLocationProviderIsActive;
    private View mLocationSection;
    private TextView mLocationSectionLowerText;
    private TextView mLocationSectionUpperText;
    private float mLowGlucose;
    private String mMealReferenceGeneralTitle;
    private TagsButtonSwitcher mMealTagsSubButtonSwitcher;
    private TagsButtonSwitcher mMoodTagsSubButtonSwitcher;
    private int mNormalColor;
    private String mNoteTitle;
    private ImageView mNotesClear;
    private FontEditText mNotesEditText;
    private FrameLayout mNotesLayout;
    private TextView mNotesTag;
    private View mNotesTagSeparator;
    private float[] mPostMealTarget;
    private float[] mPreMealTarget;
    private int mRangeColor;
    private FrameLayout mSubTagsLayout;
    private MultiButtonSwitcher mTagsButtonSwitcher;
    private ArrayList<String> mTagsList;
    private LinearLayout mTagsListLayout;
    private long mTimeStamp;
    private DarioEventStaticDataChange mWeightProperty;
    private boolean needToUpdateLocationFromProvider;
    private DataEntryWeightController weightController;
    /**
     * The default is NONE, not null, so new entries start with no meal reference.
     */
    private MealReference mMealReference = MealReference.NONE;
    /**
     * -1.0 means "no location known". saveTransaction turns it into null.
     */
    private double mLongitude = -1.0;
    private double mLatitude = -1.0;
    private final GeoUtil geoUtil = new GeoUtil();
    private LocationManager mLocationManager = null;
    private GlucoseUtils.Status mGlucoseRangeStatus = GlucoseUtils.Status.UNDEFINED;
    protected Set<ExtendedItem> mAddedFitnessActivityItems = new HashSet<>();
    private long mLastSwapTime = -1L;


    public Set getAddedFitnessActivityItems() {
        return mAddedFitnessActivityItems;
    }

    @Override
    protected void updateFragmentState() {
        // A hidden fragment leaves the header and menu alone.
        if (isHidden()) {
            return;
        }
        disableMenuSliding();
        fatsecretCredentials.refreshWithAccessToken(mContainerActivity);
        HeaderFragment.HeaderControl control = new HeaderFragment.HeaderControl(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DarioEventBus.getInstance().post(new EditEvent(EditEvent.EditType.CANCEL));
                returnToMainScreen();
            }
        });
        // This control starts disabled. checkDoneButton runs after the header is shown.
        HeaderFragment.HeaderControl carbsWarningControl = new HeaderFragment.HeaderControl(HeaderFragment.HeaderControl.HeaderControlState.DISABLED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float carbs =getCurrentTotalCarbs();
                // The high-carbs popup decides whether to save. Only acceptance saves. Cancelling
                // leaves the user on this screen with nothing saved.
                new HighCarbsUseCase().execute(mContainerActivity.getPopupsController(), carbs, new HighCarbsUseCase.UserDecisionUponHighCarbsWarningListener() {
                    @Override
                    public void onOperationAccepted() {
                        saveTransactionAndReturnToMainPage();
                    }
                    @Override
                    public void onOperationCancelled() {
                    }
                });
            }
        });
        ((TabDarioActivity) mContainerActivity).mHeader.showControl(HeaderControlType.EDITING, control, null, carbsWarningControl).setTitle(mRes.getString("QDEScreenTitle"));

        checkDoneButton();
    }

    /**
     * SAVE is posted before the data is written, and the screen closes only after saving.
     */
    private void saveTransactionAndReturnToMainPage() {
        DarioEventBus.getInstance().post(new EditEvent(EditEvent.EditType.SAVE));
        saveTransaction();
        returnToMainScreen();
    }

    /**
     * An address is dropped to "" when it is null or when '?' characters make up at least half its
     * length. For example, "??ab" has length 4 and leaves 2 after stripping, and 2 <= 2, so it is
     * cleared. The empty string is cleared too, since 0 <= 0. Two empty location rows joined by
     * ADDRESS_SPLITTER give "  ", which keeps 2 of 2 characters and so survives.
     */
    private String checkAddressString(String address){
        if ((address == null) || address.replaceAll("[?]","").length() <= address.length() / 2) {
            address =  "";
        }
        return address;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final UserStateHolder userStateManager = Dario.getInstance().getAppComponent().getUserStateManager();
        // The membership observer is registered only for a logged-in user. Otherwise
        // userMembershipController stays null.
        if (userStateManager.isUserLoggedIn()) {
            userMembershipController = userStateManager.getUserComponent().getUserMembershipControl();
            userMembershipController.addObserver(this);
        }
    }

    private void saveTransaction() {
        // Every input view and controller must hold a value. If any is null, the method returns
        // without saving anything and without posting events.
        if (mGlucoseValueView.getValueObject() == null || mCarbs.getValueObject() == null || mInsulinController.isNull() || mBurntCalories.getValueObject() == null || weightController.isNull()) {
            return;
        }

        DarioEventGlucoseMeasurement glucoseMeasurementEvent = null;

        DarioTransactionEventEntity transactionEventsSetBuilder;

        //edit transaction case
        if (isEditExistingEvent && mDarioTransactionEvent != null) {

            DBAdapter dbAdapter = getDBAdapter();
            DarioTransactionEventEntity transactionEvents = dbAdapter.getTransactionEventEntities(mDarioTransactionEvent);
            if (transactionEvents.getCaloriesBurntEvents() != null) {
                for (DarioEventCaloriesBurnt caloriesBurntEvent : transactionEvents.getCaloriesBurntEvents()) {
                    dbAdapter.deleteEvent(caloriesBurntEvent, "delete upon transaction edit", caloriesBurntEvent.getMetadata());
                }
            }
            if (transactionEvents.getCarbsConsumptionEventsArray() != null) {
                for (DarioEventCarbsConsumption darioEventCarbsConsumption : transactionEvents.getCarbsConsumptionEventsArray()) {
                    dbAdapter.deleteEvent(darioEventCarbsConsumption, "delete upon transaction edit", darioEventCarbsConsumption.getMetadata());
                }
            }
            if (transactionEvents.getComboCarbsConsumptionEventsArray() != null) {
                for (DarioEventComboCarbsConsumption comboCarbsConsumption : transactionEvents.getComboCarbsConsumptionEventsArray()) {
                    dbAdapter.deleteEvent(comboCarbsConsumption, "delete upon transaction edit", comboCarbsConsumption.getMetadata());
                }
            }
            List<DarioEventInsulinIntake> insulinIntakeList = transactionEvents.getInsulinIntakeEventList();
            if (insulinIntakeList != null) {
                for (DarioEventInsulinIntake insulinIntake : insulinIntakeList) {
                    dbAdapter.deleteEvent(insulinIntake, "delete upon transaction edit", insulinIntake.getMetadata());
                }
            }

            DarioEventWeightMeasurement weightMeasurementEvent = transactionEvents.getWeightMeasurementEvent();
            if (weightMeasurementEvent != null) {
                dbAdapter.deleteEvent(weightMeasurementEvent, "delete upon transaction edit", weightMeasurementEvent.getMetadata());
            }

            // The stored glucose event and transaction replace the in-memory ones, so the updates
            // below apply to the rows already in the database.
            glucoseMeasurementEvent = transactionEvents.getGlucoseMeasurementEvent();
            mDarioTransactionEvent = transactionEvents.getTransactionEvent();
        }

        transactionEventsSetBuilder = new DarioTransactionEventEntity();

        // -1 is this fragment's marker for "no location fix". It is stored as null rather than as
        // a coordinate.
        Double latitude = (mLatitude != -1) ? mLatitude : null;
        Double longitude = (mLongitude != -1) ? mLongitude : null;

                String address = checkAddressString(mLocationSectionUpperText.getText().toString() + ADDRESS_SPLITTER + mLocationSectionLowerText.getText().toString());

        String notes = mNotesEditText.getText().toString();
        // A transaction is created only if none is loaded. An edited transaction keeps its
        // identity and has its fields overwritten.
        if (mDarioTransactionEvent == null) {
            mDarioTransactionEvent = DarioEventFactory.getNewDarioTransactionEvent(latitude, longitude, address, notes, mTimeStamp, null);
        } else {
            mDarioTransactionEvent.setLatitude(latitude);
            mDarioTransactionEvent.setLongitude(longitude);
            mDarioTransactionEvent.setAddress(address);
            mDarioTransactionEvent.setNote(notes);
            mDarioTransactionEvent.setDts(mTimeStamp);
        }
        // The metadata is built from mTagsList, which must not be null, because size() is also
        // called on it below.
        final String transactionJson = MetadataDarioEventFactory.getNewTransactionEventMetadata(mTagsList).toJson();
        mDarioTransactionEvent.setMetadata(transactionJson);
        // The tags event is posted only when the user entered notes or at least one tag.
        if (!notes.isEmpty() || mTagsList.size() > 0) {
            DarioEventBus.getInstance().post(new TagsAddedEvent(null));
        }
        transactionEventsSetBuilder.addTransactionEvent(mDarioTransactionEvent);

        // There is no stored glucose event here, so one is created. For a glucometer reading, the
        // value, its range status and its time are first written to shared preferences as strings.
        if (glucoseMeasurementEvent == null) {
            if (generalFromGlucometer) {
                PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResult", String.valueOf(mGlucometerValue));
                PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResultRangeStatus", String.valueOf(mGlucoseRangeStatus.getCode()));
                PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTime", String.valueOf(mGlucometerTime));
                // A glucometer reading uses the meter's value and device id but the transaction's
                // timestamp.
                glucoseMeasurementEvent = DarioEventFactory.getNewGlucouseMeasurementEvent(mGlucometerValue, mMealReference, mGlucometerDeviseId, "", null, mTimeStamp);
            } else if (mDataChecker.isGlucoseValid()) {
                Number glucoseNumber = mGlucoseValueView.getValueObject().getValueInSystemUnits();
                if (glucoseNumber != null) {
                    glucoseMeasurementEvent = DarioEventFactory.getNewGlucouseMeasurementEvent(glucoseNumber.floatValue(), mMealReference, mGlucometerDeviseId, "", null, mTimeStamp);
                }
                glucoseMeasurementEvent.setGlucoseValue(glucoseNumber.floatValue());
                // The manual measurement event is posted only when a valid manual value was
                // entered.
                DarioEventBus.getInstance().post(new ManualMeasurementDoneEvent());
            }
        } else {
            // In edit mode, only a manually entered reading is rewritten. A glucometer reading
            // keeps its stored value. An invalid manual value deletes the stored glucose event and
            // clears it from the builder.
            if (!generalFromGlucometer) {
                if (mDataChecker.isGlucoseValid()) {
                    Number glucoseNumber = mGlucoseValueView.getValueObject().getValueInSystemUnits();
                    if (glucoseNumber != null) {
                        glucoseMeasurementEvent.setGlucoseValue(glucoseNumber.floatValue());
                    }
                    DarioEventBus.getInstance().post(new ManualMeasurementDoneEvent());
                } else {
                    DBAdapter.getInstance(getActivity()).deleteEvent(glucoseMeasurementEvent, "delete from logbook", glucoseMeasurementEvent.getMetadata());
                    transactionEventsSetBuilder.addGlucoseMeasurementEvent(null);
                    glucoseMeasurementEvent = null;
                }
            }
            // The meal reference is refreshed only on an existing event that survived the checks
            // above. New events get it through the factory call.
            if (mMealReference != null && glucoseMeasurementEvent != null) {
                glucoseMeasurementEvent.setMealReference(mMealReference.toString());
            }
        }

        // Metadata is attached before the event goes into the builder, so the saved event carries
        // it.
        if (glucoseMeasurementEvent != null) {
            addMetadataToGlucoseMeasurementEvent(glucoseMeasurementEvent);
            transactionEventsSetBuilder.addGlucoseMeasurementEvent(glucoseMeasurementEvent);
        }

        // Each of these appends its events to the same builder. They must run before saveEvent, or
        // their events are left out.
        saveCarbs(transactionEventsSetBuilder);
        saveInsulin(transactionEventsSetBuilder);
        saveWeight(transactionEventsSetBuilder);
        saveBurnCalories(transactionEventsSetBuilder);

        // When a hypo SMS is pending, saving waits until the SMS is sent. The runnable captures
        // this builder and then clears the holder so it cannot run twice. Otherwise the save
        // happens at once.
        if ((mHypoEventDataHolder != null) && mHypoEventDataHolder.isShouldSaveOnSmsSent()) {
            mHypoEventDataHolder.setSaveTransactionTask(new Runnable() {
                @Override
                public void run() {
                    saveEvent(transactionEventsSetBuilder);
                    mHypoEventDataHolder = null;
                }
            });
        } else {
            saveEvent(transactionEventsSetBuilder);
        }

        // This flags other screens that a new event exists.
        TabDarioActivity.newEventHappened = true;
        // NONE is not broadcast. A BEFORE meal reference schedules reminders from the
        // transaction's timestamp.
        if (mMealReference != null) {
            if (!MealReference.NONE.equals(mMealReference)) {
                DarioEventBus.getInstance().post(new MealReferenceAddedEvent(mMealReference.toString()));
            }

            if (MealReference.BEFORE.equals(mMealReference)) {
                ReminderUtils.setReminders(mApp, mDarioTransactionEvent.getDts());
            }
        }
        // The goal check uses the weight from the controller, whether or not a weight event was
        // saved.
        WeightUtils.checkGoalAchieve(weightController.getWeightValueInCiUnits());

        RateUtils.checkShowPopup();
    }
}
