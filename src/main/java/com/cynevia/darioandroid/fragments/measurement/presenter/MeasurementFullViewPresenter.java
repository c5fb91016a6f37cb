/*
 * Drives the full measurement screen: onStateCreated subscribes to session changes, statistics
 * updates and membership updates and starts usage reminders, and onStateDestroyed undoes those
 * steps. onStateCreated must run first, because it assigns the membership control that teardown
 * unregisters from. Each glucometer notification is saved, passed to a button filter and then to
 * the current user-state handler. That handler is waiting for activation, waiting for phone lock,
 * or phone active. Device-info notifications move the user from activation through phone lock to
 * the active state. The measurement circle shows the last reading, in-range statistics or a
 * prompt, chosen from the statistics and the database.
 */
package com.cynevia.darioandroid.fragments.measurement.presenter;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.custom.measurementStatistics.mvp.InterfaceStatisticsMvp;
import com.cynevia.darioandroid.custom.measurementStatistics.mvp.MeasurementStatisticsPresenter;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.measurement.InterfaceMeasurementMVP;
import com.cynevia.darioandroid.fragments.membership.MembershipUriHandler;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDeviceInfo;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDisconnected;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.statistics.StatisticsPeriod;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementStatistics;
import com.cynevia.darioandroid.statistics.TimeBasedStatisticsManager;
import com.cynevia.darioandroid.usage_reminders.DaggerUsageReminderComponent;
import com.cynevia.darioandroid.usage_reminders.UsageReminderManager;
import com.cynevia.darioandroid.usage_reminders.UsageReminderModule;
import com.cynevia.darioandroid.user.activation.DARIO_NOTIFICATIONS_PREDICATE_SETS;
import com.cynevia.darioandroid.user.activation.DarioGmNotificationPredicate;
import com.cynevia.darioandroid.user.activation.UserActivationResponse;
import com.cynevia.darioandroid.user.activation.UserActivationStateManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockState;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockUseCase;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.StringUtils;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter for full measurement mode. It also listens for membership changes through onUpdate
 * once onStateCreated registers it.
 */
public class MeasurementFullViewPresenter extends AbstractFragmentPresenter implements UpdateListener<MembershipModel> {

    // ------------------------------ FIELDS ------------------------------

    public static final String TAG = com.cynevia.darioandroid.fragments.measurement.presenter.MeasurementFullViewPresenter.class.getSimpleName();

    /**
     * Database used to read the latest glucose event and a static data entry while refreshing.
     */
    private final DBAdapter DBAdapter;
    private final DarioResources mRes;
    private final UserStateHolder mUserStateManager;
    private final AndroidPhoneLockState mAndroidPhoneLockState;
    /**
     * Activation manager from the user component. It only receives device-info notifications while
     * the WAIT_FOR_ACTIVATION handler is current.
     */
    private UserActivationStateManager mUserActivationManager;
    /**
     * Shared by this presenter and the statistics sub-presenter. Flings change its period, and
     * each update it publishes redraws the circle.
     */
    private TimeBasedStatisticsManager mTimeBasedStatisticsManager;
    private Subscription mSessionUpdateChangeSubscription;
    private Subscription mStatisticsUpdateSubscription;
    private MeasurementStatisticsPresenter mMeasurementStatisticsPresenter;
    /**
     * Handler that receives every glucometer notification after the button filter. It is one of
     * the three state instances below and is replaced as activation and phone lock complete.
     */
    private USER_STATE mCurrentUserState;
    /**
     * Only set when the presenter starts outside the phone-active state. executePhoneLock returns
     * at once while it is null.
     */
    private AndroidPhoneLockUseCase mAndroidPhoneLockUseCase;
    /**
     * Kept so that a second phone lock request is not started while one is still pending.
     */
    private Subscription phoneLockWaitingForResultSubscription;
    /**
     * Updates the view's buttons for each notification before the user-state handler sees it.
     */
    private ButtonStateHolder mButtonStateFilter = new ButtonStateHolder();
    /**
     * Most recent meter notification of any type. It is replayed after activation and on switching
     * to phone-active, and it is read and written only through the synchronized accessors.
     */
    private DarioGMNotification lastDarioGMNotification;

