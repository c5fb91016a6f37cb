/*
 * Dagger factory that builds the profile image gateway by calling the module's Firebase provider
 * method with a database manager taken from its Provider. get() itself caches nothing: each call
 * asks the Provider again and invokes the module method, so any per-user sharing must come from
 * how the component wraps this factory.
 */
package com.cynevia.darioandroid.utils.avatar;

import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileImageProvider_ProvidesIAddAndGetProfileImageGatewayFactory implements Factory<IAddAndGetProfileImageGateway> {
  private final ProfileImageProvider module;

  private final Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider;

  public ProfileImageProvider_ProvidesIAddAndGetProfileImageGatewayFactory(
      ProfileImageProvider module,
      Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
    this.module = module;
    this.firebaseDatabaseManagerProvider = firebaseDatabaseManagerProvider;
  }

  @Override
  public IAddAndGetProfileImageGateway get() {
    // A null from the module method makes checkNotNull throw with this message instead of passing
    // null to injection sites.
    return Preconditions.checkNotNull(
        module.providesIAddAndGetProfileImageGateway(firebaseDatabaseManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point for the component; equivalent to the constructor and holding the same two
   * references.
   */
  public static Factory<IAddAndGetProfileImageGateway> create(
      ProfileImageProvider module,
      Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider) {
    return new ProfileImageProvider_ProvidesIAddAndGetProfileImageGatewayFactory(
        module, firebaseDatabaseManagerProvider);
  }
}
