/*
 * Decides how a glucometer notification affects user activation. If the repo already reports the
 * user active, it reports success at once. If the feature is disabled through the
 * "DisableUserActivation" resource, it marks the user active and reports success. Otherwise it
 * passes the notification's device to the use case and relays that use case's start and finish
 * callbacks. On construction it subscribes to session-state changes and stops the use case
 * whenever the session turns inactive.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import javax.inject.Inject;

import rx.functions.Action1;

public class UserActivationStateManager {
    private final UserStateHolder mUserStateManager;
    private final DarioResources mRes;
    private final UserActivationUseCase mUseCase;
    private final UserActivationRepo mRepo;

    @Inject
    UserActivationStateManager(UserActivationUseCase useCase,
                               UserActivationRepo repo,
                               UserStateHolder userStateManager,
                               DarioResources res) {
        mRes = res;
        this.mRepo = repo;
        this.mUseCase = useCase;
        mUserStateManager = userStateManager;
        // Stopping on session end cancels any pending region lookup and swaps the use case's
        // callback for a no-op, so a handler from a finished session receives no late result.
        mUserStateManager.registerForSessionStateChanges().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean active) {
                if (!active) {
                    mUseCase.stop();
                }
            }
        });
    }

    public void process(DarioGMNotification notification, final Callback<UserActivationResponse> userActivationHandler) {
        DarioUtils.log("mRepo.isUserActive() " + mRepo.isUserActive());
        // Checking the repo first means an already active user never reaches the use case or the
        // resource lookup.
        if (mRepo.isUserActive()) {
            DarioUtils.log("");
            userActivationHandler.onFinished(AutoValue_UserActivationResponse
                    .builder()
                    .setSuccess(true)
                    .build());
            return;
        }


        DarioUtils.log("isFeatureEnabled " + isFeatureEnabled());

        // With the feature off, activation is recorded locally with no network call and no
        // onStarted, so the handler sees only onFinished with success true.
        if (!isFeatureEnabled()) {
            mRepo.activateUser();
            userActivationHandler.onFinished(AutoValue_UserActivationResponse
                    .builder()
                    .setSuccess(true)
                    .build());
            return;
        }

        mUseCase.execute(new Callback<UserActivationResponse>() {
            @Override
            public void onStarted() {
                userActivationHandler.onStarted();
            }

            @Override
            public void onFinished(UserActivationResponse response) {
                userActivationHandler.onFinished(response);
            }

            // The shown implementation never calls onError; failures arrive through onFinished
            // with success false and an error type.
            @Override
            public void onError(String errorMessage) {
                //do nothing, we dont need this
            }
        }, notification.getDevice());
    }

    /**
     * Returns true only for the exact string "0"; a null resource or any other value, such as "1",
     * counts as disabled.
     */
    private boolean isFeatureEnabled() {
        return "0".equals(mRes.getString("DisableUserActivation"));
    }
}
