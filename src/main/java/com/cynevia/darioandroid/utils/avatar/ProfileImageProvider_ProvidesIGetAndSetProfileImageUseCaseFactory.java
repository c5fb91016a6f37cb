/*
 * Dagger factory that builds a profile image use case on every get(), passing the module method a
 * gateway fetched from its Provider. Since the module method constructs a new
 * AddAndGetProfileImageUseCaseImpl each time, repeated calls yield distinct instances, while the
 * gateway they receive depends on that Provider.
 */
package com.cynevia.darioandroid.utils.avatar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileImageProvider_ProvidesIGetAndSetProfileImageUseCaseFactory implements Factory<IGetAndSetProfileImageUseCase> {
  private final ProfileImageProvider module;

  private final Provider<IAddAndGetProfileImageGateway> addAndGetProfileImageGatewayProvider;

  public ProfileImageProvider_ProvidesIGetAndSetProfileImageUseCaseFactory(
      ProfileImageProvider module,
      Provider<IAddAndGetProfileImageGateway> addAndGetProfileImageGatewayProvider) {
    this.module = module;
    this.addAndGetProfileImageGatewayProvider = addAndGetProfileImageGatewayProvider;
  }

  @Override
  public IGetAndSetProfileImageUseCase get() {
    // checkNotNull throws with this message if the module method ever returns null.
    return Preconditions.checkNotNull(
        module.providesIGetAndSetProfileImageUseCase(addAndGetProfileImageGatewayProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point for the component; equivalent to the constructor.
   */
  public static Factory<IGetAndSetProfileImageUseCase> create(
      ProfileImageProvider module,
      Provider<IAddAndGetProfileImageGateway> addAndGetProfileImageGatewayProvider) {
    return new ProfileImageProvider_ProvidesIGetAndSetProfileImageUseCaseFactory(
        module, addAndGetProfileImageGatewayProvider);
  }
}
