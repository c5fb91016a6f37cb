/*
 * Dagger factory that builds a new UserActivationStateManager through its injectable constructor.
 * It fetches each of the four dependencies from its provider at get() time. It holds no instance,
 * so every get() creates a fresh manager, and each one subscribes to session changes again.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.resource.DarioResources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserActivationStateManager_Factory implements Factory<UserActivationStateManager> {
  private final Provider<UserActivationUseCase> useCaseProvider;

  private final Provider<UserActivationRepo> repoProvider;

  private final Provider<UserStateHolder> userStateHolderProvider;

  private final Provider<DarioResources> resProvider;

  public UserActivationStateManager_Factory(
      Provider<UserActivationUseCase> useCaseProvider,
      Provider<UserActivationRepo> repoProvider,
      Provider<UserStateHolder> userStateHolderProvider,
      Provider<DarioResources> resProvider) {
    this.useCaseProvider = useCaseProvider;
    this.repoProvider = repoProvider;
    this.userStateHolderProvider = userStateHolderProvider;
    this.resProvider = resProvider;
  }

  /**
   * The providers are read in the constructor's parameter order (use case, repo, user state
   * holder, resources), so a change to that signature must be matched here.
   */
  @Override
  public UserActivationStateManager get() {
    return new UserActivationStateManager(
        useCaseProvider.get(), repoProvider.get(), userStateHolderProvider.get(), resProvider.get());
  }

  /**
   * Static counterpart of the constructor; it only stores the providers and calls none of them
   * until get().
   */
  public static Factory<UserActivationStateManager> create(
      Provider<UserActivationUseCase> useCaseProvider,
      Provider<UserActivationRepo> repoProvider,
      Provider<UserStateHolder> userStateHolderProvider,
      Provider<DarioResources> resProvider) {
    return new UserActivationStateManager_Factory(
        useCaseProvider, repoProvider, userStateHolderProvider, resProvider);
  }
}
