/*
 * Decides whether the app may run on this phone and returns the answer as a Single<Boolean>.
 * execute first trusts a stored approval or a stored supported flag. Otherwise it picks one of two
 * handlers by whether the user is active. Both handlers ask a remote service about the Build
 * fields. For an active user, a negative answer leads to a dialog where the user may accept the
 * unsupported device, which is then approved and written to the audit gateway. Approval is
 * recorded in AndroidPhoneLockState. The not-active handler also stores the last server answer,
 * which the active handler reuses when there is no network.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import android.annotation.SuppressLint;
import android.os.Build;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.communication.SupportedDeviceFromRemoteServiceApi;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.user.repo_gateways.UserAuditRepoGatewayImpl;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Action1;

class AndroidPhoneLock implements AndroidPhoneLockUseCase {

    /**
     * Read once when the class loads; reported with the audit record when a user accepts an
     * unsupported device.
     */
    private static final String DEVICE_SERIAL = Build.SERIAL;
    private final SupportedDeviceFromRemoteServiceApi mSupportedDeviceFromRemoteServiceApi;

    private final AndroidPhoneLockFeatureActivationControllerByLocal mFeatureActivationController;
    private final AndroidPhoneLockState mDeviceApprovalState;
    private final UserAuditRepoGatewayImpl mUserAuditRepoGatewayImpl;
    private final AndroidPhoneLockPopUpManager mAndroidPhoneLockPopUpManager;
    private final DarioPreferences mPrefs;

    /**
     * Null until the not-active handler receives a server answer; the active handler uses it only
     * when offline and otherwise ignores it.
     */
    private Boolean savedResponseFromRemoteServerOrDefaultFalse = null;

    /**
     * Both handlers are created once per instance and share the outer fields, including the saved
     * server answer.
     */
    private final LOCK_HANDLER mUserNotActiveState = new LOCK_STATE_USER_NOT_ACTIVE();
    private final LOCK_HANDLER mUserActiveState = new LOCK_STATE_USER_ACTIVE();


    @SuppressLint("HardwareIds")
    AndroidPhoneLock(AndroidPhoneLockState phoneLockState,
                     SupportedDeviceFromRemoteServiceApi supportedDeviceFromRemoteServiceApi,
                     AndroidPhoneLockFeatureActivationControllerByLocal activationControllerByLocal,
                     UserAuditRepoGatewayImpl userAuditRepoGatewayImpl,
                     UserStateHolder userStateUtils,
                     AndroidPhoneLockPopUpManager manager,
                     DarioPreferences darioPreferences) {

        mSupportedDeviceFromRemoteServiceApi = supportedDeviceFromRemoteServiceApi;

        mFeatureActivationController = activationControllerByLocal;
        mDeviceApprovalState = phoneLockState;

        mUserAuditRepoGatewayImpl = userAuditRepoGatewayImpl;

        mAndroidPhoneLockPopUpManager = manager;
        mPrefs = darioPreferences;

        // run the check once right away; the result itself is ignored here
        execute(userStateUtils.isUserActive()).subscribe(new Action1<Boolean>() {
                                                             @Override
                                                             public void call(final Boolean aBoolean) {

                                                             }
                                                         },
                new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        DarioUtils.logException("exception in call: ", throwable);
                    }
                }
        );
    }


    private void phoneApproved() {
        mDeviceApprovalState.setPhoneApprovedForUser();
    }

    /**
     * Checks run in this order: stored approval, then the stored supported flag, then a handler by
     * user state. Example: a new install with neither flag and an inactive user reaches the
     * not-active handler and so a server call. The first two branches answer at once; the handlers
     * are lazy and run their work again on every subscription.
     */
    @Override
    public Single<Boolean> execute(boolean isUserActive) {
        if (mDeviceApprovalState.isPhoneApprovedForUser()) {
            return Single.just(true);
        } else if (mPrefs.isPhoneSupportedByDario()) {
            // Copies the preference flag into the lock state so the first branch answers next
            // time.
            phoneApproved();
            return Single.just(true);
        } else if (isUserActive) {
            return mUserActiveState.execute();
        } else {
            return mUserNotActiveState.execute();
        }
    }

    /**
     * A supported device is approved and also marked in preferences. An unsupported one is
     * approved only if the user agrees in the dialog, and then only in the lock state, not the
     * preference flag. Refusing yields false.
     */
    private void actOnServerDecision(Boolean isDeviceSupported, final SingleSubscriber<? super Boolean> singleSubscriber) {
        if (isDeviceSupported) {
            phoneApproved();
            mPrefs.markPhoneSupportedByDario();
            singleSubscriber.onSuccess(true);

        } else {
            showDialog().subscribe(new Action1<Boolean>() {
                                       @Override
                                       public void call(final Boolean userAgreedToUseApp) {
                                           if (userAgreedToUseApp) {
                                               phoneApproved();
                                               singleSubscriber.onSuccess(true);
                                               // The audit row is written after the subscriber
                                               // already has its true result, with the phone
                                               // identifier, a fixed string literal and the serial.
                                               mUserAuditRepoGatewayImpl.writeUserAgreedToUseUnsupportedDevice(getPhoneIdentifier(), "4.1.2.0.1", DEVICE_SERIAL);
                                           } else {
                                               singleSubscriber.onSuccess(false);
                                           }
                                       }
                                   },
                    new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            DarioUtils.logException("exception in showPhoneNotApprovedDialog: ", throwable);
                        }
                    }
            );
        }
    }

    private Observable<Boolean> showDialog() {
        DarioUtils.log("");
        return mAndroidPhoneLockPopUpManager.showPhoneNotPermitterDialog();
    }

    /**
     * Builds MANUFACTURER_MODEL with a null part replaced by an empty string; for example a null
     * manufacturer and model "X" give "_X".
     */
    private String getPhoneIdentifier() {
        return (Build.MANUFACTURER == null ? ("") : (Build.MANUFACTURER)) +
                "_" + (Build.MODEL == null ? ("") : (Build.MODEL));
    }

    /**
     * The five Build fields are passed in this order: brand, model, device, manufacturer, product.
     */
    private Single<Boolean> initIsDeviceSupportedObservableWithPhoneIdentifiers() {
        return mSupportedDeviceFromRemoteServiceApi.isDeviceSupported(Build.BRAND, Build.MODEL, Build.DEVICE, Build.MANUFACTURER, Build.PRODUCT);
    }

    private interface LOCK_HANDLER {
        Single<Boolean> execute();
    }


    /**
     * With the feature switched off, the phone is approved outright. Offline, the saved server
     * answer is reused, which may still show the dialog, and with none saved the result is false.
     * Online, the server is asked; a request error also gives false.
     */
    private class LOCK_STATE_USER_ACTIVE implements LOCK_HANDLER {

        @Override
        public Single<Boolean> execute() {
            return (Single.create(new Single.OnSubscribe<Boolean>() {
                @Override
                public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {

                    if (!mFeatureActivationController.isFeatureEnabled()) {
                        phoneApproved();
                        singleSubscriber.onSuccess(true);
                    } else if (!NetworkUtils.isNetworkAvailable()) {
                        DarioUtils.log("");
                        if (savedResponseFromRemoteServerOrDefaultFalse != null) {
                            actOnServerDecision(savedResponseFromRemoteServerOrDefaultFalse, singleSubscriber);
                        } else {
                            singleSubscriber.onSuccess(false);
                        }
                    } else {
                        initIsDeviceSupportedObservableWithPhoneIdentifiers()
                                .subscribe(new Action1<Boolean>() {
                                               @Override
                                               public void call(final Boolean isPhoneSupported) {
                                                   DarioUtils.log("");
                                                   actOnServerDecision(isPhoneSupported, singleSubscriber);
                                               }
                                           }, new Action1<Throwable>() {
                                               @Override
                                               public void call(final Throwable throwable) {
                                                   singleSubscriber.onSuccess(false);
                                               }
                                           }
                                );
                    }
                }
            }));
        }
    }

    /**
     * Always asks the server, with no feature-switch or network check, and saves the answer for
     * later offline use. A positive answer is persisted and approved. A negative answer gives
     * false without a dialog, and so does an error, which is also logged.
     */
    private class LOCK_STATE_USER_NOT_ACTIVE implements LOCK_HANDLER {

        @Override
        public Single<Boolean> execute() {
            return (Single.create(new Single.OnSubscribe<Boolean>() {
                @Override
                public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
                    initIsDeviceSupportedObservableWithPhoneIdentifiers()
                            .subscribe(new Action1<Boolean>() {
                                           @Override
                                           public void call(Boolean isRcPApproved) {
                                               savedResponseFromRemoteServerOrDefaultFalse = isRcPApproved;
                                               if (isRcPApproved) {
                                                   mPrefs.markPhoneSupportedByDario();
                                                   phoneApproved();
                                                   singleSubscriber.onSuccess(true);
                                               } else {
                                                   singleSubscriber.onSuccess(false);
                                               }
                                           }
                                       }, new Action1<Throwable>() {
                                           @Override
                                           public void call(final Throwable throwable) {
                                               singleSubscriber.onSuccess(false);
                                               DarioUtils.logException("exception in isDeviceSupported: ", throwable);
                                           }
                                       }
                            );
                }
            }));
        }
    }
}
