/*
 * Fills MeasurementFragment's user-state field from a provider, either through an instance made by
 * create or through the static helper.
 */
package com.cynevia.darioandroid.fragments.measurement;

import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeasurementFragment_MembersInjector implements MembersInjector<MeasurementFragment> {
  private final Provider<UserStateHolder> mUserStateManagerProvider;

  public MeasurementFragment_MembersInjector(Provider<UserStateHolder> mUserStateManagerProvider) {
    this.mUserStateManagerProvider = mUserStateManagerProvider;
  }

  public static MembersInjector<MeasurementFragment> create(
      Provider<UserStateHolder> mUserStateManagerProvider) {
    return new MeasurementFragment_MembersInjector(mUserStateManagerProvider);
  }

  @Override
  public void injectMembers(MeasurementFragment instance) {
    // Rejects a null fragment with NullPointerException before touching the provider; the static
    // helper below has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again, so whether fragments share one holder depends on the
    // provider.
    instance.mUserStateManager = mUserStateManagerProvider.get();
  }

  public static void injectMUserStateManager(
      MeasurementFragment instance, Provider<UserStateHolder> mUserStateManagerProvider) {
    instance.mUserStateManager = mUserStateManagerProvider.get();
  }
}
