/*
 * Dagger module that builds the phone-lock objects. Only AndroidPhoneLockState is user-scoped, so
 * all lock use cases in one user scope share it. The remote-service client, the popup manager and
 * the use case itself are built anew on each request. The use case is assembled from seven
 * dependencies, and each new AndroidPhoneLock runs one lock check as soon as it is constructed.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.SupportedDeviceFromRemoteServiceApi;
import com.cynevia.darioandroid.communication.SupportedDevicesFromRemoteServer;
import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.user.repo_gateways.UserAuditRepoGatewayImpl;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

@Module
public class AndroidPhoneLockProvider {

    @Provides
    SupportedDeviceFromRemoteServiceApi providesSupportedDeviceHandler(DarioHttpApi restService,
                                                                       OkHttpClient okHttpClient) {
        // Wraps the HTTP API and client in the object AndroidPhoneLock uses to ask whether this
        // device is supported.
        return new SupportedDevicesFromRemoteServer(restService, okHttpClient);
    }

    @Provides
    @UserScope
    AndroidPhoneLockState providesAndroidPhoneLockState(DarioPreferences prefs) {
        return new AndroidPhoneLockState(prefs);
    }

    @Provides
    AndroidPhoneLockPopUpManager providesAndroidPhoneLockPopUpManager(DarioResources res, Dario dario) {
        // The constructor takes the Dario first, so the parameters are passed in the reverse of
        // their order here.
        return new AndroidPhoneLockPopUpManager(dario, res);
    }

    @Provides
    AndroidPhoneLockUseCase providesAndroidPhoneLockUseCase(AndroidPhoneLockState phoneLockState,
                                                            SupportedDeviceFromRemoteServiceApi supportedDeviceFromRemoteServiceApi,
                                                            AndroidPhoneLockFeatureActivationControllerByLocal activationControllerByLocal,
                                                            UserAuditRepoGatewayImpl userAuditRepoGatewayImpl,
                                                            UserStateHolder userStateUtils,
                                                            AndroidPhoneLockPopUpManager manager,
                                                            DarioPreferences darioPreferences) {
        // Each injection builds a new lock, and its constructor immediately subscribes to one
        // check using the holder's current isUserActive value.
        return new AndroidPhoneLock(phoneLockState, supportedDeviceFromRemoteServiceApi, activationControllerByLocal, userAuditRepoGatewayImpl, userStateUtils, manager, darioPreferences);
    }


}