    private USER_STATE mPhoneActiveUserState;

    /**
     * Created only when the user does not start phone-active; null otherwise.
     */
    private USER_STATE mWaitForActivationUserState;

    /**
     * Created together with mWaitForActivationUserState; null when the presenter starts
     * phone-active.
     */
    private USER_STATE mWaitForPhoneLockState;

    /**
     * Assigned in onStateCreated; onStateDestroyed relies on it already being set.
     */
    private UserMembershipControl membership;

    private Subscription subscriptionFroAllChannelsUnconsumed;

    /**
     * Filled by the Dagger component built in the constructor, using TAG as the module argument.
     */
    @Inject
    UsageReminderManager usageReminderManager;

    /**
     * Null until a disconnected full view is created, which sets it false. The first
     * LAST_MEASUREMENT statistics update flips it to true, and later updates leave it unchanged.
     */
    private MutableLiveData<Boolean> mWasLastMeasurementScreenShownLiveData = new MutableLiveData<>();

    /**
     * Adds the measurement view to the usage reminders when the flag becomes true. It is
     * registered with observeForever, so onStateDestroyed must remove it explicitly.
     */
    final Observer<Boolean> firstTimeLastMeasurementObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean firstTimeLastMeasurementIsShown) {
            DarioUtils.logE("firstTimeLastMeasurementIsShownLiveData " + firstTimeLastMeasurementIsShown);
            if (firstTimeLastMeasurementIsShown) {
                usageReminderManager.addView(getViewReference().getMeasurementView());
            }
        }
    };

    // --------------------------- CONSTRUCTORS ---------------------------

    MeasurementFullViewPresenter(InterfaceMeasurementMVP.MeasurementViewOps viewOps, InterfaceStatisticsMvp.StatisticsViewOps statViewOps, PresenterStateManager manager,
                                 DBAdapter dbAdapter, DarioResources res, UserStateHolder userStateManager) {
        // The three managers below all come from the user component held by userStateManager, so
        // that component must exist when the presenter is built.
        super(viewOps, manager);

        this.DBAdapter = dbAdapter;
        this.mRes = res;
        this.mUserStateManager = userStateManager;
        this.mUserActivationManager = mUserStateManager.getUserComponent().getUserActivationManager();
        this.mAndroidPhoneLockState = mUserStateManager.getUserComponent().getAndroidPhonelockState();
        this.mTimeBasedStatisticsManager = mUserStateManager.getUserComponent().getTimeBasedStatisticsManager();

        // Sub-presenter for the statistics view. It is loaded in onStateCreated and unloaded in
        // onStateDestroyed together with this presenter.
        mMeasurementStatisticsPresenter = new MeasurementStatisticsPresenter(statViewOps, mTimeBasedStatisticsManager, mUserStateManager.getUserComponent().getInsulinClearanceDurationModel());

        // Injects usageReminderManager. It must run before any lifecycle callback, since they all
        // use the reminder manager.
        DaggerUsageReminderComponent.builder()
                .darioAppGlobalComponents(Dario.getInstance().getAppComponent())
                .usageReminderModule(new UsageReminderModule(TAG))
                .build()
                .inject(this);

        initUserStates();
    }

    /**
     * Picks the starting notification handler from two flags. Active and phone approved gives
     * PHONE_ACTIVE. Active but not approved gives WAIT_FOR_PHONE_LOCK. Not active gives
     * WAIT_FOR_ACTIVATION, whatever the approval flag says.
     */
    private void initUserStates() {
        mPhoneActiveUserState = new PHONE_ACTIVE();
        if (mUserStateManager.isUserActive() && mAndroidPhoneLockState.isPhoneApprovedForUser()) {
            mCurrentUserState = mPhoneActiveUserState;
        } else {
            // The phone lock use case and the two waiting states exist only on this path, which is
            // why executePhoneLock checks for null.
            this.mAndroidPhoneLockUseCase = mUserStateManager.getUserComponent().getAndroidPhonelock();
            mWaitForActivationUserState = new WAIT_FOR_ACTIVATION();
            mWaitForPhoneLockState = new WAIT_FOR_PHONE_LOCK();
            if (mUserStateManager.isUserActive()) {//userActivated, but need to switch to the phone-active state
                mCurrentUserState = mWaitForPhoneLockState;
            } else {//user not activated
                mCurrentUserState = mWaitForActivationUserState;
            }
        }
    }
