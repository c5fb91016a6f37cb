/*
 * Assembles AndroidPhoneLockUseCase for Dagger from seven dependencies: the phone-lock state, the
 * supported-device remote API, the local feature activation controller, the audit gateway, the
 * user state holder, the pop-up manager and preferences. The factory keeps the module and one
 * provider per dependency. On each get it resolves all seven and passes them, in a fixed order, to
 * AndroidPhoneLockProvider.providesAndroidPhoneLockUseCase.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.communication.SupportedDeviceFromRemoteServiceApi;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.user.repo_gateways.UserAuditRepoGatewayImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidPhoneLockProvider_ProvidesAndroidPhoneLockUseCaseFactory implements Factory<AndroidPhoneLockUseCase> {
  private final AndroidPhoneLockProvider module;

  private final Provider<AndroidPhoneLockState> stateProvider;

  private final Provider<SupportedDeviceFromRemoteServiceApi> remoteServiceProvider;

  private final Provider<AndroidPhoneLockFeatureActivationControllerByLocal> featureActivationControllerProvider;

  private final Provider<UserAuditRepoGatewayImpl> userAuditRepoGatewayImplProvider;

  private final Provider<UserStateHolder> userStateManagerProvider;

  private final Provider<AndroidPhoneLockPopUpManager> androidPhoneLockPopUpManagerProvider;

  private final Provider<DarioPreferences> prefProvider;

  /**
   * The constructor only stores providers and resolves nothing. Building the factory therefore
   * creates no dependencies, and a failing provider only fails when get runs.
   */
  public AndroidPhoneLockProvider_ProvidesAndroidPhoneLockUseCaseFactory(AndroidPhoneLockProvider module, Provider<AndroidPhoneLockState> stateProvider, Provider<SupportedDeviceFromRemoteServiceApi> remoteServiceProvider, Provider<AndroidPhoneLockFeatureActivationControllerByLocal> featureActivationControllerProvider, Provider<UserAuditRepoGatewayImpl> userAuditRepoGatewayImplProvider, Provider<UserStateHolder> userStateManagerProvider, Provider<AndroidPhoneLockPopUpManager> androidPhoneLockPopUpManagerProvider, Provider<DarioPreferences> prefProvider) {
    this.module = module;
    this.stateProvider = stateProvider;
    this.remoteServiceProvider = remoteServiceProvider;
    this.featureActivationControllerProvider = featureActivationControllerProvider;
    this.userAuditRepoGatewayImplProvider = userAuditRepoGatewayImplProvider;
    this.userStateManagerProvider = userStateManagerProvider;
    this.androidPhoneLockPopUpManagerProvider = androidPhoneLockPopUpManagerProvider;
    this.prefProvider = prefProvider;
  }

  @Override
  public AndroidPhoneLockUseCase get() {
    // Java evaluates the seven provider calls left to right before the module method runs, so an
    // exception from one provider stops the later ones from being asked. A null from the module
    // method becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(module.providesAndroidPhoneLockUseCase(stateProvider.get(), remoteServiceProvider.get(), featureActivationControllerProvider.get(), userAuditRepoGatewayImplProvider.get(), userStateManagerProvider.get(), androidPhoneLockPopUpManagerProvider.get(), prefProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor that returns the factory typed as
   * Factory<AndroidPhoneLockUseCase>. Each parameter has a distinct Provider type, so a swapped
   * argument fails to compile rather than sending a dependency to the wrong slot.
   */
  public static Factory<AndroidPhoneLockUseCase> create(AndroidPhoneLockProvider module, Provider<AndroidPhoneLockState> stateProvider, Provider<SupportedDeviceFromRemoteServiceApi> remoteServiceProvider, Provider<AndroidPhoneLockFeatureActivationControllerByLocal> featureActivationControllerProvider, Provider<UserAuditRepoGatewayImpl> userAuditRepoGatewayImplProvider, Provider<UserStateHolder> userStateManagerProvider, Provider<AndroidPhoneLockPopUpManager> androidPhoneLockPopUpManagerProvider, Provider<DarioPreferences> prefProvider) {
    return new AndroidPhoneLockProvider_ProvidesAndroidPhoneLockUseCaseFactory(module, stateProvider, remoteServiceProvider, featureActivationControllerProvider, userAuditRepoGatewayImplProvider, userStateManagerProvider, androidPhoneLockPopUpManagerProvider, prefProvider);
  }
}
