package com.cynevia.darioandroid.fragments.entry;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.carbs.GetAndAddFoodItemsUseCaseFactory;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.fragments.entry.utils.GeoUtil;
import com.cynevia.darioandroid.fragments.entry.weight.DataEntryWeightController;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import com.cynevia.darioandroid.utils.WeightUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataEntryFragment extends BaseFragmentWithDelayedTasks
                               implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener,
                                          LocationListener, UpdateListener<MembershipModel> {

    private static final String GLUCOSE_INITIAL_VALUE_KEY = "glucose";
    private static final String CARBS_INIT_VALUE_KEY = "carbs";
    private static final String CALORIES_INIT_VALUE_KEY = "calories";
    private static final String INSULIN_INTIIAL_VALUE_KEY = "insulin";
    private static final String LOCATION_INIT_VALUE_KEY = "location";
    private static final String DATE_INIT_VALUE_KEY = "date";
    private static final String GLUCOSE_REFERENCE_VALUE_INIT_VALUE_KEY = "glucose-ref";
    private boolean fromGlucometer;
    private Long mGlucometerDeviseId;
    private long mGlucometerTime;
    private float mGlucometerValue;

    private UserMembershipControl userMembershipController;
    private long existingEventId;
    private DarioEventTransaction mDarioTransactionEvent;
    private boolean isEditExistingEvent;
    private SimpleDateFormat mDateFormatter;
    private MealReference mMealReference = MealReference.NONE;
    private Locale mCurrentLocale;
    private DataChecker mDataChecker;
    private int mDefaultColor;
    private boolean mIsFirstGlucoseRangeCheck;
    private DataEntryWeightController weightController;
    private DataEntryInsulinController mInsulinController;
    private TextView mGlucoseInfoTextView;
    private LeftSlidableItemView mGlucoseSlidableItemView;
    private MultiButtonSwitcher mGlucoseButtonSwitcher;
    private int mLowGlucoseColor;
    private int mHighGlucoseColor;
    private int mNormalColor;
    private ValueObject mGlucoseValueObject;
    private DarioInputValueView mGlucoseValueView;
    private AbstractWheel mGlucoseRule;
    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private int mDimedColor;
    private boolean generalFromGlucometer;
    private boolean mFirstCaloriesVisit;
    private long mTimeStamp;

    private DataEntryHypoSmsEventDataHolder mHypoEventDataHolder;
    private View addGlucoseButtonsContainer;
    private int mRangeColor;
    private IGetAndAddFoodItemsUseCase mGetAndAddFoodItemsUseCase;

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

        mInsulinController = new DataEntryInsulinController(mRootView, new DataEntryInsulinController.DataEntryControlProvider() {
            @Override
            public void setAdapterToRule(AbstractWheel rule, ValueObject valueObject) {
                // Insulin uses a fixed ruler of 10 steps, each 0.1 units.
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
                // This reads the weightController field when the callback runs, so it must not be
                // called from inside the DataEntryWeightController constructor, where the field is
                // still unassigned.
                int step = WeightUtils.getWeightRulerStep(weightController.isUnitCi());
                // The float division gives the fraction per ruler step. For example, a step of 4
                // gives 0.25 and a step of 10 gives 0.1. A step of 0 would give Infinity, not an
                // exception.
                float fractionMultiplier = 1f / step;
                DataEntryFragment.this.setAdapterToRule(rule, valueObject, fractionMultiplier, step);
            }

            @Override
            public DBAdapter getDbAdapter() {
                return DataEntryFragment.this.getDBAdapter();
            }
        });

        // Views must exist before checkArguments runs, because applyInitialGlucoseValue writes
        // straight into mGlucoseValueView and addGlucoseButtonsContainer.
        findViews(inflater);
        initCredentials();
        mNormalColor = getResources().getColor(R.color.dario_t6);
        mDimedColor = getResources().getColor(R.color.dario_t1);
        mDefaultColor = getResources().getColor(R.color.dario_b6);
        mRangeColor = getResources().getColor(R.color.dario_t16);
        mLowGlucoseColor = getResources().getColor(R.color.dario_t19);
        mHighGlucoseColor = getResources().getColor(R.color.dario_t18);

        DarioPreferences preferences = Dario.getInstance().getPreferences();
        mCurrentLocale = new Locale(preferences.getUserLanguage(), preferences.getUserRegion());
        mDateFormatter = new SimpleDateFormat("MMM dd,HH:mm", mCurrentLocale);

        fromGlucometer = false;

        mGlucometerDeviseId = null;

        // updateMealReference forwards to mInsulinController, so it must be called only after that
        // controller has been created above.
        updateMealReference(MealReference.NONE);

        readData();

        // Both flags are reset before checkArguments because applyInitialLocation clears the
        // location flag and applyInitialDate overwrites mTimeStamp; reversing the order would
        // discard those argument values.
        needToUpdateLocationFromProvider = true;
        mTimeStamp = -1;

        checkArguments(args);

        if (args != null) {
            // Glucometer data is taken only when value, deviceId and time are all present and
            // deviceId is non-zero; otherwise the entry is treated as manual.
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
                mDarioTransactionEvent = (DarioEventTransaction) getDBAdapter().changeEvent((DarioEventTransaction) getDBAdapter().findEventById(args.getLong("transaction_event_id")));
            }
            if (args.containsKey("edit_transaction_id")) {
                existingEventId = args.getLong("edit_transaction_id", 0);
                // A zero or absent id leaves the fragment in new-entry mode. A non-zero id
                // switches to edit mode and stops the provider lookup, so an edited event never
                // requests a new fix.
                if (existingEventId != 0) {
                    isEditExistingEvent = true;
                    needToUpdateLocationFromProvider = false;
                }
                mDarioTransactionEvent = (DarioEventTransaction) getDBAdapter().findEventById(existingEventId);
            }
        }

        // This keeps the argument-derived flag before applyDataFromEvent runs; the edit branch
        // tests both this copy and fromGlucometer.
        generalFromGlucometer = fromGlucometer;

        initGlucose(inflater);
        initRows(inflater);
        initTags(inflater);
        initListeners();
        initDate();
        initLocale();
        if (isEditExistingEvent) {
            applyDataFromEvent();
            initWithoutAnimation();

            if (!fromGlucometer && !generalFromGlucometer){
                setAdapterToRule(mGlucoseRule, mGlucoseValueObject);
            } else {
                mGlucoseSlidableItemView.setAllowSlide(false);
            }
        } else {
            // A glucometer measurement is saved right away without a meal reference, then edited as an existing event
            if (!isEditExistingEvent && fromGlucometer) {
                checkGlucoseRanges();
                // The chosen reference is set aside so the immediate save stores NONE, then
                // restored for the screen and the insulin controller.
                MealReference mealReference = mMealReference;
                updateMealReference(MealReference.NONE);
                saveTransaction();
                updateMealReference(mealReference);
                // Marking the entry as existing after the save also makes startLocationUpdates
                // skip its provider request, since that request only runs for new entries.
                isEditExistingEvent = true;
                mGlucoseSlidableItemView.setAllowSlide(false);
            }
            // The argument's reference replaces whatever was restored above; with no arguments or
            // no "glucose-ref" key this yields null, which triggers inference from the latest
            // glucose event.
            updateMealReference(getArgumentsMealReference(args));
            if (mMealReference == null) {
                checkCurrentReference();
            }
            updateMealReferenceView();
            // Posting defers the animation until the root view is attached and can run on the UI
            // thread.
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

        // Turns off clipping through the whole tree so children can draw outside their parents'
        // bounds.
        upClipAllChildren(mRootView);
        if (mContainerActivity != null && mContainerActivity.getBaseLayout() != null) {
            // The side menu's slide gesture is disabled while this screen is shown.
            mContainerActivity.getBaseLayout().setSlideAllowed(false);
        }
        return mRootView;
    }

    /**
     * Returns null when there are no arguments or no "glucose-ref" key; the caller treats null as
     * "infer from history".
     */
    private MealReference getArgumentsMealReference(Bundle args) {
        if (args == null) {
            return null;
        }
        String key = args.getString(GLUCOSE_REFERENCE_VALUE_INIT_VALUE_KEY);
        return key != null ? MealReference.getConstantfromValue(key) : null;
    }

    /**
     * A preset glucose value shows the value view and info text and hides the add buttons.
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
     * This expects exactly "lat,lng", for example "32.08,34.78". A different number of parts or an
     * unparsable number is ignored silently, and the provider lookup then stays enabled.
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
     * An unparsable date leaves mTimeStamp at -1.
     */
    private void applyInitialDate(String date) {
        Date parsedDate = PeriodUtils.parseDate(date, mCurrentLocale);
        if (parsedDate != null) {
            mTimeStamp = parsedDate.getTime();
        }
    }

    /**
     * Each field is parsed on its own, so a malformed number skips only that field.
     * Float.parseFloat also accepts "NaN" and "Infinity", and those values get applied.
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


    /**
     * Cancels pending geo lookups and unregisters every listener this fragment added, so no
     * callback reaches a destroyed view.
     */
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

    // LOCATION STARTS HERE ====
    private Drawable mLocationNoResultDrawable;
    private LocationManager mLocationManager = null;
    private boolean mLocationProviderIsActive;
    private TextView mLocationSectionUpperText;
    private ImageView mLocationImage;
    private volatile boolean locationUpdatesActive;
    private boolean needToUpdateLocationFromProvider;
    private final GeoUtil geoUtil = new GeoUtil();
    private long mLastSwapTime = -1L;

    @Override
    public void onStart() {
        super.onStart();
        // Updates are requested only after location permission is granted. A denial leaves the
        // location row in its reset state.
        if (!locationUpdatesActive) {
            mContainerActivity.performTaskOnPermissionsGranted((granted)->{
                if (granted) {
                    startLocationUpdates();
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * The location UI is reset on stop so a later onStart starts again from the no-result state.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopLocationUpdates();
        resetLocationTextHint();
        resetLocationText();
        mLocationImage.setImageDrawable(mLocationNoResultDrawable);
    }

    /**
     * The flag is cleared even when no updates were registered, so calling this repeatedly is
     * harmless.
     */
    private void stopLocationUpdates() {
        if (locationUpdatesActive) {
            mLocationManager.removeUpdates(this);
            DarioUtils.log("");
        }
        locationUpdatesActive = false;
    }

    /**
     * A null manager falls back to the system service. Only GPS or network count as enabled, so a
     * best provider of passive or any other kind returns false.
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

    /**
     * mLocationManager starts as null and is dereferenced here without a check, so it must be
     * assigned before onStart can reach this method.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        Criteria criteria = new Criteria();
        String bestAvailable = mLocationManager.getBestProvider(criteria, true);
        mLocationProviderIsActive = isLocationProviderEnabled(mLocationManager);
        if (!isEditExistingEvent) {
            boolean isAvailable = mLocationProviderIsActive;
            // A network-provider fix also needs live connectivity. A GPS fix depends only on
            // whether the provider is enabled.
            if (bestAvailable != null && bestAvailable.equals(LocationManager.NETWORK_PROVIDER)) {
                isAvailable = NetworkUtils.isNetworkAvailable((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
            }
            if (isAvailable) {
                // The "..." hint marks a pending fix until onLocationChanged arrives.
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

    private void checkCurrentReference() {
        DBAdapter adapter = getDBAdapter();
        if (adapter == null) {
            updateMealReference(MealReference.NONE);
            return;
        }
        DarioEventGlucoseMeasurement glucoseEvent = (DarioEventGlucoseMeasurement) adapter.getEventLatestByType(DarioEventType.GLUCOSE_MEASUREMENT);
        // 180 * 60 * 1000 = 10,800,000 ms, which is three hours. Only a BEFORE reading newer than
        // this turns the default into AFTER.
        final long intervalForBedTimeGlucoseEvent = 180 * 60 * 1000l;
        // The stored meal reference is a string, so it is compared with the enum's toString() and
        // not with the enum itself.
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

    private void upClipAllChildren(View v) {
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                upClipAllChildren(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Switcher positions run 0 to 3 for FASTING, BEFORE, AFTER and BEDTIME. NONE, and any other
     * value through the fall-through default, clears the selection.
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

    /**
     * This takes a single fix: the first location received starts the lookup task and stops
     * further updates.
     */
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

}