// -------------------------- OTHER METHODS --------------------------

    private void unsubscribeFromSessionActivationUpdates() {
        // The guard lets teardown run when no subscription was ever made or it already ended.
        if (mSessionUpdateChangeSubscription != null && (!mSessionUpdateChangeSubscription.isUnsubscribed()))
            mSessionUpdateChangeSubscription.unsubscribe();
    }

    private void subscribeForSessionActivationUpdates() {
        DarioUtils.log("");
        // When the session turns inactive, the presenter tears down and moves to the DUMMY state.
        // Note that changeState also calls onStateDestroyed before switching.
        mSessionUpdateChangeSubscription = mUserStateManager.registerForSessionStateChanges().
                subscribeOn(AndroidSchedulers.mainThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean sessionActive) {
                        if (!sessionActive) {
                            onStateDestroyed();
                            changeState(PresenterStateManager.PRESENTER_STATE.DUMMY);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("exception in call: ", throwable);
                    }
                });
    }

    private void disconnectFromTimeBasedStatisticsManager() {
        DarioUtils.log("");
        // Like the session guard, this is safe to call repeatedly or before any connection was
        // made.
        if (mStatisticsUpdateSubscription != null && (!mStatisticsUpdateSubscription.isUnsubscribed()))
            mStatisticsUpdateSubscription.unsubscribe();
    }

    private void connectToTimeBasedStatisticsManager() {
        // Returns while a live subscription exists, so repeated calls never stack a second
        // listener.
        if (mStatisticsUpdateSubscription != null && (!mStatisticsUpdateSubscription.isUnsubscribed()))
            return;

        DarioUtils.log("");

        mStatisticsUpdateSubscription = mTimeBasedStatisticsManager.registerForUpdates().
                subscribeOn(Schedulers.immediate()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StatisticsPeriod>() {
                    @Override
                    public void call(StatisticsPeriod statistics) {

                        // Only the first LAST_MEASUREMENT update after a disconnected start sets
                        // the flag: false becomes true, and later updates fail the FALSE check.
                        // While the value is null (connected start) nothing happens.
                        if (statistics == StatisticsPeriod.LAST_MEASUREMENT &&
                                //proceed only if last measurement updated
                                Boolean.FALSE.equals(mWasLastMeasurementScreenShownLiveData.getValue())) {
                            //show usage reminder only for the first time
                            mWasLastMeasurementScreenShownLiveData.setValue(true);
                        }

                        // Every statistics update redraws the circle, whichever period changed.
                        getViewReference().updateMeasurementCircle();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("exception in call: ", throwable);
                    }
                });
    }

    @Override
    public void onStateDestroyed() {
        DarioUtils.log("");

        // The view may already be detached during teardown, so each view call is guarded.
        if (getViewReference() != null) {
            getViewReference().deactivateMeasurementCircleFling();
            getViewReference().hideFullModeViews();
        }

        unsubscribeFromSessionActivationUpdates();

        disconnectFromTimeBasedStatisticsManager();

        mMeasurementStatisticsPresenter.onUnLoad();

        if (getViewReference() != null)
            getViewReference().hideChatButton();
        unsubscribeFromChannlesUnconsumedMessages();
        if (getViewReference() != null)
            getViewReference().disableMembershipButton();

        // Throws if onStateCreated never ran, since membership is only assigned there.
        membership.removeObserver(this);

        // Clears every view registered with the reminders, including chat and membership views
        // added later by onUpdate.
        usageReminderManager.removeAllViews();

        mWasLastMeasurementScreenShownLiveData.removeObserver(firstTimeLastMeasurementObserver);
    }

    @Override
    public void onStateCreated(InterfaceMeasurementMVP.MeasurementPresenterOps.GlucoState glucoState, DriverDevice d) {
        DarioUtils.log("");

        // Subscriptions come before the view is shown, so statistics updates during setup already
        // reach the circle.
        subscribeForSessionActivationUpdates();

        connectToTimeBasedStatisticsManager();
        mMeasurementStatisticsPresenter.onLoad();

        onHeaderTypeRequested();

        getViewReference().showFullModeViews();

        getViewReference().activateMeasurementCircleFling();

        // When the meter is connected, the view handles the current notification itself. Otherwise
        // the circle is drawn from statistics and the database.
        if (glucoState == InterfaceMeasurementMVP.MeasurementPresenterOps.GlucoState.CONNECTED) {
            getViewReference().handleDarioNotificationNoStrip();
        } else {
            showCircleAccordingToStatistics();
        }

        // Registering as observer may deliver membership data to onUpdate, which needs the view to
        // be already shown.
        membership = mUserStateManager.getUserComponent().getUserMembershipControl();
        membership.addObserver(this);

        usageReminderManager.start();
        // Only a disconnected start registers these reminder views and arms the first-measurement
        // flag. A connected start leaves the flag untouched.
        if (glucoState == InterfaceMeasurementMVP.MeasurementPresenterOps.GlucoState.DISCONNECTED) {
            usageReminderManager.addView(getViewReference().getStatisticsView());
            usageReminderManager.addView(getViewReference().getUpgradeButtonView());
            usageReminderManager.addView(getViewReference().getShareButtonView());

            mWasLastMeasurementScreenShownLiveData.setValue(false);
            mWasLastMeasurementScreenShownLiveData.observeForever(firstTimeLastMeasurementObserver);
        }
    }

    private void removeChatButton() {
        getViewReference().removeChatFloatingButtonAction();
    }

    /**
     * Unlocked: tapping opens the chat screen. Locked: tapping opens the model's chat-locked link
     * with the model type. The model is only read by the locked listener, so it may be null when
     * isLocked is false.
     */
    private void enableChatButton(boolean isLocked, final MembershipModel membershipModel) {
        View.OnClickListener listener;
        if (!isLocked) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getViewReference().openChatScreen();

                }
            };
        } else {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MembershipUriHandler.openUri(view.getContext(), membershipModel.getFeatures().getChatLockedLink(), membershipModel.getType(), "chat_locked_link");
                }
            };

        }
        getViewReference().showChatButton(listener, isLocked);
        // The chat view is added to the reminders on every call, including repeated membership
        // updates.
        usageReminderManager.addView(getViewReference().getChatView());
    }

    private void unsubscribeFromChannlesUnconsumedMessages() {
        if (subscriptionFroAllChannelsUnconsumed != null && !(subscriptionFroAllChannelsUnconsumed.isUnsubscribed())) {
            subscriptionFroAllChannelsUnconsumed.unsubscribe();
        }
    }

    private void subscribeToChannelsUnconsumed() {
        // Returns while a live subscription exists, so repeated ENABLED updates keep a single
        // listener.
        if (subscriptionFroAllChannelsUnconsumed != null && !(subscriptionFroAllChannelsUnconsumed.isUnsubscribed()))
            return;

        subscriptionFroAllChannelsUnconsumed = Dario.getInstance().getAppComponent().getChatClientManager().getmChannelsUnconsumedMessagesHolder().getUnconsumesMessageForAllChannels()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                // Puts the count of unconsumed chat messages across all channels on the chat
                // button, on the main thread.
                getViewReference().setUnconsumedNumberOfMessages(integer);
            }
        });

    }


    @Override
    public void onNewResultFromGluco(DriverDevice glucoDevice) {
        DarioUtils.log("");
        // Ignores null devices and results of zero or less. For example, a device reading 0
        // changes nothing on screen.
        if (glucoDevice != null && glucoDevice.getMeasureResult() > 0) {
            getViewReference().enableHeaderButtonsClick();

            getViewReference().setNewEventHappenedField(true);

            getViewReference().setCanDisplayResultfield(true);

            getViewReference().showLastMeasurementInfo(glucoDevice);

            // The raw result is divided by 18 before being handed to the view. For example, 180
            // becomes 10.0.
            getViewReference().openQde(glucoDevice.getMeasureResult() / 18f, glucoDevice.getEncodedGlucometerModelVersionSerial());
        }

    }

    @Override
    public void onNotificationFreshStripArrived() {
        DarioUtils.log("");
        getViewReference().showPlaceAndDropOfBloodInCircleView();
    }

    @Override
    public void onControlSolutionRequested() {
        DarioUtils.log("");
        changeState(PresenterStateManager.PRESENTER_STATE.CONTROL_SOLUTION);
    }

    /**
     * Tears this presenter down before the state manager switches, so no subscription outlives the
     * state.
     */
    private void changeState(PresenterStateManager.PRESENTER_STATE next) {
        DarioUtils.log("");
        onStateDestroyed();
        getStateManager().changeState(next);
    }

    @Override
    public void onHeaderTypeRequested() {
        super.onHeaderTypeRequested();
        DarioUtils.log("");
        getViewReference().setHeaderType(HeaderControlType.ALL_SLIDE_CONTROLS,
                mRes.getString("DarioMenuItemTitleMeasurement"));
    }

    @Override
    public void onStateRefreshed(InterfaceMeasurementMVP.MeasurementPresenterOps.GlucoState glucoIsConnected, boolean hasNewMeasureResult) {
        DarioUtils.log("");

        // Statistics are recalculated first, so the circle drawn below uses fresh numbers.
        mTimeBasedStatisticsManager.calculateTimeBasedMeasurementStats();

        if (glucoIsConnected == InterfaceMeasurementMVP.MeasurementPresenterOps.GlucoState.CONNECTED) {
            getViewReference().showLastMeasureOrHandleLastNotificationWhenGlucoIsConnected();
        } else {
            showCircleAccordingToStatistics();
        }

        // When a new result arrived, the hypo value, preferences and plus button are left as they
        // are.
        if (hasNewMeasureResult)
            return;

        try {
            // The stored value is parsed as a float. A missing entry skips the update; a parse or
            // read failure is logged and the steps below still run.
            DarioEventStaticDataChange onlyResult = DBAdapter.getStaticData("flga");
            if (onlyResult != null && onlyResult.getValue() != null) {
                Float hypoReadingData = Float.parseFloat(onlyResult.getValue().toString());
                getViewReference().updateHypoAlertValue(hypoReadingData);
            }
        } catch (Exception e) {
            DarioUtils.logException("", e);
        }

        getViewReference().setLastGlucoseMeasurementReadFromDBToPreferences();

        getViewReference().initPlusButton();
    }

    @Override
    public void onSyncFinished() {
        DarioUtils.log("");
        mTimeBasedStatisticsManager.calculateTimeBasedMeasurementStats();
    }

    @Override
    public void onSwapToTroubleShootingInvoked() {
        DarioUtils.log("");
        getViewReference().swapToTroubleShootingFragment();
    }

    @Override
    public void onUpdateHeader_againInvoked() {
        showCircleAccordingToStatistics();
    }

    @Override
    public void sendLogsToUserMultiClicked() {
        //do nothing in full mode
    }

    /**
     * Chooses what the circle shows. With zero days of statistics and a positive last reading, it
     * shows that reading, falling back to the prompt if the view declines. Otherwise, with
     * measurements and a nonzero in-range value, it shows that value. In every other case it shows
     * the tap-plus prompt. Example: days 3, count 10, in-range 7 shows 7.
     */
    private void showCircleAccordingToStatistics() {
        DarioUtils.log("");

        DarioEventBase lastMeasurementForUser = DBAdapter.getEventLatestByType(DarioEventType.GLUCOSE_MEASUREMENT);

        TimeBasedMeasurementStatistics currentMeasurementStatistics = mTimeBasedStatisticsManager.getCurrent();

        // The cast assumes the latest GLUCOSE_MEASUREMENT event is a DarioEventGlucoseMeasurement.
        if (currentMeasurementStatistics.getDays() == 0 && lastMeasurementForUser != null && ((DarioEventGlucoseMeasurement) lastMeasurementForUser).getGlucoseValue() > 0) {

            if (!getViewReference().showLastMeasurementInfo((DarioEventGlucoseMeasurement) lastMeasurementForUser, mUserStateManager.getUserMetaData()))
                getViewReference().showTapPlusToLogAnEntryMessage();

        } else if (currentMeasurementStatistics.getMeasurementsCount() != 0 && currentMeasurementStatistics.getInRange() != 0) {
            getViewReference().showStatisticsInCircle(currentMeasurementStatistics.getInRange());
        } else
            getViewReference().showTapPlusToLogAnEntryMessage();
    }

    @Override
    public void onFling(int delta) {
        DarioUtils.log("");
        // A positive delta advances the period; zero or a negative delta goes back.
        if (delta > 0) {
            mTimeBasedStatisticsManager.next();
        } else {
            mTimeBasedStatisticsManager.previous();
        }
    }

    @Override
    public void onGlucoConnected(DriverDevice d) {
        DarioUtils.log("");
    }

    @Override
    public void onGlucoDisConnected() {
        DarioUtils.log("");
    }

    @Override
    public void onViewAppeared() {
        // Reminders run only while the view is visible and are stopped again in onViewDisappeared.
        usageReminderManager.start();
        DarioUtils.log("");
    }

    @Override
    public void onViewDisappeared() {
        usageReminderManager.stop();
        DarioUtils.log("");
    }

    @Override
    public void onBackButtonPressed() {
        DarioUtils.log("");
        getViewReference().performMainActivityDefaultBackPressAction();
    }

    /**
     * Synchronized so that notifications are saved and dispatched one at a time. The order is:
     * save, LED visibility, button filter, then the current user-state handler.
     */
    @Override
    synchronized public void onNewMessageFromGlucoMeter(final DarioGMNotification darioGMNotification) {
        super.onNewMessageFromGlucoMeter(darioGMNotification);

        // Saved before dispatch, so handlers that replay the last notification see this one.
        saveDarioGMNotificationDeviceInfoNotification(darioGMNotification);

        if (darioGMNotification instanceof DarioGMNotificationDeviceInfo) {
            getViewReference().showLedFunctionality();
        } else if (darioGMNotification instanceof DarioGMNotificationDisconnected) {
            getViewReference().hideLedFunctionality();
        }

        mButtonStateFilter.process(darioGMNotification, getViewReference());

        mCurrentUserState.process(darioGMNotification);
    }

    private void executePhoneLock() {
        // Null when the presenter started phone-active, and then no lock is attempted.
        if (mAndroidPhoneLockUseCase == null)
            return;

        if (phoneLockWaitingForResultSubscription == null || phoneLockWaitingForResultSubscription.isUnsubscribed()) {
            // Passes whether the user is active. A true result switches to phone-active; false
            // leaves the waiting state, so the next device-info notification tries again.
            phoneLockWaitingForResultSubscription = mAndroidPhoneLockUseCase.execute(mUserStateManager.isUserActive())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean phoneApproved) {
                            if (phoneApproved) {
                                switchToPhoneActiveState();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DarioUtils.logException("exception in executePhoneLock: ", throwable);
                        }
                    });
        }
    }


    /**
     * After delay seconds, on the main thread, it shows the latest saved notification and then
     * runs the optional follow-up action. A delay of 0 still goes through the timer.
     */
    private synchronized void showLastNotificationWithDelay(int delay, final Runnable runable) {

        rx.Observable.timer(delay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Reads the notification when the timer fires, not when it was scheduled,
                        // so a newer notification wins.
                        getViewReference().setLastNotificationIfAppropriate(getLastDarioGMNotificationDeviceInfoNotification());
                        getViewReference().handleGMNotification(getLastDarioGMNotificationDeviceInfoNotification());

                        if (runable != null)
                            runable.run();
                    }
                });

    }

    private synchronized void saveDarioGMNotificationDeviceInfoNotification(DarioGMNotification gmNotification) {
        lastDarioGMNotification = gmNotification;
    }

    private synchronized DarioGMNotification getLastDarioGMNotificationDeviceInfoNotification() {
        return lastDarioGMNotification;
    }

    private void passNotificationToUi(DarioGMNotification notification) {
        getViewReference().setLastNotificationIfAppropriate(notification);
        getViewReference().handleGMNotification(notification);
    }

    //------------------------------------- inner classes---------------------------------
    private class WAIT_FOR_ACTIVATION implements USER_STATE {

        /**
         * Predicate choosing which non-device-info notifications may reach the UI before
         * activation.
         */
        private final DarioGmNotificationPredicate notificationsAllowedWhenUserNotActivated = DARIO_NOTIFICATIONS_PREDICATE_SETS.NOTIFICATIONS_ALLOWED_FOR_NON_ACTIVATED_USER.get();

        @Override
        public void process(DarioGMNotification notification) {
            // Device-info notifications start activation; all others reach the UI only if the
            // predicate allows them.
            if (notification instanceof DarioGMNotificationDeviceInfo) {
                handleUserActivation(notification);
            } else {
                if (notificationsAllowedWhenUserNotActivated.apply(notification)) {
                    passNotificationToUi(notification);
                }
            }
        }
    }

    private class WAIT_FOR_PHONE_LOCK implements USER_STATE {
        @Override
        public void process(DarioGMNotification notification) {
            if (notification instanceof DarioGMNotificationDeviceInfo) {
                // The lock attempt is tied to device-info notifications, so a failed attempt is
                // retried on the next one.
                executePhoneLock();//proceed with phone lock only after new DeviceInfo
            } else {
                passNotificationToUi(notification);
            }
        }
    }

    private class PHONE_ACTIVE implements USER_STATE {
        @Override
        public void process(DarioGMNotification notification) {
            // Once the phone is active, every notification goes straight to the UI.
            passNotificationToUi(notification);
        }
    }

    private interface USER_STATE {
        void process(DarioGMNotification notification);
    }

    /**
     * Runs activation for a device-info notification and reports progress in the circle. On
     * failure it shows a meter error or an activation error. On success it replays the last
     * notification and moves on to phone lock.
     */
    private void handleUserActivation(DarioGMNotification darioGMNotification) {
        mUserActivationManager.process(darioGMNotification, new Callback<UserActivationResponse>() {
            @Override
            public void onStarted() {
                // The progress text is split into a title and a body. If the split gives anything
                // other than two parts, the whole text is shown with an empty title.
                String[] splittedStrings = StringUtils.splitStringOnFirstSlashnOccurance(mRes.getString("MVMeterActivationProcess"));
                if (splittedStrings == null || splittedStrings.length != 2) {
                    getViewReference().showMessageInCircle("", mRes.getString("MVMeterActivationProcess"), R.drawable.connect_dario);
                } else {
                    getViewReference().showMessageInCircle(splittedStrings[0], splittedStrings[1], R.drawable.connect_dario);
                }
            }

            @Override
            public void onFinished(@NonNull UserActivationResponse response) {
                if (!response.success()) {//handle error
                    // If the last saved notification is a meter error, that error is shown right
                    // away instead of a generic activation error.
                    if (DARIO_NOTIFICATIONS_PREDICATE_SETS.NOTIFICATIONS_ERROR_FROM_METER.get().apply(getLastDarioGMNotificationDeviceInfoNotification())) {
                        showLastNotificationWithDelay(0, null);//failed because we have an error during measurement process
                    } else {
                        if (response.error() != null) {
                            // Only NETWORK_UNAVAILABLE gets its own message; any other error, or
                            // none, shows the generic activation error.
                            switch (response.error()) {
                                case NETWORK_UNAVAILABLE:
                                    getViewReference().showErrorInCircle(mRes.getString("MVMeterActivationWelcome"), mRes.getString("ASNoInternetConnectionError"), R.drawable.error_red);
                                    break;
                                default:
                                    getViewReference().showErrorInCircle(mRes.getString("MVMeterActivationWelcome"), mRes.getString("MVMeterActivationError"), R.drawable.error_red);
                                    break;
                            }
                        } else {
                            getViewReference().showErrorInCircle(mRes.getString("MVMeterActivationWelcome"), mRes.getString("MVMeterActivationError"), R.drawable.error_red);
                        }
                    }
                } else {
                    // When a new region was applied, its name replaces the first %@ in the success
                    // text. The message stays up for 5 seconds before the last notification
                    // replaces it and phone lock starts. Without a new region both happen at once.
                    if (response.wasNewRegionApplied()) {//show success
                        String placeHolderValue = response != null ? mRes.getString("MVMeterActivationSuccess").replaceFirst("%@", response.newRegionName()) : mRes.getString("MVMeterActivationSuccess");
                        String[] splittedStrings = StringUtils.splitStringOnFirstSlashnOccurance(placeHolderValue);
                        if (splittedStrings == null || splittedStrings.length != 2) {
                            // If splitting fails, the original success text is shown with the %@
                            // placeholder unreplaced.
                            getViewReference().showMessageInCircle("", mRes.getString("MVMeterActivationSuccess"), R.drawable.connect_dario);
                        } else {
                            getViewReference().showMessageInCircle(splittedStrings[0], splittedStrings[1], R.drawable.connect_dario);
                        }
                        showLastNotificationWithDelay(5, new Runnable() {
                            @Override
                            public void run() {
                                switchToWaitForPhoneLockStateAndExecutePhoneLock();
                            }
                        });
                    } else {
                        showLastNotificationWithDelay(0, new Runnable() {
                            @Override
                            public void run() {
                                switchToWaitForPhoneLockStateAndExecutePhoneLock();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void switchToWaitForPhoneLockStateAndExecutePhoneLock() {
        // The state is switched before the lock attempt, so later device-info notifications retry
        // the lock instead of redoing activation.
        mCurrentUserState = mWaitForPhoneLockState;
        executePhoneLock();//we wait for phone lock, so we can immediately try a phone lock
    }

    private void switchToPhoneActiveState() {
        mCurrentUserState = mPhoneActiveUserState;
        // Replays the last saved notification through the new handler, so the UI shows it at once
        // after approval.
        mCurrentUserState.process(getLastDarioGMNotificationDeviceInfoNotification());
    }

    private static final int DELAY_TIME_OF_NOTIFICATION_IN_SECONDS = 5;


    @Override
    public void onUpdate(MembershipModel data) {

        // When the data or its features are missing, the chat button is hidden and the membership
        // button disabled.
        if (data != null && data.getFeatures() != null) {

            if (data.getFeatures().isMembershipScreenAvailable()) {
                getViewReference().enableMembershipButton(data.getIconId());
                // The membership view joins the reminders on each update that has the screen
                // available.
                usageReminderManager.addView(getViewReference().getMembershipView());
            } else {
                getViewReference().disableMembershipButton();
            }

            // The chat feature's state decides the button. ENABLED shows an unlocked button and
            // counts unread messages. LOCKED shows a locked button without subscribing or
            // unsubscribing. DISABLED hides the button and stops counting.
            ItemState chatTabItemState = data.getFeatures().getItemStateOfFeature("chat_feature");
            switch (chatTabItemState) {

                case ENABLED:
                    enableChatButton(false, null);
                    subscribeToChannelsUnconsumed();
                    break;
                case LOCKED:
                    enableChatButton(true, data);
                    break;
                case DISABLED:
                    getViewReference().hideChatButton();
                    unsubscribeFromChannlesUnconsumedMessages();
                    break;
                default:
                    break;
            }
        } else {
            getViewReference().hideChatButton();
            getViewReference().disableMembershipButton();

        }

    }


    @Override
    public void onFullViewRequested() {
    }
}
