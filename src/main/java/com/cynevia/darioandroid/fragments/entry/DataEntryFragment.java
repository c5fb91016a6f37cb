/*
 * Fragment for one logbook entry: a glucose reading with its meal reference, quick carbs and a
 * food list, bolus and basal insulin, weight, burnt calories, tags, a note, a date and a location,
 * all saved together as one transaction event set. onCreateView reads the user's static settings,
 * applies bundle arguments, and then either loads an existing transaction for editing or, for a
 * glucometer reading, saves it at once and continues in edit mode. DataChecker tracks which rows
 * hold a usable value and enables the header's save control, whose click runs the high-carbs check
 * and then saveTransaction. The static s-fields are shared with the carbs, calories and insulin
 * child screens and are read back in onFragmentReappeared. The location comes from LocationManager
 * fixes, which GeoUtil turns into address text.
 */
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
import android.graphics.Bitmap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.database.event.MedicationKind;
import com.cynevia.darioandroid.fragments.base.BaseFragment;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.CarbsAddedEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.InsulinAddedEvent;
import com.cynevia.darioandroid.fragments.measurement.eventBusEvents.HypoAddedActionEvent;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbEventDateChange;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;
import com.cynevia.darioandroid.utils.InsulinUtils;
import com.cynevia.darioandroid.utils.MessageUtils;
import java.util.Date;
import java.util.HashMap;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.fragments.entry.carbs.GetAndAddFoodItemsUseCaseFactory;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;
import android.os.AsyncTask;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.database.event.EventPrototype.CaloriesEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.CarbsEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.LocalizationCaloriesEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.RunKeeperCaloriesEventPrototype;
import com.cynevia.darioandroid.metadata.MetadataExtraTransactionEvent;
import com.cynevia.darioandroid.metadata.MetadataRanges;
import rx.functions.Action1;
import android.animation.ObjectAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.MathUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MotionEvent;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.WheelViewAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.LinearLayoutWithAllTouchListener;
import com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueViewRow;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.insulin.InsulinCalculatorFragment;
import com.cynevia.darioandroid.popups.InfoListPopup;
import java.io.File;
import android.animation.LayoutTransition;
import android.content.res.Resources;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.statistics.StatisticsPeriod;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementStatistics;
import com.cynevia.darioandroid.statistics.calculation.StatisticsCalculation;
import android.app.Activity;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import com.cynevia.darioandroid.fragments.entry.utils.LocationDataHolder;
import com.cynevia.darioandroid.fragments.entry.utils.ResultCallback;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.response.RunKeeperFitnessActivitiesResponse;
import com.cynevia.darioandroid.popups.CropImagePopup;
import com.cynevia.darioandroid.popups.DateActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.LocationActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.utils.ImageUtils;
import com.cynevia.darioandroid.belnovel.BelnovelControl;
import java.util.Calendar;
import java.util.GregorianCalendar;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout.LayoutParams;
import com.cynevia.darioandroid.fragments.statistics.StatisticsFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import java.io.IOException;

public class DataEntryFragment extends BaseFragmentWithDelayedTasks implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener, LocationListener, UpdateListener<MembershipModel> {

    /**
     * Bundle key for the boolean that startAnimation is gated on in onCreateView; without it the
     * rows appear at once through initWithoutAnimation.
     */
    public static final String ANIMATION_TYPE = "animation_type";
    public static final String TRANSACTION_EVENT_ID = "transaction_event_id";
    /**
     * Joins the upper and lower location texts into the single stored address; applyDataFromEvent
     * splits on the same two spaces when an entry is reopened.
     */
    public static final String ADDRESS_SPLITTER = "  ";
    public static final String EDIT_TRANSACTION_EVENT_ID = "edit_transaction_id";
    private static final int INSULIN_RULER_SINGLE_STEP_LINES_COUNT = 10;
    public static final String PATTERN = "MMM dd,HH:mm";
    /**
     * Camera capture request code; dispatchTakePictureIntent and onActivityResult use the same
     * number 23 as a literal.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 23;
    /**
     * Gallery pick request code; dispatchGetGalleryImageIntent and onActivityResult use the same
     * number 13 as a literal.
     */
    private static final int REQUEST_IMAGE_GALLERY = 13;
    public static final String SEARCHING_GPS_TEXT = "...";
    private static final long SWAP_TIME = 1000L;
    public static final int WAITING_FOR_CREDENTIALS_TIME = 1000;

    public static final String TAG = ScreenSwitchController.getFragmentTag(DataEntryFragment.class);
    public static final int GLUCOSE_PRE_MEAL_TIME = 10800000;
    public static final String ENTRY_TYPE_FROM_MENU_KEY = "from_menu";

    private static final int LOCATION_SETTINGS_REQUEST_CODE = 101;
    /**
     * Shared by every instance of this fragment: initCredentials creates it once, and
     * updateFragmentState refreshes it each time the screen is shown.
     */
    private static Credentials fatsecretCredentials;
    /**
     * Set by the credentials callbacks and passed to the carbs screen in swapToCarbs so that
     * screen knows whether the refresh succeeded.
     */
    private static boolean fatsecretCredentialsAreAvaible;
    private static final int highGlucoseImage = R.drawable.data_entry_hyper;
    private static final int lowGlucoseImage = R.drawable.data_entry_hypo;
    /**
     * Activities chosen on the calories screen. saveBurnCalories turns each into its own calories
     * event, applyCaloriesData sums them into the row's extended value, and clearFragment and the
     * calories minus button reset the list to null.
     */
    public static ArrayList<ActivityType> sCalculatedActivities;
    /**
     * Food items chosen on the carbs screen, read by getFoodsCarbsInGrams, saveCarbs and
     * applyCarbsData; null means no food list, while an empty list still counts as present in
     * saveCarbs.
     */
    public static ArrayList<CarbsItem> sCalculatedCarbs;
    /**
     * Manual calories value in system units, kept across a trip to the calories screen and
     * restored into the row by applyCaloriesData.
     */
    public static Number sCaloriesBurntValue;
    /**
     * Quick-carbs value in system units, saved by swapToCarbs before leaving and restored by
     * applyCarbsData on return.
     */
    private static Number sCarbsValue;
    /**
     * Insulin value in system units that onFragmentReappeared applies to the bolus or basal row,
     * as chosen by sReloadInsulin.
     */
    public static Number sInsulinValue;
    /**
     * One-shot flag: when set, onFragmentReappeared reruns applyCaloriesData once and clears it.
     */
    public static boolean sReloadCalories;
    /**
     * One-shot flag: when set, onFragmentReappeared reruns applyCarbsData once and clears it.
     */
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
    /**
     * Picks which insulin row receives sInsulinValue when the screen reappears;
     * onFragmentReappeared resets it to null after each check, so each value is applied only once.
     */
    public static ReloadInsulinType sReloadInsulin;

    private UserMembershipControl userMembershipController;
    /**
     * Tag groups loaded in applyLocalization: each key is a tag key and each value a map holding
     * at least "title" and "icon", read by TagsListener and loadAllTagsSection.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mMealTags;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mMoodTags;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mGeneralTags;

    /**
     * Titles for the four meal-reference buttons, indexed by switcher position (0 fasting, 1
     * pre-meal, 2 post-meal, 3 bedtime), as filled in applyLocalization.
     */
    private String[] mMealReferenceTitle;
    private int mDimedColor;
    private int mDefaultColor;

    /**
     * Holds the hypo SMS state for a low reading: the message, metadata and, when saving waits for
     * the SMS, the save task run from onActivityResult.
     */
    private DataEntryHypoSmsEventDataHolder mHypoEventDataHolder;

    /**
     * Value of sReloadInsulin telling onFragmentReappeared which insulin row to refill; NONE and
     * null both leave the insulin rows as they are.
     */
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
    /**
     * Id of the transaction being edited, read from the edit argument; a non-zero value switches
     * the screen into edit mode.
     */
    private long existingEventId;
    /**
     * Whether the shown glucose value came from a glucometer; applyDataFromEvent may recompute it
     * from the loaded event, which makes the value read-only.
     */
    private boolean fromGlucometer;
    /**
     * Copy of fromGlucometer taken right after the arguments are parsed; saveTransaction and
     * several UI checks use it to keep a device reading unchanged.
     */
    private boolean generalFromGlucometer;
    private boolean isEditExistingEvent;
    /**
     * True only while this fragment is registered with LocationManager; onStart uses it to avoid
     * registering twice, and stopLocationUpdates unregisters only when it is set.
     */
    private volatile boolean locationUpdatesActive;
    private View mAllTagsSection;
    private LinearLayout mAllTagsSectionLayout;
    //Before sleep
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
    //Fasting
    private float[] mFastingTarget;
    private boolean mFirstCaloriesVisit;
    private DarioEventStaticDataChange mFlagProperty;
    //General
    private float[] mGeneralRangeTarget;
    private TagsButtonSwitcher mGeneralTagsSubButtonSwitcher;
    /**
     * Glucometer id saved with the glucose event; null for a plain manual entry, and set from the
     * arguments, the loaded event or a BelnovelControl scan result.
     */
    private Long mGlucometerDeviseId;
    /**
     * Measurement time from the arguments; saveTransaction writes it to the shared preferences
     * together with the last value and range status.
     */
    private long mGlucometerTime;
    private float mGlucometerValue;
    private View mGlucoseContainer;
    private LinearLayout mGlucoseDropDownContainer;
    // Views
    private DataEntryGlucoseHeaderView mGlucoseHeaderView;
    private TextView mGlucoseInfoTextView;
    private AbstractWheel mGlucoseRule;
    private View mGlucoseValueLayout;
    // Data
    private ValueObject mGlucoseValueObject;
    private float mHighGlucose;
    private DataEntryInsulinController mInsulinController;
    /**
     * Forces the first checkGlucoseRanges call to repaint even when the status is unchanged, so
     * the header colour starts right.
     */
    private boolean mIsFirstGlucoseRangeCheck;
    /**
     * Set when the carbs screen was requested while the credentials were refreshing, so the
     * refresh callbacks can still open it.
     */
    private boolean mIsWaitingCarbsFragment;
    private Drawable mLocationFoundDrawable;
    private ImageView mLocationImage;
    // LOCATION STARTS HERE ====
    private Drawable mLocationNoResultDrawable;
    /**
     * Guards the location tap: the manual location sheet opens only after a provider was found or
     * a location update arrived.
     */
    private boolean mLocationProviderIsActive;
    private View mLocationSection;
    private TextView mLocationSectionLowerText;
    private TextView mLocationSectionUpperText;
    private float mLowGlucose;
    private String mMealReferenceGeneralTitle;
    private TagsButtonSwitcher mMealTagsSubButtonSwitcher;
    private TagsButtonSwitcher mMoodTagsSubButtonSwitcher;
    // Colours
    private int mNormalColor;
    private String mNoteTitle;
    private ImageView mNotesClear;
    private FontEditText mNotesEditText;
    private FrameLayout mNotesLayout;
    private TextView mNotesTag;
    private View mNotesTagSeparator;
    //Post meal
    private float[] mPostMealTarget;
    //Pre meal
    private float[] mPreMealTarget;
    private int mRangeColor;
    private FrameLayout mSubTagsLayout;
    private MultiButtonSwitcher mTagsButtonSwitcher;
    /**
     * Selected tag keys in the order shown; index i matches the label and separator at positions
     * 2i and 2i+1 in mTagsListLayout.
     */
    private ArrayList<String> mTagsList;
    /**
     * Horizontal strip of tag labels, each followed by a separator, with the note label and its
     * separator always kept as the last two children.
     */
    private LinearLayout mTagsListLayout;
    /**
     * Entry time in epoch milliseconds; -1 until set by the date argument, by the loaded event, or
     * by initDate, which falls back to the current time.
     */
    private long mTimeStamp;
    private DarioEventStaticDataChange mWeightProperty;
    /**
     * Whether a location fix may still overwrite the location texts; it is cleared when editing,
     * when a location argument is given and when the user opens the manual location sheet.
     */
    private boolean needToUpdateLocationFromProvider;
    private DataEntryWeightController weightController;
    /**
     * Current meal reference; updateMealReference also passes it to the insulin controller, so it
     * should be changed only through that method.
     */
    private MealReference mMealReference = MealReference.NONE;
    /**
     * -1.0 means "no location known". saveTransaction turns it into null.
     */
    // Coordinates used for the address lookup; -1 until a location is known
    private double mLongitude = -1.0;
    private double mLatitude = -1.0;
    private final GeoUtil geoUtil = new GeoUtil();
    private LocationManager mLocationManager = null;
    /**
     * Last computed range status; checkGlucoseRanges repaints only when a new status differs from
     * it, and saveTransaction stores its code for glucometer readings.
     */
    private GlucoseUtils.Status mGlucoseRangeStatus = GlucoseUtils.Status.UNDEFINED;
    /**
     * Fitness activities already added to this entry; passed to FitnessAppSyncHelper so only
     * activities not yet used make the calories row blink.
     */
    protected Set<ExtendedItem> mAddedFitnessActivityItems = new HashSet<>();
    /**
     * Time of the last accepted screen switch, used by checkSwapTime; -1 lets the first switch
     * through.
     */
    private long mLastSwapTime = -1L;


    public Set getAddedFitnessActivityItems() {
        return mAddedFitnessActivityItems;
    }

