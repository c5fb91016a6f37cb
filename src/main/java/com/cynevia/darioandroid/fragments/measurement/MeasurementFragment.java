/*
 * Runs the main glucose measurement screen. It builds a presenter from the launching intent's
 * extras and then turns each glucometer notification passed to handleGMNotification into one
 * visible state of the measurement circle: connecting, insert strip, add blood, measuring, result
 * or an error. A finished result is written to shared preferences under keys such as
 * lastMeasureResult, lastMeasureTime and lastMeasureResultRangeStatus. showLastMeasurementInfo and
 * updateMeasurementCircle read these keys back, and updateMeasurementCircle clears them once the
 * result is 15 minutes old. The notification handlers set the flags mIsGlucometerConnected,
 * mIsCurrentlyMeasuring, mIsGotResults and mCanDisplayLastResult, and these flags decide which
 * state may replace the current one. onCreateView must run before any handler, because it binds
 * the views and creates the presenter that the handlers call.
 */
package com.cynevia.darioandroid.fragments.measurement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amazonaws.services.cognitoidentity.model.ResourceNotFoundException;
import com.appsee.Appsee;
import com.google.gson.JsonArray;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioLocalizedActivity;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid._devmode.graph.GraphSignalFragment;
import com.cynevia.darioandroid._devmode.tool.DevTools;
import com.cynevia.darioandroid.butterknife.ButterKnifeGenericFunctions;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.InsertDetectorView;
import com.cynevia.darioandroid.custom.MeasurementCircleView;
import com.cynevia.darioandroid.custom.base.FontTextViewToolTip;
import com.cynevia.darioandroid.custom.base.FrameLayoutToolTip;
import com.cynevia.darioandroid.custom.base.IToolTipView;
import com.cynevia.darioandroid.custom.measurementStatistics.MeasurementStatistics;
import com.cynevia.darioandroid.custom.text.AutoResizeTextView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventBatteryVoltage;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.emergencymode.EmergencyModeHelper;
import com.cynevia.darioandroid.fragments.SendLogsFragment;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.chat.ChatTransitFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.header.CounterTextView;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.help.support.SupportFragment;
import com.cynevia.darioandroid.fragments.help.support.SupportMeasurementStateView;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.measurement.presenter.MeasurementPresenterStateManager;
import com.cynevia.darioandroid.fragments.measurement.presenter.PresenterStateManager;
import com.cynevia.darioandroid.fragments.membership.MembershipFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.glucometer.GlucoMeasure;
import com.cynevia.darioandroid.glucometer.StateMachineComm;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataDarioEventFactory;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.DarioNotificationsParser;
import com.cynevia.darioandroid.notifications.audit.DarioNotificationLogout;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationBadStrip;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationBatteryData;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationCheckStrip;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationConnect;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDeviceInfo;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDisconnected;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationFreshStrip;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationJckConnected;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationMeasuring;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationNoStrip;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationResult;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationShutDown;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationSignalIntegrity;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSync;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.popups.InfoAlertPopup;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.ClientAppInfoHelper;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.DisplayUtils;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.cynevia.darioandroid.utils.LocalizationUnitsHelper;
import com.cynevia.darioandroid.utils.PreferencesUtils;
import com.cynevia.darioandroid.utils.torch.LedFunctionalityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;

/**
 * View half of the measurement MVP contract. The presenter calls the show, hide and update methods
 * here, and the fragment passes lifecycle changes, taps and glucometer events back to the
 * presenter through mMeasurementFragmentPresenter.
 */
public class MeasurementFragment extends BaseFragmentWithDelayedTasks implements InterfaceMeasurementMVP.MeasurementViewOps {

    /**
     * Key of an int in the activity's private preferences. getMeasurementStatisticsStateIndex
     * reads it and clearMeasurementStatisticsStateIndex deletes it.
     */
    private static final String MEASUREMENT_STAT_VIEW_INDEX_PREF = "MEASUREMENT_STAT_VIEW_INDEX_PREF";
    /**
     * Value getMeasurementStatisticsStateIndex returns when the preference key is absent.
     */
    private static final int DEFAULT_MEASUREMENT_STAT_VIEW_INDEX = 1;

    /**
     * Bundle flag read by updateArgumentsFromMenu. When it is true the presenter is asked for the
     * control-solution state; when it is false or missing, for the full view.
     */
    public static final String CONTROLSOLUTION_TYPE_FROM_MENU_KEY = "CONTROLSOLUTION_TYPE_FROM_MENU_KEY";
    /**
     * Intent extra read by buildPresenterByIntentMsg. It selects emergency mode only when the
     * control-solution extra is not also true.
     */
    public static final String FLAG_IS_EMERGENCY_MODE = "is_emergency_mode";
    public static final String TAG = ScreenSwitchController.getFragmentTag(MeasurementFragment.class);
    /**
     * Intent extra that selects the control-solution presenter state. It takes precedence over the
     * emergency flag.
     */
    public static final String MEASUREMENT_FG_CONTROL_SOLUTION_TAG = TAG + "_CONTROLSOLUTION";
    /**
     * A stored result counts as current only while 0 <= whole minutes since lastMeasureTime < 15.
     * At 15 minutes isLastMeasureInTimeRange turns false, and updateMeasurementCircle then deletes
     * the stored result keys.
     */
    private static final int MINUTES_TO_KEEP_RESULT = 15;
    /**
     * Length in milliseconds of the measuring arc animation, and the span over which
     * KillableRunnable measures progress. For example, 2500 ms after start the completed fraction
     * is 0.5.
     */
    private static final int PROGRESS_TIME = 5000;
    /**
     * startProgressTimer posts the first progress tick after PROGRESS_INCREMENT * 10 = 100 ms.
     */
    private static final int PROGRESS_INCREMENT = 10;

    private static final boolean HANDLE_NO_BATTERY_EVENTS = false;
    /**
     * Battery value written by noBatteryEvent when the meter reported no battery. setBatteryView
     * returns without touching the icon whenever the latest event carries this value.
     */
    private static final Integer NO_BATTERY_VALUE = -1;
    /**
     * With a limit of 1, the unknown-appliance shutdown case resets mUnrecognizedDeviceNum to 0 on
     * every occurrence, right after incrementing it.
     */
    private static final int UNRECOGNIZED_DEVICE_MAX_NUM = 1;
    private static final int UPDATE_MEASUREMENT_CIRCLE_INTERVAL = 1 * 60 * 1000;    // Update measurement circle every minute
    /**
     * Window for the ten-tap gesture on the circle. A tap more than 30000 ms after the first tap
     * of the current window starts a new window with the count at 1.
     */
    private static final long TIME_TO_INVALIDATE_MULTI_TOUCH_IN_MS = 30000;
    /**
     * Views toggled together by showFullModeViews and hideFullModeViews. ButterKnife's unbind
     * nulls this list, which is why both methods check it first.
     */
    @BindViews({R.id.hey_text, R.id.question, R.id.measurment_statistics, R.id.plus})
    List<View> viewsInFullMeasurementMode;
    /**
     * The activity's private preferences, obtained in onCreateView. They are a separate store from
     * the one PreferencesUtils uses for the last-measurement keys.
     */
    private SharedPreferences mActivitySharedPrefs;

    /**
     * Single-element list wrapping the device info view, so that ButterKnife.apply can show or
     * hide it in emergency mode.
     */
    @BindViews(R.id.measurement_gm_device_info)
    List<View> gmDeviceInfo;

    /**
     * Static, so the value is shared by every instance and survives recreation of the fragment.
     * handleGMNotification stores every notification here except signal-integrity, measuring and
     * result notifications. The replay methods and updateMeasurementCircle pass it back into
     * handleGMNotification to restore the last meter state.
     */
    private static DarioNotification lastNotificationFromGlucometer;
    private Unbinder butterKnifeUnbinder;
    private DarioPreferences mPrefs;

    /**
     * Set by enableScreenButtonsClick(false). While it is true, the plus, chat and membership
     * listeners return without acting.
     */
    private boolean mAreButtonsDisabled;

    /**
     * Set by the self-test shutdown case when the payload byte formats as "0x02". Every call to
     * handleGMNotification clears it first. While it is true, showGeneralEmergencyInstructions
     * leaves the screen unchanged so the self-test message stays visible.
     */
    private boolean isLastErrorVoltage;
    /**
     * Counts unknown-appliance shutdowns. The connect handler and the limit check both reset it to
     * 0.
     */
    private int mUnrecognizedDeviceNum;
    /**
     * Set true by the connect and result handlers and false by the disconnect handler. While it is
     * true, fling, tap-up and the ten-tap gesture are ignored and updateMeasurementCircle does
     * nothing.
     */
    private boolean mIsGlucometerConnected;
    /**
     * Hypo threshold, in the same unit as the stored lastMeasureResult. The initial -1 turns the
     * hypo check off, because checkForHypoAlertAndDisplayWarning requires a positive value.
     */
    private float mMmolHypoAlertValue = -1;
    /**
     * Cleared when a meter session begins: connect, jack, no strip or fresh strip. Set again on
     * disconnect. updateMeasurementCircle and the show-last-result path act only while it is true,
     * so a live session is not painted over by an old result.
     */
    private boolean mCanDisplayLastResult = true;
    @BindView(R.id.measurement_gm_device_info)
    GmDeviceInfoView mGmDeviceInfoView;

    /**
     * Created only when the device reports a camera flash, and null otherwise. Every use checks
     * for null first.
     */
    private LedFunctionalityController mLedController;
    /**
     * Filled by the app component injection in onCreateView. isUserLoggedIn reads it.
     */
    @Inject
    UserStateHolder mUserStateManager;

    @BindView(R.id.main_screen_chat_badge_container)
    FrameLayoutToolTip chatBadgeContainer;

    /**
     * The wrapper listener currently on the chat badge. showChatButton keeps it so it can remove
     * the old wrapper before adding a new one.
     */
    private View.OnClickListener chatOnClickListener;

    @BindView(R.id.main_screen_chat_badge)
    CounterTextView chatBadgeCounter;

    @BindView(R.id.main_screen_chat_badge_icon)
    ImageView chatMainIconView;

    @BindView(R.id.chat_lock_icon)
    View chatLockIconView;

    @BindView(R.id.battery_status)
    ImageView batteryStatus;

    @BindView(R.id.error_text)
    FontTextView mErrorTextView;

    @BindView(R.id.plugin_detector)
    ImageView mMeasureImageView;

    @BindView(R.id.hey_text)
    FontTextViewToolTip mHeyTextView;

    @BindView(R.id.secondary_label)
    TextView mSecondaryMessageTextView;

    @BindView(R.id.measured_state)
    RelativeLayout mMeasuredStateView;

    @BindView(R.id.lastmeasure_block)
    RelativeLayout mLastMeasureStateView;

    @BindView(R.id.lastmeasure_time)
    FontTextView mLastMeasureTime;

    @BindView(R.id.lastmeasure_glucometer_result)
    AutoResizeTextView mLastMeasureResult;
    @BindView(R.id.lastmeasure_glucometer_serial)
    TextView mLastMeasureSerial;
    @BindView(R.id.lastmeasure_glucometer_temp)
    FontTextView mLastMeasureTemperature;
    @BindView(R.id.lastmeasure_glucometer_curr)
    FontTextView mLastMeasureCurrent;

    @BindView(R.id.technician_container)
    RelativeLayout mTechnicianView;

    @BindView(R.id.technician_signal_integrity)
    FontTextView mTechSignalIntegrityTextView;

    @BindView(R.id.connect_invite_label)
    FontTextView mInstructionMessageTextView;
    @BindView(R.id.gmstate_centered_label)
    FontTextView mGmCenteredMessageTextView;
    @BindView(R.id.insert_detector)
    InsertDetectorView mInsertDetector;
    @BindView(R.id.default_state)
    RelativeLayout mInitialView;

    @BindView(R.id.measurement_circle_layout)
    View mMeasurementCircleLayout;

    @BindView(R.id.measured_small_text_inrange)
    FontTextView mMeasureInRangeTextView;
    @BindView(R.id.measured_big_text)
    FontTextView mMeasureResultTextView;
    @BindView(R.id.measured_time_label)
    FontTextView mMeasureAboveTextView;

    /**
     * Number of ACTION_UP events counted in the current ten-tap window.
     */
    private int multiTouchCounter = 0;
    /**
     * Wall-clock time of the first tap in the current window. A value of 0 means no window is
     * open.
     */
    private long firstTouchTimeStampe = 0;

    @BindView(R.id.measurment_statistics)
    MeasurementStatistics mMeasurementStatistics;

    /**
     * Created once by buildPresenterByIntentMsg. Its state, such as full view, control solution or
     * emergency, comes from the intent.
     */
    InterfaceMeasurementMVP.MeasurementPresenterOps mMeasurementFragmentPresenter;
    /**
     * Looked up by id in onCreateView rather than bound by ButterKnife, so unbind does not null
     * it.
     */
    MeasurementCircleView mProgressMeasurementCircle;

    /**
     * Set when a result is accepted. Later result notifications are dropped until the no-strip or
     * disconnect handler clears it, so one strip produces one saved result.
     */
    private boolean mIsGotResults;
    /**
     * Uptime reference taken by startProgressTimer and read by KillableRunnable to compute the
     * completed fraction.
     */
    private long mTimerStartTime;
    private Handler mTimerHandler;
    private Handler mUpdateTimeHandler;
    /**
     * Created in onCreateView and killed on pause and in updateMeasurementCircle.
     */
    private UpdateMeasurementRunnable mUpdateMeasurementRunnable;
    /**
     * One instance reused for every measurement. init() re-arms it after killMe() has stopped it.
     */
    private final KillableRunnable mUpdateTimeTask = new KillableRunnable();

    /**
     * Re-read from the global tech mode setting on each updateFragmentState. It switches result
     * display to the technician layout and makes openQde save the result directly.
     */
    private boolean mIsTechnicianMode;
    /**
     * Set by the measuring handler and cleared by the result, no-strip, shutdown, connect and
     * disconnect handlers and by KillableRunnable.killMe. While it is true, check-strip and repeat
     * measuring notifications are ignored and updateFragmentState only refreshes the "Measuring"
     * text.
     */
    private boolean mIsCurrentlyMeasuring;
    /**
     * Makes the "plugged in" alert appear once per connection. It is reset on disconnect and in
     * onStop.
     */
    private boolean mIsPluginAlertDisplayedAlready;

    /**
     * Bound to the thread that constructs the fragment. handleGMNotification uses it to post the
     * glucometer event log instead of logging inline.
     */
    private Handler handler = new Handler();

