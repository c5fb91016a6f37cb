/*
 * Supplies AndroidPhoneLockState to Dagger by reading DarioPreferences from its provider and
 * passing it to AndroidPhoneLockProvider.providesAndroidPhoneLockState.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.DarioPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidPhoneLockProvider_ProvidesAndroidPhoneLockStateFactory implements Factory<AndroidPhoneLockState> {
  private final AndroidPhoneLockProvider module;

  private final Provider<DarioPreferences> prefProvider;

  public AndroidPhoneLockProvider_ProvidesAndroidPhoneLockStateFactory(AndroidPhoneLockProvider module, Provider<DarioPreferences> prefProvider) {
    this.module = module;
    this.prefProvider = prefProvider;
  }

  @Override
  public AndroidPhoneLockState get() {
    // Each get asks the preferences provider again and calls the module method anew, so without a
    // scoping wrapper each injection point gets its own state object. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.providesAndroidPhoneLockState(prefProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AndroidPhoneLockState> create(AndroidPhoneLockProvider module, Provider<DarioPreferences> prefProvider) {
    return new AndroidPhoneLockProvider_ProvidesAndroidPhoneLockStateFactory(module, prefProvider);
  }
}
