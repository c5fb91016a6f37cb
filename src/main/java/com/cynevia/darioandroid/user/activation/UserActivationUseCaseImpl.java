/*
 * Activates a user; on first meter use, it asks a remote region lookup keyed by the meter's
 * encoded serial. execute takes one of three paths: report success because the user is already
 * active, activate because the meter was used before, or look up the meter's country. In the
 * lookup path, it compares that country with the current region and then activates, switches
 * region and activates, or reports a typed error. Every outcome except the first two goes through
 * callOnFinishOnCallbackHandler, which posts the response on the event bus before invoking the
 * current callback. stop swaps that callback for a no-op and unsubscribes a pending lookup.
 */
package com.cynevia.darioandroid.user.activation;

import android.support.annotation.NonNull;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.communication.RegionApi;
import com.cynevia.darioandroid.communication.RegionApiResponse;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.ISchedulerProvider;
import com.cynevia.darioandroid.glucometer.GlucometerMetaDataHolderInterface;
import com.cynevia.darioandroid.resource.RegionChangeManager;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;

import rx.Subscription;
import rx.functions.Action1;

public class UserActivationUseCaseImpl implements UserActivationUseCase {

    RegionChangeManager mLocalizationChanger;
    RegionApi mRegionLocator;
    UserActivationRepo mRepo;
    /**
     * Written from the lookup result on the UI scheduler and read only there; it holds the last
     * region the server returned, which may be null.
     */
    private volatile String mLastRegionConfigured;
    /**
     * Replaced on every execute and read when a result arrives, so a second execute redirects the
     * result of an earlier pending lookup to the newer callback.
     */
    private Callback currentCallbackHandler;
    /**
     * Kept only so stop can cancel the in-flight region lookup.
     */
    private Subscription mRegionLocatorSubscription;
    private final ISchedulerProvider mSchedulerProvider;

    public UserActivationUseCaseImpl(@NonNull RegionChangeManager localizationChanger,
                                     @NonNull RegionApi regionLocator,
                                     @NonNull UserActivationRepo repo, ISchedulerProvider schedulerProvider) {
        mSchedulerProvider = schedulerProvider;
        mLocalizationChanger = localizationChanger;
        mRegionLocator = regionLocator;
        mRepo = repo;
    }