    /**
     * Creates the screen. Binding has to come before buildPresenterByIntentMsg, because the
     * builder receives the bound mMeasurementStatistics view. The presenter is told onViewCreated
     * only after handlers, the LED controller and listeners exist, so anything it calls back into
     * finds them ready.
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DarioUtils.logI("");

        // Fills mUserStateManager. This must happen before updateFragmentState calls
        // isUserLoggedIn.
        Dario.getInstance().getAppComponent().inject(this);

        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        mRootView = inflater.inflate(R.layout.measurement_fragment, null);

        butterKnifeUnbinder = ButterKnife.bind(this, mRootView);
        mProgressMeasurementCircle = (MeasurementCircleView) mRootView.findViewById(R.id.measurement_progress);

        // The extras of the activity's intent decide whether the presenter starts in full view,
        // control solution or emergency mode.
        buildPresenterByIntentMsg(getActivity().getIntent());

        setMenuClosed(true);

        mPrefs = mApp.getPreferences();

        mActivitySharedPrefs = this.getActivity().getPreferences(Context.MODE_PRIVATE);

        mUpdateTimeHandler = new Handler();
        mTimerHandler = new Handler();
        // Starts in the killed state. It only reschedules itself while its killMe flag is false.
        mUpdateMeasurementRunnable = new UpdateMeasurementRunnable();

        final PackageManager pm = Dario.getInstance().getPackageManager();
        // The LED controller is tied to the measurement_led_button checkbox and exists only on
        // devices with a flash.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            mLedController = new LedFunctionalityController((CheckBox) mRootView.findViewById(R.id.measurement_led_button), mContainerActivity);
        }

        initListeners();

        // Lets the base layout slide while this screen is shown. The fresh-strip handler turns
        // sliding off during a measurement.
        mContainerActivity.getBaseLayout().setSlideAllowed(true);

        mMeasurementFragmentPresenter.onViewCreated();
        Appsee.markViewAsSensitive(mHeyTextView);
        return mRootView;
    }

    /**
     * Chooses the presenter state. A true control-solution extra wins; otherwise a true emergency
     * extra is used; missing, empty or all-false extras give FULL_VIEW. For example, extras
     * {is_emergency_mode=true} select EMERGENCY_MODE, and adding the control-solution flag as true
     * selects CONTROL_SOLUTION instead. The outer condition guarantees that one of the two inner
     * branches matches.
     */
    private void buildPresenterByIntentMsg(Intent msg) {
        MeasurementPresenterStateManager.MeasurementPresenterBuilder builder = new MeasurementPresenterStateManager
                .MeasurementPresenterBuilder(this, mMeasurementStatistics);
        Bundle extraParameters = msg.getExtras();
        if (extraParameters != null && !extraParameters.isEmpty() &&
                (extraParameters.getBoolean(MEASUREMENT_FG_CONTROL_SOLUTION_TAG) || extraParameters.getBoolean(FLAG_IS_EMERGENCY_MODE))) {
            if (extraParameters.getBoolean(MEASUREMENT_FG_CONTROL_SOLUTION_TAG)) {
                builder.setState(PresenterStateManager.PRESENTER_STATE.CONTROL_SOLUTION);
            } else if (extraParameters.getBoolean(FLAG_IS_EMERGENCY_MODE)) {
                builder.setState(PresenterStateManager.PRESENTER_STATE.EMERGENCY_MODE);
            }
        } else {
            builder.setState(PresenterStateManager.PRESENTER_STATE.FULL_VIEW);
        }
        mMeasurementFragmentPresenter = builder.build();
    }

    /**
     * The presenter is notified while the views are still bound. unbind then nulls the ButterKnife
     * fields, which the null checks in the full-mode and device-info methods account for.
     */
    @Override
    public void onDestroyView() {
        DarioUtils.logI("");
        mMeasurementFragmentPresenter.onViewDestroyed();
        butterKnifeUnbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Shows the greeting, help, statistics and plus views together. Nothing happens when the list
     * has been unbound.
     */
    @Override
    public void showFullModeViews() {
        if(viewsInFullMeasurementMode!=null) {
            ButterKnife.apply(viewsInFullMeasurementMode, ButterKnifeGenericFunctions.VISIBLE);
        }

    }

    /**
     * Hides the same group that showFullModeViews shows. Nothing happens when the list has been
     * unbound.
     */
    @Override
    public void hideFullModeViews() {
        if(viewsInFullMeasurementMode!=null) {
            ButterKnife.apply(viewsInFullMeasurementMode, ButterKnifeGenericFunctions.GONE);
        }
    }

    /**
     * Emergency-mode idle screen with a connect-plug icon and two lines of text. The
     * GMServerConnectDevice string must contain a newline: the part before it goes to the
     * instruction label and the part after it to the secondary label.
     */
    @Override
    public void showGeneralEmergencyInstructions() {
        if(isLastErrorVoltage) return;
        hideAllLayers();
        mInitialView.setVisibility(View.VISIBLE);

        mMeasureImageView.setImageResource(R.drawable.connect_plug);
        mMeasureImageView.setVisibility(View.VISIBLE);

        // Split on "\n" for the same two-line layout that the no-strip and check-ok screens use.
        String serverMessage = mRes.getString("GMServerConnectDevice");
        List<String> asList = Arrays.asList(serverMessage.split("\n"));
        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTimeInsertNewStrip);
        float size = getResources().getDimension(R.dimen.dario_ts18);
        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setText(asList.get(0));

        mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setText(asList.get(1));
    }

    /**
     * Shows and fills the device info block only for a non-null device. A null device leaves its
     * visibility unchanged.
     */
    @Override
    public void showEmergencyModeGlucoViewsIn(DriverDevice driverDevice) {
        if(driverDevice!=null) {
            mGmDeviceInfoView.updateDeviceInfo(driverDevice);
            if(gmDeviceInfo!=null) {
                ButterKnife.apply(gmDeviceInfo, ButterKnifeGenericFunctions.VISIBLE);
            }
        }
    }

    /**
     * Hides the device info block used in emergency mode.
     */
    @Override
    public void hideEmergencyModeGlucoViewsIn() {
        if(gmDeviceInfo!=null) {
            ButterKnife.apply(gmDeviceInfo, ButterKnifeGenericFunctions.GONE);
        }
    }

    /**
     * Help button handler. Any exception raised while showing the popup is printed and not
     * rethrown.
     */
    @OnClick(R.id.question)
    void showHelp(){
        try {
            MeasurementFragment.this.handleQuestionButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-evaluates the battery icon from the latest stored battery event. Because device is null
     * here, isShowBatteryStatus is false, so the icon is hidden whenever an event is found. A
     * missing DB, an empty table or a NO_BATTERY_VALUE event leaves the icon unchanged.
     */
    @Override
    public void onResume() {
        DarioUtils.logI("");

        setBatteryView(false, null, null);
        super.onResume();
    }

    /**
     * Registers the sync-finished observer and the LED observers while the fragment is started.
     * onStop undoes both.
     */
    @Override
    public void onStart() {
        DarioUtils.logI("");
        Dario.getNotificationManager().registerObserver(syncStateObserver);

        if (mLedController != null) {
            mLedController.registerObservers();
        }

        super.onStart();
    }

    /**
     * Removes this fragment's observers for the sync and logout notification classes, stops the
     * LED observers and re-allows the plug-in alert for the next start.
     */
    @Override
    public void onStop() {
        DarioUtils.logI("");

        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationSync.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationLogout.class);

        if (mLedController != null) {
            mLedController.unregisterObservers();
        }
        mIsPluginAlertDisplayedAlready = false;
        super.onStop();
    }

    /**
     * Stops the minute timer and runs the disconnect handler with a fresh notification. Pausing
     * therefore resets the connection flags and redraws the circle as if the meter had been
     * unplugged.
     */
    @Override
    public void onPause() {
        DarioUtils.logI("");
        stopMeasurementUpdateTimer();
        handleDarioNotificationDisconnected(new DarioGMNotificationDisconnected());

        super.onPause();

        if (mLedController != null) {
            mLedController.pause();
        }
    }

    /**
     * A hidden value of false means the fragment has just become visible, and the presenter is
     * told it appeared. True means it is now hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DarioUtils.log("prior state was:" + hidden);

        if (!hidden) {
            mMeasurementFragmentPresenter.onViewAppeared();
        } else {
            mMeasurementFragmentPresenter.onViewDisappeared();
        }

    }

    /**
     * When a sync finishes, reloads the statistics, refreshes the circle and re-reads the user
     * names. Any exception is caught and dropped, so a failed refresh leaves the screen as it was.
     */
    private final DarioNotificationObserver<DarioNotificationSyncFinished> syncStateObserver =
            new DarioNotificationObserver<DarioNotificationSyncFinished>(this, DarioNotificationSyncFinished.class) {
                @Override
                public void onNotify(DarioNotificationSyncFinished notification) {
                    try {
                        mMeasurementStatistics.loadStatisticsData();
                        updateMeasurementCircle();

                        if (mContainerActivity != null) {
                            mContainerActivity.getFirstAndLastUserNamesFromDB();
                        }

                    } catch (Exception e) {
                    }
                }
            };


    /**
     * Builds the greeting from the MCHeyLabel string and the first name, for example label L and
     * name N give "L N". When either is null no name is appended, so a null label stays null.
     */
    private void updateUserName() {
        mContainerActivity.getFirstAndLastUserNamesFromDB();
        String firstName = mContainerActivity.getFirstUserName();
        String mchey = mRes.getString("MCHeyLabel");
        String hey = mchey;
        if ((firstName != null) && (mchey != null)) {
            hey += " " + firstName;
        }
        mHeyTextView.setText(hey);
    }

    /**
     * Re-applies strings after a localization change: the greeting, the statistics labels, the
     * in-range label and the device info labels. It also makes the progress circle visible.
     */
    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        DarioUtils.logI("");

        updateUserName();

        mRootView.findViewById(R.id.measurement_progress).setVisibility(View.VISIBLE);

        mMeasurementStatistics.applyLocalization(res, reason);

        mMeasureInRangeTextView.setText(mRes.getString("DashboardStatisticsInRange"));

        mGmDeviceInfoView.updateLabels(res);
    }

    /**
     * Refresh entry point. It returns early unless the user is logged in or emergency mode is
     * active, and the fragment is visible, added and attached. The presenter always hears about
     * the measuring state first. During a measurement only the "Measuring" text changes. Otherwise
     * the one-shot instructions flag is cleared, the header and technician mode are refreshed, and
     * an expired last result triggers a circle update once the menu closes.
     */
    @Override
    public void updateFragmentState() {

        if ((!isUserLoggedIn() && !EmergencyModeHelper.isInEmergencyMode()) || isHidden() || !isAdded() || getActivity() == null) {
            return;
        }

        mMeasurementFragmentPresenter.onUpdateFragmentState(mIsCurrentlyMeasuring);

        // A tapped reminder resets both activity-wide event flags when this screen refreshes.
        if (TabDarioActivity.bReminderTapped) {
            TabDarioActivity.bReminderTapped = false;
            TabDarioActivity.newEventHappened = false;
        }

        if (mIsCurrentlyMeasuring) {
            mInstructionMessageTextView.setText(mRes.getString("Measuring"));
            return;
        }

        // A stored "true" for show_instructions is switched to "false", so the instructions
        // preference is consumed once.
        String showInstructions = PreferencesUtils.getSharedPreferences(mContainerActivity, getResources().getString(R.string.show_instructions_key));
        if (showInstructions != null && showInstructions.equals("true")) {
            PreferencesUtils.setSharedPreference(mContainerActivity, getResources().getString(R.string.show_instructions_key), "false");
        }

        updateHeaderType();
        // If the tech mode setting cannot be read, the activity logs the user out instead of
        // continuing with a stale mode.
        try {
            mIsTechnicianMode = Dario.getGlobalSettings().getTechModeSetting().isEnabled();
        } catch (Exception e) {
            mContainerActivity.logoutAfterOtherUserReminderOccured();
        }

        // Only an expired or missing stored result needs the circle recomputed. A current one is
        // left on screen.
        if (!isLastMeasureInTimeRange()) {
            executeTaskOnMenuClosed(new Runnable() {
                @Override
                public void run() {
                    MeasurementFragment.this.updateMeasurementCircle();
                }
            });
        }

    }

    /**
     * While the meter is connected, replays the last stored notification when the stored result is
     * too old or result display is blocked. It is the complement of the result branch in
     * showLastMeasureOrHandleLastNotificationWhenGlucoIsConnected.
     */
    @Override
    public void handleLastNotificationIfGlucoConnected() {
        if (mIsGlucometerConnected) {
            if ((!isLastMeasureInTimeRange() || !mCanDisplayLastResult) && (lastNotificationFromGlucometer != null)) {
                handleGMNotification(lastNotificationFromGlucometer);
            }
        }
    }

    /**
     * While the meter is connected, either shows the stored result once the menu closes (when it
     * is under 15 minutes old and display is allowed) or replays the last meter notification.
     * Nothing happens when the meter is disconnected.
     */
    @Override
    public void showLastMeasureOrHandleLastNotificationWhenGlucoIsConnected() {
        if (mIsGlucometerConnected) {
            if (isLastMeasureInTimeRange() && mCanDisplayLastResult) {
                executeTaskOnMenuClosed(new Runnable() {
                    @Override
                    public void run() {
                        MeasurementFragment.this.showLastMeasurementInfo(Dario.getCurrentConnectedDevice());
                    }
                });
            } else if (lastNotificationFromGlucometer != null) {
                handleGMNotification(lastNotificationFromGlucometer);
            }
        }
    }