    @Override
    protected void updateFragmentState() {
        if (isHidden()) {
            return;
        }
        disableMenuSliding();
        fatsecretCredentials.refreshWithAccessToken(mContainerActivity);
        HeaderFragment.HeaderControl control = new HeaderFragment.HeaderControl(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posts the CANCEL edit event before leaving, so listeners learn the entry was
                // dropped without saving.
                DarioEventBus.getInstance().post(new EditEvent(EditEvent.EditType.CANCEL));
                returnToMainScreen();
            }
        });
        HeaderFragment.HeaderControl carbsWarningControl = new HeaderFragment.HeaderControl(HeaderFragment.HeaderControl.HeaderControlState.DISABLED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is quick carbs plus the food list; HighCarbsUseCase decides whether to
                // warn, and the entry is saved only when the user accepts, while cancelling leaves
                // the screen open.
                float carbs =getCurrentTotalCarbs();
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
        mContainerActivity.mHeader.showControl(HeaderControlType.EDITING, control, null, carbsWarningControl).setTitle(mRes.getString("QDEScreenTitle"));

        // Syncs the save control with the rows' current validity, since the header was just
        // rebuilt in its disabled state.
        checkDoneButton();
    }

    /**
     * Posts the SAVE event, writes the entry, then leaves the screen; saveTransaction itself may
     * return early without writing when a row has no value object.
     */
    private void saveTransactionAndReturnToMainPage() {
        DarioEventBus.getInstance().post(new EditEvent(EditEvent.EditType.SAVE));
        saveTransaction();
        returnToMainScreen();
    }

    /**
     * Treats an address as unreadable when stripping every '?' leaves at most half its length. For
     * example "????ab" (6 chars) keeps 2, and 2 <= 3, so it becomes ""; "ab?" keeps 2 > 1 and
     * stays. A null address also becomes "", so the result is never null.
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
        if (userStateManager.isUserLoggedIn()) {
            userMembershipController = userStateManager.getUserComponent().getUserMembershipControl();
            userMembershipController.addObserver(this);
        }
    }

    private void saveTransaction() {
        // Leaves without writing anything when any row lacks its value object; every row normally
        // gets one during onCreateView.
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

            glucoseMeasurementEvent = transactionEvents.getGlucoseMeasurementEvent();
            mDarioTransactionEvent = transactionEvents.getTransactionEvent();
        }

        // New entity that collects the transaction event and all child events, so saveEvent can
        // write them together.
        transactionEventsSetBuilder = new DarioTransactionEventEntity();

        // -1 is the "no location" marker; it is stored as null so a missing fix is not saved as
        // real coordinates.
        Double latitude = (mLatitude != -1) ? mLatitude : null;
        Double longitude = (mLongitude != -1) ? mLongitude : null;

                // Both location texts are joined with two spaces, and checkAddressString blanks
                // the result when it is mostly '?' characters.
                String address = checkAddressString(mLocationSectionUpperText.getText().toString() + ADDRESS_SPLITTER + mLocationSectionLowerText.getText().toString());

        String notes = mNotesEditText.getText().toString();
        // A new entry gets a new transaction event; an edited one keeps its event and has its
        // location, note and time overwritten.
        if (mDarioTransactionEvent == null) {
            mDarioTransactionEvent = DarioEventFactory.getNewDarioTransactionEvent(latitude, longitude, address, notes, mTimeStamp, null);
        } else {
            mDarioTransactionEvent.setLatitude(latitude);
            mDarioTransactionEvent.setLongitude(longitude);
            mDarioTransactionEvent.setAddress(address);
            mDarioTransactionEvent.setNote(notes);
            mDarioTransactionEvent.setDts(mTimeStamp);
        }
        // The selected tag keys go into the transaction metadata; an empty list still produces
        // metadata.
        final JsonObject transactionJson = MetadataDarioEventFactory.getNewTransactionEventMetadata(mTagsList).toJson();
        mDarioTransactionEvent.setMetadata(transactionJson);
        // TagsAddedEvent is posted when there is a note or at least one tag.
        if (!notes.isEmpty() || mTagsList.size() > 0) {
            DarioEventBus.getInstance().post(new TagsAddedEvent(null));
        }
        transactionEventsSetBuilder.addTransactionEvent(mDarioTransactionEvent);

        // No existing glucose event: a glucometer reading is saved with its device value and also
        // recorded as the last measurement in the shared preferences; otherwise a valid manual
        // value is saved in system units.
        if (glucoseMeasurementEvent == null) {
            if (generalFromGlucometer) {
                PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResult", String.valueOf(mGlucometerValue));
                PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResultRangeStatus", String.valueOf(mGlucoseRangeStatus.getCode()));
                PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTime", String.valueOf(mGlucometerTime));
                glucoseMeasurementEvent = DarioEventFactory.getNewGlucouseMeasurementEvent(mGlucometerValue, mMealReference, mGlucometerDeviseId, "", null, mTimeStamp);
            } else if (mDataChecker.isGlucoseValid()) {
                Number glucoseNumber = mGlucoseValueView.getValueObject().getValueInSystemUnits();
                if (glucoseNumber != null) {
                    glucoseMeasurementEvent = DarioEventFactory.getNewGlucouseMeasurementEvent(glucoseNumber.floatValue(), mMealReference, mGlucometerDeviseId, "", null, mTimeStamp);
                }
                glucoseMeasurementEvent.setGlucoseValue(glucoseNumber.floatValue());
                DarioEventBus.getInstance().post(new ManualMeasurementDoneEvent());
            }
        } else {
            // An existing glucose event: a manual value is overwritten, or the event is deleted
            // when the glucose row no longer holds a positive value. A glucometer value is never
            // changed, only its meal reference.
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
            if (mMealReference != null && glucoseMeasurementEvent != null) {
                glucoseMeasurementEvent.setMealReference(mMealReference.toString());
            }
        }

        // Range and hypo metadata are added just before the event joins the set, so they reflect
        // the final value and meal reference.
        if (glucoseMeasurementEvent != null) {
            addMetadataToGlucoseMeasurementEvent(glucoseMeasurementEvent);
            transactionEventsSetBuilder.addGlucoseMeasurementEvent(glucoseMeasurementEvent);
        }

        // All four helpers add to the same entity; each adds only the rows that hold a value.
        saveCarbs(transactionEventsSetBuilder);
        saveInsulin(transactionEventsSetBuilder);
        saveWeight(transactionEventsSetBuilder);
        saveBurnCalories(transactionEventsSetBuilder);

        // When a hypo holder is present and asks to save after the SMS, the write is handed to it
        // as a task; onActivityResult for request 666 runs it later. Otherwise the set is written
        // now.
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

        // Marks for the main activity that a new event was stored.
        TabDarioActivity.newEventHappened = true;
        // A non-NONE meal reference posts MealReferenceAddedEvent; a pre-meal reading also sets
        // reminders from the transaction time.
        if (mMealReference != null) {
            if (!MealReference.NONE.equals(mMealReference)) {
                DarioEventBus.getInstance().post(new MealReferenceAddedEvent(mMealReference.toString()));
            }

            if (MealReference.BEFORE.equals(mMealReference)) {
                ReminderUtils.setReminders(mApp, mDarioTransactionEvent.getDts());
            }
        }
        // The weight goal is checked even when no weight was entered, using the controller's
        // current value.
        WeightUtils.checkGoalAchieve(weightController.getWeightValueInCiUnits());

        RateUtils.checkShowPopup();
    }

    /**
     * Bolus and basal are checked separately, so one entry can hold zero, one or two insulin
     * intake events, each with its own medication and kind.
     */
    private void saveInsulin(DarioTransactionEventEntity darioTransactionEventEntity) {
        if (mInsulinController.isBolusValid()) {
            saveSingleInsulin(darioTransactionEventEntity, mInsulinController.getBolusValueObject(), mInsulinController.getBolusMedication(), MedicationKind.BOLUS);
        }

        if (mInsulinController.isBasalValid()) {
            saveSingleInsulin(darioTransactionEventEntity, mInsulinController.getBasalValueObject(), mInsulinController.getBasalMedication(), MedicationKind.BASAL);
        }
    }

    /**
     * Weight is saved by its controller with the entry time and database adapter; nothing is added
     * when the weight row is not valid.
     */
    private void saveWeight(DarioTransactionEventEntity darioTransactionEventEntity) {
        if (mDataChecker.isWeightValid()) {
            weightController.saveWeight(darioTransactionEventEntity, mTimeStamp, getDBAdapter());
        }
    }

    /**
     * Builds one insulin intake event: the medication type found through InsulinUtils becomes
     * metadata only when it resolves to non-null, and the value is taken in system units.
     */
    private void saveSingleInsulin(DarioTransactionEventEntity darioTransactionEventEntity, ValueObject valueObject, String medicationName, MedicationKind kind) {
        Number value = valueObject.getValueInSystemUnits();
        String medicationType = InsulinUtils.getMedicationType(medicationName);

        JsonObject metadataJson = null;
        if(medicationType != null) {
            metadataJson = MetadataDarioEventFactory.getNewInsulinIntakeMetadata(medicationType).toJson();
        }

        // an empty medication name is stored as null
        String eventMedicationName = medicationName != null && medicationName.isEmpty() ? null : medicationName;

        darioTransactionEventEntity.addInsulinIntakeEvent(DarioEventFactory.getNewInsulineIntakeEvent(value.floatValue(), eventMedicationName, kind, "", metadataJson, mTimeStamp));

        // The event is posted with the medication name as passed in, even when an empty name was
        // stored as null.
        DarioEventBus.getInstance().post(new InsulinAddedEvent(medicationName));
    }

    /**
     * Writes the transaction and its child events in one call; an edit also broadcasts a
     * date-change notification.
     */
    private void saveEvent(DarioTransactionEventEntity darioTransactionEventEntity) {
        getDBAdapter().addTransactionEventsSet(darioTransactionEventEntity);

        if(isEditExistingEvent)
            Dario.getNotificationManager().broadcast(new DarioNotificationDbEventDateChange());
    }

    /**
     * Carbs total used by the high-carbs warning: quick carbs plus the food list, each 0 when
     * missing.
     */
    private float getCurrentTotalCarbs() {
        return getQuickCarbInGrams() + getFoodsCarbsInGrams();
    }

    /**
     * Sums the servings of the food list. A custom item with children counts the sum of its
     * children times its own serving count; for example children of 20 and 15 with a serving count
     * of 2 give 70. Returns 0 when there is no list.
     */
    private float getFoodsCarbsInGrams() {
        if(sCalculatedCarbs == null)
            return 0;
        float fullValue = 0;
        for (CarbsItem item : sCalculatedCarbs) {
            if(item instanceof CustomCarbsItem) {
                CustomCarbsItem customItem = ((CustomCarbsItem) item);
                if (customItem.children != null) {
                    float childValue = 0;
                    for (CarbsItem childItem : customItem.children) {
                        float value =  childItem.getCalculatedServingFloatValue();
                        childValue += value;
                    }
                    childValue *= item.currentServingValue;
                    fullValue += childValue;
                }else{
                    float value = item.getCalculatedServingFloatValue();
                    fullValue += value;
                }
            }else{
                float value = item.getCalculatedServingFloatValue();
                fullValue += value;
            }
        }

        return fullValue;
    }

    /**
     * Quick carbs in user units, or 0 when the row holds no positive value.
     */
    private float getQuickCarbInGrams() {
        if(!mDataChecker.isQuickCarbsValid())
            return 0;

        Number carbsValue = mCarbs.getValueObject().getValueInUserUnits();
        return carbsValue.floatValue();
    }

    /**
     * Adds carbs events. The quick value becomes one event, with a saved photo reference in its
     * metadata when a photo is set. Each food item becomes one event, and a custom item with
     * children becomes a combo event plus one linked event per child.
     */
    private void saveCarbs(DarioTransactionEventEntity darioTransactionEventEntity) {
        if(mDataChecker.isQuickCarbsValid()) {
            Number value = mCarbs.getValueObject().getValueInSystemUnits();
            Bitmap bitmap = mCarbs.getPhotoBitmap();

            JsonObject metadataJson = MetadataDarioEventFactory.getNewQuickCarbsMetadata(bitmap != null ?
                    mGetAndAddFoodItemsUseCase.saveImageOfQuickCarb(getContext(), bitmap) : null).toJson();
            darioTransactionEventEntity.addCarbsConsumptionEvent(DarioEventFactory.getNewCarbsConsumptionEvent(value.floatValue(), 0.0f, "", metadataJson, darioTransactionEventEntity.getTransactionEvent().getDts().longValue()));
        }

        if(sCalculatedCarbs != null)
        for (CarbsItem item : sCalculatedCarbs){
            if(item instanceof CustomCarbsItem) {
                CustomCarbsItem customItem = ((CustomCarbsItem) item);
                if (customItem.children != null) {
                    DarioEventComboCarbsConsumption comboCarbsEvent = DarioEventFactory.getNewComboCarbsConsumptionEvent(
                            "",
                            MetadataDarioEventFactory.getNewCarbsEventPrototypeMetadata(item.toEventPrototype(true), false).toJson(),
                            darioTransactionEventEntity.getTransactionEvent().getDts());
                    darioTransactionEventEntity.addComboCarbsConsumptionEvent(comboCarbsEvent);
                    for (CarbsItem childItem : customItem.children) {
                        // Scales each child's serving count in place by the parent's count; for
                        // example a child of 1.5 in a parent of 2 becomes 3, so the list items
                        // themselves are changed.
                        childItem.currentServingValue *= item.currentServingValue;
                        float value =  childItem.getCalculatedServingValueInKg();

                        JsonObject metadataJson = MetadataDarioEventFactory.getNewCarbsEventPrototypeMetadata(childItem.toEventPrototype(true), false).toJson();
                        darioTransactionEventEntity.addCarbsConsumptionEvent(DarioEventFactory.getNewCarbsConsumptionEvent(value, 0.0f, "", metadataJson, darioTransactionEventEntity.getTransactionEvent().getDts().longValue()), comboCarbsEvent);
                    }
                    continue;
                }
            }

            // A plain item, or a custom item without children, is stored in kg with its event
            // prototype as metadata.
            float value = item.getCalculatedServingValueInKg();

            JsonObject metadataJson = MetadataDarioEventFactory.getNewCarbsEventPrototypeMetadata(item.toEventPrototype(true), false).toJson();
            darioTransactionEventEntity.addCarbsConsumptionEvent(DarioEventFactory.getNewCarbsConsumptionEvent(value, 0.0f, "", metadataJson, darioTransactionEventEntity.getTransactionEvent().getDts().longValue()));
        }

        // CarbsAddedEvent is posted when a food list exists, even an empty one, or when quick
        // carbs are valid.
        if(sCalculatedCarbs != null || mDataChecker.isQuickCarbsValid())
            DarioEventBus.getInstance().post(new CarbsAddedEvent());
    }

    /**
     * Builds a custom carbs item for quick carbs from the "servingList" option entry "serving":
     * its "range" holds the lower and upper limits as strings, the first "step" element gives the
     * step, and "title" gives the label. The amount per serving is the current quick-carbs value
     * in system units, and the item title is the current time formatted with mDateFormatter.
     */
    private CustomCarbsItem createQuickCarbsItem(String email) {
        CustomCarbsItem carbsDetails = new CustomCarbsItem(mDateFormatter.format(new Date()), email);
        carbsDetails.setDate(new Date());
        carbsDetails.currentServing = new CustomCarbsItem.ServingDetails();
        carbsDetails.currentServingValue = 1;
        final String QUICK_CARBS_KEY = "serving";
        LinkedHashMap servingDetailsMap = (LinkedHashMap) mRes.getOptions("servingList").get(QUICK_CARBS_KEY);
        ArrayList rangeArray = (ArrayList) servingDetailsMap.get("range");
        Float lower = Float.valueOf((String) rangeArray.get(0));
        Float upper = Float.valueOf((String) rangeArray.get(1));
        String label = (String) servingDetailsMap.get("title");
        carbsDetails.currentServing.serving_id = QUICK_CARBS_KEY;
        carbsDetails.currentServing.step = Integer.valueOf((String) ((ArrayList) servingDetailsMap.get("step")).get(0));
        carbsDetails.currentServing.lower = Math.round(lower.floatValue());
        carbsDetails.currentServing.upper = Math.round(upper.floatValue());
        carbsDetails.currentServing.label = label;

        carbsDetails.currentServing.nutritionValues = new CustomCarbsItem.ServingDetails.NutritionValues();
        carbsDetails.currentServing.nutritionValues.carbohydrate = new CustomCarbsItem.ServingDetails.Carbohydrate();

        carbsDetails.currentServing.nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey = mCarbs.getValueObject().getLabelForUserUnits();
        carbsDetails.currentServing.nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey = mCarbs.getValueObject().getValueInSystemUnits().doubleValue();
        carbsDetails.currentServing.nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey = "carbohydrate";
        carbsDetails.currentServing.nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey = "Carbs";
        return carbsDetails;
    }

    /**
     * Adds a manual calories event with no metadata when that row is valid, and one event per
     * chosen activity, each computed from the stored body weight, all dated with the transaction
     * time.
     */
    private void saveBurnCalories(DarioTransactionEventEntity darioTransactionEventEntity) {
        if (mDataChecker.isCaloriesValid()) {
            Number value = mBurntCalories.getValueObject().getValueInSystemUnits();
            darioTransactionEventEntity.addCaloriesBurntEvent(DarioEventFactory.getNewCaloriesBurntEvent(value.floatValue(), "", null, darioTransactionEventEntity.getTransactionEvent().getDts()));
        }
        if(sCalculatedActivities != null)
        for (ActivityType activity : sCalculatedActivities){
            float burnedCaloriesCalculated =  activity.getBurnedCalories(Float.parseFloat(mWeightProperty.getValue().toString()), mRes);
            JsonObject metadataJson = MetadataDarioEventFactory.getNewEventPrototypeMetadata(activity.toEventPrototype()).toJson();
            darioTransactionEventEntity.addCaloriesBurntEvent(DarioEventFactory.getNewCaloriesBurntEvent(burnedCaloriesCalculated, "", metadataJson, darioTransactionEventEntity.getTransactionEvent().getDts()));
        }
    }

    /**
     * Reads the alert levels and the five target ranges from static data and stores them with the
     * glucose value as event metadata. A value below the low alert level counts as hypo. Any
     * exception is logged and the event is left without the new metadata.
     */
    private void addMetadataToGlucoseMeasurementEvent(DarioEventGlucoseMeasurement darioEventGlucoseMeasurement) {
        try {
            HashMap<String, DarioEventStaticDataChange> staticData = getDBAdapter().getStaticData(new String[]{"flga", "ahcp", "fuga","aftr","aprr","apor","abtr","agtr","iasm"});
            DarioEventStaticDataChange autoSendSmsObject = staticData.get("iasm");
            DarioEventStaticDataChange lowGlucoseObject = staticData.get("flga");
            DarioEventStaticDataChange highGlucoseObject = staticData.get("fuga");
            JsonArray fastingObject = (JsonArray) staticData.get("aftr").getValue();
            JsonArray premealObject = (JsonArray) staticData.get("aprr").getValue();
            JsonArray postMealObject = (JsonArray) staticData.get("apor").getValue();
            JsonArray bedtimeObject = (JsonArray) staticData.get("abtr").getValue();
            JsonArray generalRangeObject = (JsonArray) staticData.get("agtr").getValue();

            ArrayList<Float> arrayOfFastingTargets = DarioUtils.convertJsonArray2ArrayList(fastingObject);
            ArrayList<Float> arrayOfPreMealTargets = DarioUtils.convertJsonArray2ArrayList(premealObject);
            ArrayList<Float> arrayOfPostMealTargets = DarioUtils.convertJsonArray2ArrayList(postMealObject);
            ArrayList<Float> arrayOfBedtimeTargets = DarioUtils.convertJsonArray2ArrayList(bedtimeObject);
            ArrayList<Float> arrayOfGeneralRangeTargets = DarioUtils.convertJsonArray2ArrayList(generalRangeObject);
            float lowGlucose = Float.parseFloat(lowGlucoseObject.getValue().toString());
            float highGlucose = Float.parseFloat(highGlucoseObject.getValue().toString());

            boolean isHypo = darioEventGlucoseMeasurement.getGlucoseValue() < lowGlucose;

            MetadataDarioEvent<MetadataExtraGlucoseMeasurement> glucoseMeasurementMetadataDarioEvent =
                    MetadataDarioEventFactory.getNewGlucoseMeasurementMetadata(
                            darioEventGlucoseMeasurement.getGlucoseValue(), lowGlucose, highGlucose,
                            arrayOfFastingTargets, arrayOfPreMealTargets, arrayOfPostMealTargets,
                            arrayOfBedtimeTargets, arrayOfGeneralRangeTargets,
                            mHypoEventDataHolder == null ? null : mHypoEventDataHolder.getSmsMetadata(),
                            isHypo);

            if(isHypo) {
                // A hypo reading posts HypoAddedActionEvent and, unless the holder already came
                // from a glucometer, starts a new holder, opens the SMS client and records the
                // event and metadata in it.
                DarioEventBus.getInstance().post(new HypoAddedActionEvent());
                if (mHypoEventDataHolder == null || !mHypoEventDataHolder.isFromGlucometer()) {
                    mHypoEventDataHolder = new DataEntryHypoSmsEventDataHolder();
                    mHypoEventDataHolder.setHypoWarningSmsMessage(MessageUtils.startSMSClientForHypoMeasurement((BaseFragment) getParentFragment(), darioEventGlucoseMeasurement.getGlucoseValue(),mLatitude,mLongitude,isAutoSendHypoSms(autoSendSmsObject)));
                    mHypoEventDataHolder.setMetadata(glucoseMeasurementMetadataDarioEvent);
                    mHypoEventDataHolder.setEvent(darioEventGlucoseMeasurement);
                    mHypoEventDataHolder.setFromGlucometer(generalFromGlucometer);
                    mHypoEventDataHolder.applyMetadataIfNecessary();
                }
            }
            darioEventGlucoseMeasurement.setMetadata(glucoseMeasurementMetadataDarioEvent.toJson());
            // The holder is cleared after every successful pass, so it does not carry over to the
            // next save.
            mHypoEventDataHolder = null;
        }catch (Exception ex){
            DarioUtils.log(ex.getMessage());
        }
    }

    /**
     * True only when the setting exists and FlagPropertyUtils reads its value as true.
     */
    private boolean isAutoSendHypoSms(DarioEventStaticDataChange object) {
        return object != null && FlagPropertyUtils.isValueTrue(object.getValue());
    }

    /**
     * Loads the settings this screen needs in a single static-data query; if the query throws,
     * every object stays null and the defaults below apply.
     */
    private void readData() {
        DarioEventStaticDataChange fastingObject = null,preMealObject = null,
                postMealObject = null, bedtimeObject = null, generalRangeObject = null,
                lowGlucoseObject = null, highGlucoseObject = null, bolusMedicationObject = null,
                basalMedicationObject = null, weightObject = null;
        try {
            HashMap<String, DarioEventStaticDataChange> staticData
                    = getDBAdapter().getStaticData(new String[]{"sglu","aftr","aprr","apor","abtr","agtr","flga","fuga","sblm","sbsm","aumd","fwgt"});
            mBgUnitProperty = staticData.get("sglu");
            mFlagProperty = staticData.get("aumd");
            fastingObject = staticData.get("aftr");
            preMealObject = staticData.get("aprr");
            postMealObject = staticData.get("apor");
            bedtimeObject = staticData.get("abtr");
            generalRangeObject = staticData.get("agtr");
            lowGlucoseObject = staticData.get("flga");
            highGlucoseObject = staticData.get("fuga");
            bolusMedicationObject = staticData.get("sblm");
            basalMedicationObject = staticData.get("sbsm");
            weightObject = staticData.get("fwgt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each target range is [low, high] and defaults to negative to positive infinity, so a
        // range with no setting never reports a reading as out of range.
        mFastingTarget = new float[2];
        mFastingTarget[0] = Float.NEGATIVE_INFINITY;
        mFastingTarget[1] = Float.POSITIVE_INFINITY;

        if(fastingObject != null) {
            JsonArray value = (JsonArray) fastingObject.getValue();

            if (value != null) {
                float rangeStart = value.get(0).getAsFloat();
                float rangeEnd = value.get(1).getAsFloat();
                mFastingTarget[0] = rangeStart;
                mFastingTarget[1] = rangeEnd;
            }
        }
        mPreMealTarget = new float[2];
        mPreMealTarget[0] = Float.NEGATIVE_INFINITY;
        mPreMealTarget[1] = Float.POSITIVE_INFINITY;
        if(preMealObject != null) {
            JsonArray valueArray = (JsonArray) preMealObject.getValue();

            if (valueArray != null) {
                float rangeStart = valueArray.get(0).getAsFloat();
                float rangeEnd = valueArray.get(1).getAsFloat();
                mPreMealTarget[0] = rangeStart;
                mPreMealTarget[1] = rangeEnd;
            }
        }
        mPostMealTarget = new float[2];
        mPostMealTarget[0] = Float.NEGATIVE_INFINITY;
        mPostMealTarget[1] = Float.POSITIVE_INFINITY;
        if(postMealObject != null) {
            JsonArray valueArray = (JsonArray) postMealObject.getValue();

            if (valueArray != null) {
                float rangeStart = valueArray.get(0).getAsFloat();
                float rangeEnd = valueArray.get(1).getAsFloat();
                mPostMealTarget[0] = rangeStart;
                mPostMealTarget[1] = rangeEnd;
            }
        }
        mBedtimeTarget = new float[2];
        mBedtimeTarget[0] = Float.NEGATIVE_INFINITY;
        mBedtimeTarget[1] = Float.POSITIVE_INFINITY;
        if(bedtimeObject != null) {
            JsonArray valueArray = (JsonArray) bedtimeObject.getValue();

            if (valueArray != null) {
                float rangeStart = valueArray.get(0).getAsFloat();
                float rangeEnd = valueArray.get(1).getAsFloat();
                mBedtimeTarget[0] = rangeStart;
                mBedtimeTarget[1] = rangeEnd;
            }
        }

        mGeneralRangeTarget = new float[2];
        mGeneralRangeTarget[0] = Float.NEGATIVE_INFINITY;
        mGeneralRangeTarget[1] = Float.POSITIVE_INFINITY;
        if(generalRangeObject != null) {
            JsonArray valueArray = (JsonArray) generalRangeObject.getValue();

            if (valueArray != null) {
                float rangeStart = valueArray.get(0).getAsFloat();
                float rangeEnd = valueArray.get(1).getAsFloat();
                mGeneralRangeTarget[0] = rangeStart;
                mGeneralRangeTarget[1] = rangeEnd;
            }
        }


        // The low and high alert levels keep their previous values (0 on first use) when their
        // settings are missing; the high level goes through
        // DarioUtils.getCorrectedGlucoseRangeValue.
        if (lowGlucoseObject != null && lowGlucoseObject.getValue() != null) {
            mLowGlucose = ((Number)lowGlucoseObject.getValue()).floatValue();
        }

        if (highGlucoseObject != null && highGlucoseObject.getValue() != null) {
            mHighGlucose = DarioUtils.getCorrectedGlucoseRangeValue(((Number)highGlucoseObject.getValue()).floatValue());
        }

        // Stored bolus and basal medication names are passed to the insulin controller, which must
        // already exist; onCreateView creates it before calling readData.
        if(bolusMedicationObject != null && bolusMedicationObject.getValue() != null) {
            mInsulinController.setBolusMedication(bolusMedicationObject.getValue().toString());
        }

        if(basalMedicationObject != null && basalMedicationObject.getValue() != null) {
            mInsulinController.setBasalMedication(basalMedicationObject.getValue().toString());
        }

        // A missing weight setting leaves mWeightProperty unchanged, and applyCaloriesData queries
        // it again later.
        if(weightObject != null)
            mWeightProperty = weightObject;
    }

    /**
     * Bundle keys for preset values, read by checkArguments; numbers and the location arrive as
     * strings.
     */
    private static final String GLUCOSE_INITIAL_VALUE_KEY = "glucose";
    private static final String CARBS_INIT_VALUE_KEY = "carbs";
    private static final String CALORIES_INIT_VALUE_KEY = "calories";
    private static final String INSULIN_INTIIAL_VALUE_KEY = "insulin";
    private static final String LOCATION_INIT_VALUE_KEY = "location";
    private static final String DATE_INIT_VALUE_KEY = "date";
    private static final String GLUCOSE_REFERENCE_VALUE_INIT_VALUE_KEY = "glucose-ref";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGetAndAddFoodItemsUseCase = GetAndAddFoodItemsUseCaseFactory.getAndAddFoodItemsUseCase();
        mIsFirstGlucoseRangeCheck = true;
        setMenuClosed(!mContainerActivity.getBaseLayout().isOpen());

        isEditExistingEvent = false;
        mHypoEventDataHolder = null;
        mLastSwapTime = -1;
        mRootView = inflater.inflate(R.layout.data_entry_fragment, null);
        mDataChecker = new DataChecker();
        mFirstCaloriesVisit = true;
        final Bundle args = getArguments();

        // The insulin ruler uses a step of 0.1 with 10 sub-steps per labelled mark.
        mInsulinController = new DataEntryInsulinController(mRootView, new DataEntryInsulinController.DataEntryControlProvider() {
            @Override
            public void setAdapterToRule(AbstractWheel rule, ValueObject valueObject) {
                DataEntryFragment.this.setAdapterToRule(rule, valueObject, 0.1f, 10);
            }

            @Override
            public DBAdapter getDbAdapter() {
                return DataEntryFragment.this.getDBAdapter();
            }
        });

        LeftSlidableItemView weightItem = (LeftSlidableItemView) mRootView.findViewById(R.id.data_entry_weight_entry_cell);
        weightController = new DataEntryWeightController( weightItem,new DataEntryInsulinController.DataEntryControlProvider() {
            @Override
            public void setAdapterToRule(AbstractWheel rule, ValueObject valueObject) {
                // The weight step comes from the unit system; the fraction multiplier is its
                // inverse, so for example a step of 10 gives 0.1 per ruler line.
                int step = WeightUtils.getWeightRulerStep(weightController.isUnitCi());
                float fractionMultiplier = 1f / step;
                DataEntryFragment.this.setAdapterToRule(rule, valueObject, fractionMultiplier, step);
            }

            @Override
            public DBAdapter getDbAdapter() {
                return DataEntryFragment.this.getDBAdapter();
            }
        });

        findViews(inflater);
        initCredentials();
        mNormalColor = getResources().getColor(R.color.dario_t6);
        mDimedColor = getResources().getColor(R.color.dario_t1);
        mDefaultColor = getResources().getColor(R.color.dario_b6);
        mRangeColor = getResources().getColor(R.color.dario_t16);
        mLowGlucoseColor = getResources().getColor(R.color.dario_t19);
        mHighGlucoseColor = getResources().getColor(R.color.dario_t18);

        DarioPreferences preferences = Dario.getInstance().getPreferences();
        // Date text uses the user's chosen language and region rather than the device locale.
        mCurrentLocale = new Locale(preferences.getUserLanguage(), preferences.getUserRegion());
        mDateFormatter = new SimpleDateFormat("MMM dd,HH:mm", mCurrentLocale);

        fromGlucometer = false;

        mGlucometerDeviseId = null;

        updateMealReference(MealReference.NONE);

        readData();

        needToUpdateLocationFromProvider = true;
        mTimeStamp = -1;

        checkArguments(args);

        if (args != null) {
            // Counts as a glucometer reading only when value, device id and time are all present
            // and the id is not 0; GlucoseUtils then decides from the id.
            if (args.containsKey("value") && args.containsKey("deviceId") && args.containsKey("time") && args.getLong("deviceId") != 0) {
                mGlucometerValue = args.getFloat("value");
                mGlucometerDeviseId = args.getLong("deviceId");
                mGlucometerTime = args.getLong("time");
                fromGlucometer = GlucoseUtils.isGlucometerMeasurement(mGlucometerDeviseId);
            }
            else {
                fromGlucometer = false;
            }
            if (args.containsKey("transaction_event_id")) {
                // A transaction id argument loads that event through changeEvent, so the new rows
                // attach to it instead of to a new transaction.
                mDarioTransactionEvent = getDBAdapter().changeEvent((DarioEventTransaction) getDBAdapter().findEventById(args.getLong("transaction_event_id")));
            }
            if (args.containsKey("edit_transaction_id")) {
                existingEventId = args.getLong("edit_transaction_id", 0);
                // A non-zero edit id turns on edit mode and stops location fixes from replacing
                // the saved address.
                if (existingEventId != 0) {
                    isEditExistingEvent = true;
                    needToUpdateLocationFromProvider = false;
                }
                mDarioTransactionEvent = (DarioEventTransaction) getDBAdapter().findEventById(existingEventId);
            }
        }

        generalFromGlucometer = fromGlucometer;

        initGlucose(inflater);
        initRows(inflater);
        initTags(inflater);
        initListeners();
        initDate();
        initLocale();
        // Edit mode fills the rows from the stored event and shows them without animation; a
        // manual glucose value also gets its ruler set up and opened.
        if (isEditExistingEvent) {
            applyDataFromEvent();
            initWithoutAnimation();

            if (!fromGlucometer && !generalFromGlucometer){
                setAdapterToRule(mGlucoseRule, mGlucoseValueObject);
                // the ruler is shown open: set it up as a tap that opens it does
                checkOpenGlucoseValue(null);
            } else {
                mGlucoseSlidableItemView.setAllowSlide(false);
            }
        } else {
            // A glucometer measurement is saved right away without a meal reference, then edited as an existing event
            if (!isEditExistingEvent && fromGlucometer) {
                // Saves the reading immediately with no meal reference, then restores the
                // reference and switches to edit mode, so a later save updates this transaction
                // instead of creating a second one.
                checkGlucoseRanges();
                MealReference mealReference = mMealReference;
                updateMealReference(MealReference.NONE);
                saveTransaction();
                updateMealReference(mealReference);
                isEditExistingEvent = true;
                mGlucoseSlidableItemView.setAllowSlide(false);
            }
            // A meal-reference argument wins; without one the reference is guessed from the latest
            // glucose event.
            updateMealReference(getArgumentsMealReference(args));
            if (mMealReference == null) {
                checkCurrentReference();
            }
            updateMealReferenceView();
            if (args != null && args.getBoolean("animation_type", false)) {
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();

                    }
                });
            }
            else {
                initWithoutAnimation();
            }
        }

        // Turns off clipping in the whole tree so the drop animations and sliding rows can draw
        // outside their parents.
        upClipAllChildren(mRootView);
        if (mContainerActivity != null && mContainerActivity.getBaseLayout() != null) {
            // Side-menu sliding stays off while this screen is open; returnToMainScreen turns it
            // back on.
            mContainerActivity.getBaseLayout().setSlideAllowed(false);
        }
        return mRootView;
    }

    /**
     * Maps the "glucose-ref" argument through MealReference.getConstantfromValue; a missing bundle
     * or key gives null.
     */
    private MealReference getArgumentsMealReference(Bundle args) {
        if (args == null) {
            return null;
        }
        String key = args.getString(GLUCOSE_REFERENCE_VALUE_INIT_VALUE_KEY);
        return key != null ? MealReference.getConstantfromValue(key) : null;
    }

    /**
     * The preset value is treated as system units; it shows the value view instead of the add
     * buttons and refreshes the range colours.
     */
    private void applyInitialGlucoseValue(float value) {

        mGlucoseValueObject = getGlucoseValueObject(value);
        applyNumberFormatterForGlucoseRulerValueObject();
        mGlucoseValueView.setVisibility(View.VISIBLE);
        mGlucoseInfoTextView.setVisibility(View.VISIBLE);
        addGlucoseButtonsContainer.setVisibility(View.GONE);
        mGlucoseValueView.setValueObject(mGlucoseValueObject);
        checkGlucoseRanges();
    }

    private void applyInitialCarbsValue(float carbs) {
        mCarbs.setValue(ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), Float.valueOf(carbs)));
    }

    private void applyInitialCaloriesValue(float calories) {
        mBurntCalories.setValue(ValueFactory.newObjectForBurntCalories(mRes, Float.valueOf(calories)));
    }

    private void applyInitialInsulinValue(float insulin) {
        mInsulinController.setValue(ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, insulin));
    }

    /**
     * Expects "latitude,longitude", for example "10.5,20.25"; any other shape or an unparsable
     * number is ignored. A valid pair starts the address lookup and then blocks provider fixes
     * from overwriting it.
     */
    private void applyInitialLocation(String locationInitialValue) {
        final String[] latLng = locationInitialValue.split(",");
        if (latLng.length == 2) {
            final Double lat;
            final Double lng;
            try {
                lat = Double.parseDouble(latLng[0]);
                lng = Double.parseDouble(latLng[1]);
            } catch (final NumberFormatException e) {
                return;
            }
            startUpdateLocationTask(lat, lng);
            needToUpdateLocationFromProvider = false;
        }
    }

    /**
     * The date string is parsed with the user's locale; when PeriodUtils returns null the
     * timestamp keeps its previous value.
     */
    private void applyInitialDate(String date) {
        Date parsedDate = PeriodUtils.parseDate(date, mCurrentLocale);
        if (parsedDate != null) {
            mTimeStamp = parsedDate.getTime();
        }
    }

    /**
     * Applies each preset that is present; a number that fails to parse is skipped silently while
     * the other presets still apply.
     */
    private void checkArguments(final Bundle args) {
        if (args != null) {
            final String initialGlucoseValueString = args.getString(GLUCOSE_INITIAL_VALUE_KEY);
            if (initialGlucoseValueString != null) {
                Float value = null;
                try {
                    value = Float.parseFloat(initialGlucoseValueString);
                } catch (NumberFormatException e) {
                }
                if (value != null) {
                    applyInitialGlucoseValue(value);
                }
            }
            final String initialCarbsValueString = args.getString(CARBS_INIT_VALUE_KEY);
            if (initialCarbsValueString != null) {
                Float value = null;
                try {
                    value = Float.parseFloat(initialCarbsValueString);
                } catch (NumberFormatException e) {
                }
                if (value != null) {
                    applyInitialCarbsValue(value);
                }
            }
            final String initialCaloriesValueString = args.getString(CALORIES_INIT_VALUE_KEY);
            if (initialCaloriesValueString != null) {
                Float value = null;
                try {
                    value = Float.parseFloat(initialCaloriesValueString);
                } catch (NumberFormatException e) {
                }
                if (value != null) {
                    applyInitialCaloriesValue(value);
                }
            }
            final String initialInsulinValueString = args.getString(INSULIN_INTIIAL_VALUE_KEY);
            if (initialInsulinValueString != null) {
                Float value = null;
                try {
                    value = Float.parseFloat(initialInsulinValueString);
                } catch (NumberFormatException e) {
                }
                if (value != null) {
                    applyInitialInsulinValue(value);
                }
            }
            final String locationInitialValue = args.getString(LOCATION_INIT_VALUE_KEY);
            if (locationInitialValue != null) {
                applyInitialLocation(locationInitialValue);
            }
            final String date = args.getString(DATE_INIT_VALUE_KEY);
            if (date != null) {

                applyInitialDate(date);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        geoUtil.cancelTasks();
        if(userMembershipController != null){
            userMembershipController.removeObserver(this);
        }
        clearFragment();
        stopLocationUpdates();
        FitnessAppSyncHelper.removeRunKeeperFitnessActivitiesFetchListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!locationUpdatesActive) {
            mContainerActivity.performTaskOnPermissionsGranted((granted)->{
                if (granted) {
                    startLocationUpdates();
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * When a later onStart requests a new fix, the location UI is reset on stop so it starts again
     * from the no-result state.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Updates are always stopped; the texts are reset only for a new entry that still expects
        // a provider fix.
        stopLocationUpdates();
        if (needToUpdateLocationFromProvider && !isEditExistingEvent) {
            resetLocationTextHint();
            resetLocationText();
            mLocationImage.setImageDrawable(mLocationNoResultDrawable);
        }
    }

    /**
     * Unregisters only when registered, but always clears the flag.
     */
    private void stopLocationUpdates() {
        if (locationUpdatesActive) {
            mLocationManager.removeUpdates(this);
            DarioUtils.log("");
        }
        locationUpdatesActive = false;
    }

    /**
     * True only when the best enabled provider is GPS or network; when no manager is passed, the
     * system service is looked up.
     */
    private boolean isLocationProviderEnabled(LocationManager manager) {
        if (manager == null) {
            manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }

        if (manager != null) {
            Criteria criteria = new Criteria();
            String bestAvailable = manager.getBestProvider(criteria, true);
            return bestAvailable != null && (bestAvailable.equals(LocationManager.GPS_PROVIDER) || bestAvailable.equals(LocationManager.NETWORK_PROVIDER));
        } else {
            return false;
        }

    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        Criteria criteria = new Criteria();
        String bestAvailable = mLocationManager.getBestProvider(criteria, true);
        mLocationProviderIsActive = isLocationProviderEnabled(mLocationManager);
        if (!isEditExistingEvent) {
            boolean isAvailable = mLocationProviderIsActive;
            if (bestAvailable != null && bestAvailable.equals(LocationManager.NETWORK_PROVIDER)) {
                isAvailable = NetworkUtils.isNetworkAvailable((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
            }
            if (isAvailable) {
                if (needToUpdateLocationFromProvider) {
                    setLowerLocationTextHintOnly("...");
                    locationUpdatesActive = true;
                    requestLocationUpdate(bestAvailable);
                }
            } else {
                mLocationSectionUpperText.setHint(mRes.getString("QDENoGPSReceptionTitle"));
                mLocationImage.setImageDrawable(mLocationNoResultDrawable);
            }
        }
    }

    /**
     * Guesses the meal reference: if the latest glucose event was pre-meal and is newer than 180
     * minutes (180 * 60 * 1000 ms), the new reading is post-meal; otherwise none. For example, a
     * pre-meal reading 2 hours ago gives AFTER and one 4 hours ago gives NONE.
     */
    private void checkCurrentReference() {
        DBAdapter adapter = getDBAdapter();
        if (adapter == null) {
            updateMealReference(MealReference.NONE);
            return;
        }
        DarioEventGlucoseMeasurement glucoseEvent = (DarioEventGlucoseMeasurement) adapter.getEventLatestByType(DarioEventType.GLUCOSE_MEASUREMENT);
        final long intervalForBedTimeGlucoseEvent = 180 * 60 * 1000l;
        if ((glucoseEvent != null)
                && (glucoseEvent.getMealReference().equals(MealReference.BEFORE.toString()))
                && (glucoseEvent.getDts() > (new Date().getTime() - intervalForBedTimeGlucoseEvent))) {
            updateMealReference(MealReference.AFTER);
        }
        else {
            updateMealReference(MealReference.NONE);
        }
    }

    private void updateMealReference(MealReference mealReference) {
        this.mMealReference = mealReference;
        mInsulinController.setMealReference(mealReference);
    }

    /**
     * Recursively turns off child clipping on every ViewGroup below the given view.
     */
    private void upClipAllChildren(View v) {
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                upClipAllChildren(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Selects the switcher button for the reference (fasting 0, pre-meal 1, post-meal 2, bedtime
     * 3); NONE and any other value clear the selection.
     */
    private void updateMealReferenceView() {
        if (mMealReference == null || mGlucoseButtonSwitcher == null) {
            return;
        }
        switch (mMealReference) {
            case FASTING:
                mGlucoseButtonSwitcher.setSelectedViewNumber(0);
                break;
            case BEFORE:
                mGlucoseButtonSwitcher.setSelectedViewNumber(1);
                break;
            case AFTER:
                mGlucoseButtonSwitcher.setSelectedViewNumber(2);
                break;
            case BEDTIME:
                mGlucoseButtonSwitcher.setSelectedViewNumber(3);
                break;
            default:
            case NONE:
                mGlucoseButtonSwitcher.deselectAllViews();
                mGlucoseButtonSwitcher.setSelectedViewNumber(-1);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        startUpdateLocationTask(location.getLatitude(), location.getLongitude());
        stopLocationUpdates();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        DarioUtils.log("");
    }

    @Override
    public void onProviderEnabled(String s) {
        setLowerLocationTextHintOnly("...");
        DarioUtils.log("");
    }

    @Override
    public void onProviderDisabled(String s) {
        DarioUtils.log("");
        setUpperLocationTextHintOnly(mRes.getString("QDENoGPSReceptionTitle"));
    }

    /**
     * Reloads the stored transaction and fills every row from its child events; a missing
     * transaction is only logged and the rows stay empty.
     */
    private void applyDataFromEvent() {
        mDarioTransactionEvent = (DarioEventTransaction) getDBAdapter().findEventById(existingEventId);
        DarioTransactionEventEntity eventEntity;
        eventEntity = getDBAdapter().getTransactionEventEntities(mDarioTransactionEvent);
        if (eventEntity == null) {
            DarioUtils.logE(this.getClass().getName() + ": " + "applyDataFromEvent() : transaction event with <id=" + existingEventId + "> was not found");
        } else {
            // Null coordinates map back to the -1 "no location" marker that saveTransaction uses.
            mLatitude = eventEntity.getTransactionEvent().getLatitude() == null? -1 : eventEntity.getTransactionEvent().getLatitude();
            mLongitude = eventEntity.getTransactionEvent().getLongitude() == null? -1 : eventEntity.getTransactionEvent().getLongitude();

            String addressString = checkAddressString(eventEntity.getTransactionEvent().getAddress());
            if (addressString != null) {
                // Splits the stored address on two spaces, or failing that on the first space; for
                // example "A  B" and "A B" both give "A" and "B", while "A B C" gives "A" and "B
                // C". Any other number of parts leaves the texts empty.
                String[] addressParts = addressString.contains("  ") ? addressString.split("  ") : addressString.split(" ", 2);
                if (addressParts.length == 2) {
                    mLocationSectionUpperText.setText(addressParts[0]);
                    mLocationSectionLowerText.setText(addressParts[1]);
                }
            }

            mNotesEditText.setText(eventEntity.getTransactionEvent().getNote());

            MetadataDarioEvent<MetadataExtraTransactionEvent> metadata = MetadataDarioEvent.fromJson(eventEntity.getTransactionEvent().getMetadata(),
                    new TypeToken<MetadataDarioEvent<MetadataExtraTransactionEvent>>(){});
            if (metadata != null){
                if (metadata.getData().getExtra() != null) {
                    // Saved tag keys come from the transaction metadata; applyLocalization passes
                    // them to the switchers later.
                    mTagsList = metadata.getData().getExtra().getTagsArray();
                }
                if (mTagsList == null) {
                    mTagsList = new ArrayList<>();
                }
            }

            mTimeStamp = eventEntity.getTransactionEvent().getDts();
            fillDate();

            // The glucose value is shown read-only when it came from a device; the stored ranges
            // then replace the current settings so the range status matches the time it was saved.
            if (eventEntity.getGlucoseMeasurementEvent() != null) {
                fromGlucometer = GlucoseUtils.isGlucometerMeasurement(eventEntity.getGlucoseMeasurementEvent());
                if (fromGlucometer) {
                    mGlucometerDeviseId = eventEntity.getGlucoseMeasurementEvent().getGlucometerID();
                    mGlucometerValue = eventEntity.getGlucoseMeasurementEvent().getGlucoseValue();
                }

                mGlucoseValueObject = getGlucoseValueObject(eventEntity.getGlucoseMeasurementEvent().getGlucoseValue());
                applyNumberFormatterForGlucoseRulerValueObject();
                updateMealReference(MealReference.getConstantfromValue(eventEntity.getGlucoseMeasurementEvent().getMealReference()));
                updateMealReferenceView();

                mGlucoseValueView.setVisibility(View.VISIBLE);
                mGlucoseInfoTextView.setVisibility(View.VISIBLE);
                addGlucoseButtonsContainer.setVisibility(View.GONE);

                mGlucoseValueView.setValueObject(mGlucoseValueObject);
                if (fromGlucometer || generalFromGlucometer) {
                    mGlucoseSlidableItemView.setAllowSlide(false);
                } else {
                    setAdapterToRule(mGlucoseRule, mGlucoseValueObject);
                }

                loadRangesFromEvent(eventEntity.getGlucoseMeasurementEvent());
                checkGlucoseRanges();
            }
            List<DarioEventInsulinIntake> intakes = eventEntity.getInsulinIntakeEventList();
            if (intakes != null) {
                for (DarioEventInsulinIntake intake : intakes) {
                    ValueObject value = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, intake.getInsulineUnits());
                    // A basal intake fills the basal row; any other kind fills the bolus row, so
                    // with several intakes of one kind the last one wins.
                    if (intake.getMedicationKind().equals(MedicationKind.BASAL)) {
                        mInsulinController.setBasalMedication(intake.getMedicationType());
                        mInsulinController.setBasalValue(value);
                    } else {
                        mInsulinController.setBolusMedication(intake.getMedicationType());
                        mInsulinController.setValue(value);
                    }
                }
            }
            DarioEventWeightMeasurement weightMeasurementEvent = eventEntity.getWeightMeasurementEvent();
            if (weightMeasurementEvent != null){
                ValueObject value = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, weightMeasurementEvent.getWeightValue());
                weightController.setValue(value);
            }

            // Calories events with a prototype rebuild the activity list, and the stored duration
            // in seconds becomes hours and minutes; for example 5400 s gives 1 h and 30 min. An
            // event without a prototype, or one that fails to parse, is the manual value, and the
            // last such event wins.
            if (eventEntity.getCaloriesBurntEvents() != null) {
                DarioEventCaloriesBurnt[] burntEvents = eventEntity.getCaloriesBurntEvents();
                float caloriesValue = 0.0f;
                LinkedHashMap options = mRes.getOptions("METValues");
                sCalculatedActivities = new ArrayList();
                for (DarioEventCaloriesBurnt burntEvent : burntEvents) {
                    try {
                        CaloriesEventPrototype eventPrototype = CaloriesEventPrototype.fromMetadata(burntEvent.getMetadata());
                        if (eventPrototype != null) {
                            if (eventPrototype instanceof RunKeeperCaloriesEventPrototype) {
                                sCalculatedActivities.add(new RunKeeperActivityType((RunKeeperCaloriesEventPrototype) eventPrototype));
                            } else if (eventPrototype instanceof LocalizationCaloriesEventPrototype) {
                                ActivityType activityType = ActivityType.fromEventPrototype((LinkedHashMap) eventPrototype.toHashMap(),
                                        options, null);
                                activityType.setIntensity(((LocalizationCaloriesEventPrototype) eventPrototype).kCaloriesEventPrototypeIntensityKey);
                                activityType.setHours((int) (((LocalizationCaloriesEventPrototype) eventPrototype).kCaloriesEventPrototypeDurationKey / 3600));
                                activityType.setMinutes((((int) (((LocalizationCaloriesEventPrototype) eventPrototype).kCaloriesEventPrototypeDurationKey % 3600)) / 60));
                                sCalculatedActivities.add(activityType);
                            }
                        } else {
                            caloriesValue = burntEvent.getEnergyBurnt();
                        }
                    } catch (Exception e) {
                        caloriesValue = burntEvent.getEnergyBurnt();
                    }
                }

                sCaloriesBurntValue = caloriesValue;
                applyCaloriesData();
            }

            // Carbs events with a prototype rebuild the food list, keeping a positive stored net
            // weight. An event without one is quick carbs, and its photo is fetched asynchronously
            // and shown only if no photo was set in the meantime.
            if (eventEntity.getCarbsConsumptionEventsArray() != null) {
                DarioEventCarbsConsumption[] consumptionEvents = eventEntity.getCarbsConsumptionEventsArray();
                float carbsValue = 0.0f;
                sCalculatedCarbs = new ArrayList();
                for (DarioEventCarbsConsumption consumptionEvent : consumptionEvents) {
                    try {
                        CarbsEventPrototype eventPrototype = CarbsEventPrototype.fromMetadata(consumptionEvent.getMetadata());
                        if (eventPrototype != null) {
                            CarbsItem item = CarbsItem.fromEventPrototype(eventPrototype.toHashMap(), getDBAdapter(), mRes, null);
                            Float value = consumptionEvent.getCarbsNetWeight();
                            if (value != null && value > 0 && item != null) {
                                item.setCarbsNetWeight(value);
                            }
                            if (item != null) {
                                sCalculatedCarbs.add(item);
                            }
                        } else {
                            try {
                                if (consumptionEvent.getMetadata() != null) {
                                    JsonArray array = (JsonArray) consumptionEvent.getMetadata().get("externalData");
                                    if (array != null && array.get(0) != null) {
                                        JsonObject itemObj = (JsonObject) array.get(0);
                                        String id = itemObj.get("id").getAsString();
                                        if (id != null) {
                                            mGetAndAddFoodItemsUseCase.getImageOfQuickCarb(id).subscribe(new Action1<Bitmap>() {
                                                @Override
                                                public void call(final Bitmap bitmap) {
                                                    mContainerActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mCarbs.getPhotoBitmap() == null) {
                                                                mCarbs.setPhotoBitmap(bitmap);
                                                            }
                                                        }
                                                    });
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {

                                                }
                                            });
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            carbsValue = consumptionEvent.getCarbsNetWeight();
                        }
                    } catch (Exception e) {
                        carbsValue = consumptionEvent.getCarbsNetWeight();
                    }
                }

                sCarbsValue = carbsValue;
                applyCarbsData();
            }

            // Recomputes every validity flag, including the food-list and activity flags, and
            // updates the save control.
            mDataChecker.checkAll();
        }
    }

    /**
     * Copies the first two values; a null list or one with fewer than two values leaves the target
     * unchanged.
     */
    private static void saveRange(float[] targetRange, ArrayList<Float> sourceRange) {
        if (sourceRange == null || sourceRange.size() < 2) {
            return;
        }

        targetRange[0] = sourceRange.get(0);
        targetRange[1] = sourceRange.get(1);
    }

    /**
     * Overrides the target ranges and alert levels with those stored in the event's metadata;
     * without metadata the settings from readData stay.
     */
    private void loadRangesFromEvent(DarioEventGlucoseMeasurement event) {
        MetadataDarioEvent<MetadataExtraGlucoseMeasurement> eventMetadata = MetadataDarioEvent.fromJson(event.getMetadata(),
                new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>(){});
        if (eventMetadata == null) {
            return;
        }

        MetadataExtraGlucoseMeasurement glucoseMeasurement = eventMetadata.getData().getExtra();
        MetadataRanges ranges = glucoseMeasurement.getMetadataRanges();

        saveRange(mFastingTarget, ranges.getFastingPropertyRangeExtremumsArray());
        saveRange(mGeneralRangeTarget, ranges.getGeneralRangePropertyRangeExtremumsArray());
        saveRange(mBedtimeTarget, ranges.getBedTimePropertyRangeExtremumsArray());
        saveRange(mPreMealTarget, ranges.getPreMealPropertyRangeExtremumsArray());
        saveRange(mPostMealTarget, ranges.getPostMealPropertyRangeExtremumsArray());

        mLowGlucose = ranges.getHypoAlertLevel();
        mHighGlucose = ranges.getHyperAlertLevel();
    }

    /**
     * Redraws the calories row from the static state: the activities are summed using the body
     * weight, which is fetched if not yet loaded, and the manual value comes from
     * sCaloriesBurntValue. The row is extended only when at least one activity exists.
     */
    private void applyCaloriesData() {
        if (sCalculatedActivities != null) {
            float caloriesValue = 0.0f;
            if (mWeightProperty == null){
                mWeightProperty  = getDBAdapter().getStaticData(new String[]{"fwgt"}).get("fwgt");
            }
            if (mWeightProperty != null) {
                if (mWeightProperty.getValue() != null) {
                    for (ActivityType activityType : sCalculatedActivities) {
                        caloriesValue += activityType.getBurnedCalories(Float.parseFloat(mWeightProperty.getValue().toString()), mRes);
                    }
                }
            }
            if (sCalculatedActivities.size() > 0) {
                mBurntCalories.setIsExtendedMode(true);
            } else {
                mBurntCalories.setIsExtendedMode(false);
            }
            mBurntCalories.setExtendedValue(caloriesValue);
        } else {
            mBurntCalories.setIsExtendedMode(false);
        }
        ValueObject valueObject = ValueFactory.newObjectForBurntCalories(mRes, sCaloriesBurntValue);
        mBurntCalories.setValue(valueObject);
        // Step 10 with 10 iterations makes setAdapterToRule use its fixed -300 to 6000 scale.
        setAdapterToRule(mBurntCaloriesRule, valueObject, 10.0f, 10);
    }

    /**
     * Redraws the carbs row: each food item counts its stored net weight, or its serving in kg
     * when it has none. A non-empty list forces a null quick value to 0.
     */
    private void applyCarbsData() {
        if (sCalculatedCarbs != null) {
            float carbsValue = 0.0f;
            if (!sCalculatedCarbs.isEmpty()) {
                for (CarbsItem item : sCalculatedCarbs) {
                    if (item.getCarbsNetWeight() != null) {
                        carbsValue += item.getCarbsNetWeight();
                    } else {
                        carbsValue += item.getCalculatedServingValueInKg();
                    }
                }
            }

            if (sCalculatedCarbs.size() > 0) {
                mCarbs.setIsExtendedMode(true);
                if (sCarbsValue == null) {
                    sCarbsValue = 0;
                }
            } else {
                mCarbs.setIsExtendedMode(false);
            }
            mCarbs.setExtendedValue(carbsValue);
        } else {
            mCarbs.setIsExtendedMode(false);
        }
        ValueObject valueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), sCarbsValue);
        mCarbs.setValue(valueObject);
    }

    /**
     * Runs only once per process, because the credentials are static. Both callbacks record
     * whether the refresh worked and then open the carbs screen if it was requested during the
     * refresh.
     */
    private void initCredentials() {
        if (fatsecretCredentials != null) {
            return;
        }
        fatsecretCredentialsAreAvaible = false;
        fatsecretCredentials = new Credentials(new Credentials.OnLoadListener() {
            @Override
            public void credebtialsDidRefresh(Credentials credentials) {
                fatsecretCredentialsAreAvaible = true;
                goToCarbsFragmentIfWaiting();
            }

            @Override
            public void credebtialsDidFailToRefresh(Credentials credentials, Credentials.Error error) {
                fatsecretCredentialsAreAvaible = false;
                goToCarbsFragmentIfWaiting();
            }
        });
    }

    private void goToCarbsFragmentIfWaiting() {
        if (mIsWaitingCarbsFragment)
            goToCarbsFragment();
    }

    /**
     * Idle or error: opens the carbs screen now. Refreshing: shows a progress dialog, waits one
     * second on a pool thread and then opens it whatever the outcome. A refresh callback in that
     * second may open it too, and checkSwapTime lets only the first call through.
     */
    private void goToCarbsFragment() {
        mIsWaitingCarbsFragment = false;
        switch (fatsecretCredentials.getState()) {
            case IDLE:
            case ERROR:
                swapToCarbs();
                break;
            case REFRESHING:
                //show some progress
                mIsWaitingCarbsFragment = true;
                //starting delay
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        //wait 1 second

                        try {

                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mContainerActivity.dismissProgressDialog();
                        swapToCarbs();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mContainerActivity.showIntermediateProgressDialog();
                break;
        }
    }
    /**
     * Allows one screen switch per second; for example with the last switch at 10000 ms, a call at
     * 10500 is refused and one at 11000 is allowed and recorded.
     */
    private boolean checkSwapTime () {
        if (System.currentTimeMillis() < mLastSwapTime + 1000) {
            return false;
        }
        mLastSwapTime = System.currentTimeMillis();
        return true;
    }
    /**
     * Passes the credentials response and availability to the carbs screen, and saves the quick
     * value with the reload flag so applyCarbsData restores it on return.
     */
    private void swapToCarbs() {
        if(!checkSwapTime()){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("FatsecretResponse_KEY", fatsecretCredentials.getResponse());
        bundle.putBoolean("fatsecretCredentialsAreAvaible", fatsecretCredentialsAreAvaible);
        sReloadCarbs = true;
        sCarbsValue = mCarbs.getValueObject().getValueInSystemUnits();
        mContainerActivity.hideActionSheet();
        if (mContainerActivity != null) {
            final DataEntryFragment entryFragment = this;
            mContainerActivity.runOnUiThread(() -> entryFragment.mContainerActivity.getScreenSwitchController().switchChildFragment(DataEntryExtendedCarbsFragment.class, entryFragment, bundle, mFm));
        }
    }

    /**
     * Shows and enables every row at once, the state the animation would end in.
     */
    private void initWithoutAnimation() {
        mGlucoseHeaderView.setSubHeaderBackgroundVisibility(View.VISIBLE);
        mGlucoseHeaderView.setHeaderDropVisibility(View.GONE);
        mGlucoseHeaderView.setHeaderIconLeftAlignment();
        mGlucoseHeaderView.setSubHeaderTitleVisibility(View.VISIBLE);

        mGlucoseContainer.setVisibility(View.VISIBLE);
        mCarbsSlidableItemView.setVisibility(View.VISIBLE);
        mInsulinController.getInsulinRow().setVisibility(View.VISIBLE);
        weightController.getWeightRow().setVisibility(View.VISIBLE);
        mBurntCaloriesSlidableItemView.setVisibility(View.VISIBLE);
        mTags.setVisibility(View.VISIBLE);
        mBottomView.setVisibility(View.VISIBLE);
        mGlucoseValueLayout.setEnabled(true);
        mCarbsSlidableItemView.setEnabled(true);
        mInsulinController.getInsulinRow().setEnabled(true);
        weightController.getWeightRow().setEnabled(true);
        mBurntCaloriesSlidableItemView.setEnabled(true);
        mTags.setEnabled(true);
        mDateSection.setEnabled(true);
        mLocationSection.setEnabled(true);
    }

    /**
     * Plays the header animation first; when it ends the rows become visible and drop in with
     * durations rising from 1.1 to 1.6 times the base, for example 440 to 640 ms for a base of
     * 400. The rows stay disabled while the bottom section animates.
     */
    private void startAnimation() {
        if (getActivity() == null) {
            return;
        }

        int duration = getResources().getInteger(R.integer.data_entry_animation_phase_3_duration);

        final ObjectAnimator glucoseAnimation = ObjectAnimator.ofFloat(mGlucoseContainer, "scaleY", 0.0f, 1.0f).setDuration(duration);
        glucoseAnimation.setInterpolator(new OvershootInterpolator());

        final AnimationSet phase3_CarbsAnimationSet = makeDropSet((long) (duration * 1.1f), mCarbsSlidableItemView);
        final AnimationSet phase3_InsulinAnimationSet = makeDropSet((long) (duration * 1.2f), mInsulinController.getInsulinRow());
        final AnimationSet phase3_tagAnimationSet = makeDropSet((long) (duration * 1.3f), mTags);
        final AnimationSet phase3_physicalActivityAnimationSet = makeDropSet((long) (duration * 1.4f), mBurntCaloriesSlidableItemView);
        final AnimationSet phase3_weightAnimationSet = makeDropSet((long) (duration * 1.5f), weightController.getWeightRow());
        final AnimationSet phase3_BottomAnimationSet = makeDropSet((long) (duration * 1.6f), mBottomView);

        phase3_BottomAnimationSet.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationStart(Animation animation) {
                mGlucoseValueLayout.setEnabled(false);
                mCarbsSlidableItemView.setEnabled(false);
                mInsulinController.getInsulinRow().setEnabled(false);
                weightController.getWeightRow().setEnabled(false);
                mBurntCaloriesSlidableItemView.setEnabled(false);
                mTags.setEnabled(false);
                mDateSection.setEnabled(false);
                mLocationSection.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGlucoseValueLayout.setEnabled(true);
                mCarbsSlidableItemView.setEnabled(true);
                mInsulinController.getInsulinRow().setEnabled(true);
                weightController.getWeightRow().setEnabled(true);
                mBurntCaloriesSlidableItemView.setEnabled(true);
                mTags.setEnabled(true);
                mDateSection.setEnabled(true);
                mLocationSection.setEnabled(true);
            }
        });

        mGlucoseHeaderView.startAnimation(new DataEntryGlucoseHeaderView.PhaseAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                mGlucoseContainer.setVisibility(View.VISIBLE);
                mCarbsSlidableItemView.setVisibility(View.VISIBLE);
                mInsulinController.getInsulinRow().setVisibility(View.VISIBLE);
                weightController.getWeightRow().setVisibility(View.VISIBLE);
                mBurntCaloriesSlidableItemView.setVisibility(View.VISIBLE);
                mTags.setVisibility(View.VISIBLE);
                mBottomView.setVisibility(View.VISIBLE);

                mBottomView.startAnimation(phase3_BottomAnimationSet);
                weightController.getWeightRow().startAnimation(phase3_weightAnimationSet);
                mBurntCaloriesSlidableItemView.startAnimation(phase3_physicalActivityAnimationSet);
                mTags.startAnimation(phase3_tagAnimationSet);
                mInsulinController.getInsulinRow().startAnimation(phase3_InsulinAnimationSet);
                mCarbsSlidableItemView.startAnimation(phase3_CarbsAnimationSet);
                glucoseAnimation.start();
            }

        });

    }

    /**
     * Each row grows vertically from zero height while sliding from the glucose container's top to
     * its own place; nothing is kept after the animation.
     */
    private AnimationSet makeDropSet(long duration, View view) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(duration);
        animationSet.setFillAfter(false);
        animationSet.setInterpolator(new OvershootInterpolator(1.0f));

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -view.getTop() + mGlucoseContainer.getTop(), 0);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        return animationSet;
    }

    private void findViews(LayoutInflater inflater) {
        mGlucoseHeaderView = (DataEntryGlucoseHeaderView) mRootView.findViewById(R.id.data_entry_header_view);
        mGlucoseContainer = mRootView.findViewById(R.id.glucose_container);
        mGlucoseSlidableItemView = (LeftSlidableItemView) mRootView.findViewById(R.id.glucose_slidable_tem);
        // Custom view set to slide
        mGlucoseValueLayout = inflater.inflate(R.layout.qde_glugose_layout, (ViewGroup) mRootView, false);
        mGlucoseValueView = (DarioInputValueView) mGlucoseValueLayout.findViewById(R.id.glucose_value);
        mGlucoseValueView.setShouldApplyFilters(false);
        addGlucoseButtonsContainer = mGlucoseValueLayout.findViewById(R.id.qde_add_glucose_buttons_container);
        mGlucoseInfoTextView = (TextView) mGlucoseValueLayout.findViewById(R.id.glucose_info);
        addGlucoseManuallyButton = (TextView) addGlucoseButtonsContainer.findViewById(R.id.qde_add_glucose_manually_button);
        addGlucoseBelnovelButton = (TextView) addGlucoseButtonsContainer.findViewById(R.id.qde_add_glucose_belnovel_button);
        addGlucoseBelnovelButton.setOnClickListener(view -> startBelnovelActivity());
        // The manual add button opens the drop-down and runs the same setup as tapping an existing
        // value, which seeds a starting value.
        addGlucoseManuallyButton.setOnClickListener(view -> {
            mGlucoseDropDownContainer.setVisibility(View.VISIBLE);
            mGlucoseSlidableItemView.closeSlide();
            checkOpenGlucoseValue(null);
        });

        mGlucoseSlidableItemView.setMainView(mGlucoseValueLayout);
        mGlucoseDropDownContainer = (LinearLayout) mRootView.findViewById(R.id.glucose_drop_down_container);
        mCarbsSlidableItemView = (LeftSlidableItemView) mRootView.findViewById(R.id.carbs_cell);
        mCarbs = new ExtendedDataEntryValueObjectRowWithDropDown(getActivity());
        mCarbs.initSlidableView(mCarbsSlidableItemView);

        mBurntCaloriesSlidableItemView = (LeftSlidableItemView) mRootView.findViewById(R.id.burnt_calories_cell);
        mBurntCalories = new ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint(getActivity());
        mBurntCalories.initSlidableView(mBurntCaloriesSlidableItemView);

        mTags = (PersonalProfileTextRowWithDropDown) mRootView.findViewById(R.id.tags_cell);
        mAllTagsSection = mRootView.findViewById(R.id.all_tags_section_scroll);
        mAllTagsSectionLayout = (LinearLayout) mRootView.findViewById(R.id.all_tags_section);

        mBottomView = mRootView.findViewById(R.id.bottom_section);

        mDateSection = mRootView.findViewById(R.id.date_section);
        mDateSectionUpperText = (TextView) mDateSection.findViewById(R.id.date_upper_text);
        mDateSectionLowerText = (TextView) mDateSection.findViewById(R.id.date_lower_text);

        mLocationSection = mRootView.findViewById(R.id.location_section);
        mLocationSectionUpperText = (TextView) mLocationSection.findViewById(R.id.location_upper_text);
        mLocationSectionLowerText = (TextView) mLocationSection.findViewById(R.id.location_lower_text);
        mLocationImage = (ImageView) mLocationSection.findViewById(R.id.location_image);

        mLocationNoResultDrawable = getResources().getDrawable(R.drawable.location_orange_noresult);
        mLocationFoundDrawable = getResources().getDrawable(R.drawable.location_orange);

        initFitnessAppsBlinkingPoint();
    }

    /**
     * Makes the calories row blink when fitness activities not yet added here are available, and
     * subscribes to later fetches through onFetch.
     */
    private void initFitnessAppsBlinkingPoint() {
        FitnessAppSyncHelper.checkUnusedFitnessActivitiesAvailableAsync(mContainerActivity, mAddedFitnessActivityItems, new FitnessAppSyncHelper.FitnessAppsAvailabilityListener() {

            @Override
            public void onAvailabilityStateChecked(boolean isAvailable) {
                if (isAvailable) {
                    mBurntCalories.showBlinkingPoint();
                }
            }
        }

        );

        FitnessAppSyncHelper.addRunKeeperFitnessActivitiesFetchListener(this);
    }

    private void setAdapterToRule(AbstractWheel mGlucoseRule, ValueObject valueObject) {
        setAdapterToRule(mGlucoseRule, valueObject, null, null);
    }

    private void setAdapterToRule(AbstractWheel mGlucoseRule, ValueObject valueObject, boolean bigStep) {
        setAdapterToRule(mGlucoseRule, valueObject, null, null, bigStep);
    }

    private void setAdapterToRule(AbstractWheel mGlucoseRule, ValueObject valueObject, Float step, Integer iteration) {
        setAdapterToRule(mGlucoseRule, valueObject, step, iteration, false);
    }

    /**
     * Builds the ruler for a value object. The default step is one unit of the last displayed
     * decimal, for example 0.1 with one fraction digit. The scale runs 50 past each valid limit,
     * with the low end rounded down to a multiple of 10: a minimum of 20 gives -30, then -40, and
     * a maximum of 600 gives 650.
     */
    private void setAdapterToRule(AbstractWheel mGlucoseRule, ValueObject valueObject, Float step, Integer iteration, boolean bigStep) {
        Context context = getActivity() == null ? Dario.getInstance().getApplicationContext() : getActivity();
        int lightItemSize = Math.round(MathUtils.convertDpToPixel(12.0f, context));
        int normalItemSize = Math.round(MathUtils.convertDpToPixel(23.0f, context));
        float minUserValue = valueObject.getNumberFormatterForUserUnits().getMinimum();
        final float maxUserValue = valueObject.getNumberFormatterForUserUnits().getMaximum();
        float defaultStep = 1f;
        int digitsCount = ((DarioDecimalFormatter) valueObject.getNumberFormatterForUserUnits()).getMaximumFractionDigits();
        for (int i = 0; i < digitsCount; i++) {
            defaultStep /= 10f;
        }
        float resultStep = step != null ? step : defaultStep;
        int resultIterations = iteration != null ? iteration : 10;
        int minValueOfRule = Math.round(minUserValue - 50);
        int maxValueOfRule = Math.round(maxUserValue + 50);
        minValueOfRule = minValueOfRule > 0 ? minValueOfRule - (minValueOfRule % 10) : minValueOfRule - (minValueOfRule % 10 + 10);
        maxValueOfRule = maxValueOfRule + maxValueOfRule % 10;
        // Step 10 with 10 iterations, used by the calories ruler, replaces the computed scale with
        // a fixed -300 to 6000 and a valid minimum of 0.
        if (step != null && iteration != null && (step == 10 && iteration == 10)) {
            minUserValue = 0.0f;
            minValueOfRule = -300;
            maxValueOfRule = 6000;

        }

        final int finalResultIterations = resultIterations;
        FloatRuleAdapter adapter = new FloatRuleAdapter(getActivity(), minValueOfRule, maxValueOfRule, lightItemSize, normalItemSize, normalItemSize, resultStep, resultIterations, resultIterations) {
            @Override
            protected void customizeItem(TextView itemTextView, View itemVerticalItemView, int index) {
                // Marks inside the valid range are drawn in the normal colour, and those outside
                // it in the dimmed colour.
                if (index <= mLastValidItem && index >= mFirstValidItem) {
                    itemTextView.setTextColor(mNormalColor);
                    itemVerticalItemView.setBackgroundColor(mNormalColor);
                } else {
                    itemTextView.setTextColor(mDimedColor);
                    itemVerticalItemView.setBackgroundColor(mDimedColor);
                }

            }

            @Override
            protected void customizeView(View convertView) {
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                // Each mark is 54 dp divided by the iterations, or 54 / (iterations / 1.2) dp when
                // there are 10, which is 6.48 dp; bigStep doubles the width.
                params.width = (int) MathUtils.convertDpToPixel(54f / finalResultIterations, getActivity());
                if (finalResultIterations == 10) {
                    params.width = (int) MathUtils.convertDpToPixel((float) (54f / (finalResultIterations / 1.2)), getActivity());
                }

                if (bigStep) {
                    params.width *= 2;
                }
                convertView.requestLayout();
            }
        };
        adapter.setFirstValidValue(minUserValue);
        adapter.setLastValidValue(maxUserValue);
        mGlucoseRule.setViewAdapter(adapter);
        // The starting position is clamped into the valid range, and a missing value starts at the
        // minimum.
        Number valueForRule = valueObject.getValueInUserUnits();
        if (valueForRule != null && valueForRule.floatValue() < minUserValue) {
            valueForRule = minUserValue;
        } else if (valueForRule != null && valueForRule.floatValue() > maxUserValue) {
            valueForRule = maxUserValue;
        } else if (valueForRule == null) {
            valueForRule = minUserValue;
        }
        mGlucoseRule.setCurrentItem(adapter.convertValueToIndex(valueForRule.floatValue()));
    }

    /**
     * Sets up the glucose row. A device reading is shown fixed, with no slide and no ruler;
     * without a value the add buttons are shown instead of the number.
     */
    private void initGlucose(LayoutInflater inflater) {
        if (fromGlucometer || generalFromGlucometer) {
            mGlucoseValueObject = getGlucoseValueObject(mGlucometerValue);
            applyNumberFormatterForGlucoseRulerValueObject();
            mGlucoseValueView.setValueObject(mGlucoseValueObject);
            mGlucoseSlidableItemView.setAllowSlide(false);
            checkGlucoseRanges();
        }

        if (mMealReferenceGeneralTitle != null) {
            mGlucoseInfoTextView.setText(mMealReferenceGeneralTitle);
        }

        if (mGlucoseValueObject == null) {
            mGlucoseValueObject = getGlucoseValueObject(null);
            if (mGlucoseValueObject == null) {
                return;
            }
        }

        if (mGlucoseValueObject.getValueInUserUnits() == null) {
            mGlucoseValueView.setVisibility(View.GONE);
            mGlucoseInfoTextView.setVisibility(View.GONE);
            addGlucoseButtonsContainer.setVisibility(View.VISIBLE);
            mGlucoseSlidableItemView.setAllowSlide(false);
            mGlucoseValueView.setValueObject(mGlucoseValueObject);
        } else {
            mGlucoseValueView.setVisibility(View.VISIBLE);
            mGlucoseInfoTextView.setVisibility(View.VISIBLE);
            addGlucoseButtonsContainer.setVisibility(View.GONE);
            mGlucoseDropDownContainer.setVisibility(View.VISIBLE);
            mGlucoseSlidableItemView.setAllowSlide(true);
            mGlucoseValueView.setValueObject(mGlucoseValueObject);
        }

        View rule = inflater.inflate(R.layout.data_entry_rule, null);
        mGlucoseRule = (AbstractWheel) rule.findViewById(R.id.rule);
        if (!fromGlucometer && !generalFromGlucometer) {
            setAdapterToRule(mGlucoseRule, mGlucoseValueObject);
            mGlucoseDropDownContainer.addView(rule);
        }

        ImageView view = new ImageView(mContainerActivity);
        view.setImageResource(R.drawable.data_entry_delete_btn);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeGlucoseMeasurement();
            }
        });
        int height = Math.round(MathUtils.convertDpToPixel(97f, mContainerActivity));

        // A delete button 97 dp high sits behind the slidable row; opening the slide closes the
        // drop-down.
        mGlucoseSlidableItemView.setHidedView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        mGlucoseSlidableItemView.setOnSlideListener(new LeftSlidableItemView.OnSlideListener() {

            @Override
            public void onSlide(boolean isOpen) {
                if (isOpen) {
                    mGlucoseDropDownContainer.setVisibility(View.GONE);
                }
            }
        });

        mGlucoseButtonSwitcher = new MultiButtonSwitcher(getActivity());
        mGlucoseButtonSwitcher.setButtonsCount(4);
        // The button position is used as an index into MealReference.values(), so the buttons must
        // follow the enum's order, as updateValues assumes through ordinal(); a higher index falls
        // back to the last constant.
        mGlucoseButtonSwitcher.setOnMultiButtonClickListener(new MultiButtonSwitcher.OnMultiButtonSelectListener() {
            @Override
            public void onMultiButtonSelect(int number) {
                mGlucoseInfoTextView.setVisibility(View.VISIBLE);
                if (mMealReferenceTitle != null && number < mMealReferenceTitle.length) {
                    mGlucoseInfoTextView.setText(mMealReferenceTitle[number]);
                }
                MealReference[] refs = MealReference.values();
                if (number < refs.length) {
                    updateMealReference(refs[number]);
                } else {
                    updateMealReference(refs[refs.length - 1]);
                }
                checkGlucoseRanges();
            }

            @Override
            public void onMultiButtonDeselect() {
                updateMealReference(MealReference.NONE);
                mGlucoseInfoTextView.setText(mMealReferenceGeneralTitle);
                checkGlucoseRanges();
            }

        });
        // Deselecting a button sets the reference back to NONE and shows the general title.
        mGlucoseButtonSwitcher.setDeselectable(true);
        mGlucoseDropDownContainer.addView(mGlucoseButtonSwitcher);
    }

    /**
     * Returns the glucose row to its empty state: the value is set to null, so the row no longer
     * counts as valid, and the add buttons come back.
     */
    private void removeGlucoseMeasurement() {
        mGlucoseSlidableItemView.closeSlide();
        mGlucoseSlidableItemView.setAllowSlide(false);
        mGlucoseValueView.setVisibility(View.GONE);
        mGlucoseInfoTextView.setVisibility(View.GONE);
        addGlucoseButtonsContainer.setVisibility(View.VISIBLE);
        mGlucoseDropDownContainer.setVisibility(View.GONE);
        mGlucoseButtonSwitcher.deselectAllViews();
        mGlucoseInfoTextView.setText("");
        mGlucoseValueObject.setValueInSystemUnits(null);
        mGlucoseValueView.setValueObject(mGlucoseValueObject);
        checkGlucoseRanges();
        checkDoneButton();
    }


    /**
     * Uses the stored unit setting when present, and otherwise lets ValueFactory consult the
     * database; in mmol/L the allowed minimum is set to 0.5.
     */
    private ValueObject getGlucoseValueObject(Number startValue) {
        ValueObject glucoseValueObject;
        if (mBgUnitProperty != null) {
            glucoseValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(mRes, mBgUnitProperty, startValue);
        } else {
            glucoseValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(mRes, getDBAdapter(), startValue);
        }

        if (mBgUnitProperty != null && mBgUnitProperty.getValue().equals("mmoll")) {
            glucoseValueObject.getNumberFormatterForUserUnits().setMinimum(0.5f);
        }

        return glucoseValueObject;
    }


    /**
     * Wires the carbs, insulin, weight and calories rows: their rulers, listeners that keep only
     * one drop-down open, and the buttons leading to the carbs, insulin calculator and calories
     * screens.
     */
    private void initRows(LayoutInflater inflater) {

        // carbs row
        ValueObject carbsValueObject = mCarbs.getValueObject();
        if (carbsValueObject == null) {
            carbsValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), null);
            mCarbs.setValue(carbsValueObject);
            if (carbsValueObject == null) {
                return;
            }
        }

        View rule = inflater.inflate(R.layout.data_entry_rule, null);
        mCarbsRule = (AbstractWheel) rule.findViewById(R.id.rule);

        // Carbs shown in the unit whose label matches "VFozTypeTitleLabel" use the default decimal
        // step with wide marks; other units step by 1 with one iteration.
        if (carbsValueObject.getLabelForUserUnits().equals(mRes.getString("VFozTypeTitleLabel"))) {
            setAdapterToRule(mCarbsRule, carbsValueObject, true);

        } else {
            setAdapterToRule(mCarbsRule, carbsValueObject, 1f, 1);
        }
        setAntiSlidableOnTouchListener(mCarbs, mCarbsSlidableItemView);
        mCarbs.addViewToDropDownContainer(rule);

        mCarbs.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                // Opening any drop-down closes all the others; the carbs drop-down also seeds a
                // value so the ruler has a position.
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                mInsulinController.hideDropDown();
                weightController.hideDropDown();
                mBurntCalories.hideDropDown();
                mTags.hideDropDown();
                checkCarbsValue();
                mCarbsSlidableItemView.closeSlide();
            }
        });

        mCarbs.setDropDownHideListener(new TextRowWithDropDown.IDropDownHideListener() {
            @Override
            public void handleDropDownHideAction() {
                ValueObject valueObject = mCarbs.getValueObject();
                // A value of 0 left when the drop-down closes is cleared to null, showing the row
                // as empty.
                if (valueObject.getValueInSystemUnits() != null && valueObject.getValueInSystemUnits().floatValue() == 0) {
                    valueObject.setValueInSystemUnits(null);
                    mCarbs.setValue(valueObject);
                }
            }
        });

        mCarbs.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCarbsFragment();
            }
        });

        mCarbs.turnOnPhoto();

        mCarbs.setUploadPhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePhotoPopup();
            }
        });

        mCarbs.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                // The minus button also drops the food list, so both quick carbs and foods are
                // cleared.
                sCalculatedCarbs = null;
                mDataChecker.checkCarbs();
            }
        });


        // insulin row
        mInsulinController.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                weightController.hideDropDown();
                mCarbs.hideDropDown();
                mBurntCalories.hideDropDown();
                mTags.hideDropDown();

                checkInsulinValue();
                mInsulinController.getInsulinRow().closeSlide();
            }
        });

        mInsulinController.setInfoButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainerActivity.getPopupsController().showTopAlignedPopup(
                        getStringByKey("IPMeasurementTitle"), getStringByKey("IPQDEInsulinMessage"),
                        getStringByKey("QDECloseTitle"), false);
            }
        });

        mInsulinController.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                mDataChecker.checkInsulin();
            }
        });

        mInsulinController.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The one-second guard stops double taps from opening the calculator twice.
                if (!checkSwapTime()) return;
                // The first use shows a warning dialog; result code 1 cancels it. Accepting stores
                // the shown flag on a pool thread, ignoring any error, before opening the
                // calculator.
                if (!FlagPropertyUtils.isInsulinCalculatorAlertShown(mFlagProperty)) {
                    mContainerActivity.showAlertInsulinManagementWarning(new IAlertDialogResultListener() {
                        @Override
                        public void onResult(AlertDialogFragment fragment, int resultCode) {
                            fragment.dismiss();
                            if (resultCode == 1) {
                                return;
                            }
                            FlagPropertyUtils.setInsulinCalculatorAlertShownFlagValue(mFlagProperty,
                                    true);
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        getDBAdapter().setStaticData(mFlagProperty);
                                    } catch (Exception ignored) {
                                    }
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            showInsulinDosageInfo();
                        }
                    });

                } else {
                    showInsulinDosageInfo();
                }
            }
        });

        initWeightRow();


        // Burnt calories row
        ValueObject valueObject = mBurntCalories.getValueObject();
        if (valueObject == null) {
            valueObject = ValueFactory.newObjectForBurntCalories(mRes, null);
            mBurntCalories.setValue(valueObject);
        }

        rule = inflater.inflate(R.layout.data_entry_rule, null);
        mBurntCaloriesRule = (AbstractWheel) rule.findViewById(R.id.rule);
        // This matches the fixed -300 to 6000 scale case in setAdapterToRule.
        setAdapterToRule(mBurntCaloriesRule, valueObject, 10f, 10);
        setAntiSlidableOnTouchListener(mBurntCalories, mBurntCaloriesSlidableItemView);
        mBurntCalories.addViewToDropDownContainer(rule);
        mBurntCalories.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                sCalculatedActivities = null;
                mDataChecker.checkCalories();
            }
        });

        mBurntCalories.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                mCarbs.hideDropDown();
                weightController.hideDropDown();
                mInsulinController.hideDropDown();
                mTags.hideDropDown();
                checkBurntCaloriesValue();
                mBurntCaloriesSlidableItemView.closeSlide();
            }
        });

        mBurntCalories.setDropDownHideListener(new TextRowWithDropDown.IDropDownHideListener() {
            @Override
            public void handleDropDownHideAction() {
                ValueObject valueObject = mBurntCalories.getValueObject();
                if (valueObject.getValueInSystemUnits() != null && valueObject.getValueInSystemUnits().floatValue() == 0) {
                    valueObject.setValueInSystemUnits(null);
                    mBurntCalories.setValue(valueObject);
                }
            }
        });

        mBurntCalories.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkSwapTime()) return;
                // Saves the manual value and sets the reload flag so applyCaloriesData restores it
                // when the screen returns; the first-visit flag is sent only once per screen.
                sReloadCalories = true;
                sCaloriesBurntValue = mBurntCalories.getValueObject().getValueInSystemUnits();
                Bundle data = new Bundle();
                data.putBoolean("first visit", mFirstCaloriesVisit);
                mContainerActivity.hideActionSheet();
                mContainerActivity.getScreenSwitchController().switchChildFragment(DataEntryExtendedCaloriesFragment.class, DataEntryFragment.this, data, mFm);
                mFirstCaloriesVisit = false;
            }
        });

        mCarbs.setImageResource(R.drawable.carbs);
        mBurntCalories.setImageResource(R.drawable.burnt_cal);

    }


    /**
     * Wires the weight row's drop-down to close the other rows and its minus button to refresh the
     * weight flag.
     */
    private void initWeightRow() {
        weightController.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mInsulinController.hideDropDown();
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                mCarbs.hideDropDown();
                mBurntCalories.hideDropDown();
                mTags.hideDropDown();
                checkWeightValue();
                weightController.getWeightRow().closeSlide();
            }
        });

        weightController.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                mDataChecker.checkWeight();
            }
        });
    }
    /**
     * Sends the insulin calculator the current glucose, carbs, food total, insulin on board and
     * selected kind, with missing numbers as 0. Without a valid glucose value the meal reference
     * is first reset to NONE.
     */
    private void showInsulinDosageInfo() {
        Bundle data = new Bundle();
        if (!mDataChecker.isGlucoseValid()) {
            updateMealReference(MealReference.NONE);
        }
        data.putString("reference", mMealReference.toString());
        data.putBoolean("fromGlucometer", fromGlucometer);

        final Number glucoseValue = mGlucoseValueView.getValueObject().getValueInSystemUnits();
        data.putFloat("TransactionGlucoseLevel",
                glucoseValue == null
                        ? 0
                        : glucoseValue.floatValue());

        Number value = mCarbs.getValueObject().getValueInSystemUnits();
        data.putFloat("TransactionCarbs", value != null ? value.floatValue() : 0);
        data.putFloat("trans_carbs_extend", mCarbs.getExtendedValue());
        data.putFloat("BolusOnBoard", mInsulinController.getBolusOnBoardValue());
        data.putBoolean("is_basal", mInsulinController.isBasalSelected());
        mContainerActivity.hideActionSheet();
        mContainerActivity.getScreenSwitchController().switchChildFragment(InsulinCalculatorFragment.class, this, data, mFm);
    }


    /**
     * Turns off the row's slide while a finger is down inside the drop-down, so dragging a ruler
     * does not slide the row; lifting or cancelling turns it back on.
     */
    public static void setAntiSlidableOnTouchListener(TextRowWithDropDown row,
                                                      final LeftSlidableItemView leftSlidableItemView) {
        row.setDropDownAllTouchListener(new LinearLayoutWithAllTouchListener.AllTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    leftSlidableItemView.setAllowSlide(false);

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    leftSlidableItemView.setAllowSlide(true);
                }
            }
        });
    }

    final void showChoosePhotoPopup() {
        // An empty VM policy turns off every VM check, including the one for file Uris sent to
        // other apps, which both photo intents below use.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
                .build();
        StrictMode.setVmPolicy(policy);
        this.mContainerActivity.getPopupsController().showListPopup(
                getStringByKey("PPUploadPhotoTitle"),
                getStringByKey("PPUploadPhotoClose"),
                new ArrayList<String>(2) {{
                    add(getStringByKey("PPUploadPhotoTake"));
                    add(getStringByKey("PPUploadPhotoSelect"));
                }},
                new InfoListPopup.ListItemOnClickListener() {
                    @Override
                    public void onListItemClick(int itemPosition) {
                        // positions follow the order of the list items above
                        switch (itemPosition) {
                            case 0:
                                dispatchTakePictureIntent();
                                break;
                            case 1:
                                dispatchGetGalleryImageIntent();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * The camera writes into the temp file, and the parent fragment receives the result with
     * request code 23.
     */
    final void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(mApp)));
        getParentFragment().startActivityForResult(takePictureIntent, 23);
    }

    /**
     * The temp file is image.tmp in a folder named after the package on external storage; the
     * folder is created if missing.
     */
    private File getTempFile(Context context) {
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "image" + ".tmp");
    }

    /**
     * Gallery pick with aspect and JPEG hints from the carbs screen's picture size; the parent
     * fragment receives the result with request code 13.
     */
    final void dispatchGetGalleryImageIntent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra("aspectX", DataEntryExtendedCarbsFragment.PICTURE_WIDTH);
        photoPickerIntent.putExtra("aspectY", DataEntryExtendedCarbsFragment.PICTURE_HEIGHT);
        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(mApp)));
        photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        getParentFragment().startActivityForResult(photoPickerIntent, 13);
    }


    /**
     * Makes sure the carbs value is at least 0 and moves the ruler to it, then replaces any old
     * listener so each ruler change rewrites the value as text and rechecks validity.
     */
    private void checkCarbsValue() {

        ValueObject carbsValueObject = mCarbs.getValueObject();
        if (carbsValueObject == null) {
            carbsValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), 0);
            mCarbs.setValue(carbsValueObject);
        }

        if (carbsValueObject.getValueInSystemUnits() == null) {
            carbsValueObject.setValueInSystemUnits(0);
            mCarbs.setValue(carbsValueObject);
        }

        mCarbsRule.setCurrentItem(((FloatRuleAdapter) mCarbsRule.getViewAdapter())
                .convertValueToIndex(carbsValueObject.getValueInUserUnits().floatValue()));
        // Clearing first keeps a single listener even though this runs on every drop-down opening.
        mCarbsRule.removeAllChangingListeners();

        // each change on wheel update value object
        mCarbsRule.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                ruleAdapter:
                {
                    WheelViewAdapter ruleAdapter = wheel.getViewAdapter();
                    if (ruleAdapter == null || !(ruleAdapter instanceof FloatRuleAdapter)) {
                        break ruleAdapter;
                    }

                    mCarbs.updateValueObjectFromText("" + ((FloatRuleAdapter) ruleAdapter).convertIndexToValue(newValue));
                    mDataChecker.checkCarbs();
                }
            }
        });
        mDataChecker.checkCarbs();
    }

    /**
     * The controller prepares its own value before the insulin flag is recomputed.
     */
    private void checkInsulinValue() {
        mInsulinController.check(mDataChecker);
        mDataChecker.checkInsulin();
    }

    private void checkWeightValue() {
        weightController.check(mDataChecker);
        mDataChecker.checkWeight();
    }

    /**
     * Same pattern as checkCarbsValue for calories: the value is seeded to 0, the ruler
     * positioned, and one listener installed.
     */
    private void checkBurntCaloriesValue() {
        ValueObject valueObject = mBurntCalories.getValueObject();
        if (valueObject == null) {
            valueObject = ValueFactory.newObjectForBurntCalories(mRes, 0);
            mBurntCalories.setValue(valueObject);
        }

        if (valueObject.getValueInSystemUnits() == null) {
            valueObject.setValueInSystemUnits(0);
            mBurntCalories.setValue(valueObject);
        }

        mBurntCaloriesRule.setCurrentItem(((FloatRuleAdapter) mBurntCaloriesRule.getViewAdapter())
                .convertValueToIndex(valueObject.getValueInUserUnits().floatValue()));
        mBurntCaloriesRule.removeAllChangingListeners();

        // each change on wheel update value object
        mBurntCaloriesRule.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                ruleAdapter:
                {
                    WheelViewAdapter ruleAdapter = wheel.getViewAdapter();
                    if (ruleAdapter == null || !(ruleAdapter instanceof FloatRuleAdapter)) {
                        break ruleAdapter;
                    }

                    mBurntCalories.updateValueObjectFromText("" + ((FloatRuleAdapter) ruleAdapter).convertIndexToValue(newValue));
                    mDataChecker.checkCalories();
                }
            }
        });
        mDataChecker.checkCalories();
    }

    /**
     * Looks up a tag key in the meal, mood and general groups, in that order; null when no group
     * holds it.
     */
    private LinkedHashMap<String, Object> getItem(String item) {
        LinkedHashMap<String, Object> map = mMealTags.get(item);
        if (map != null) {
            return map;
        }

        map = mMoodTags.get(item);
        if (map != null) {
            return map;
        }

        map = mGeneralTags.get(item);
        if (map != null) {
            return map;
        }

        return null;
    }
    /**
     * Builds the tags drop-down: four group buttons (meal, mood, general, notes) that swap the
     * panel below them, and a strip listing the selected tags. The group panels get their items
     * and listeners later, in applyLocalization.
     */
    private void initTags(LayoutInflater inflater) {

        mTags.setImageResource(R.drawable.tags);
        mTags.setValue("");

        mTagsButtonSwitcher = new MultiButtonSwitcher(getActivity());
        mTagsButtonSwitcher.setOldStyle(true);
        mTagsButtonSwitcher.setButtonsCount(4);
        mTagsButtonSwitcher.setDeselectable(false);

        mTagsButtonSwitcher.setOnMultiButtonClickListener(new MultiButtonSwitcher.OnMultiButtonSelectListener() {
            @Override
            public void onMultiButtonSelect(int index) {
                mSubTagsLayout.removeAllViews();
                switch (index) {
                    case 0:
                        mSubTagsLayout.addView(mMealTagsSubButtonSwitcher);
                        break;
                    case 1:
                        mSubTagsLayout.addView(mMoodTagsSubButtonSwitcher);
                        break;
                    case 2:
                        mSubTagsLayout.addView(mGeneralTagsSubButtonSwitcher);
                        break;
                    case 3:

                        mSubTagsLayout.addView(mNotesLayout);
                        break;
                }
            }

            @Override
            public void onMultiButtonDeselect() {
            }
        });

        mTags.addViewToDropDownContainer(mTagsButtonSwitcher);

        View separator = new View(mContainerActivity);
        separator.setBackgroundResource(R.color.dario_b2);
        int separatorHeight = Math.round(MathUtils.convertDpToPixel(1, mContainerActivity));
        mTags.addViewToDropDownContainer(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight));

        mSubTagsLayout = new FrameLayout(getActivity());
        mSubTagsLayout.setLayoutTransition(new LayoutTransition());

        mMealTagsSubButtonSwitcher = new TagsButtonSwitcher(getActivity(), 3);
        mMoodTagsSubButtonSwitcher = new TagsButtonSwitcher(getActivity());
        mGeneralTagsSubButtonSwitcher = new TagsButtonSwitcher(getActivity());

        mSubTagsLayout.addView(mMealTagsSubButtonSwitcher);

        mTags.addViewToDropDownContainer(mSubTagsLayout);

        HorizontalScrollView tagsScrollView = new HorizontalScrollView(getActivity());
        mTagsListLayout = new LinearLayout(getActivity());
        mTagsListLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTagsListLayout.setBackgroundColor(getResources().getColor(R.color.dario_b8));
        tagsScrollView.setBackgroundColor(getResources().getColor(R.color.dario_b8));
        tagsScrollView.addView(mTagsListLayout);

        int tagsListHeight = Math.round(MathUtils.convertDpToPixel(24, getActivity()));
        mTags.addViewToDropDownContainer(tagsScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tagsListHeight));

        mTags.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                mCarbs.hideDropDown();
                mInsulinController.hideDropDown();
                weightController.hideDropDown();
                mBurntCalories.hideDropDown();
                mAllTagsSection.setVisibility(View.GONE);
            }
        });
        mTags.setDropDownHideListener(new TextRowWithDropDown.IDropDownHideListener() {
            @Override
            public void handleDropDownHideAction() {
                loadAllTagsSection();
            }
        });
        mTags.hideSeparator();
        mTagsList = new ArrayList<String>();

        mNotesLayout = (FrameLayout) inflater.inflate(R.layout.data_entry_notes_layout, null);
        mNotesEditText = (FontEditText) mNotesLayout.findViewById(R.id.notes_field);
        // The Done key hides the keyboard and shows or hides the note label depending on whether
        // any text was typed.
        mNotesEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = view.getText().toString();

                    InputMethodManager imManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    if (text.isEmpty()) {
                        removeNote();
                    } else {
                        addNote();
                    }
                    return true;
                }
                return false;
            }
        });
        mNotesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (mNotesEditText.getText().toString().isEmpty()) {
                        removeNote();
                    } else {
                        addNote();
                    }
                    DarioUtils.hideKeyboard(getActivity(), view);
                }
            }
        });
        mNotesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing hides the note label until the note is committed with Done or by leaving
                // the field; the clear button shows only when there is text.
                if (editable.toString().isEmpty()) {
                    mNotesClear.setVisibility(View.GONE);
                } else {
                    mNotesClear.setVisibility(View.VISIBLE);
                    removeNote();
                }
            }
        });

        mNotesClear = (ImageView) mNotesLayout.findViewById(R.id.clear);
        mNotesClear.setVisibility(View.GONE);
        mNotesClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNotesEditText != null) {
                    mNotesEditText.setText("");
                    removeNote();
                }
            }
        });

        //Add Notes Panel
        int noteTagSeparatorWidth = Math.round(MathUtils.convertDpToPixel(1, getActivity()));
        int noteTagWidth = Math.round(MathUtils.convertDpToPixel(58, getActivity()));

        mNotesTag = new TextView(getActivity());
        mNotesTag.setTextColor(getResources().getColor(R.color.dario_t12));
        mNotesTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dario_ts1));
        mNotesTag.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams noteTagParams = new LinearLayout.LayoutParams(noteTagWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        noteTagParams.gravity = Gravity.CENTER;
        // The note label and its separator are added first and always stay at the end of the
        // strip, because TagsListener inserts each tag before them.
        mTagsListLayout.addView(mNotesTag, noteTagParams);

        mNotesTagSeparator = new View(getActivity());
        mNotesTagSeparator.setBackgroundColor(getResources().getColor(R.color.dario_b16));
        LinearLayout.LayoutParams noteTagSeparatorParams = new LinearLayout.LayoutParams(noteTagSeparatorWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mTagsListLayout.addView(mNotesTagSeparator, noteTagSeparatorParams);

        mNotesTag.setVisibility(View.GONE);
        mNotesTagSeparator.setVisibility(View.GONE);

        mAllTagsSection.setVisibility(View.GONE);
    }
    /**
     * Rebuilds the summary of tags and note shown when the drop-down closes, or hides it when
     * there is neither. One tap shows an item's clear button and hides any other that was shown.
     */
    private void loadAllTagsSection() {
        mAllTagsSectionLayout.removeAllViews();
        if (mTagsList.isEmpty() && mNotesEditText.getText().toString().isEmpty()) {
            mAllTagsSection.setVisibility(View.GONE);
            return;
        } else {
            mAllTagsSection.setVisibility(View.VISIBLE);
        }

        int allTagsImageSize = Math.round(MathUtils.convertDpToPixel(60, getActivity()));
        int allTagItemSize = Math.round(MathUtils.convertDpToPixel(70, getActivity()));

        final View.OnClickListener onAllTagsSectionItemClick = new View.OnClickListener() {

            private View mVisibleClear;

            @Override
            public void onClick(View view) {
                View clear = view.findViewById(R.id.clear);
                if (clear.getVisibility() == View.VISIBLE) {
                    clear.setVisibility(View.GONE);
                    mVisibleClear = null;
                } else {
                    clear.setVisibility(View.VISIBLE);
                    if (mVisibleClear != null) {
                        mVisibleClear.setVisibility(View.GONE);
                    }
                    mVisibleClear = clear;
                }

            }
        };

        View.OnClickListener tagRemover = new View.OnClickListener() {
            @Override
            public void onClick(View clear) {
                Object tag = clear.getTag();
                if (tag == null) {
                    return;
                }
                // Removing a tag takes out its key, its two strip views at index*2 and its summary
                // item, then deselects it in every group panel.
                int index = mTagsList.indexOf(tag);
                if (index == -1) {
                    return;
                }

                mTagsList.remove(index);
                mTagsListLayout.removeViewAt(index * 2);
                mTagsListLayout.removeViewAt(index * 2);
                mAllTagsSectionLayout.removeViewAt(index);

                mMealTagsSubButtonSwitcher.removeFromSelectedView(tag);
                mMoodTagsSubButtonSwitcher.removeFromSelectedView(tag);
                mGeneralTagsSubButtonSwitcher.removeFromSelectedView(tag);

                if (mAllTagsSectionLayout.getChildCount() == 0) {
                    mAllTagsSection.setVisibility(View.GONE);
                }
            }
        };

        Resources resources = getResources();
        // Keys found in none of the groups get no summary item; each item's clear button holds its
        // key as the view tag.
        for (String item : mTagsList) {
            LinkedHashMap<String, Object> lastGroup = getItem(item);
            if (lastGroup != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allTagsImageSize, allTagItemSize);

                Object itemImageId = lastGroup.get("icon");
                final Integer drawableId = TagsButtonSwitcher.TAGS_ICONS_MAP.get(itemImageId);

                View recentTag = View.inflate(getActivity(), R.layout.all_tags_item_layout, null);

                if (drawableId != null) {
                    ((ImageView) recentTag.findViewById(R.id.image)).setImageDrawable(resources.getDrawable(drawableId));
                }
                String itemTitle = (String) lastGroup.get("title");
                ((TextView) recentTag.findViewById(R.id.label)).setText(itemTitle);

                View clear = recentTag.findViewById(R.id.clear);
                clear.setVisibility(View.GONE);

                clear.setOnClickListener(tagRemover);
                clear.setTag(item);

                recentTag.setOnClickListener(onAllTagsSectionItemClick);

                mAllTagsSectionLayout.addView(recentTag, params);
            }
        }

        // The note is always the last summary item, so its clear button removes the last child.
        if (!mNotesEditText.getText().toString().isEmpty()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allTagsImageSize, allTagItemSize);
            View recentTag = View.inflate(getActivity(), R.layout.all_tags_item_layout, null);

            ((ImageView) recentTag.findViewById(R.id.image)).setImageResource(R.drawable.tags);

            String itemTitle = mNoteTitle;
            ((TextView) recentTag.findViewById(R.id.label)).setText(itemTitle);

            View clear = recentTag.findViewById(R.id.clear);
            clear.setVisibility(View.GONE);

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNotesEditText.setText("");
                    mNotesTag.setVisibility(View.GONE);
                    mNotesTagSeparator.setVisibility(View.GONE);
                    mAllTagsSectionLayout.removeViewAt(mAllTagsSectionLayout.getChildCount() - 1);

                    if (mAllTagsSectionLayout.getChildCount() == 0) {
                        mAllTagsSection.setVisibility(View.GONE);
                    }
                }
            });

            recentTag.setOnClickListener(onAllTagsSectionItemClick);

            mAllTagsSectionLayout.addView(recentTag, params);
        }
    }
    private void addNote() {
        mNotesTag.setVisibility(View.VISIBLE);
        mNotesTagSeparator.setVisibility(View.VISIBLE);
    }
    private void removeNote() {
        mNotesTag.setVisibility(View.GONE);
        mNotesTagSeparator.setVisibility(View.GONE);
    }
    /**
     * A tap on the glucose value opens the ruler when it is closed and the add buttons are hidden,
     * closing every other drop-down; any other tap closes it. onDown returns true so the view
     * keeps receiving the rest of the gesture.
     */
    private void initListeners() {
        final GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(mContainerActivity, new GestureDetector.OnGestureListener(){

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                boolean openClose = mGlucoseDropDownContainer.getVisibility() == View.GONE;
                boolean closeOpen = addGlucoseButtonsContainer.getVisibility() != View.VISIBLE;
                if(openClose && closeOpen) {
                    mCarbs.hideDropDown();
                    mInsulinController.hideDropDown();
                    weightController.hideDropDown();
                    mBurntCalories.hideDropDown();
                    mTags.hideDropDown();
                    mGlucoseDropDownContainer.setVisibility(View.VISIBLE);
                    mGlucoseSlidableItemView.closeSlide();
                    checkOpenGlucoseValue(null);
                }
                else
                {
                    mGlucoseDropDownContainer.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });

        mGlucoseValueLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetectorCompat.onTouchEvent(motionEvent);
            }
        });
    }
    /**
     * Prepares the glucose ruler for editing; device readings are skipped entirely. With no value
     * yet, the start is the week's average, or 0 when there are no statistics, clamped into the
     * allowed range. A passed value, such as a scan result, is applied in user units.
     */
    private void checkOpenGlucoseValue(Float value){
        if( !fromGlucometer && !generalFromGlucometer ) {
            mContainerActivity.mHeader.setDoneButtonEnableMode(true);
            mGlucoseSlidableItemView.setAllowSlide(true);
            if (addGlucoseButtonsContainer.getVisibility() != View.GONE) {
                mGlucoseValueView.setVisibility(View.VISIBLE);
                mGlucoseInfoTextView.setVisibility(View.VISIBLE);
                addGlucoseButtonsContainer.setVisibility(View.GONE);
                checkGlucoseRanges();
            }

            if (mGlucoseValueObject == null || mGlucoseValueObject.getValueInSystemUnits() == null) {
                TimeBasedMeasurementStatistics result = StatisticsCalculation.getInstance().updateMeasurementStatistic(StatisticsPeriod.WEEK.getDaysInterval());
                float avgValue = 0;
                if (result != null) {
                    avgValue = result.getAvgResult();
                    // Convert from mg/dl to mmol if needed
                    if (result.getIsMgdl()) {
                        avgValue /= 18.0F;
                    }
                }

                mGlucoseValueObject = ValueFactory.newObjectForGlucoseMeasurementResult(mRes, DBAdapter.getInstance(mContainerActivity), avgValue);
                applyNumberFormatterForGlucoseRulerValueObject();
                checkValueObjectForRanges(mGlucoseValueObject);
                mGlucoseValueView.setValueObject(mGlucoseValueObject);
                checkGlucoseRanges();
            }

            if (value != null) {
                // in case we have a user input let's update the value
                mGlucoseValueObject.setValueInUserUnits(value);
            }

            // The listener is replaced so each ruler move writes the new value as text and
            // recomputes the range colours.
            mGlucoseRule.removeAllChangingListeners();
            mGlucoseRule.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
                    WheelViewAdapter adapter = wheel.getViewAdapter();
                    if (adapter != null) {
                        FloatRuleAdapter floatAdapter = (FloatRuleAdapter) adapter;
                        mGlucoseValueView.updateValueObjectFromText(String.valueOf(floatAdapter.convertIndexToValue(newIndex)));
                        checkGlucoseRanges();
                    }
                }
            });

            mGlucoseRule.setCurrentItem(((FloatRuleAdapter) mGlucoseRule.getViewAdapter()).convertValueToIndex(mGlucoseValueObject.getValueInUserUnits().floatValue()));

            mDataChecker.checkGlucose();
        }
    }
    /**
     * Clamps the value into the formatter's limits, and sets a missing value to the minimum; for
     * example with limits 20 and 600, 700 becomes 600.
     */
    private void checkValueObjectForRanges(ValueObject valueObject){

        if(valueObject == null)
        {
            return;
        }

        Number valueInUserUnits = valueObject.getValueInUserUnits();
        DarioFormatter formatter = valueObject.getNumberFormatterForUserUnits();

        if( valueInUserUnits != null ) {
            if (valueInUserUnits.floatValue() < formatter.getMinimum()) {
                valueObject.setValueInUserUnits(formatter.getMinimum());
            } else if (valueInUserUnits.floatValue() > formatter.getMaximum()) {
                valueObject.setValueInUserUnits(formatter.getMaximum());
            }
        }else {
            // No value yet: fall back to the minimum
            valueObject.setValueInUserUnits(formatter.getMinimum());
        }
    }

    private void changeGlucoseValueColor(int color) {
        mGlucoseValueView.changeTextColor(color, 300);
    }

    /**
     * Picks the target range for the meal reference and asks GlucoseUtils for the status, also
     * passing the alert levels and unit. The view is repainted only when the status changed or on
     * the first check; a null value shows the default colour.
     */
    private void checkGlucoseRanges() {
        if (mGlucoseValueView == null || mGlucoseValueView.getValueObject() == null)
            return;

        mDataChecker.checkGlucose();

        Number glucoseInSystemUnits = mGlucoseValueView.getValueObject().getValueInSystemUnits();
        if (glucoseInSystemUnits == null) {
            mGlucoseRangeStatus = GlucoseUtils.Status.UNDEFINED;
            updateGlucoseHeaderViewOnGlucoseRangesCheck(mDefaultColor, 0);
            return;
        }

        float glucoseValue = glucoseInSystemUnits.floatValue();
        boolean isMgdl = mBgUnitProperty != null && "mgdl".equals(mBgUnitProperty.getValue());

        float[] target;
        switch (mMealReference) {
            case BEFORE:
                target = mPreMealTarget;
                break;
            case AFTER:
                target = mPostMealTarget;
                break;
            case FASTING:
                target = mFastingTarget;
                break;
            case NONE:
                target = mGeneralRangeTarget;
                break;
            case BEDTIME:
                target = mBedtimeTarget;
                break;
            default:
                target = mGeneralRangeTarget;
        }

        GlucoseUtils.Status statusNew = GlucoseUtils.getGlucoseRangeStatus(glucoseValue, target, mLowGlucose, mHighGlucose, isMgdl);
        if (mGlucoseRangeStatus == statusNew && !mIsFirstGlucoseRangeCheck)
            return;
        else {
            mIsFirstGlucoseRangeCheck = false;
            mGlucoseRangeStatus = statusNew;
        }

        // Above and below target use the range colour with a hyper or hypo icon, in range uses the
        // same colour with no icon, and the high and low alert states use their own colours.
        switch (mGlucoseRangeStatus) {
            case ABOVE:
                updateGlucoseHeaderViewOnGlucoseRangesCheck(mRangeColor, R.drawable.data_entry_hyper);
                break;
            case BELOW:
                updateGlucoseHeaderViewOnGlucoseRangesCheck(mRangeColor, R.drawable.data_entry_hypo);
                break;
            case IN_RANGE:
                updateGlucoseHeaderViewOnGlucoseRangesCheck(mRangeColor, 0);
                break;
            case HIGH:
                updateGlucoseHeaderViewOnGlucoseRangesCheck(mHighGlucoseColor, 0);
                break;
            case LOW:
                updateGlucoseHeaderViewOnGlucoseRangesCheck(mLowGlucoseColor, 0);
                break;
            case UNDEFINED:
                updateGlucoseHeaderViewOnGlucoseRangesCheck(mDefaultColor, 0);
                break;
        }

    }

    /**
     * Applies the colour and icon at once for device readings, and otherwise through
     * executeTaskOnMenuClosed.
     */
    private void updateGlucoseHeaderViewOnGlucoseRangesCheck(final int color, final int imageRes) {
        Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                changeGlucoseValueColor(color);
                mGlucoseHeaderView.setSubHeaderBackground(color);
                mGlucoseHeaderView.setSubHeaderImageResource(imageRes);
            }
        };

        if (generalFromGlucometer) {
            updateTask.run();
        } else {
            executeTaskOnMenuClosed(updateTask);
        }
    }

    /**
     * Defaults the time to now and lets the user change it in a date sheet, except for device
     * readings. The sheet is given the current time and the day of year counted from 0.
     */
    private void initDate() {
        final Calendar c = Calendar.getInstance();
        final long now = c.getTimeInMillis();
        if (mTimeStamp < 0)
            mTimeStamp = c.getTimeInMillis();

        fillDate();
        mDateSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGmEvent()) {
                    return;
                }
                final DateActionSheet actionSheet = (DateActionSheet) mContainerActivity.getPopupsController()
                        .getActionSheet(DarioActionSheet.DATE);
                mContainerActivity.showActionSheet(actionSheet, view, new BaseActionSheet.InitializeListener<DateActionSheet>() {
                    @Override
                    public void onReadyToInit(DateActionSheet sheet) {
                        Calendar d = GregorianCalendar.getInstance();
                        d.setTimeInMillis(mTimeStamp);
                        sheet.init(Dario.getRes().getString("QDESetDateTitle"), now, d.get(Calendar.YEAR), d.get(Calendar.DAY_OF_YEAR) - 1,
                                d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE));

                        sheet.setSaveListener(new DateActionSheet.OnCloseListener() {
                            @Override
                            public void onClose(Calendar cal) {
                                mTimeStamp = cal.getTimeInMillis();
                                fillDate();
                            }
                        });
                    }
                });
            }

        });

    }

    private void fillDate() {
        String datePattern = "dd MMM yyyy";
        // Time uses the device's 12/24-hour setting, for example 13:05 shows "13:05" or "01:05
        // PM"; the time format uses the default locale and the date format the user's locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(getActivity()) ? "HH:mm" : "KK:mm a");
        mDateSectionUpperText.setText(timeFormat.format(new Date(mTimeStamp)));

        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, mCurrentLocale);
        mDateSectionLowerText.setText(dateFormat.format(new Date(mTimeStamp)));
    }

    /**
     * Stores the coordinates and starts reverse geocoding only while provider fixes are still
     * wanted, cancelling any lookup in progress. An empty result shows the no-reception hint.
     */
    private void startUpdateLocationTask(double latitude, double longitude) {
        mLocationProviderIsActive = true;
        if (needToUpdateLocationFromProvider) {
            geoUtil.cancelTasks();
            mLatitude = latitude;
            mLongitude = longitude;
            geoUtil.decodePlaceAsync(latitude, longitude,
                    new ResultCallback<LocationDataHolder>() {
                        @Override
                        public void onResult(LocationDataHolder locationData) {
                            Log.d("Geo", "onResult: " + locationData);
                            if (locationData == null || locationData.isEmpty()) {
                                Log.d("Geo", "onResult: empty");
                                resetLocationTextHint();
                                mLocationSectionUpperText.setHint(mRes.getString("QDENoGPSReceptionTitle"));
                                mLocationImage.setImageDrawable(mLocationNoResultDrawable);
                            } else {
                                Log.d("Geo", "onResult: Good!");
                                mLocationImage.setImageDrawable(mLocationFoundDrawable);
                                mLocationSectionUpperText.setText(locationData.getFormattedAddress());
                                mLocationSectionLowerText.setText(locationData.getCity() + "," + locationData.getCountry());
                            }
                        }
                    }
            );
        }
    }

    private boolean isGmEvent() {
        return fromGlucometer || generalFromGlucometer;
    }

    /**
     * Asks for the location permissions before starting updates. Tapping the location opens a
     * sheet for manual editing, which from then on stops provider fixes from changing the text;
     * the texts change only when the user's values differ.
     */
    private void initLocale() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        mContainerActivity.performTaskOnPermissionsGranted(granted -> {
            if (granted) {
                startLocationUpdates();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mLocationSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mLocationProviderIsActive || isGmEvent()) {
                    return;
                }
                geoUtil.cancelTasks();
                needToUpdateLocationFromProvider = false;
                final LocationActionSheet actionSheet = (LocationActionSheet) mContainerActivity.getPopupsController()
                        .getActionSheet(DarioActionSheet.LOCATION);
                mContainerActivity.showActionSheet(actionSheet, view, new BaseActionSheet.InitializeListener<LocationActionSheet>() {
                    @Override
                    public void onReadyToInit(LocationActionSheet sheet) {
                        sheet.init(mLocationSectionUpperText.getText().toString(), mLocationSectionLowerText.getText().toString(),
                                mRes);

                        sheet.setListener(new LocationActionSheet.OnCloseListener() {
                            @Override
                            public void onClose(String upper, String lower) {
                                if (!mLocationSectionUpperText.getText().toString().equals(upper) ||
                                        !mLocationSectionLowerText.getText().equals(lower)) {
                                    resetLocationTextHint();
                                    mLocationImage.setImageDrawable(mLocationFoundDrawable);
                                    stopLocationUpdates();
                                    mLocationSectionUpperText.setText(upper);
                                    mLocationSectionLowerText.setText(lower);
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    @Override
    public void onFetch(List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> response) {
        FitnessAppSyncHelper.checkUnusedFitnessActivitiesAvailableAsync(mContainerActivity, mAddedFitnessActivityItems, new FitnessAppSyncHelper.FitnessAppsAvailabilityListener() {
            @Override
            public void onAvailabilityStateChecked(boolean gotUnsyncedData) {
                if (gotUnsyncedData) {
                    mBurntCalories.showBlinkingPoint();
                } else {
                    mBurntCalories.hideBlinkingPoint();
                }
            }
        });
    }

    /**
     * Applies glucose and carbs totals from outside. A positive glucose sets the reference, and
     * the switcher follows 100 ms later, ignoring any error. Quick carbs become the total minus
     * the food part, for example 60 - 45 = 15. A missing or non-positive total clears that row,
     * and for carbs the food list too.
     */
    public void updateValues(Number glucoseInSystemUnits, Number carbsInSystemUnits, MealReference reference) {
        setMenuClosed(true);
        if (glucoseInSystemUnits != null && glucoseInSystemUnits.floatValue() > 0) {
            updateMealReference(reference);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mMealReference == MealReference.NONE) {
                            mGlucoseButtonSwitcher.deselectAllViews();
                            mGlucoseInfoTextView.setText(mMealReferenceGeneralTitle);
                        } else {
                            int position = mMealReference.ordinal();
                            mGlucoseInfoTextView.setText(mMealReferenceTitle[position]);
                            mGlucoseButtonSwitcher.setSelectedViewNumber(position);
                        }
                    } catch (Exception e) {
                        //not important
                    }
                }
            }, 100);

            if (mGlucoseValueObject == null) {
                mGlucoseValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(mRes, mBgUnitProperty, glucoseInSystemUnits.floatValue());
                mGlucoseValueObject.getNumberFormatterForUserUnits().setMinimum(0.0F);
            } else {
                mGlucoseValueObject.setValueInSystemUnits(glucoseInSystemUnits.floatValue());
            }
            mGlucoseValueView.setVisibility(View.VISIBLE);
            mGlucoseInfoTextView.setVisibility(View.VISIBLE);
            addGlucoseButtonsContainer.setVisibility(View.GONE);
            mGlucoseSlidableItemView.setAllowSlide(true);
            mGlucoseValueView.setValueObject(mGlucoseValueObject);
            checkGlucoseRanges();
        } else {
            removeGlucoseMeasurement();
        }

        if (carbsInSystemUnits != null && carbsInSystemUnits.floatValue() > 0) {
            if (mCarbs.getValueObject() == null)
                mCarbs.setValue(ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), 0));
            mCarbs.getValueObject().setValueInSystemUnits(carbsInSystemUnits.floatValue() - mCarbs.getExtendedValue());
            mCarbs.setValue(mCarbs.getValueObject());
        } else {
            mCarbs.getValueObject().setValueInSystemUnits(null);
            mCarbs.setValue(mCarbs.getValueObject());
            mCarbs.clear();
            mCarbs.hideDropDown();
            sCalculatedCarbs = null;
        }
        mDataChecker.checkCarbs();
        checkDoneButton();
    }

    /**
     * Shows a hint only in the lower location text, clearing the upper one.
     */
    private void setLowerLocationTextHintOnly(String hint) {
        mLocationSectionUpperText.setHint("");
        mLocationSectionLowerText.setHint(hint);
    }

    private void setUpperLocationTextHintOnly(String hint) {
        mLocationSectionUpperText.setHint(hint);
        mLocationSectionLowerText.setHint("");
    }

    private void resetLocationTextHint() {
        mLocationSectionUpperText.setHint("");
        mLocationSectionLowerText.setHint("");
    }

    private void resetLocationText() {
        mLocationSectionUpperText.setText("");
        mLocationSectionLowerText.setText("");
    }

    @SuppressLint("MissingPermission")
    private void updateLocationBar() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        Criteria criteria = new Criteria();
        String provider = mLocationManager.getBestProvider(criteria, true);

        if (isLocationProviderEnabled(mLocationManager)) {
            locationUpdatesActive = true;
            setLowerLocationTextHintOnly("...");
            requestLocationUpdate(provider);
        } else {
            mLocationImage.setImageDrawable(mLocationNoResultDrawable);
            mLocationSectionUpperText.setHint(mRes.getString("QDENoGPSReceptionTitle"));
            mLocationSectionLowerText.setHint("");
        }
    }


    @SuppressLint("MissingPermission")
    private void requestLocationUpdate(String provider) {
        mContainerActivity.performTaskOnPermissionsGranted(granted -> {
            if (granted) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                mLocationProviderIsActive = true;
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Crops to the given size, then scales images wider than 300 px down to 300 px while keeping
     * their proportions; for example 1200x900 becomes 300x225.
     */
    private void showCropImagePopup(int picture_width, int picture_height, final String imagePath) {
        mContainerActivity.getPopupsController().showCropImagePopup(picture_width, picture_height, imagePath, new CropImagePopup.CropImageListener() {
            @Override
            public void imageCropped(Bitmap croppedBitmap) {
                if (croppedBitmap.getWidth() > 300) {
                    float factor = croppedBitmap.getWidth() / 300f;
                    Bitmap resized = Bitmap.createScaledBitmap(croppedBitmap, (int) (croppedBitmap.getWidth() / factor),
                            (int) (croppedBitmap.getHeight() / factor), true);
                    croppedBitmap = resized;
                }
                mCarbs.setPhotoBitmap(croppedBitmap);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 13: {
                handleImagePickEvent(resultCode, data);
                break;
            }
            case 23: {
                handleImagePickEvent(resultCode, data);
                break;
            }
            case 33: {
                Log.d("Belnovel", "onActivityResult: BELNOVEL");
                // A Belnovel result is used only when it is OK, carries data and has a positive
                // value. The device id is turned into a glucometer id before the value is applied.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A non-positive value is ignored; otherwise the device id is turned into a
                    // glucometer id before the value is applied.
                    float value = data.getFloatExtra("value", 0);
                    int dId = data.getIntExtra("deviceId", 0);
                    Log.d("Belnovel", "value from belnovel: " + value);
                    if (value > 0) {
                        mGlucometerDeviseId = BelnovelControl.createGlucometerId(dId);
                        checkOpenGlucoseValue(value);
                    }
                }
                break;
            }
            case 101: {
                updateLocationBar();
                break;
            }
            case 666: {
                // Runs the deferred save, telling it whether the SMS activity returned OK; the
                // holder is kept only when it came from a glucometer.
                if (mHypoEventDataHolder != null && mHypoEventDataHolder.isShouldSaveOnSmsSent()) {
                    mHypoEventDataHolder.runSaveTask(resultCode == Activity.RESULT_OK);
                    if (!mHypoEventDataHolder.isFromGlucometer())
                    {mHypoEventDataHolder = null;}
                }
                break;
            }
        }

    }

    private void handleImagePickEvent(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            // Without returned data the picture was taken by the camera into the temp file
            if (data == null || data.getData() == null) {
                uri = Uri.fromFile(ImageUtils.getTempBitmapFile(mApp));
            } else {
                uri = data.getData();
            }

            // The chosen Uri is turned into a file path for the crop popup.
            final String path = ImageUtils.getRealPathFromURI(uri, getActivity());
            showCropImagePopup(DataEntryExtendedCarbsFragment.PICTURE_WIDTH, DataEntryExtendedCarbsFragment.PICTURE_HEIGHT, path);
        }
    }

    /**
     * Listener for one tag group. It records selected keys in mTagsList and mirrors them in the
     * strip as a label plus a separator, inserted just before the note pair at the end.
     */
    private class TagsListener implements TagsButtonSwitcher.TagsButtonOnSelectListener {
        private final LinkedHashMap<String, LinkedHashMap<String, Object>> mTags;
        private final int mWidth;
        private final int mSeparatorWidth;

        TagsListener(LinkedHashMap<String, LinkedHashMap<String, Object>> tags) {
            mTags = tags;
            mSeparatorWidth = Math.round(MathUtils.convertDpToPixel(1.0f,
                    DataEntryFragment.this.getActivity()));
            mWidth = Math.round(MathUtils.convertDpToPixel(58.0f,
                    DataEntryFragment.this.getActivity()));
        }

        @Override
        public void onSelectItem(String key) {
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
            // With only the note pair present the count is 2, so the label goes to 0 and the
            // separator to 1; with one tag already shown the count is 4, so they go to 2 and 3.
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
                DataEntryFragment.this.mTagsListLayout.removeViewAt(pos * 2);
                DataEntryFragment.this.mTagsListLayout.removeViewAt(pos * 2);
            }
        }
    }

    /**
     * Caches one validity flag per row. Each check method refreshes its own flag and then the save
     * control, and saving is allowed when any flag is set. The food-list and activity flags are
     * refreshed only by checkAll.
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
            // Food and activity lists count only when they hold at least one item.
            isExtendedCarbsValid = sCalculatedCarbs != null && sCalculatedCarbs.size() > 0;
            isExtendedCaloriesValid = sCalculatedActivities != null &&
                    sCalculatedActivities.size() > 0;
            checkDoneButton();
        }

        public boolean isSaveAllowed() {
            return isGlucoseValid || isCarbsValid || isInsulinValid ||
                    isWeightValid || isCaloriesValid ||
                    isExtendedCarbsValid || isExtendedCaloriesValid;
        }
    }

    /**
     * Hands the saved tags to the group panels after emptying mTagsList; a key found in none of
     * the three groups is not passed on. The summary section is then rebuilt.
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
        // The info text follows the selected button, or shows the general title when none is
        // selected.
        if (mGlucoseButtonSwitcher != null) {
            int selectedPos = mGlucoseButtonSwitcher.getSelectedViewNumber();
            if (selectedPos == -1) {
                mGlucoseInfoTextView.setText(mMealReferenceGeneralTitle);
            }
            else {
                mGlucoseInfoTextView.setText(mMealReferenceTitle[selectedPos]);
            }
        }
        ArrayList<String> tagsMenu = new ArrayList<>();
        LinkedHashMap<String, Object> tagOptions = res.getOptions("transactionTags");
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

    /**
     * Reverse-geocodes mLatitude and mLongitude with Geocoder, taking one result. It returns the
     * first address line, the locality and the country, or null on an I/O error, invalid
     * coordinates or no match, and then fills or resets the location texts.
     */
    private class GetAddressTask extends AsyncTask<Void, Void, String[]> {
        Context mContext;

        public GetAddressTask (Context context) {
            super();
            mContext = context;
        }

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
     * A row counts only with a value strictly above 0; null, zero and negative values do not.
     */
    public static boolean isRowEnabled(ValueObject valueObject) {
        return valueObject != null &&
            valueObject.getValueInSystemUnits() != null &&
            valueObject.getValueInSystemUnits().doubleValue() > 0;
    }

    /**
     * The save control is enabled while at least one row, food list or activity list holds data.
     */
    private void checkDoneButton() {
        TabDarioActivity activity = mContainerActivity;
        activity.mHeader.setDoneButtonEnableMode(mDataChecker.isSaveAllowed());
    }

    @Override
    protected Class<?> getMainFragmentClass() { return DataEntryTransitFragment.class; }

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
        sReloadInsulin = null;

        mDataChecker.checkAll();
    }

    /**
     * Resets the shared static state and the glucose and transaction fields, so the next entry
     * starts without values from this one.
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
     * Replaces the glucose formatter's minimum with MathUtils.floor(minimum, 1) before rulers or
     * clamping use it.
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
     * Acts only while this fragment is the current screen, so it never blocks the menu for another
     * screen.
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

    /**
     * Hides any open action sheet, turns menu sliding back on and returns to the previous screen.
     */
    public void returnToMainScreen() {
        mContainerActivity.hideActionSheet();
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
        return this.getParentFragment().getChildFragmentManager();
    }

    @Override
    public void onUpdate(final MembershipModel update) {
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
