/*
 * Dagger factory for AndroidPhoneLockFeatureActivationControllerByLocal. Each get() reads the
 * resources provider at call time and constructs a new controller. The @Singleton scope on the
 * class is not enforced here and would have to come from the component that wraps this factory.
 * create is a static alias for the constructor.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.resource.DarioResources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidPhoneLockFeatureActivationControllerByLocal_Factory
    implements Factory<AndroidPhoneLockFeatureActivationControllerByLocal> {
  private final Provider<DarioResources> resProvider;

  public AndroidPhoneLockFeatureActivationControllerByLocal_Factory(
      Provider<DarioResources> resProvider) {
    this.resProvider = resProvider;
  }

  @Override
  public AndroidPhoneLockFeatureActivationControllerByLocal get() {
    return new AndroidPhoneLockFeatureActivationControllerByLocal(resProvider.get());
  }

  public static Factory<AndroidPhoneLockFeatureActivationControllerByLocal> create(
      Provider<DarioResources> resProvider) {
    return new AndroidPhoneLockFeatureActivationControllerByLocal_Factory(resProvider);
  }
}