    /**
     * Battery alert popup. It is skipped when the device is null or older than the minimum
     * glucometer version setting. isLowBattery chooses the low-battery or no-battery title, body
     * and icon, and the popup's OK button is hidden. Exceptions are printed and swallowed.
     */
    final void openBatteryPopup(boolean isLowBattery, DriverDevice device) {
        if(!isShowBatteryStatus(device)) {
            if(Dario.ENVIRONMENT.isShowHints()) {
                DevTools.showHint("Battery popup is not shown: "+((device == null) ? "device is null" : "version = " + device.getVersion()));
            }
            return;
        }

        try {
            Map<String, Object> popupParams = new HashMap<>();

            if (isLowBattery) {
                popupParams.put("title", mRes.getString("MVLowBatteryLevelAlertTitle"));
                popupParams.put("body", mRes.getString("MVLowBatteryLevelAlertMessage"));
                popupParams.put("icon", R.drawable.low_battery);
            } else {
                popupParams.put("title", mRes.getString("MVNoBatteryLevelAlertTitle"));
                popupParams.put("body", mRes.getString("MVNoBatteryLevelAlertMessage"));
                popupParams.put("icon", R.drawable.no_battery);
            }

            mContainerActivity.getPopupsController().showAlertPopup(popupParams);
            mContainerActivity.getPopupsController().hideOkButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a battery event for the device and then updates the icon. With isNoBattery the event
     * carries NO_BATTERY_VALUE, so setBatteryView returns early and shows no dialog. Otherwise
     * showDialog is true and a low reading opens the popup.
     */
    private void noBatteryEvent(DriverDevice device, boolean isNoBattery) {
        DarioEventBatteryVoltage darioEventBatteryVoltage = new DarioEventBatteryVoltage(device);
        if (isNoBattery) {
            darioEventBatteryVoltage.setBatteryData(NO_BATTERY_VALUE);
        }
        DBAdapter dbAdapter = getDBAdapter();
        if (dbAdapter != null) {
            dbAdapter.addEvent(darioEventBatteryVoltage);
        }
        setBatteryView(!isNoBattery, device, darioEventBatteryVoltage);
    }

    /**
     * Asks the presenter for a header only when this fragment's tag is the activity's current one,
     * so a hidden instance does not change the shared header.
     */
    private void updateHeaderType() {
        DarioUtils.log("");
        if(TAG.equals(TabDarioActivity.getCurrentFragmentTag())) {
            mMeasurementFragmentPresenter.onHeaderTypeRequested();
        }
    }

    /**
     * Resets the circle's second color to white, hides the technician view and tells the
     * presenter. It does nothing when detached or when the circle, technician view or presenter is
     * not set yet.
     */
    public void updateHeader_again() {
        if (!this.isDetached() && mProgressMeasurementCircle != null && mTechnicianView != null && mMeasurementFragmentPresenter != null) {
            mProgressMeasurementCircle.getMeasurementCircleProgress().setUseSecondColor(Color.WHITE);
            mTechnicianView.setVisibility(View.GONE);
            mMeasurementFragmentPresenter.onUpdateHeader_againInvoked();
        }
    }

    /**
     * Shows the measurement help text in a top-aligned popup whose button uses the QDECloseTitle
     * string.
     */
    private void handleQuestionButtonClick() {
        mContainerActivity.getPopupsController().showTopAlignedPopup(
                getStringByKey("IPMeasurementTitle"),
                getStringByKey("IPMeasurementMessage"),
                getStringByKey("QDECloseTitle"),
                false);
    }

    /**
     * Sets up the plus button so that one accepted tap opens data entry with deviceId 0. The
     * listener then removes itself, so repeated taps cannot push the screen twice. A tap while
     * buttons are disabled returns before the removal, so the listener stays armed. Calling
     * initPlusButton again re-arms it.
     */
    @Override
    public void initPlusButton() {

        mRootView.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View plus) {
                DarioUtils.hideKeyboardClearFocus(mContainerActivity);

                if (mAreButtonsDisabled) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("animation_type", true);
                bundle.putLong("deviceId", 0L);

                mContainerActivity.switchMenuFragment(DataEntryTransitFragment.TAG, true, bundle);
                // Remove the listener after the first click
                plus.setOnClickListener(null);
            }
        });
    }

    /**
     * Stores the hypo threshold that checkForHypoAlertAndDisplayWarning compares stored results
     * against.
     */
    @Override
    public void updateHypoAlertValue(float mmolHypoAlertValue) {
        this.mMmolHypoAlertValue = mmolHypoAlertValue;
    }

    /**
     * Circle gestures used while no meter is connected. A fling up sends 1 to the presenter and a
     * fling down sends -1. A tap-up opens the logbook with the back-button argument set.
     */
    @Override
    public void activateMeasurementCircleFling() {
        mProgressMeasurementCircle.setFlingListener(new MeasurementCircleView.OnFlingListener() {
            @Override
            public void onFling(boolean isDirectionUp) {
                if (!mIsGlucometerConnected) {
                    mMeasurementFragmentPresenter.onFling(isDirectionUp ? 1 : -1);
                }
            }

            @Override
            public void onTouchUp() {
                if (!mIsGlucometerConnected) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("OPEN_WITH_BACK_BUTTON_INTENT_ARG", true);
                    mContainerActivity.switchMenuFragment(LogbookFragment.TAG, false, bundle, true);
                }
            }
        });
    }

    /**
     * Removes the fling and tap-up handling from the circle.
     */
    @Override
    public void deactivateMeasurementCircleFling() {
        mProgressMeasurementCircle.setFlingListener(null);
    }

    /**
     * Hidden gesture on the circle that opens the send-logs screen. Ten ACTION_UP events within 30
     * s of the first tap trigger it. For example, taps at 0 s through 20 s trigger on the tenth,
     * while a tap at 31 s restarts the count at 1. Other touch actions return false and are not
     * consumed. The context must be a TabDarioActivity for the cast.
     */
    @Override
    public void activateControlSolutionMultiTouch() {
        /*touch 10 times*/
        firstTouchTimeStampe = 0;
        multiTouchCounter = 0;

        mProgressMeasurementCircle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsGlucometerConnected) {
                    return false;
                }

                // Only finger lifts are counted, so one tap adds 1 no matter how many move events
                // it produces.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long currentTimeStampe = System.currentTimeMillis();
                    if (firstTouchTimeStampe == 0 || (currentTimeStampe - firstTouchTimeStampe) > TIME_TO_INVALIDATE_MULTI_TOUCH_IN_MS) {
                        firstTouchTimeStampe = currentTimeStampe;
                        multiTouchCounter = 1;
                    } else {
                        multiTouchCounter++;
                    }
                    // After triggering, the count returns to 1 but the window start stays the
                    // same. Nine more taps inside the same 30 s window trigger again.
                    if (multiTouchCounter == 10) {
                        multiTouchCounter = 1;
                        /* reset counter */
                        ((TabDarioActivity) getContext()).switchMenuFragment(SendLogsFragment.TAG, false, null);
                    }
                    return true;
                } else
                    return false;
            }
        });
    }

    /**
     * Removes the ten-tap listener from the circle.
     */
    @Override
    public void dactivateControlSolutionMultiTouch() {
        mProgressMeasurementCircle.setOnTouchListener(null);
    }

    /**
     * Cancels the once-a-minute circle refresh. This does nothing when the refresh is not running.
     */
    private void stopMeasurementUpdateTimer() {
        mUpdateMeasurementRunnable.killRunnable();
    }

    /**
     * Emergency-mode result view. The clock part of the label is the current time, and the minutes
     * part is counted from the stored lastMeasureTime. The circle is drawn full in dario_t3, and
     * the result text uses the same color.
     */
    @Override
    public void showLastMeasurementInfoFromEmergency(String resultToSet, boolean isMgDl) {
        hideAllLayers();
        mLastMeasureStateView.setVisibility(View.VISIBLE);

        String timeToSet = new SimpleDateFormat("HH:mm", Locale.US).format(new Date()) + " / "
                + getNumberOfMinuteSinceLastMeasurement() + " " + mRes.getString("common_min")
                + " " + mRes.getString("common_ago");

        mLastMeasureTime.setVisibility(View.VISIBLE);
        mLastMeasureTime.setText(timeToSet);
        setTextViewWidth();
        mLastMeasureTime.setVisibility(View.VISIBLE);

        String mmgDlType = isMgDl ? mRes.getString("VFmgdLTypeTitleLabel") : mRes.getString("VFmmolLTypeTitleLabel");
        mLastMeasureCurrent.setVisibility(View.VISIBLE);
        mLastMeasureCurrent.setText("\n\n" + mmgDlType);

        Resources resources = getResources();
        int primaryColor = resources.getColor(R.color.dario_t3);

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);
        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(primaryColor);
        mProgressMeasurementCircle.setUseSecondColor(Color.WHITE);
        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(100);

        mProgressMeasurementCircle.setVisibility(View.VISIBLE);
        mProgressMeasurementCircle.invalidate();

        //colorize result text
        mLastMeasureResult.setTextColor(primaryColor);
        mLastMeasureResult.setVisibility(View.VISIBLE);
        mLastMeasureResult.setText("" + resultToSet);
    }

    /**
     * Shows the stored result. The "HH:mm / N min ago" label comes from lastMeasureTime. The unit
     * comes from the sglu static data, which must exist. lastMeasureResultRangeStatus picks the
     * circle colors. The circle is drawn before the result is parsed, so an unparseable
     * lastMeasureResult leaves a full circle with no number.
     */
    @Override
    public void showLastMeasurementInfo(DriverDevice dd) {
        hideAllLayers();
        mLastMeasureStateView.setVisibility(View.VISIBLE);

        long lastTime = getLastMeasurementTime();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = new Date();
        date.setTime(lastTime);

        String timeToSet = formatter.format(date) + " / "
                + getNumberOfMinuteSinceLastMeasurement() + " " + mRes.getString("common_min")
                + " " + mRes.getString("common_ago");

        mLastMeasureTime.setVisibility(View.VISIBLE);
        mLastMeasureTime.setText(timeToSet);
        setTextViewWidth();
        //Static data
        HashMap<String, DarioEventStaticDataChange> mEventsDataHashMap = getDBAdapter().getStaticData(new String[]{"sglu"});

        DarioEventStaticDataChange measureEventStaticData = mEventsDataHashMap.get("sglu");
        // Only the value "mgdl" selects mg/dL. Any other value, including null, shows mmol/L.
        boolean isMgdl = "mgdl".equals(measureEventStaticData.getValue());

        // Units string
        String mmgDlType = isMgdl ? mRes.getString("VFmgdLTypeTitleLabel") : mRes.getString("VFmmolLTypeTitleLabel");

        int primaryColor;
        int secondaryColor;
        String measureStatus = PreferencesUtils.getSharedPreferences(mContainerActivity, "lastMeasureResultRangeStatus");

        Resources resources = getResources();
        if (measureStatus != null) {
            // A status that is present but not a number falls back to 2, which draws the t16
            // circle with a white second color.
            int measureStatusInt = 2;
            try {
                measureStatusInt = Integer.parseInt(measureStatus);
            } catch (NumberFormatException ignored) {
            }
            // Status to colors: 0 gives t19 with white, 1 gives t16 with t19, 2 gives t16 with
            // white, 3 gives t16 with t18, 4 gives t18 with white, and any other number gives
            // color 0 with white. For example, a stored "3" gives a t16 ring with a t18 second
            // color.
            if (measureStatusInt == 0) {
                primaryColor = resources.getColor(R.color.dario_t19);
                secondaryColor = Color.WHITE;
            } else if (measureStatusInt == 1) {
                primaryColor = resources.getColor(R.color.dario_t16);
                secondaryColor = resources.getColor(R.color.dario_t19);
            } else if (measureStatusInt == 2) {
                primaryColor = resources.getColor(R.color.dario_t16);
                secondaryColor = Color.WHITE;
            } else if (measureStatusInt == 3) {
                primaryColor = resources.getColor(R.color.dario_t16);
                secondaryColor = resources.getColor(R.color.dario_t18);
            } else if (measureStatusInt == 4) {
                primaryColor = resources.getColor(R.color.dario_t18);
                secondaryColor = Color.WHITE;
            } else {
                primaryColor = 0;
                secondaryColor = Color.WHITE;
            }
        } else {
            primaryColor = resources.getColor(R.color.dario_t16);
            secondaryColor = Color.WHITE;
            mProgressMeasurementCircle.setUseSecondColor(secondaryColor);
        }

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);
        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(primaryColor);
        mProgressMeasurementCircle.setUseSecondColor(secondaryColor);
        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(100);

        mProgressMeasurementCircle.setVisibility(View.VISIBLE);
        mProgressMeasurementCircle.invalidate();

        String resultToSet = PreferencesUtils.getSharedPreferences(mContainerActivity, "lastMeasureResult");
        float lastResult;
        try {
            lastResult = Float.parseFloat(resultToSet);
        } catch (Exception e) {
            return;
        }
        // The stored result is on the mmol scale. mg/dL display multiplies it by 18, so a stored
        // 5.5 is formatted from 99.0.
        if (!isMgdl) {
            resultToSet = MeasurementPresenterStateManager.formatMeasurementResultInMmol(lastResult);
        } else {
            resultToSet = MeasurementPresenterStateManager.formatMeasurementResultInMgdl(lastResult * 18.0F);
        }
        // Technician layout: the unit is appended to the number, the text color is fixed to t7,
        // and the device's model, version and serial are shown, plus the stored temperature and
        // current. A missing temperature or current shows as an empty value.
        if (mIsTechnicianMode) {
            resultToSet = resultToSet + " " + mmgDlType;
            mLastMeasureResult.setTextColor(getResources().getColor(R.color.dario_t7));

            String template = getString(R.string.tech_measurement_device_info);

            if (dd != null) {
                mLastMeasureSerial.setVisibility(View.VISIBLE);
                String gmDeviceInfo = template;
                gmDeviceInfo = String.format(gmDeviceInfo,
                        String.format("%02d", dd.getModel()),
                        String.valueOf(dd.getVersion()),
                        String.format("%02d", dd.getSerial()));

                mLastMeasureSerial.setText(gmDeviceInfo);

            }
            String tmpTemperature = PreferencesUtils.getSharedPreferences(mContainerActivity, "lastMeasureTemperature");
            String temperature = tmpTemperature == null ? "" : tmpTemperature;
            mLastMeasureTemperature.setText("temp.:" + temperature + " deg");
            mLastMeasureTemperature.setVisibility(View.VISIBLE);

            String tmpCurrent = PreferencesUtils.getSharedPreferences(mContainerActivity, "lastMeasureCurrent");
            String current = tmpCurrent == null ? "" : tmpCurrent;
            mLastMeasureCurrent.setVisibility(View.VISIBLE);
            mLastMeasureCurrent.setText("curr.:" + current + " uA");

        } else {
            mLastMeasureSerial.setText("");
            mLastMeasureSerial.setVisibility(View.GONE);
            mLastMeasureResult.setTextColor(primaryColor);
            // Longer results get smaller text: "5.5" (3 characters) uses 90 dip and "10.2" (4
            // characters) uses 60 dip.
            if (resultToSet.length() > 3) {
                mLastMeasureResult.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
            } else {
                mLastMeasureResult.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 90);
            }
            mLastMeasureCurrent.setVisibility(View.VISIBLE);
            mLastMeasureCurrent.setText("\n\n" + mmgDlType);
        }

        mLastMeasureResult.setVisibility(View.VISIBLE);
        mLastMeasureResult.setText(resultToSet);
    }


    /**
     * Hides every layer and shows only the last-measure container. The caller then fills the time
     * and result separately.
     */
    public void showLastMeasureViewContainerOnly() {
        hideAllLayers();
        mLastMeasureStateView.setVisibility(View.VISIBLE);
    }

    public void setLastMeasureTimeIntoView(String string) {
        mLastMeasureTime.setVisibility(View.VISIBLE);
        mLastMeasureTime.setText(string);
    }

    /**
     * Formats an epoch time with DarioUtils' full date format, for the last-measure time label.
     */
    public String formatMeasurementTime(long timeMillis) {
        return DarioUtils.getFullDateFormatFromEpochTime(timeMillis);
    }

    /**
     * Maps a glucose status code to the ring color: 0 gives t19, 4 gives t18, and 1 to 3, other
     * codes and a null status give t16. It follows the same table that showLastMeasurementInfo
     * applies to the stored status.
     */
    public int getMeasurementPrimaryColor(GlucoseUtils.Status glucoseStatus) {
        Resources resources = getResources();
        if (glucoseStatus == null) {
            return resources.getColor(R.color.dario_t16);
        }
        switch (glucoseStatus.getCode()) {
            case 0: {
                return resources.getColor(R.color.dario_t19);
            }
            case 1: {
                return resources.getColor(R.color.dario_t16);
            }
            case 2: {
                return resources.getColor(R.color.dario_t16);
            }
            case 3: {
                return resources.getColor(R.color.dario_t16);
            }
            case 4: {
                return resources.getColor(R.color.dario_t18);
            }
            default:
                return resources.getColor(R.color.dario_t16);
        }
    }

    /**
     * Second ring color for a status: 1 gives t19, 3 gives t18, and everything else gives white.
     * Unlike the primary lookup, the status must be non-null.
     */
    public int getMeasurementSecondaryColor(GlucoseUtils.Status glucoseStatus) {
        Resources resources = getResources();
        switch (glucoseStatus.getCode()) {
            case 0: {
                return Color.WHITE;
            }
            case 1: {
                return resources.getColor(R.color.dario_t19);
            }
            case 2: {
                return Color.WHITE;
            }
            case 3: {
                return resources.getColor(R.color.dario_t18);
            }
            case 4: {
                return Color.WHITE;
            }
            default:
                return Color.WHITE;
        }
    }

    /**
     * Writes a result into the last-measure view. The value is on the mmol scale and is multiplied
     * by 18 for mg/dL, so 6.0 shows from 108.0. The text is colored with primaryColorInt, and its
     * size is 60 dip above 3 characters and 90 dip otherwise.
     */
    public void setLastMeasureResultIntoView(boolean measurementIsMgdl, float result, int primaryColorInt) {
        String typeTitleLabel;
        String resultToSet;
        if (!measurementIsMgdl) {
            typeTitleLabel = mRes.getString("VFmmolLTypeTitleLabel");
            resultToSet = MeasurementPresenterStateManager.formatMeasurementResultInMmol(result);
        } else {
            typeTitleLabel = mRes.getString("VFmgdLTypeTitleLabel");
            resultToSet = MeasurementPresenterStateManager.formatMeasurementResultInMgdl(result * 18.0F);
        }

        //colorize result text
        mLastMeasureResult.setTextColor(primaryColorInt);
        if (resultToSet.length() > 3) {
            mLastMeasureResult.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
        } else {
            mLastMeasureResult.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 90);
        }
        mLastMeasureCurrent.setVisibility(View.VISIBLE);
        mLastMeasureCurrent.setText("\n\n" + typeTitleLabel);

        mLastMeasureResult.setVisibility(View.VISIBLE);
        mLastMeasureResult.setText(resultToSet);

        mLastMeasureResult.setTextColor(primaryColorInt);
    }

    /**
     * Draws the ring at a given percentage with the two colors, without animation.
     */
    public void showProgressMeasurementCircle(int primaryColor, int secondaryColor, int percentage) {
        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);
        mProgressMeasurementCircle.setUseSecondColor(secondaryColor);
        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(primaryColor);
        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(percentage);

        mProgressMeasurementCircle.setVisibility(View.VISIBLE);
        mProgressMeasurementCircle.invalidate();
    }

    /**
     * Shows a result taken from a database event. It returns false and changes nothing unless the
     * holder, the user's units and the event's value, status and timestamp are all non-null. The
     * event itself must be non-null. The ring is drawn at 100% in the status colors.
     */
    @Override
    public boolean showLastMeasurementInfo(DarioEventGlucoseMeasurement lastGlucoseValueMeasurementEvent, UserMetaDataHolder userMetaDataHolder) {
        if (userMetaDataHolder != null
                && userMetaDataHolder.getUserMeasurementUnits() != null
                && lastGlucoseValueMeasurementEvent.getGlucoseValue() != null
                && lastGlucoseValueMeasurementEvent.getStatus() != null
                && lastGlucoseValueMeasurementEvent.getDts() != null) {
            showLastMeasureViewContainerOnly();
            setLastMeasureTimeIntoView(formatMeasurementTime(lastGlucoseValueMeasurementEvent.getDts()));
            setLastMeasureResultIntoView("mgdl".equals(userMetaDataHolder.getUserMeasurementUnits()),
                    (lastGlucoseValueMeasurementEvent.getGlucoseValue()),
                    getMeasurementPrimaryColor(lastGlucoseValueMeasurementEvent.getStatus()));
            showProgressMeasurementCircle(
                    getMeasurementPrimaryColor(lastGlucoseValueMeasurementEvent.getStatus()),
                    getMeasurementSecondaryColor(lastGlucoseValueMeasurementEvent.getStatus()),
                    100);
            return true;
        }
        return false;
    }

    /**
     * Shows the in-range share inside the circle. For example, 72 animates the ring to 72 and
     * prints "72%". The instruction label width is set to the circle layout width divided by 2.1,
     * so 630 px gives 300. The layout width is 0 until the layout has been measured.
     */
    @Override
    public void showStatisticsInCircle(int percentageProgress) {
        hideAllLayers();

        mMeasuredStateView.setVisibility(View.VISIBLE);
        mMeasureInRangeTextView.setVisibility(View.VISIBLE);
        mMeasureResultTextView.setVisibility(View.VISIBLE);
        mMeasureAboveTextView.setVisibility(View.GONE);

        mMeasureResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.measurement_screen_message_bottom_text_size_large));
        mMeasureResultTextView.setText(percentageProgress + "%");

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);
        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(getResources().getColor(R.color.dario_b7));

        mProgressMeasurementCircle.setMeasurementCircleProgress(percentageProgress);

        mProgressMeasurementCircle.setVisibility(View.VISIBLE);
        mProgressMeasurementCircle.invalidate();

        mProgressMeasurementCircle.setBackgroundColor(Color.argb(0, 90, 120, 140));

        mMeasureResultTextView.invalidate();
        int padding5dp = getResources().getDimensionPixelSize(R.dimen.measurement_range_result_test_padding);
        mMeasureInRangeTextView.setPadding(0, 0, 0, padding5dp);
        mMeasureResultTextView.setPadding(0, 0, 0, padding5dp);

        mInstructionMessageTextView.getLayoutParams().width = (int) (mMeasurementCircleLayout.getWidth() / 2.1);
    }

    @Override
    public void performMainActivityDefaultBackPressAction() {
        mContainerActivity.performDefaultBackpressAction();
    }

    /**
     * Returns the stored measurement time in epoch milliseconds, or -1 when none is stored. A
     * stored value that is not numeric throws NumberFormatException.
     */
    private long getLastMeasurementTime() {
        String measureTimeString = PreferencesUtils.getSharedPreferences(mContainerActivity, "lastMeasureTime");
        if (measureTimeString == null) {
            return -1;
        } else {
            return Long.valueOf(measureTimeString);
        }
    }

    /**
     * Whole minutes since the stored time, truncated. For example, 10:00:00 to 10:14:59 gives 14.
     * With nothing stored, the -1 makes the result roughly the current epoch in minutes, far
     * outside any range check.
     */
    private int getNumberOfMinuteSinceLastMeasurement() {
        long lastMeasurmetTimeStamp = getLastMeasurementTime();
        long currentTimeStamp = System.currentTimeMillis();
        return (int) ((currentTimeStamp - lastMeasurmetTimeStamp) / (60 * 1000));
    }

    /**
     * True only for 0 to 14 whole minutes. A stored time in the future gives a negative count and
     * is treated as out of range.
     */
    public boolean isLastMeasureInTimeRange() {
        int numberOfMinutes = getNumberOfMinuteSinceLastMeasurement();

        return numberOfMinutes >= 0 && numberOfMinutes < MINUTES_TO_KEEP_RESULT;
    }

    /**
     * Refreshes the circle while no meter is connected and result display is allowed. A fresh
     * stored result only runs the hypo check and hides the idle view. An expired result deletes
     * the stored keys and replays the last meter state. A stored result replayed this way is
     * turned into a bad-strip state so the old reading is not shown. With no stored time, the
     * timer is stopped, the header is refreshed and the same replay runs.
     */
    @Override
    public void updateMeasurementCircle() {
        DarioUtils.log("");

        if (mCanDisplayLastResult && !mIsGlucometerConnected) {
            if (getLastMeasurementTime() > 0) {
                if (isLastMeasureInTimeRange()) {
                    final int numberOfMinutes = getNumberOfMinuteSinceLastMeasurement();
                    DarioUtils.log("Last measure time found:" + DarioUtils.formatTime(getLastMeasurementTime(), mPrefs) + " And it was " + numberOfMinutes + " minutes ago");


                    String resultAsString = PreferencesUtils.getSharedPreferences(mContainerActivity, "lastMeasureResult");
                    DarioUtils.log("Last measure result found:" + resultAsString);
                    float result = 0;
                    if (resultAsString != null) {
                        // An unparseable stored result is logged and left at 0, which can still
                        // pass the hypo check when the threshold is positive.
                        try {
                            result = Float.valueOf(resultAsString);
                        } catch (Exception ex) {
                            DarioUtils.logException("exception in updateMeasurementCircle: ", ex.getCause());
                        }
                    }
                    checkForHypoAlertAndDisplayWarning(result);
                    mInitialView.setVisibility(View.GONE);
                } else {//need to clear previous measurement
                    // Expired result: all four stored keys are cleared, so later calls take the
                    // no-stored-time branch.
                    PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResult", null);
                    PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTime", null);
                    PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureCurrent", null);
                    PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTemperature", null);

                    // A stored result notification is not replayed as is. A BAD_STRIP device
                    // notification is built and shown in its place.
                    if (lastNotificationFromGlucometer != null && (lastNotificationFromGlucometer instanceof DarioGMNotificationResult)) {
                        DriverDevice device = new DriverDevice(StateMachineComm.DriverState.BAD_STRIP);
                        DarioNotification notification = DarioNotificationsParser.getDarioNotification(device);
                        handleGMNotification(notification);
                    } else {
                        handleGMNotification(lastNotificationFromGlucometer);
                    }
                    stopMeasurementUpdateTimer();
                }
            } else {
                stopMeasurementUpdateTimer();
                updateHeaderType();
                if (lastNotificationFromGlucometer != null && (lastNotificationFromGlucometer instanceof DarioGMNotificationResult)) {
                    DriverDevice device = new DriverDevice(StateMachineComm.DriverState.BAD_STRIP);
                    DarioNotification notification = DarioNotificationsParser.getDarioNotification(device);
                    handleGMNotification(notification);
                } else {
                    handleGMNotification(lastNotificationFromGlucometer);
                }
            }
            updateHeader_again();
        } else {
            return;
        }
    }

    /**
     * Sets GONE on every direct child of the layout and leaves the layout's own visibility
     * unchanged.
     */
    public void hideChildrenViews(RelativeLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) != null) {
                layout.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Common reset before a new circle state is drawn. It hides the four state layouts and all
     * their children, clears the centered message, and hides the progress arc with its second
     * color reset to white. Each show method then makes visible only what it needs.
     */
    private void hideAllLayers() {
        mInitialView.setVisibility(View.GONE);
        mTechnicianView.setVisibility(View.GONE);
        mLastMeasureSerial.setVisibility(View.GONE);
        mMeasuredStateView.setVisibility(View.GONE);
        mLastMeasureStateView.setVisibility(View.GONE);

        hideChildrenViews(mInitialView);
        hideChildrenViews(mTechnicianView);
        hideChildrenViews(mMeasuredStateView);
        hideChildrenViews(mLastMeasureStateView);

        mGmCenteredMessageTextView.setVisibility(View.GONE);
        mGmCenteredMessageTextView.setText("");
        mProgressMeasurementCircle.getMeasurementCircleProgress().setUseSecondColor(Color.WHITE);
        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.GONE);

    }

    @Override
    public void showTapPlusToLogAnEntryMessage() {

        if (this.isDetached() || this.getActivity() == null) {
            return;
        }

        hideAllLayers();

        String msgText = mRes.getString("MVCAnEntryMessage");

        if (msgText == null) {
            return;
        }

        mMeasureAboveTextView.setTypeface(null, Typeface.NORMAL);
        mMeasureAboveTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mMeasureResultTextView.setTypeface(null, Typeface.NORMAL);
        mMeasureResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);

        mMeasuredStateView.setVisibility(View.VISIBLE);
        mMeasureAboveTextView.setVisibility(View.VISIBLE);
        mMeasureInRangeTextView.setVisibility(View.GONE);
        mMeasureResultTextView.setVisibility(View.VISIBLE);

        String[] lines = msgText.split("\n");

        if (lines.length == 1) // fall back to escaped "\\n" line separators
        {
            lines = msgText.split("\\\\n");
        }
        // Text inside braces on the second line is highlighted: "Tap {+} here" becomes "Tap <font
        // color=#FF7508>+</font> here" before HTML parsing.
        if (lines.length > 1) {
            String text = lines[1];
            text = text.replace("{", "<font color=#FF7508>").replace("}", "</font>");
            mMeasureResultTextView.setText(Html.fromHtml(text));
            mMeasureResultTextView.setVisibility(View.VISIBLE);
        }

        mMeasureAboveTextView.setText(lines[0], TextView.BufferType.SPANNABLE);

        // The numbers passed here are sizes tried by DisplayUtils' resize listener, whose code is
        // defined in DisplayUtils.
        DisplayUtils.setTextResizeListener(mMeasureAboveTextView, 20, 17, 14);


        mMeasureInRangeTextView.setPadding(0, 0, 0, 0);
        mMeasureResultTextView.setPadding(0, 0, 0, 0);

        mProgressMeasurementCircle.setMeasurementCircleProgress(0);
    }

    /**
     * Whenever the circle reports a new layout size, all label widths are recomputed, because
     * setDime derives them from the circle edge.
     */
    private void initListeners() {
        mProgressMeasurementCircle.setLayoutSizeWatcher(new MeasurementCircleView.LayoutSizeWatcher() {
            @Override
            public void onLayoutSizeChanged(int height) {
                setTextViewWidth();
            }
        });
    }

    /**
     * The battery icon and popup are allowed only for a non-null device whose version is at least
     * the minimum glucometer version setting.
     */
    private boolean isShowBatteryStatus(DriverDevice devince) {
        return devince != null && devince.getVersion() >= Dario.getGlobalSettings().getMinGlucometerVersionSetting().getValue();
    }

    /**
     * Shows the battery icon with the given image and click listener only when show is true and
     * the device passes the version check. Otherwise the icon is hidden and its listener removed.
     */
    private void updateBatteryStatusView(DriverDevice device, boolean show, int icon, View.OnClickListener listener) {
        if (show && isShowBatteryStatus(device)) {
            batteryStatus.setVisibility(View.VISIBLE);
            batteryStatus.setImageResource(icon);
            batteryStatus.setOnClickListener(listener);
        } else {
            batteryStatus.setVisibility(View.GONE);
            batteryStatus.setOnClickListener(null);
        }
    }

    /**
     * Decides the battery icon from the given event or, when event is null, from the newest
     * BATTERY_VOLTAGE event in the database. A missing DB, a read failure, an empty list or a
     * NO_BATTERY_VALUE reading returns without change. A voltage below the threshold shows the
     * low-battery icon and, with showDialog, opens the popup. For example, 45 against the default
     * 47 is low, while 47 is not.
     */
    private void setBatteryView(boolean showDialog, final DriverDevice device, DarioEventBatteryVoltage event) {
        int voltage;

        if (event != null){
            voltage = event.getBatteryData();
        } else {
            DBAdapter db = getDBAdapter();
            if (db == null) {
                return;
            }
            List list;
            try {
                list = db.getEventLastCountByType(DarioEventType.BATTERY_VOLTAGE, 1);
            } catch (IllegalStateException e) {
                DarioUtils.logException("There was a crash while reading the battery table events  ", e.getCause());
                return;
            }
            if (list == null || list.isEmpty()) {
                return;
            }
            voltage = ((DarioEventBatteryVoltage) list.get(0)).getBatteryData();
        }

        if (voltage == NO_BATTERY_VALUE.intValue()) {
            if (Dario.ENVIRONMENT.isShowHints()){
                DevTools.showHint("NO_BATTERY_EVENT: last voltage = " + voltage);
            }
            return; //If battery value was NO_BATTERY_VALUE we don't use it
        }

        DarioResources mRes = this.mRes;
        // The configured property_ibvt replaces this default when present and parseable. A null
        // string or a parse failure keeps the default.
        int lowBatteryThreshold = 47;   // default low battery threshold
        if (mRes != null) {
            String configVoltage = this.mRes.getDefaultValue("property_ibvt");
            if (configVoltage != null) {
                try {
                    lowBatteryThreshold = Integer.parseInt(configVoltage);
                } catch (Exception e) {
                }
            }
        }

        if(Dario.ENVIRONMENT.isShowHints()) {
            DevTools.showHint("VOLTAGE_BATTERY_EVENT: voltage = "+ voltage + " <? " + "threshold = " + lowBatteryThreshold + "\n" + ((lowBatteryThreshold > voltage)?"LOW_BATTERY_EVENT":"voltage is fine") );
        }


        if (lowBatteryThreshold > voltage) {
            updateBatteryStatusView(device, true, R.drawable.low_battery, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBatteryPopup(true, device);
                }
            });
            if (showDialog) {
                openBatteryPopup(true, device);
            }
        } else {
            updateBatteryStatusView(device, false, 0, null);
            batteryStatus.setOnClickListener(null);
        }
    }

    /**
     * Re-applies the size rules to every label in the circle. initListeners calls it on each
     * layout change, and the last-measure views call it before showing text.
     */
    void setTextViewWidth() {
        DisplayUtils.setTextResizeListener(mInstructionMessageTextView, 47, 12);

        setDime(mMeasureResultTextView, 0.85, Color.RED, -1);
        setDime(mTechSignalIntegrityTextView, 0.9, Color.GREEN, -1);
        setDime(mInstructionMessageTextView, 0.9, Color.WHITE, 0.2);
        setDime(mSecondaryMessageTextView, 0.8, Color.BLUE, 0.3);
        setDime(mGmCenteredMessageTextView, 0.9, 0x593E1A, 0.2);
        setDime(mErrorTextView, 0.9, Color.BLACK, -1);
        setDime(mMeasureInRangeTextView, 0.9, 0xFF9900, -1);
        setDime(mMeasureAboveTextView, 0.85, 0x99FF00, -1);
        setDime(mLastMeasureTime, 0.7, Color.YELLOW, -1);
        setDime(mLastMeasureSerial, 0.9, 0x6B78B4, -1);
        // The preceding setDime call left its watcher in the shared slot and attached it to
        // mLastMeasureSerial. This call detaches it, so serial text changes do not re-apply the
        // resize rules.
        mLastMeasureSerial.removeTextChangedListener(textWatcher[0]);

        setDime(mLastMeasureResult, 0.9, 0x79BEDB, -1);

        setDime(mLastMeasureTemperature, 0.9, 0xD889B8, -1);
        setDime(mLastMeasureCurrent, 0.9, 0xFDE8D7, -1);
    }

    /**
     * Sizes a label from the circle edge. The base is sEdge * 640 / 1000, and the width is base *
     * widthPercent. For example, an edge of 1000 gives 640 and then 576 at 0.9. A heightPercent of
     * -1 leaves the height as it is. The color argument is not applied. A new watcher is attached
     * that re-applies centering and auto-resize after each text change.
     */
    void setDime(final TextView input, double widthPercent, int color, double heightPercent) {
        final int height = MeasurementCircleView.sEdge * 640 / 1000;

        input.getLayoutParams().width = (int) (height * widthPercent);

        if (heightPercent != -1) {
            input.getLayoutParams().height = (int) (height * heightPercent);
        }
        input.setGravity(Gravity.CENTER);
        if (input instanceof FontTextView) {
            ((FontTextView) input).setAutoResize(true);
        }

        textWatcher[0] = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is read from the shared slot when the text changes. By then the slot
                // holds the watcher created by the most recent setDime call, so the detach and
                // reattach act on that one.
                input.removeTextChangedListener(textWatcher[0]);
                if (input instanceof FontTextView) {
                    ((FontTextView) input).setAutoResize(true);
                }
                input.setGravity(Gravity.CENTER);
                input.addTextChangedListener(textWatcher[0]);
            }
        };
        input.addTextChangedListener(textWatcher[0]);
    }

    /**
     * A single shared slot. Each setDime call overwrites it, so it always holds the most recently
     * created watcher.
     */
    private final TextWatcher textWatcher[] = new TextWatcher[1];

    /**
     * Restarts the progress clock. The uptime reference is reset, any pending tick is removed and
     * the task re-armed, and the first tick is posted 100 ms later. Calling it again moves the
     * start of the PROGRESS_TIME window.
     */
    private void startProgressTimer() {
        mTimerStartTime = SystemClock.uptimeMillis();
        mTimerHandler.removeCallbacks(mUpdateTimeTask);
        mUpdateTimeTask.init();

        mTimerHandler.postDelayed(mUpdateTimeTask, PROGRESS_INCREMENT * 10);
    }

    /**
     * Repeats updateMeasurementCircle once a minute while its killMe flag is false. It starts with
     * the flag true, so it only does work after something clears the flag and posts it.
     */
    private class UpdateMeasurementRunnable implements Runnable {

        private boolean killMe;

        public UpdateMeasurementRunnable() {
            killMe = true;
        }

        @Override
        public void run() {
            if (!killMe) {
                updateMeasurementCircle();
                if (mUpdateTimeHandler != null) {
                    mUpdateTimeHandler.postDelayed(this, UPDATE_MEASUREMENT_CIRCLE_INTERVAL);
                }
            }
        }

        /**
         * Removes pending posts only when it was live, so a second kill call does nothing.
         */
        public void killRunnable() {
            if (!killMe) {
                killMe = true;
                mUpdateTimeHandler.removeCallbacks(this);
            }
        }
    }

    /**
     * Progress tick task for the measuring animation. killMe() stops it and also clears
     * mIsCurrentlyMeasuring, which is why the shutdown, no-strip and disconnect handlers call it.
     */
    private class KillableRunnable implements Runnable {
        private boolean killMe;

        public KillableRunnable() {
            killMe = false;
        }

        public void init() {
            killMe = false;
        }

        public void killMe() {
            killMe = true;
            mIsCurrentlyMeasuring = false;
        }

        @Override
        public void run() {
            if (killMe) {
                return;
            }

            final long start = mTimerStartTime;
            long millis = SystemClock.uptimeMillis();

            // Fraction of PROGRESS_TIME elapsed. For example, 1250 ms after start gives 0.25. The
            // task reposts itself every 10 ms until the fraction reaches 1.
            final float completed = (millis - start) / ((float) PROGRESS_TIME);

            mTimerHandler.removeCallbacks(mUpdateTimeTask);
            if (completed < 1) { //continue updating the progress bar until arriving at completion
                mTimerHandler.postAtTime(this, millis + 10);
            }
        }
    }

    /**
     * Lets the presenter record a notification for replay. Unlike handleGMNotification, it keeps
     * result notifications and ignores only null, signal-integrity and measuring notifications.
     */
    @Override
    public void setLastNotificationIfAppropriate(DarioGMNotification notification) {
        if ((notification == null) || (notification instanceof DarioGMNotificationSignalIntegrity) || (notification instanceof DarioGMNotificationMeasuring)) {
            return;
        }
        MeasurementFragment.lastNotificationFromGlucometer = notification;
    }

    /**
     * Switches to the support screen and, if that fragment is found by tag, marks its measurement
     * state as failed.
     */
    @Override
    public void swapToTroubleShootingFragment() {
        mContainerActivity.switchMenuFragment(SupportFragment.TAG, false, null);
        Fragment supportFragment = mFm.findFragmentByTag(SupportFragment.TAG);
        if (supportFragment != null) {
            ((SupportFragment) supportFragment).setState(SupportMeasurementStateView.SupportProgressState.FAIL);
        }
    }

    @Override
    public void setNewEventHappenedField(boolean value) {
        TabDarioActivity.newEventHappened = value;
    }

    @Override
    public void setCanDisplayResultfield(boolean value) {
        this.mCanDisplayLastResult = value;
    }

    /**
     * Shows the temperature error using the payload byte as a Celsius value. The byte is signed,
     * so the range is -128 to 127. When the unit string is Fahrenheit the value is converted and
     * rounded, so 40 becomes 104. The text comes from the GMServerTemperatureError string and is
     * drawn as an error in the circle.
     */
    private void displayTemperatureErrorMessage(byte payload) {
        int tempToDisplay = payload;
        final String temperatureUnits = getStringByKey("GMServerTemperatureUnit");

        if (LocalizationUnitsHelper.isTemperatureUnitFahrenheit(temperatureUnits)) {
            float temperatureInFahrenheit = LocalizationUnitsHelper.convertCelsiusToFahrenheit(tempToDisplay);
            tempToDisplay = Math.round(temperatureInFahrenheit);
        }

        String tempMsg = String.format(getString(R.string.glucometer_temperature_message),
                String.valueOf(tempToDisplay),
                temperatureUnits);

        final String message = mRes.getString("GMServerTemperatureError", tempMsg);
        showErrorInCircle(mRes.getString("Error"), message, R.drawable.error_red);
    }

    /**
     * Baseline error layout that the shutdown handler draws before its switch. It shows the
     * initial view with empty secondary text and hides the error label and the icon. Each case
     * then adds its own icon and text.
     */
    private void setCircleStateGeneralError() {
        mMeasuredStateView.setVisibility(View.GONE);
        mTechnicianView.setVisibility(View.GONE);
        mInitialView.setVisibility(View.VISIBLE);

        mErrorTextView.setText(mRes.getString("Error"));
        mErrorTextView.setVisibility(View.GONE);
        mMeasureImageView.setVisibility(View.GONE);

        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTime);
        mInstructionMessageTextView.setVisibility(View.VISIBLE);

        mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setText("");
    }

    private void displayIncorrectInsertionMessage() {
        mSecondaryMessageTextView.setText(mRes.getString("GMBadStripTypeIncorrectInsertion"));
    }

    private void displayIncompatibleStripMessage() {
        mSecondaryMessageTextView.setText(mRes.getString("GMBadStripTypeIncompatible"));
    }

    /**
     * Range status code, from the lowest (0) to the highest (4) glucose range.
     */
    private int getGlucoseRangeStatus(float result) {
        // Classifies a result on the scale of getMeasureResult. The value is divided by 18, then
        // compared in order with flga (0 when at or below), fuga (4 when at or above) and the agtr
        // range (1 below it, 3 above it, 2 inside it). For example, 54 gives 3.0, which is 0 when
        // flga is 3.9. 180 gives 10.0, which is 2 with agtr [4, 10]. Without a DB it returns 0.
        if (getDBAdapter() == null) {
            return 0;
        }

        HashMap<String, DarioEventStaticDataChange> staticDataHashMap =
                getDBAdapter().getStaticData(new String[]{"sglu", "agtr", "flga", "fuga"});

        DarioEventStaticDataChange agtrStaticData = staticDataHashMap.get("agtr");
        DarioEventStaticDataChange flgaStaticData = staticDataHashMap.get("flga");
        DarioEventStaticDataChange fugaStaticData = staticDataHashMap.get("fuga");

        float mgToMmol = result / 18.0F;

        // Infinite defaults make a missing agtr entry never produce status 1 or 3.
        float[] agtrLimits = new float[]{Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY};
        float flga = 0, fuga = 0;

        if (agtrStaticData != null) {
            JsonArray ja = (JsonArray) agtrStaticData.getValue();

            if (ja != null) {
                agtrLimits[0] = ja.get(0).getAsFloat();
                agtrLimits[1] = ja.get(1).getAsFloat();
            }
        }

        if (flgaStaticData != null && flgaStaticData.getValue() != null) {
            flga = ((Number) flgaStaticData.getValue()).floatValue();
        }

        if (fugaStaticData != null && fugaStaticData.getValue() != null) {
            fuga = ((Number) fugaStaticData.getValue()).floatValue();
        }

        // A flga or fuga of zero or below is treated as unset, so that check is skipped.
        if (flga > 0 && mgToMmol <= flga) {
            return 0;
        }

        if (fuga > 0 && mgToMmol >= fuga) {
            return 4;
        }

        if (mgToMmol < agtrLimits[0]) {
            return 1;
        }

        if (mgToMmol > agtrLimits[1]) {
            return 3;
        }

        return 2;
    }

    /**
     * Copies the newest glucose measurement event into the last-measure keys, including its meal
     * reference. With no event, only the result and time keys are cleared. The current,
     * temperature and meal keys are left as they were. Requires a non-null DB adapter.
     */
    @Override
    public void setLastGlucoseMeasurementReadFromDBToPreferences() {
        //reset shared prefs
        DarioEventBase lastEvent = getDBAdapter().getEventLatestByType(DarioEventType.GLUCOSE_MEASUREMENT);
        if (lastEvent != null) {
            DarioEventGlucoseMeasurement glEvent = (DarioEventGlucoseMeasurement) lastEvent;

            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResult", String.valueOf(glEvent.getGlucoseValue()));
            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTime", String.valueOf(glEvent.getDts()));
            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureMealReference", String.valueOf(glEvent.getMealReference()));
        } else {
            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResult", null);
            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTime", null);
        }
    }

    /**
     * Shows the screen for a result that is not valid: check OK, check error, invalid temperature,
     * LO or HI. It returns true only for VALID, so control-solution outcomes also stop the result
     * path. A null measure returns false and shows nothing.
     */
    private boolean checkResultValueForWarnings(GlucoMeasure measure, byte[] statePayload) {
        if (measure == null) {
            return false;
        }

        GlucoMeasure.MeasureStatus status = GlucoMeasure.Limits.Default.getMeasurementStatus(measure);

        switch (status) {
            case CHECK_OK: {
                displayCheckOkMessage();
                break;
            }
            case CHECK_ERROR: {
                displayCheckFailMessage(statePayload);
                break;
            }
            case INVALID_TEMPERATURE:
                // The float temperature is truncated to int and then to a signed byte, so 35.7
                // becomes 35 before display.
                byte payload = (byte) (int)measure.getTemperature();
                displayTemperatureErrorMessage(payload);
                break;
            case LOW: {
                displayLowMeasureMessage();
                break;
            }
            case HIGH: {
                displayHighMeasureMessage();
                break;
            }
            default:
                break;
        }
        return GlucoMeasure.MeasureStatus.VALID == status;
    }

    /**
     * Shows the measured-state layer only when a positive threshold is set and the result is below
     * it. For example, a threshold of 3.9 and a result of 3.5 trigger it.
     */
    private void checkForHypoAlertAndDisplayWarning(float result) {
        if (mMmolHypoAlertValue > 0 && result < mMmolHypoAlertValue) {
            displayHypoWarningMessage();
        }
    }

    /**
     * Technician path that saves the result without opening data entry. A background thread reads
     * the range limits, builds glucose metadata, and stores one transaction event plus one glucose
     * event with the same timestamp. A missing static entry or parse failure throws inside the
     * try, so nothing is stored and only the error is logged.
     */
    private void saveGlucoseEvent(final float measurmentMmol, final Long deviceID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, DarioEventStaticDataChange> staticHash =
                            getDBAdapter().getStaticData(new String[]{"flga", "fuga", "aftr", "aprr", "apor", "abtr", "agtr"});

                    DarioEventStaticDataChange flga = staticHash.get("flga");
                    DarioEventStaticDataChange fuga = staticHash.get("fuga");

                    JsonArray fastingRangeJson = (JsonArray) staticHash.get("aftr").getValue();
                    JsonArray preMealRangeJson = (JsonArray) staticHash.get("aprr").getValue();
                    JsonArray postMealRangeJson = (JsonArray) staticHash.get("apor").getValue();
                    JsonArray bedTimeRangeJson = (JsonArray) staticHash.get("abtr").getValue();
                    JsonArray ja = (JsonArray) staticHash.get("agtr").getValue();

                    ArrayList<Float> fastingRange = DarioUtils.convertJsonArray2ArrayList(fastingRangeJson);
                    ArrayList<Float> preMealRange = DarioUtils.convertJsonArray2ArrayList(preMealRangeJson);
                    ArrayList<Float> postMealRange = DarioUtils.convertJsonArray2ArrayList(postMealRangeJson);
                    ArrayList<Float> bedTimeRange = DarioUtils.convertJsonArray2ArrayList(bedTimeRangeJson);

                    ArrayList<Float> activationThresholdList = DarioUtils.convertJsonArray2ArrayList(ja);

                    // The last metadata argument is true when the result is below flga, for
                    // example 3.2 against 3.9.
                    float flgaFloat = Float.parseFloat(flga.getValue().toString());
                    float fugaFloat = Float.parseFloat(fuga.getValue().toString());

                    MetadataDarioEvent<MetadataExtraGlucoseMeasurement> metadata =
                            MetadataDarioEventFactory.getNewGlucoseMeasurementMetadata(measurmentMmol, flgaFloat, fugaFloat, fastingRange, preMealRange,
                                    postMealRange, bedTimeRange, activationThresholdList, null, measurmentMmol < flgaFloat);


                    DarioTransactionEventEntity darioTransactionEventEntity = new DarioTransactionEventEntity();
                    long currentTimeInMS = System.currentTimeMillis();
                    DarioEventTransaction darioEventTransaction = DarioEventFactory.getNewDarioTransactionEvent(null, null, null,
                            null, currentTimeInMS, null);

                    DarioEventGlucoseMeasurement glEvent = DarioEventFactory.getNewGlucouseMeasurementEvent(measurmentMmol, MealReference.NONE,
                            deviceID, null, null, currentTimeInMS);

                    glEvent.setMetadata(metadata.toJson());

                    darioTransactionEventEntity.addTransactionEvent(darioEventTransaction);
                    darioTransactionEventEntity.addGlucoseMeasurementEvent(glEvent);

                    getDBAdapter().addTransactionEventsSet(darioTransactionEventEntity);
                } catch (Exception e) {
                    DarioUtils.logE(e.toString());
                }
            }
        }).start();
    }

    /**
     * After a valid result, technician mode saves it in the background. Otherwise data entry opens
     * with the value, device id and current time.
     */
    @Override
    public void openQde(float measureResult, Long deviceId) {
        if (mIsTechnicianMode) {
            saveGlucoseEvent(measureResult, deviceId);
        } else {
            Time time = new Time();
            time.setToNow();

            Bundle bundle = new Bundle();
            bundle.putFloat("value", measureResult);
            bundle.putLong("deviceId", deviceId);
            bundle.putLong("time", time.toMillis(true));
            bundle.putBoolean("animation_type", true);

            mContainerActivity.switchMenuFragment(DataEntryTransitFragment.TAG, true, bundle);
        }
    }

    /**
     * Control-solution failure screen. The error code is the first payload byte printed in
     * decimal, or "0" when there is no payload, so a byte of -3 gives "-3". The ring is drawn full
     * in blue, and the secondary label width is the circle width divided by 1.75.
     */
    private void displayCheckFailMessage(byte[] statePayload) {
        hideAllLayers();
        mInitialView.setVisibility(View.VISIBLE);
        mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.error_red));
        mMeasureImageView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTimeInsertNewStrip);
        mInstructionMessageTextView.setText(mRes.getString("Error"));
        mInstructionMessageTextView.setVisibility(View.VISIBLE);

        mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        String errorCode = "0";
        if (statePayload != null && statePayload.length > 0) {
            errorCode = String.valueOf(statePayload[0]);
        }
        String customizedErrorMessage = mRes.getCorrectedString("CheckError", errorCode);
        mSecondaryMessageTextView.setText(customizedErrorMessage);

        mSecondaryMessageTextView.getLayoutParams().width = (int) (mMeasurementCircleLayout.getWidth() / 1.75);

        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(Color.rgb(30, 79, 192));
        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(100);

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);
    }

    /**
     * Hides the initial view. The technician view is shown only when technician mode is on and the
     * meter is connected; otherwise the measured-state view is shown.
     */
    private void displayHypoWarningMessage() {
        mInitialView.setVisibility(View.GONE);

        if (mIsTechnicianMode && mIsGlucometerConnected) {
            mMeasuredStateView.setVisibility(View.GONE);
            mTechnicianView.setVisibility(View.VISIBLE);
        } else {
            mTechnicianView.setVisibility(View.GONE);
            mMeasuredStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * HI screen with an empty ring, red icon and the out-of-range text. The text gets a trailing
     * "!" if it lacks one, so "Value out of range" becomes "Value out of range!". The string must
     * be non-empty.
     */
    private void displayHighMeasureMessage() {
        hideAllLayers();

        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(0);
        mInitialView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(mRes.getString("HI"));
        mErrorTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        String message = mRes.getString("GMMeasurementErrorValueOutOfRange");
        message = (message.substring(message.length() - 1).equals("!")) ? message : message + "!";
        mInstructionMessageTextView.setText(message);
        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.getLayoutParams().width = (int) (mMeasurementCircleLayout.getWidth() / 1.8);
        mMeasureImageView.setVisibility(View.VISIBLE);
        mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.error_red));
    }

    /**
     * LO screen, laid out the same way as the HI screen. It ends the text with "!" and sets the
     * label width to the circle width divided by 1.8, so 630 px gives 350.
     */
    private void displayLowMeasureMessage() {
        hideAllLayers();

        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(0);
        mInitialView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(mRes.getString("LO"));
        mErrorTextView.setVisibility(View.VISIBLE);

        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        String message = mRes.getString("GMMeasurementErrorValueOutOfRange");
        message = (message.substring(message.length() - 1).equals("!")) ? message : message + "!";
        mInstructionMessageTextView.setText(message);
        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.getLayoutParams().width = (int) (mMeasurementCircleLayout.getWidth() / 1.8);
        mMeasureImageView.setVisibility(View.VISIBLE);
        mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.error_red));
    }

    private void displayInsufficientBloodMessage() {
        mSecondaryMessageTextView.setText(mRes.getString("GMBadStripTypeInsufficientBlood"));
    }

    private void displayCheckOkMessage() {
        hideAllLayers();

        mInitialView.setVisibility(View.VISIBLE);
        mMeasureImageView.setVisibility(View.VISIBLE);

        String measurementMessage = mRes.getString("CheckOK");
        List<String> messagePieces = Arrays.asList(measurementMessage.split("\n"));

        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(Color.rgb(30, 79, 192));
        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(100);
        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);

        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTimeInsertNewStrip);
        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setText(messagePieces.get(0));

        mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setText(messagePieces.get(1));
    }

    /**
     * Central dispatcher for glucometer notifications. It clears the voltage-error flag, returns
     * on null, and logs the class through the handler. It records the notification for replay
     * unless it is signal integrity, measuring or result. It then runs the matching handler,
     * checked in the order listed. Any exception from a handler is printed and not rethrown, so a
     * failed handler leaves the screen partly updated.
     */
    @Override
    public void handleGMNotification(final DarioNotification n) {
        isLastErrorVoltage = false;
        if (n == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                GlucoseUtils.logGlucometerEvent(n.getClass().toString());
            }
        });

        if (!(n instanceof DarioGMNotificationSignalIntegrity) && !(n instanceof DarioGMNotificationMeasuring)
                && !(n instanceof DarioGMNotificationResult)) {
            lastNotificationFromGlucometer = n;
        }

        try {

            if (n instanceof DarioGMNotificationJckConnected) {
                handleDarioNotificationJckConnected((DarioGMNotificationJckConnected) n);
            } else if (n instanceof DarioGMNotificationDisconnected) {
                handleDarioNotificationDisconnected((DarioGMNotificationDisconnected) n);
            } else if (n instanceof DarioGMNotificationConnect) {
                handleDarioNotificationConnect((DarioGMNotificationConnect) n);
            } else if (n instanceof DarioGMNotificationDeviceInfo) {
                handleDarioNotificationDeviceInfo((DarioGMNotificationDeviceInfo) n);
            } else if (n instanceof DarioGMNotificationResult) {
                handleDarioNotificationResult((DarioGMNotificationResult) n);
            } else if (n instanceof DarioGMNotificationBadStrip) {
                handleDarioNotificationBadStrip((DarioGMNotificationBadStrip) n);
            } else if (n instanceof DarioGMNotificationBatteryData) {
                handleDarioGMNotificationBatteryData((DarioGMNotificationBatteryData) n);
            } else if (n instanceof DarioGMNotificationFreshStrip) {
                handleDarioNotificationFreshStrip((DarioGMNotificationFreshStrip) n);
            } else if (n instanceof DarioGMNotificationMeasuring) {
                handleDarioNotificationMeasuring((DarioGMNotificationMeasuring) n);
            } else if (n instanceof DarioGMNotificationNoStrip) {
                handleDarioNotificationNoStrip();
            } else if (n instanceof DarioGMNotificationCheckStrip) {
                handleDarioNotificationCheckStrip((DarioGMNotificationCheckStrip) n);
            } else if (n instanceof DarioGMNotificationShutDown) {
                handleDarioNotificationShutDown((DarioGMNotificationShutDown) n);
            } else if (n instanceof DarioGMNotificationSignalIntegrity) {
                handleDarioNotificationSignalIntegrity((DarioGMNotificationSignalIntegrity) n);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the LED toggle when a controller exists and this fragment is selected.
     */
    @Override
    public void showLedFunctionality() {
        if (mLedController != null && isCurrentFragmentSelected()) {
            mLedController.show();
        }
    }

    @Override
    public void hideLedFunctionality() {
        if (mLedController != null && isCurrentFragmentSelected()) {
            mLedController.hide();
        }
    }

    /**
     * Writes the unread count into the chat badge. The value must be non-null, since it is
     * unboxed.
     */
    @Override
    public void setUnconsumedNumberOfMessages(Long value) {
        chatBadgeCounter.setCount(value.intValue());
    }

    /**
     * Shows the lock icon over the chat button.
     */
    @Override
    public void removeChatFloatingButtonAction() {
        chatLockIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public InfoAlertPopup showNoPermissionPopUp(String title, String message, Runnable doWhenclosePopup) {
        return getBaseActivity().getPopupsController().showAlertPopup(title, message, doWhenclosePopup, null);
    }

    /**
     * Switches the activity header to its big text size.
     */
    @Override
    public void setBigTextHeaderSize() {
        mContainerActivity.mHeader.setBigTextSize();
    }

    /**
     * A battery data notification records a normal battery event for the device, which can show
     * the low-battery icon and popup.
     */
    private void handleDarioGMNotificationBatteryData(DarioGMNotificationBatteryData n) {
        if (Dario.ENVIRONMENT.isShowHints()) {
            DevTools.showHint("Notification: BATTERY DATA");
        }

        noBatteryEvent(n.getDevice(), false);
    }

    /**
     * In technician mode, shows the two signal-integrity labels as "zero , one". Otherwise the
     * notification changes nothing.
     */
    private void handleDarioNotificationSignalIntegrity(DarioGMNotificationSignalIntegrity n) {
        if (mIsTechnicianMode) {
            String integirityTestResult = n.getZeroSignalIntegrityLabel() + " , " + n.getOneSignalIntegrityLabel();
            mTechSignalIntegrityTextView.setText(integirityTestResult);
        }
    }

    /**
     * Meter shut down. Measuring and the progress timer stop and the ring is emptied. A missing
     * device goes straight to troubleshooting. Otherwise the first payload byte (0 when absent)
     * and the state code choose a message in the circle. Self-test, temperature and
     * unknown-appliance codes have their own screens. Code 179 and unlisted codes also ask the
     * presenter for troubleshooting.
     */
    private void handleDarioNotificationShutDown(DarioGMNotificationShutDown n) {
        mIsCurrentlyMeasuring = false;
        if (mProgressMeasurementCircle != null) {
            mProgressMeasurementCircle.setMeasurementCircleProgressInstant(0);
        }
        mUpdateTimeTask.killMe();

        DriverDevice d = n.getDevice();
        if (d == null) {
            mMeasurementFragmentPresenter.onSwapToTroubleShootingInvoked();
            return;
        }


        int stateCode = d.getStateCode();
        byte[] statePayload = d.getStatePayload();

        byte payload = 0;
        if (statePayload != null && statePayload.length > 0) {
            payload = statePayload[0];
        }

        setCircleStateGeneralError();

        if (Dario.ENVIRONMENT.isShowHints()) {
            DevTools.showHint("Notification: SHUT DOWN: " + stateCode);
            DarioUtils.log("state code = " + Integer.toHexString(stateCode));
        }

        switch (stateCode) {
            case -112: { // self test error
                hideAllLayers();

                mInitialView.setVisibility(View.VISIBLE);
                mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.error_red));
                mMeasureImageView.setVisibility(View.VISIBLE);
                mInstructionMessageTextView.setVisibility(View.VISIBLE);

                String _0x02 = "0x02";
                // Only a payload that formats as "0x02" marks a voltage error. That case stores a
                // no-battery event and blocks showGeneralEmergencyInstructions until the next
                // notification.
                isLastErrorVoltage = _0x02.equals(DarioUtils.getFormattedByte(payload));
                if (isLastErrorVoltage) {
                    noBatteryEvent(d, true);
                }

                boolean noBattery = isLastErrorVoltage;
                // The formatted payload byte appears in parentheses inside the self-test message.
                String errID = "(" + DarioUtils.getFormattedByte(payload) + ")";

                String mesageInAlert = mRes.getString("GMServerSelfTestError", errID);
                mInstructionMessageTextView.setVisibility(View.VISIBLE);
                mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mInstructionMessageTextView.setText(mesageInAlert);
                mInstructionMessageTextView.getLayoutParams().width = (int) (mMeasurementCircleLayout.getWidth() / 1.7);

                break;
            }
            case -111: // temperature error
                displayTemperatureErrorMessage(payload);
                break;
            case 163:
            case 176:
            case 178: // unknown appliance

                mUnrecognizedDeviceNum++;
                if (mUnrecognizedDeviceNum >= UNRECOGNIZED_DEVICE_MAX_NUM) {
                    mUnrecognizedDeviceNum = 0;
                }

                hideAllLayers();
                mInitialView.setVisibility(View.VISIBLE);

                mMeasureImageView.setVisibility(View.VISIBLE);

                mInstructionMessageTextView.setVisibility(View.VISIBLE);

                String errorMessage = mRes.getString("GMServerUnknownAppliance");
                mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.error_red));
                mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
                mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTimeInsertNewStrip);
                mInstructionMessageTextView.setText(mRes.getString("Error"));

                mSecondaryMessageTextView.setVisibility(View.VISIBLE);
                mSecondaryMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                mSecondaryMessageTextView.setText(errorMessage);

                mMeasurementFragmentPresenter.onSwapToTroubleShootingInvoked();
                break;
            case 179: { // unknown measurement error
                hideAllLayers();
                mInitialView.setVisibility(View.VISIBLE);

                mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.error_red));
                mMeasureImageView.setVisibility(View.VISIBLE);

                mInstructionMessageTextView.setVisibility(View.VISIBLE);
                mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                // break the message into two lines after its second word
                String errorMessageTemplate = mRes.getString("GMMeasurementErrorUnknown");
                int indexOfFirstRegularSpace = errorMessageTemplate.indexOf(" ");
                String stringStartingFromFirstRegularSpace = errorMessageTemplate.substring(indexOfFirstRegularSpace + 1);
                int indexOfSecondRegularSpace = stringStartingFromFirstRegularSpace.indexOf(" ");
                String stringStartingFromSecondRegularSpace = stringStartingFromFirstRegularSpace.substring(indexOfSecondRegularSpace + 1);
                String mesageInAlert = errorMessageTemplate.substring(0, errorMessageTemplate.indexOf(stringStartingFromSecondRegularSpace)) + "\n" + stringStartingFromSecondRegularSpace;
                mesageInAlert = mesageInAlert.replace("%@", "");
                mesageInAlert = mesageInAlert.replace("(", "");
                mesageInAlert = mesageInAlert.replace(")", "");
                mInstructionMessageTextView.setText(mesageInAlert);
                mMeasurementFragmentPresenter.onSwapToTroubleShootingInvoked();

                break;
            }
            default: {
                mMeasurementFragmentPresenter.onSwapToTroubleShootingInvoked();
                DarioUtils.log("Unknown error state code sent");
            }
        }
    }

    /**
     * Strip check before measuring. It is ignored while a measurement runs. It keeps the screen
     * on, shows the insert-strip icon and up to two message lines, fills the ring grey, and blinks
     * it. When the blink ends, it restarts the timer and animates the ring from 0 to 100 over 5500
     * ms.
     */
    private void handleDarioNotificationCheckStrip(DarioGMNotificationCheckStrip n) {
        if (mIsCurrentlyMeasuring) {
            return;
        }

        DarioUtils.setKeepScreenOn(mContainerActivity, true);


        hideAllLayers();
        mInitialView.setVisibility(View.VISIBLE);

        mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.insert_strip));
        mMeasureImageView.setVisibility(View.VISIBLE);

        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

        String checkStripMessage = mRes.getString("GMServerCheckStrip");
        List<String> messagePieces = Arrays.asList(checkStripMessage.split("\n"));

        if (messagePieces.size() >= 1)
            mInstructionMessageTextView.setText(messagePieces.get(0));

        if (messagePieces.size() >= 2) {
            mSecondaryMessageTextView.setText(messagePieces.get(1));
            mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        }

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);

        // The fade runs once and then repeats twice, so three 200 ms runs give about 600 ms before
        // onAnimationEnd.
        Animation fadeOut = new AlphaAnimation(1, 0);
        //create a 200 ms duration
        fadeOut.setDuration(200L);

        //repeat the fade out 2 times
        fadeOut.setRepeatCount(2);

        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(Color.rgb(144, 144, 144));
        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(100);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(fadeOut);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                startProgressTimer();

                MeasurementFragment.this.mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(
                        getResources().getColor(R.color.check_strip_measurement_circle_color));
                MeasurementFragment.this.mProgressMeasurementCircle.setMeasurementCircleProgressInstant(0);
                MeasurementFragment.this.mProgressMeasurementCircle.setMeasurementCircleProgress(100, 5500);
            }
        });


        mProgressMeasurementCircle.getMeasurementCircleProgress().startAnimation(as);

        mProgressMeasurementCircle.setVisibility(View.VISIBLE);


    }

    /**
     * Strip removed. It releases keep-screen-on, re-allows sliding when selected, clears the
     * result, measuring and display flags, stops the timer and shows the insert-strip prompt. The
     * GMServerNoStrip string must have two lines.
     */
    @Override
    public void handleDarioNotificationNoStrip() {
        DarioUtils.setKeepScreenOn(mContainerActivity, false);
        if (isCurrentFragmentSelected()) {
            mContainerActivity.getBaseLayout().setSlideAllowed(true);
        }
        mIsGotResults = false;
        mCanDisplayLastResult = false;
        mIsCurrentlyMeasuring = false;
        mUpdateTimeTask.killMe();
        hideAllLayers();

        mInitialView.setVisibility(View.VISIBLE);
        mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.insert_strip));
        mErrorTextView.setVisibility(View.GONE);
        mMeasureImageView.setVisibility(View.VISIBLE);

        mInsertDetector.setVisibility(View.GONE);

        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTimeInsertNewStrip);

        String serverNoStripMessage = mRes.getString("GMServerNoStrip");
        List<String> messagePieces = Arrays.asList(serverNoStripMessage.split("\n"));

        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setText(messagePieces.get(0));

        mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setText(messagePieces.get(1));

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.INVISIBLE);

    }

    /**
     * Measuring started. Only the first measuring notification acts, because the flag makes
     * repeats return early. It shows "Measuring", blinks the ring grey, and after the blink
     * animates the ring from 0 to 100 over PROGRESS_TIME.
     */
    private void handleDarioNotificationMeasuring(DarioGMNotificationMeasuring n) {

        if (mIsCurrentlyMeasuring) {
            return;
        }

        mIsCurrentlyMeasuring = true;

        hideAllLayers();
        mInitialView.setVisibility(View.VISIBLE);

        mProgressMeasurementCircle.setUseSecondColor(Color.WHITE);

        mGmCenteredMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        String measuringStripMessage = mRes.getString("Measuring");
        mGmCenteredMessageTextView.setText(measuringStripMessage);
        mGmCenteredMessageTextView.setVisibility(View.VISIBLE);

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);

        Animation fadeOut = new AlphaAnimation(1, 0);
        //create a 200 ms duration
        fadeOut.setDuration(200L);

        //repeat the fade out 2 times
        fadeOut.setRepeatCount(2);

        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(Color.rgb(144, 144, 144));
        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(100);

        startProgressTimer();

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(fadeOut);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Restarting the timer here moves the progress window's start to the end of the
                // blink, matching the arc animation that begins now.
                startProgressTimer();
                MeasurementFragment.this.mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(Color.rgb(255, 150, 55));
                MeasurementFragment.this.mProgressMeasurementCircle.setMeasurementCircleProgressInstant(0);
                MeasurementFragment.this.mProgressMeasurementCircle.setMeasurementCircleProgress(100, PROGRESS_TIME);
            }
        });

        mProgressMeasurementCircle.getMeasurementCircleProgress().startAnimation(as);

        mProgressMeasurementCircle.setVisibility(View.VISIBLE);
    }

    /**
     * Fresh strip inserted. On the measurement or data-entry screen, sliding is turned off. While
     * another screen's header is in editing mode, an alert appears instead. Otherwise the app
     * switches to this screen and a background thread turns sliding off after 2 s. In every case
     * the circle then shows the blood prompt and the presenter is told.
     */
    private void handleDarioNotificationFreshStrip(DarioGMNotificationFreshStrip n) {
        DarioUtils.setKeepScreenOn(mContainerActivity, true);

        Fragment f = mFm.findFragmentByTag(TabDarioActivity.getCurrentFragmentTag());

        // The instanceof test is evaluated first, so the editing-alert branch is only reached when
        // the current fragment is neither this screen nor data entry.
        if (f instanceof MeasurementFragment || f instanceof DataEntryTransitFragment) {
            mContainerActivity.getBaseLayout().setSlideAllowed(false);
        } else if (!(f instanceof MeasurementFragment) &&
                mContainerActivity.mHeader.getHeaderControlType() == HeaderControlType.EDITING) {
            mContainerActivity.showAlert(5, null, mRes.getString("GMInsertedStripPluggedIn"));
            mIsPluginAlertDisplayedAlready = true;
            if (isCurrentFragmentSelected()) {
                mContainerActivity.getBaseLayout().setSlideAllowed(true);
            }
        } else {
            mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.INVISIBLE);

            if (getActivity() instanceof TabDarioActivity) {
                ((TabDarioActivity) getActivity()).switchMenuFragment(MeasurementFragment.TAG, false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                        mContainerActivity.getBaseLayout().setSlideAllowed(false);
                    }
                }).start();
            }
        }

        mCanDisplayLastResult = false;

        mIsCurrentlyMeasuring = false;

        hideAllLayers();
        mInitialView.setVisibility(View.VISIBLE);

        mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.put_blood));
        mErrorTextView.setVisibility(View.GONE);
        mMeasureImageView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTime);
        mInstructionMessageTextView.setVisibility(View.VISIBLE);

        // The text size set here is replaced by the style applied on the next line whenever that
        // style defines a size.
        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTimeInsertNewStrip);

        mInsertDetector.setVisibility(View.GONE);

        mMeasurementFragmentPresenter.onNotificationFreshStripArrived();

        if (mProgressMeasurementCircle != null) {
            mProgressMeasurementCircle.setMeasurementCircleProgressInstant(0);
        }
    }

    /**
     * Blood prompt. The GMServerNoBlood string is split on "\n" into the instruction and secondary
     * lines and must contain two lines.
     */
    @Override
    public void showPlaceAndDropOfBloodInCircleView() {
        String serverNoBloodMessage = mRes.getString("GMServerNoBlood");
        List<String> messagePieces = Arrays.asList(serverNoBloodMessage.split("\n"));

        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setText(messagePieces.get(0));

        mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setText(messagePieces.get(1));
    }

    /**
     * Error variant of the message circle, using the error title and body text sizes.
     */
    @Override
    public void showErrorInCircle(String title, String body, @DrawableRes int iconId) {
        showMessageInCircle(title,
                getResources().getDimension(R.dimen.main_circle_activation_error_msg_title_size),
                body,
                getResources().getDimension(R.dimen.main_circle_activation_error_msg_body_size),
                iconId);
    }

    @Override
    public void showMessageInCircle(String title, String body, @DrawableRes int iconId) {
        showMessageInCircle(title,
                getResources().getDimension(R.dimen.main_circle_activation_msg_title_size),
                body,
                getResources().getDimension(R.dimen.main_circle_activation_msg_body_size),
                iconId);
    }

    /**
     * Common message layout: hides all layers, shows the icon, and shows the title and body each
     * only when non-null and non-empty. Sizes are in pixels from dimension resources.
     */
    private void showMessageInCircle(String title, float titleSize, String body, float bodySize, @DrawableRes int iconId) {
        hideAllLayers();

        mMeasureImageView.setImageDrawable(getResources().getDrawable(iconId));
        mInitialView.setVisibility(View.VISIBLE);
        mMeasureImageView.setVisibility(View.VISIBLE);

        if (title != null && !title.isEmpty()) {
            mInstructionMessageTextView.setText(title);
            mInstructionMessageTextView.setVisibility(View.VISIBLE);
            mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        if (body != null && !body.isEmpty()) {
            mSecondaryMessageTextView.setText(body);
            mSecondaryMessageTextView.setVisibility(View.VISIBLE);
            mSecondaryMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySize);
        }
    }

    /**
     * Each subscription shows a new two-button alert. Result 0 emits true and any other result
     * emits false; both then complete and dismiss the dialog. If the activity is not a
     * DarioLocalizedActivity, the subscribe call throws a RuntimeException.
     */
    @Override
    public Observable<Boolean> showTwoButtonsAlertDialogForResult(final String title, final String message) {
        return Observable.create(
                new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(final Subscriber<? super Boolean> subscriber) {
                        if (getActivity() instanceof DarioLocalizedActivity) {
                            DarioLocalizedActivity a = (DarioLocalizedActivity) getActivity();

                            a.showAlert(2,
                                    title,
                                    message,
                                    new IAlertDialogResultListener() {
                                        @Override
                                        public void onResult(AlertDialogFragment dialog, int result) {
                                            if (result == 0) {
                                                subscriber.onNext(true);
                                                subscriber.onCompleted();
                                            } else {
                                                subscriber.onNext(false);
                                                subscriber.onCompleted();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            throw new RuntimeException("activity should be part of Localized activity!!!!!");
                        }
                    }
                }

        );
    }

    /**
     * Control-solution prompt. The first line comes from GMServerNoBlood, and the second line is
     * fixed English text.
     */
    @Override
    public void showPlaceAnddropOfControlSolutionInCircleView() {
        String serverNoBloodMessage = mRes.getString("GMServerNoBlood");
        List<String> messagePieces = Arrays.asList(serverNoBloodMessage.split("\n"));

        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setText(messagePieces.get(0));

        mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setText("A DROP OF CONTROL SOLUTION");
    }

    /**
     * Bad strip. Shows the red error screen, then chooses the second line by device state code: 65
     * gives incompatible strip, 66 insufficient blood, 67 incorrect insertion, and any other code
     * or a missing device gives the soiled message.
     */
    private void handleDarioNotificationBadStrip(DarioGMNotificationBadStrip n) {
        hideAllLayers();

        mInitialView.setVisibility(View.VISIBLE);
        mMeasureImageView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setVisibility(View.VISIBLE);

        mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.error_red));
        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTimeInsertNewStrip);
        mInstructionMessageTextView.setText(mRes.getString("Error"));

        mSecondaryMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mSecondaryMessageTextView.getLayoutParams().width = (int) (mMeasurementCircleLayout.getWidth() / 1.6);

        int statusCode = 0;
        if (n.getDevice() != null) {
            statusCode = n.getDevice().getStateCode();
        }
        switch (statusCode) {
            case 65:
                displayIncompatibleStripMessage();
                break;
            case 66:
                displayInsufficientBloodMessage();
                break;
            case 67:
                displayIncorrectInsertionMessage();
                break;
            default:
                mSecondaryMessageTextView.setText(mRes.getString("GMBadStripTypeSoiled"));
        }
    }

    /**
     * Result from the meter. A missing device is logged and dropped. checkResultValueForWarnings
     * runs before the duplicate guard, so a repeated invalid result still redraws its warning. An
     * accepted result stores the device id, current and temperature, the value divided by 18, the
     * time and the range status, then hands the device to the presenter.
     */
    private void handleDarioNotificationResult(DarioGMNotificationResult n) {

        DarioUtils.log("");

        DriverDevice d = n.getDevice();
        if (d == null) {
            DarioUtils.log("device is null in the notification "+n);
            return;
        }

        if(!checkResultValueForWarnings(d.getMeasure(), d.getStatePayload())) {
            return;
        }

        if (mIsGotResults) {
            DarioUtils.log("mIsGotResults abort");
            return;
        }

        mIsCurrentlyMeasuring = false;
        PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasuredDeviceID", String.valueOf(d.getEncodedGlucometerModelVersionSerial()));
        if (d.isExtendedResult()) {
            float measCurrent = d.getMeasureCurrent();
            float measTemperature = d.getMeasureTemperature();
            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureCurrent", String.valueOf(measCurrent));
            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTemperature", String.valueOf(measTemperature));
        } else {
            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureCurrent", null);
            PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTemperature", null);
        }

        // For example, a reading of 99 is stored as 5.5. The range status is computed from the
        // undivided reading.
        PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResult",
                String.valueOf((float) d.getMeasureResult() / 18.0F));
        PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureTime",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        PreferencesUtils.setSharedPreference(mContainerActivity, "lastMeasureResultRangeStatus",
                String.valueOf(getGlucoseRangeStatus(d.getMeasureResult())));

        setIsGlucometerConnected(true);

        mIsGotResults = true;

        mInitialView.setVisibility(View.GONE);

        mMeasurementFragmentPresenter.onNewResultFromGluco(d);
    }

    /**
     * Meter plugged in. When another screen is current and no alert has been shown, an editing
     * header gets a one-time alert unless the crop popup is open. The support screen switches here
     * after 1500 ms. Other screens, except the signal graph, switch here at once. The circle then
     * shows the connecting message.
     */
    private void handleDarioNotificationConnect(DarioGMNotificationConnect n) {
        Fragment f = mFm.findFragmentByTag(TabDarioActivity.getCurrentFragmentTag());

        DarioUtils.logI("handleDarioNotificationConnect :      cfm = " + f + " ,mIsPluginAlertDisplayedAlready = " + mIsPluginAlertDisplayedAlready);
        boolean shouldPopup = !(f instanceof MeasurementFragment) && !mIsPluginAlertDisplayedAlready;
        if (shouldPopup) {
            if (mContainerActivity.mHeader.getHeaderControlType() == HeaderControlType.EDITING) {
                if (!mContainerActivity.getPopupsController().isCropImagePopupVisible()) {
                    mContainerActivity.showAlert(5, null, mRes.getString("GMInsertedGlucometerPluggedIn"));
                    mIsPluginAlertDisplayedAlready = true;
                }
            } else if (SupportFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag())){
                // The delayed switch re-checks the activity and the current tag when it runs, so
                // it does nothing if the user already left or is already on this screen.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if(activity != null && activity instanceof TabDarioActivity){
                            if(!MeasurementFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag())) {
                                ((TabDarioActivity) activity).switchMenuFragment(MeasurementFragment.TAG, false);
                            }
                        }
                    }
                }, 1500);

            } else if(!GraphSignalFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag())) {
                if(mContainerActivity instanceof TabDarioActivity){
                    mContainerActivity.switchMenuFragment(MeasurementFragment.TAG, false);
                }
            }
        }

        setIsGlucometerConnected(true);
        mUnrecognizedDeviceNum = 0;

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.INVISIBLE);

        mIsCurrentlyMeasuring = false;
        mCanDisplayLastResult = false;

        hideAllLayers();
        mInitialView.setVisibility(View.VISIBLE);

        mGmCenteredMessageTextView.setVisibility(View.VISIBLE);
        mGmCenteredMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        String connectingMessage = mRes.getString("GMServerGMConnecting");
        mGmCenteredMessageTextView.setText(connectingMessage);

        if (mProgressMeasurementCircle != null) {
            mProgressMeasurementCircle.setMeasurementCircleProgressInstant(0);
        }
    }

    /**
     * Passes the device from the info notification to the presenter as a connected meter.
     */
    private void handleDarioNotificationDeviceInfo(DarioGMNotificationDeviceInfo n) {
        mMeasurementFragmentPresenter.onGlucoConnected(n.getDevice());
    }

    private void setIsGlucometerConnected(boolean value) {
        mIsGlucometerConnected = value;
    }

    /**
     * Meter unplugged, also run from onPause. It releases the screen, re-allows sliding when
     * selected, stops the timer and shows the insert detector. All session flags are reset, so a
     * stored result may be shown again. With a stored time the circle refreshes; otherwise the
     * plain idle layout appears.
     */
    private void handleDarioNotificationDisconnected(DarioGMNotificationDisconnected n) {
        mMeasurementFragmentPresenter.onGlucoDisConnected();
        DarioUtils.setKeepScreenOn(mContainerActivity, false);

        if (isCurrentFragmentSelected()) {
            mContainerActivity.getBaseLayout().setSlideAllowed(true);
        }

        mUpdateTimeTask.killMe();
        mInsertDetector.setVisibility(View.VISIBLE);

        setIsGlucometerConnected(false);

        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.INVISIBLE);

        mErrorTextView.setVisibility(View.GONE);
        mMeasureImageView.setVisibility(View.GONE);

        mCanDisplayLastResult = true;

        mIsCurrentlyMeasuring = false;
        mIsGotResults = false;

        mIsPluginAlertDisplayedAlready = false;

        String measurementTime = PreferencesUtils.getSharedPreferences(mContainerActivity, "lastMeasureTime");

        if (measurementTime != null) {
            updateMeasurementCircle();
        } else {
            mMeasuredStateView.setVisibility(View.GONE);
            mInitialView.setVisibility(View.VISIBLE);
            mInstructionMessageTextView.setVisibility(View.VISIBLE);
            mInstructionMessageTextView.setTextAppearance(mContainerActivity, R.style.MeasureTime);
            mSecondaryMessageTextView.setVisibility(View.GONE);

            updateHeader_again();
        }
    }

    /**
     * Plug detected. Starts the insertion animation, which shows the insert-strip icon when it
     * ends, blocks the stored result, and shows the connecting message on an empty ring.
     */
    private void handleDarioNotificationJckConnected(DarioGMNotificationJckConnected n) {

        mInsertDetector.startInsertAnimation(new InsertDetectorView.IOnInsertionAnimatioFinishedListener() {
            @Override
            public void onInsertAnimationListener() {
                mMeasureImageView.setImageDrawable(getResources().getDrawable(R.drawable.insert_strip));
                mMeasureImageView.setVisibility(View.VISIBLE);
            }

        });

        mCanDisplayLastResult = false;

        hideAllLayers();
        mInitialView.setVisibility(View.VISIBLE);

        mGmCenteredMessageTextView.setVisibility(View.VISIBLE);
        mGmCenteredMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        String connectingMessage = mRes.getString("GMServerGMConnecting");
        mGmCenteredMessageTextView.setText(connectingMessage);

        if (mProgressMeasurementCircle != null) {
            mProgressMeasurementCircle.setMeasurementCircleProgressInstant(0);
        }
    }

    /**
     * Check-OK screen. It has the same layout as displayCheckOkMessage but sets the instruction
     * size in sp. The CheckOK string needs two lines.
     */
    private void handleGMCheckStripSuccessTest() {
        hideAllLayers();

        mInitialView.setVisibility(View.VISIBLE);
        mMeasureImageView.setVisibility(View.VISIBLE);

        String measurementMessage = mRes.getString("CheckOK");
        List<String> messagePieces = Arrays.asList(measurementMessage.split("\n"));

        mProgressMeasurementCircle.getMeasurementCircleProgress().setBackgroundColor(Color.rgb(30, 79, 192));
        mProgressMeasurementCircle.setMeasurementCircleProgressInstant(100);
        mProgressMeasurementCircle.getMeasurementCircleProgress().setVisibility(View.VISIBLE);

        mInstructionMessageTextView.setTextAppearance(getActivity(), R.style.MeasureTimeInsertNewStrip);
        mInstructionMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        mInstructionMessageTextView.setVisibility(View.VISIBLE);
        mInstructionMessageTextView.setText(messagePieces.get(0));

        mSecondaryMessageTextView.setVisibility(View.VISIBLE);
        mSecondaryMessageTextView.setText(messagePieces.get(1));
    }

    @Override
    public void hideChatButton() {
        chatBadgeContainer.setVisibility(View.GONE);
    }


    /**
     * Shows the chat button and sets its lock icon and background from hideLock: locked art with
     * the lock when true, normal art without it when false.
     */
    @Override
    public void showChatButton(final View.OnClickListener chatButtonClickListener, boolean hideLock) {

        if (!hideLock) {
            chatLockIconView.setVisibility(View.GONE);
        }

        // Replaces the listener of the previous call. Taps do nothing while screen buttons are disabled.
        chatBadgeContainer.removeOnClickListener(chatOnClickListener);
        chatOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAreButtonsDisabled) {
                    return;
                }

                chatButtonClickListener.onClick(view);
            }
        };
        // Only the wrapper is attached, so taps pass the disabled-buttons check before reaching
        // the caller's listener.
        chatBadgeContainer.addOnClickListener(chatOnClickListener);


        chatBadgeContainer.setVisibility(View.VISIBLE);

        if (hideLock) {
            chatMainIconView.setBackgroundResource(R.drawable.chat_badge_main_icon_locked);
            chatLockIconView.setVisibility(View.VISIBLE);
        } else {
            chatMainIconView.setBackgroundResource(R.drawable.chat_badge_main_icon);
            chatLockIconView.setVisibility(View.GONE);
        }

    }

    /**
     * Removes the membership icon, sets the border stroke to 0 and detaches the membership
     * listener.
     */
    @Override
    public void disableMembershipButton() {
        setMembershipButtonBorderWidth(0);
        mHeyTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        if (mHeyTextView.hasOnClickListeners()) {
            mHeyTextView.removeOnClickListener(membershipOnClickListener);
        }
    }

    /**
     * Shows the given icon, or a null icon if the resource lookup fails. An id of 0 or less leaves
     * the current drawable. Either way the border becomes width 1 and the membership listener is
     * attached.
     */
    @Override
    public void enableMembershipButton(@DrawableRes int membershipIcon) {
        if (membershipIcon > 0) {

            Drawable membershipIconDrawable = null;
            try {
                membershipIconDrawable = getResources().getDrawable(membershipIcon);
            } catch (Resources.NotFoundException rnfe) {
                HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(rnfe,
                        "cant find resource for me " + membershipIcon);
            }
            mHeyTextView.setCompoundDrawablesWithIntrinsicBounds(membershipIconDrawable, null, null, null);

        }
        setMembershipButtonBorderWidth(1);

        mHeyTextView.addOnClickListener(membershipOnClickListener);
    }

    /**
     * Changes the border stroke only when the greeting background is a GradientDrawable. Other
     * backgrounds are left untouched.
     */
    private void setMembershipButtonBorderWidth(int membershipButtonBorderWidthDp) {
        Drawable bg = mHeyTextView.getBackground();
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg).setStroke(membershipButtonBorderWidthDp,
                    mHeyTextView.getResources().getColor(R.color.light_grey_dario));
        }
    }

    /**
     * Opens the membership screen unless screen buttons are disabled.
     */
    private final View.OnClickListener membershipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAreButtonsDisabled) {
                return;
            }
            mContainerActivity.switchMenuFragment(MembershipFragment.TAG, false);
        }
    };

    /**
     * On reappearing, the menu is marked closed before the base class runs its pending tasks,
     * which executeTaskOnMenuClosed queues.
     */
    @Override
    protected void handleOnHiddenChangeAppear() {
        DarioUtils.log("");
        setMenuClosed(true);
        super.handleOnHiddenChangeAppear();
    }

    /**
     * Back press is decided by the presenter, which can call
     * performMainActivityDefaultBackPressAction.
     */
    @Override
    public void performBackPressAction() {
        mMeasurementFragmentPresenter.onBackButtonPressed();
    }

    /**
     * Uploads one emergency-mode result on the thread-pool executor. The value is the reading
     * divided by 18, the time is the current epoch time, and the app version name is "error" when
     * the package lookup fails. A null device sends an empty result and an empty device id.
     */
    @Override
    public void sendMeasurementToServer(DriverDevice driverDevice) {
        DarioUtils.logI("");
        new AsyncTask<DriverDevice, Void, Void>() {
            @Override
            protected Void doInBackground(DriverDevice... driverDevices) {
                String measureResult = "";
                String appVersionName = "";
                DriverDevice dd;

                if (driverDevices != null && driverDevices.length != 0) {
                    dd = driverDevices[0];
                } else {
                    return null;
                }

                String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());

                if (dd != null) {

                    measureResult = String.valueOf((float) dd.getMeasureResult() / 18.0F);
                }

                try {
                    PackageManager manager = getBaseActivity().getPackageManager();
                    PackageInfo info = manager.getPackageInfo(getBaseActivity().getPackageName(), 0);
                    appVersionName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    appVersionName = "error";
                }

                DarioHttpApi.sendMeasurementToServer(timeStamp, measureResult, appVersionName,
                        ClientAppInfoHelper.getUserOSVersionReleaseName(), ClientAppInfoHelper.getUserDeviceModel(),
                        dd != null ? String.valueOf(dd.getEncodedGlucometerModelVersionSerial()) : "",
                        //Server Url
                        Dario.ENVIRONMENT.getEmergencyMeasurementUrl());

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, driverDevice);
    }

    /**
     * Re-enables sliding and the upgrade button and shows the share button.
     */
    @Override
    public void enableHeaderButtonsClick() {
        mContainerActivity.getBaseLayout().setSlideAllowed(true);
        mContainerActivity.mHeader.enableUpgradeButtonClick();
        mContainerActivity.mHeader.setShareButtonVisible(true);
    }

    /**
     * Blocks sliding, disables the upgrade button and hides the share button.
     */
    @Override
    public void disableHeaderButtonsClick() {
        mContainerActivity.getBaseLayout().setSlideAllowed(false);
        mContainerActivity.mHeader.disableUpgradeButtonClick();
        mContainerActivity.mHeader.setShareButtonVisible(false);
    }

    /**
     * Stores the inverse of clickable in the flag that the plus, chat and membership handlers
     * check.
     */
    @Override
    public void enableScreenButtonsClick(boolean clickable) {
        mAreButtonsDisabled = !clickable;
    }

    @Override
    public IToolTipView getChatView() {
        return chatBadgeContainer;
    }

    @Override
    public IToolTipView getStatisticsView() {
        return mMeasurementStatistics.getmStatisticsContainer();
    }

    @Override
    public IToolTipView getMembershipView() {
        return mHeyTextView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public IToolTipView getUpgradeButtonView() {
        return mContainerActivity.mHeader.getUpgradeButton();
    }

    @Override
    public IToolTipView getShareButtonView() {
        return mContainerActivity.mHeader.getShareButton();
    }

    @Override
    public IToolTipView getMeasurementView() {
        return mProgressMeasurementCircle;
    }

    /**
     * Rebuilds the header control only when the type changes or the share button is hidden. The
     * title is always set.
     */
    @Override
    public void setHeaderType(HeaderControlType headerControlType, String headerTitle) {
        if (mContainerActivity.mHeader.getHeaderControlType() != headerControlType || !mContainerActivity.mHeader.isShareShown()) {
            mContainerActivity.mHeader.showControl(headerControlType, null, null, null, true);
        }
        mContainerActivity.mHeader.setTitle(headerTitle);
    }

    /**
     * Reads the saved statistics view index, or 1 when none is saved.
     */
    private int getMeasurementStatisticsStateIndex() {
        return mActivitySharedPrefs.getInt(MEASUREMENT_STAT_VIEW_INDEX_PREF, DEFAULT_MEASUREMENT_STAT_VIEW_INDEX);
    }

    /**
     * Deletes the saved statistics index, and writes only when the key exists.
     */
    private void clearMeasurementStatisticsStateIndex() {
        if (mActivitySharedPrefs.contains(MEASUREMENT_STAT_VIEW_INDEX_PREF)) {
            mActivitySharedPrefs
                    .edit()
                    .remove(MEASUREMENT_STAT_VIEW_INDEX_PREF)
                    .apply();
        }
    }

    private boolean isUserLoggedIn() {
        return mUserStateManager.isUserLoggedIn();
    }

    /**
     * Arguments from the menu. A true control-solution flag asks the presenter for that state, any
     * other non-null bundle asks for the full view, and a null bundle changes nothing. The base
     * class always receives the arguments.
     */
    @Override
    public void updateArgumentsFromMenu(Bundle args) {
        DarioUtils.logI("getting args from menu");
        if (args != null) {
            if (args.getBoolean(CONTROLSOLUTION_TYPE_FROM_MENU_KEY)) {
                mMeasurementFragmentPresenter.onControlSolutionRequested();
            } else {
                mMeasurementFragmentPresenter.onFullViewRequested();
            }
        }
        super.updateArgumentsFromMenu(args);
    }

    @Override
    public void openChatScreen() {
        mContainerActivity.switchMenuFragment(ChatTransitFragment.TAG, false);
    }

    /**
     * Returns true, so the fragment reports itself as hideable.
     */
    @Override
    public boolean isHideable() {
        return true;
    }
}
