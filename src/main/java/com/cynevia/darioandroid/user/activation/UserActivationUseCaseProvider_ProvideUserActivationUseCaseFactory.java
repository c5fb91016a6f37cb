/*
 * Dagger factory that obtains a UserActivationUseCase from the module's
 * provideUserActivationUseCase, passing the region manager, region API and repo fetched from their
 * providers. Each get() resolves the providers again and calls the module. A null result becomes a
 * NullPointerException because the provides method is not @Nullable.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.communication.RegionApi;
import com.cynevia.darioandroid.resource.RegionChangeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserActivationUseCaseProvider_ProvideUserActivationUseCaseFactory implements Factory<UserActivationUseCase> {
  private final UserActivationUseCaseProvider module;

  private final Provider<RegionChangeManager> changeManagerProvider;

  private final Provider<RegionApi> apiProvider;

  private final Provider<UserActivationRepo> repoProvider;

  public UserActivationUseCaseProvider_ProvideUserActivationUseCaseFactory(
      UserActivationUseCaseProvider module,
      Provider<RegionChangeManager> changeManagerProvider,
      Provider<RegionApi> apiProvider,
      Provider<UserActivationRepo> repoProvider) {
    this.module = module;
    this.changeManagerProvider = changeManagerProvider;
    this.apiProvider = apiProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public UserActivationUseCase get() {
    // The argument order must match the module method: region manager, region API, repo.
    return Preconditions.checkNotNull(
        module.provideUserActivationUseCase(
            changeManagerProvider.get(), apiProvider.get(), repoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor; it stores the module and providers without resolving
   * them.
   */
  public static Factory<UserActivationUseCase> create(
      UserActivationUseCaseProvider module,
      Provider<RegionChangeManager> changeManagerProvider,
      Provider<RegionApi> apiProvider,
      Provider<UserActivationRepo> repoProvider) {
    return new UserActivationUseCaseProvider_ProvideUserActivationUseCaseFactory(
        module, changeManagerProvider, apiProvider, repoProvider);
  }
}