    @Override
    public synchronized void execute(Callback userActivationResponseCallback, GlucometerMetaDataHolderInterface gmdhi) {
        // Three builders are prepared up front because the asynchronous handlers capture them. The
        // error builder is the one whose error type and description get filled in, and each path
        // builds exactly one response.
        final UserActivationResponse.Builder userActivationResponseBuilderError = AutoValue_UserActivationResponse.builder()
                .setSuccess(false);
        final UserActivationResponse.Builder userActivationResponseBuilderSuccessNoRegionChange = AutoValue_UserActivationResponse.builder()
                .setSuccess(true);
        final UserActivationResponse.Builder userActivationResponseBuilderSuccessRegionChange = AutoValue_UserActivationResponse.builder()
                .setWasNewRegionApplied(true)
                .setSuccess(true);
        currentCallbackHandler = userActivationResponseCallback;
        try {
            if (mRepo.isUserActive()) {
                currentCallbackHandler.onFinished(userActivationResponseBuilderSuccessNoRegionChange.build());
            } else if (!mRepo.isItTheFirstMeterUsage()) {
                DarioUtils.log("previous meter usages found, activating user");
                mRepo.activateUser();
                currentCallbackHandler.onFinished(userActivationResponseBuilderSuccessNoRegionChange.build());
            } else {

                // A null meter is reported as GENERAL_ERROR before the network check, and
                // onStarted is never called.
                if (gmdhi == null) {
                    DarioUtils.logE("meter is null, looks like a bug somewhere");
                    UserActivationResponse response = userActivationResponseBuilderError
                            .setError(UserActivationErrorTypes.GENERAL_ERROR)
                            .build();
                    callOnFinishOnCallbackHandler(response);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    DarioUtils.logE("error, network is not available");
                    UserActivationResponse response = userActivationResponseBuilderError.setError(UserActivationErrorTypes.NETWORK_UNAVAILABLE).build();
                    callOnFinishOnCallbackHandler(response);
                    return;
                }
                // onStarted fires after the meter and network checks but before the serial check,
                // so a non-positive serial gives onStarted followed by a WRONG_SERIAL_FROM_METER
                // finish.
                currentCallbackHandler.onStarted();
                long serial = gmdhi.getEncodedGlucometerModelVersionSerial();
                if (serial > 0) {
                    // The result is observed on the UI scheduler, so region changes and callbacks
                    // run there, not on the lookup's thread.
                    mRegionLocatorSubscription = mRegionLocator.getCountryOfMeter(String.valueOf(serial))
                            .observeOn(mSchedulerProvider.ui())
                            .subscribe(new Action1<RegionApiResponse>() {
                                @Override
                                public void call(RegionApiResponse response) {
                                    mLastRegionConfigured = response.getResult();
                                    String currRegion = UserActivationUseCaseImpl.this.mRepo.getCurrentRegion();
                                    // The region match is tested before the status code. For
                                    // example, a current region "US" and a server result "US"
                                    // activate the user with no region change even if the status
                                    // is not 200.
                                    if (currRegion != null && !currRegion.isEmpty() && currRegion.equals(mLastRegionConfigured)) {
                                        UserActivationUseCaseImpl.this.mRepo.activateUser();
                                        UserActivationResponse activationResponse = userActivationResponseBuilderSuccessNoRegionChange.build();
                                        callOnFinishOnCallbackHandler(activationResponse);
                                    } else if (response.getStatus() != null && response.getStatus() == 200) {
                                        if (mLastRegionConfigured != null
                                                && !mLastRegionConfigured.isEmpty()
                                                && mLocalizationChanger.isRegionSupported(mLastRegionConfigured)) {
                                            mLocalizationChanger.changeRegion(mLastRegionConfigured);
                                            mRepo.activateUser();
                                            UserActivationResponse activationResponse = userActivationResponseBuilderSuccessRegionChange.setNewRegionName(mLastRegionConfigured).build();
                                            callOnFinishOnCallbackHandler(activationResponse);
                                        } else {
                                            DarioUtils.logE("problem with region " + mLastRegionConfigured);
                                            UserActivationResponse activationResponse = userActivationResponseBuilderError.setError(UserActivationErrorTypes.PROBLEM_WITH_REGION_VALIDATION).build();
                                            callOnFinishOnCallbackHandler(activationResponse);
                                        }
                                    } else {
                                        // A null or non-200 status with a mismatched region gives
                                        // SERVER_RESPONSE_ERROR, carrying the server's error
                                        // description, or "" when none is sent.
                                        DarioUtils.logE("problem with server response " + mLastRegionConfigured);
                                        UserActivationResponse activationResponse = userActivationResponseBuilderError
                                                .setError(UserActivationErrorTypes.SERVER_RESPONSE_ERROR)
                                                .setErrorDescription(response.getError() != null ? response.getError().getDescription() : "")
                                                .build();
                                        callOnFinishOnCallbackHandler(activationResponse);
                                    }

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    DarioUtils.logException("exception in call: ", error);
                                    UserActivationResponse response = userActivationResponseBuilderError.setError(UserActivationErrorTypes.TIMEOUT).build();
                                    callOnFinishOnCallbackHandler(response);
                                }
                            });
                } else {
                    DarioUtils.log("serial cant be retreived from  meter");
                    UserActivationResponse response = userActivationResponseBuilderError.setError(UserActivationErrorTypes.WRONG_SERIAL_FROM_METER).build();
                    callOnFinishOnCallbackHandler(response);
                }
            }
        } catch (Exception actual) {
            // Synchronous exceptions from the repo or meter calls become GENERAL_ERROR; only the
            // exception's cause is logged, and that cause may be null.
            DarioUtils.logException("exception in execute: ", actual.getCause());
            UserActivationResponse response = userActivationResponseBuilderError.setError(UserActivationErrorTypes.GENERAL_ERROR).build();
            callOnFinishOnCallbackHandler(response);
        }


    }

    /**
     * The response is posted on the event bus first; a failed post is only logged and does not
     * stop the callback from running.
     */
    private void callOnFinishOnCallbackHandler(UserActivationResponse response) {
        try {
            DarioEventBus.getInstance().post(response);
        } catch (Exception actual) {
            DarioUtils.logException("exception in onFinished: ", actual.getCause());
        }
        currentCallbackHandler.onFinished(response);
    }

    @Override
    public void stop() {
        // The callback is replaced with a no-op rather than nulled, so asynchronous results
        // arriving after stop call an empty handler instead of throwing; if execute never ran, the
        // field stays null.
        if (currentCallbackHandler != null) {
            this.currentCallbackHandler = new Callback() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onFinished(Object object) {

                }

                @Override
                public void onError(String errorString) {

                }
            };
        }
        // Unsubscribing drops the pending lookup, so its success and error handlers no longer run.
        if (mRegionLocatorSubscription != null && !mRegionLocatorSubscription.isUnsubscribed()) {
            mRegionLocatorSubscription.unsubscribe();
        }
    }
}
