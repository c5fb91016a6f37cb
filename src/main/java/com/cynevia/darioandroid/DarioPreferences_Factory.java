/*
 * Builds DarioPreferences for the injector, passing the Dario application taken from the provider
 * on each get() call. create() wraps a provider in a new factory.
 */
package com.cynevia.darioandroid;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DarioPreferences_Factory implements Factory<DarioPreferences> {
  private final Provider<Dario> appProvider;

  public DarioPreferences_Factory(Provider<Dario> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public DarioPreferences get() {
    return new DarioPreferences(appProvider.get());
  }

  public static Factory<DarioPreferences> create(Provider<Dario> appProvider) {
    return new DarioPreferences_Factory(appProvider);
  }
}
