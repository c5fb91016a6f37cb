package com.cynevia.darioandroid.fragments.entry;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.utils.GeoUtil;
import com.cynevia.darioandroid.fragments.entry.utils.LocationDataHolder;
import com.cynevia.darioandroid.fragments.entry.utils.ResultCallback;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.response.RunKeeperFitnessActivitiesResponse;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.popups.CropImagePopup;
import com.cynevia.darioandroid.popups.DateActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.LocationActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.ImageUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import com.cynevia.darioandroid.belnovel.BelnovelControl;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DataEntryFragment extends BaseFragmentWithDelayedTasks implements
        RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener, LocationListener, UpdateListener<MembershipModel> {

    public static ArrayList<CarbsItem> sCalculatedCarbs;
    private long mTimeStamp;
    private View mDateSection;
    private TextView mDateSectionUpperText;
    private TextView mDateSectionLowerText;
    private int mDefaultColor;
    private int mHighGlucoseColor;
    private int mRangeColor;
    private int mLowGlucoseColor;
    private float mHighGlucose;
    private float mLowGlucose;
    private float[] mPreMealTarget;
    private float[] mPostMealTarget;
    private float[] mBedtimeTarget;
    private float[] mGeneralRangeTarget;
    private float[] mFastingTarget;
    private MealReference mMealReference = MealReference.NONE;
    private View mLocationSection;
    private TextView mLocationSectionUpperText;
    private TextView mLocationSectionLowerText;
    private TextView mGlucoseInfoTextView;
    private MultiButtonSwitcher mGlucoseButtonSwitcher;
    private DarioInputValueView mGlucoseValueView;
    private DataEntryGlucoseHeaderView mGlucoseHeaderView;
    private View addGlucoseButtonsContainer;
    private LeftSlidableItemView mGlucoseSlidableItemView;
    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private DataChecker mDataChecker;
    private ValueObject mGlucoseValueObject;
    private String mMealReferenceGeneralTitle;
    private String[] mMealReferenceTitle;
    private Long mGlucometerDeviseId;
    private DataEntryHypoSmsEventDataHolder mHypoEventDataHolder;
    private DarioEventStaticDataChange mBgUnitProperty;
    private boolean fromGlucometer;
    private boolean generalFromGlucometer;
    private boolean mIsFirstGlucoseRangeCheck;
    private ImageView mLocationImage;
    private Drawable mLocationFoundDrawable;
    private Drawable mLocationNoResultDrawable;
    private double mLongitude = -1;
    private double mLatitude = -1;
    private final GeoUtil geoUtil = new GeoUtil();
    private LocationManager mLocationManager = null;
    private GlucoseUtils.Status mGlucoseRangeStatus = GlucoseUtils.Status.UNDEFINED;
    private Locale mCurrentLocale;

    /**
     * Fitness activities already added to this entry. The sync helper checks against them to
     * decide whether unsynced data remains.
     */
    protected Set<ExtendedItem> mAddedFitnessActivityItems = new HashSet<>();
    private boolean needToUpdateLocationFromProvider;
    private volatile boolean locationUpdatesActive;
    private boolean mLocationProviderIsActive;

    private void changeGlucoseValueColor(int color) {
        mGlucoseValueView.changeTextColor(color, 300);
    }

    private void checkGlucoseRanges() {
        if (mGlucoseValueView == null || mGlucoseValueView.getValueObject() == null)
            return;

        mDataChecker.checkGlucose();

        Number glucoseInSystemUnits = mGlucoseValueView.getValueObject().getValueInSystemUnits();
        // A value object without a system-unit value resets the status to UNDEFINED and shows the
        // default color without an image.
        if (glucoseInSystemUnits == null) {
            mGlucoseRangeStatus = GlucoseUtils.Status.UNDEFINED;
            updateGlucoseHeaderViewOnGlucoseRangesCheck(mDefaultColor, 0);
            return;
        }

        float glucoseValue = glucoseInSystemUnits.floatValue();
        boolean isMgdl = mBgUnitProperty != null && "mgdl".equals(mBgUnitProperty.getValue());

        float[] target;
        // The target range follows the selected meal reference. NONE and any unlisted reference
        // use the general range.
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
        // The header is repainted only when the status changes. The first-check flag forces one
        // repaint, even when the status still equals its initial UNDEFINED.
        if (mGlucoseRangeStatus == statusNew && !mIsFirstGlucoseRangeCheck)
            return;
        else {
            mIsFirstGlucoseRangeCheck = false;
            mGlucoseRangeStatus = statusNew;
        }

        // Only ABOVE and BELOW show an image. IN_RANGE reuses the range color, and HIGH and LOW
        // get their own colors.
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

    private void updateGlucoseHeaderViewOnGlucoseRangesCheck(final int color, final int imageRes) {
        Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                changeGlucoseValueColor(color);
                mGlucoseHeaderView.setSubHeaderBackground(color);
                mGlucoseHeaderView.setSubHeaderImageResource(imageRes);
            }
        };

        // Glucometer readings update the header at once. Other updates are passed to
        // executeTaskOnMenuClosed instead.
        if (generalFromGlucometer) {
            updateTask.run();
        } else {
            executeTaskOnMenuClosed(updateTask);
        }
    }

    private void initDate() {
        final Calendar c = Calendar.getInstance();
        final long now = c.getTimeInMillis();
        // A negative timestamp means no time has been set yet, so the entry defaults to the
        // current time.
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
                        // DAY_OF_YEAR is 1-based, so 1 is subtracted to give a zero-based day. The
                        // "now" value is captured once in initDate, not when the sheet opens.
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
        // "KK" gives hours 0–11 alongside the AM/PM marker. The time pattern uses the default
        // locale, while the date below uses mCurrentLocale.
        SimpleDateFormat timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(getActivity()) ? "HH:mm" : "KK:mm a");
        mDateSectionUpperText.setText(timeFormat.format(new Date(mTimeStamp)));

        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, mCurrentLocale);
        mDateSectionLowerText.setText(dateFormat.format(new Date(mTimeStamp)));
    }

    private void startUpdateLocationTask(double latitude, double longitude) {
        // The provider is marked active even when no address lookup starts, which unlocks the
        // location section's click handler.
        mLocationProviderIsActive = true;
        // Once the user has edited the location by hand, this flag is false, so later provider
        // fixes only record the provider as active and no longer overwrite the typed text.
        if (needToUpdateLocationFromProvider) {
            // Pending lookups are cancelled so that only the latest fix's address reaches the
            // labels.
            geoUtil.cancelTasks();
            mLatitude = latitude;
            mLongitude = longitude;
            geoUtil.decodePlaceAsync(latitude, longitude,
                    new ResultCallback<LocationDataHolder>() {
                        @Override
                        public void onResult(LocationDataHolder locationData) {
                            Log.d("Geo", "onResult: " + locationData);
                            // A null or empty lookup result clears any hints and shows the
                            // no-reception title and icon. The existing text is left in place.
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

    /**
     * Date and location editing are disabled when the entry came from a glucometer, through either
     * flag.
     */
    private boolean isGmEvent() {
        return fromGlucometer || generalFromGlucometer;
    }

    private void initLocale() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Location updates start only after the fine and coarse permissions are granted. A denial
        // leaves the section inactive.
        mContainerActivity.performTaskOnPermissionsGranted(granted -> {
            if (granted) {
                startLocationUpdates();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mLocationSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing is ignored until a provider has become active, and it is always ignored
                // for glucometer events.
                if (!mLocationProviderIsActive || isGmEvent()) {
                    return;
                }
                geoUtil.cancelTasks();
                // This turns off provider-driven address updates before the sheet opens, so a fix
                // arriving meanwhile cannot overwrite what the user is editing.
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
                                    // Updates stop only when the user actually changed the text,
                                    // so the typed location is not replaced by a later fix.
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
        // The fetched list is not read. The blinking point depends only on the async check against
        // the already added activity items.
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

    public void updateValues(Number glucoseInSystemUnits, Number carbsInSystemUnits, MealReference reference) {
        // This is marked closed before checkGlucoseRanges runs below, because that call routes
        // header updates through executeTaskOnMenuClosed for non-glucometer entries.
        setMenuClosed(true);
        // Only a positive value counts as a measurement. Null, zero or a negative value removes
        // the glucose entry.
        if (glucoseInSystemUnits != null && glucoseInSystemUnits.floatValue() > 0) {
            updateMealReference(reference);
            // Switcher and title updates are posted 100 ms later instead of running in this call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mMealReference == MealReference.NONE) {
                            mGlucoseButtonSwitcher.deselectAllViews();
                            mGlucoseInfoTextView.setText(mMealReferenceGeneralTitle);
                        } else {
                            // The enum ordinal is used both as the index into mMealReferenceTitle
                            // and as the switcher position, so the MealReference constant order
                            // must match the title array and the button order. Any failure here is
                            // caught and ignored.
                            int position = mMealReference.ordinal();
                            mGlucoseInfoTextView.setText(mMealReferenceTitle[position]);
                            mGlucoseButtonSwitcher.setSelectedViewNumber(position);
                        }
                    } catch (Exception e) {
                        //not important
                    }
                }
            }, 100);

            // The value object is created once and reused afterwards. The minimum of 0 on the
            // user-unit formatter is set only at creation.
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
            // The value object holds only the part of the total that is not already covered by the
            // extended carbs. For example, a total of 60 with an extended value of 20 stores 40.
            mCarbs.getValueObject().setValueInSystemUnits(carbsInSystemUnits.floatValue() - mCarbs.getExtendedValue());
            mCarbs.setValue(mCarbs.getValueObject());
        } else {
            // Clearing carbs also drops the shared static sCalculatedCarbs list, which belongs to
            // the class rather than this instance.
            mCarbs.getValueObject().setValueInSystemUnits(null);
            mCarbs.setValue(mCarbs.getValueObject());
            mCarbs.clear();
            mCarbs.hideDropDown();
            sCalculatedCarbs = null;
        }
        mDataChecker.checkCarbs();
        checkDoneButton();
    }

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
        Criteria criteria1 = new Criteria();
        // Empty criteria combined with enabledOnly=true pick the best provider that is currently
        // enabled.
        String provider = mLocationManager.getBestProvider(criteria1, true);

        if (isLocationProviderEnabled(mLocationManager)) {
            locationUpdatesActive = true;
            // "..." is shown as a waiting hint until the first address lookup returns.
            setLowerLocationTextHintOnly("...");
            requestLocationUpdate(provider);
        } else {
            // With no enabled provider, the no-reception state is shown and no updates are
            // requested.
            mLocationImage.setImageDrawable(mLocationNoResultDrawable);
            mLocationSectionUpperText.setHint(mRes.getString("QDENoGPSReceptionTitle"));
            mLocationSectionLowerText.setHint("");
        }
    }


    @SuppressLint("MissingPermission")
    private void requestLocationUpdate(String provider) {
        mContainerActivity.performTaskOnPermissionsGranted(granted -> {
            if (granted) {
                // Both the best enabled provider and the network provider are registered with zero
                // minimum time and distance. Every fix from either one calls back into this
                // fragment.
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                mLocationProviderIsActive = true;
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void showCropImagePopup(int picture_width, int picture_height, final String imagePath) {
        mContainerActivity.getPopupsController().showCropImagePopup(picture_width, picture_height, imagePath, new CropImagePopup.CropImageListener() {
            @Override
            public void imageCropped(Bitmap croppedBitmap) {
                // Wide crops are scaled down to a width of 300 while keeping the aspect ratio. For
                // example, 1200x900 gives a factor of 4 and a result of 300x225. Narrower images
                // are kept as they are.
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
            // Request codes 13 and 23 are both handled as an image pick.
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
                // The save runs only if the holder asked to save on SMS sent, and it receives
                // whether the SMS activity returned OK. The holder is kept for glucometer events
                // and dropped otherwise.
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
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            // Without returned data the picture was taken by the camera into the temp file
            if (data == null || data.getData() == null) {
                uri = Uri.fromFile(ImageUtils.getTempBitmapFile(mApp));
            } else {
                uri = data.getData();
            }

            final String path = ImageUtils.getRealPathFromURI(uri, getActivity());
            showCropImagePopup(DataEntryExtendedCarbsFragment.PICTURE_WIDTH, DataEntryExtendedCarbsFragment.PICTURE_HEIGHT, path);
        }
    }

}
