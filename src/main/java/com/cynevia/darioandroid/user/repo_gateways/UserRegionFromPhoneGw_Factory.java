/*
 * Builds UserRegionFromPhoneGw through its @Inject constructor. The Context provider is asked on
 * every get, and a new gateway wrapping whatever Context that provider returns is created each
 * time.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRegionFromPhoneGw_Factory implements Factory<UserRegionFromPhoneGw> {
  private final Provider<Context> appContextProvider;

  public UserRegionFromPhoneGw_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public UserRegionFromPhoneGw get() {
    return new UserRegionFromPhoneGw(appContextProvider.get());
  }

  public static Factory<UserRegionFromPhoneGw> create(Provider<Context> appContextProvider) {
    return new UserRegionFromPhoneGw_Factory(appContextProvider);
  }
}
