/*
 * Supplies UserActivationRepo for the Dagger graph by pulling the preferences and the region
 * gateway from their providers and handing both to UserModule.provideUserActivationRepo.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.user.activation.UserActivationRepo;
import com.cynevia.darioandroid.user.repo_gateways.IKnowToGetTheUserRegionGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvideUserActivationRepoFactory
    implements Factory<UserActivationRepo> {
  private final UserModule module;

  private final Provider<DarioPreferences> prefProvider;

  /**
   * Source of the region gateway that is passed as the repository's second argument.
   */
  private final Provider<IKnowToGetTheUserRegionGateway> userRegionFromRepoProvider;

  public UserModule_ProvideUserActivationRepoFactory(
      UserModule module,
      Provider<DarioPreferences> prefProvider,
      Provider<IKnowToGetTheUserRegionGateway> userRegionFromRepoProvider) {
    this.module = module;
    this.prefProvider = prefProvider;
    this.userRegionFromRepoProvider = userRegionFromRepoProvider;
  }

  @Override
  public UserActivationRepo get() {
    return Preconditions.checkNotNull(
        module.provideUserActivationRepo(prefProvider.get(), userRegionFromRepoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that wraps the module and both providers without resolving them yet.
   */
  public static Factory<UserActivationRepo> create(
      UserModule module,
      Provider<DarioPreferences> prefProvider,
      Provider<IKnowToGetTheUserRegionGateway> userRegionFromRepoProvider) {
    return new UserModule_ProvideUserActivationRepoFactory(
        module, prefProvider, userRegionFromRepoProvider);
  }
}
