/*
 * Supplies AndroidPhoneLockPopUpManager instances to Dagger by taking a DarioResources and a Dario
 * from their providers and handing both to
 * AndroidPhoneLockProvider.providesAndroidPhoneLockPopUpManager.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.resource.DarioResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidPhoneLockProvider_ProvidesAndroidPhoneLockPopUpManagerFactory implements Factory<AndroidPhoneLockPopUpManager> {
  private final AndroidPhoneLockProvider module;

  private final Provider<DarioResources> resProvider;

  private final Provider<Dario> darioAppProvider;

  public AndroidPhoneLockProvider_ProvidesAndroidPhoneLockPopUpManagerFactory(AndroidPhoneLockProvider module, Provider<DarioResources> resProvider, Provider<Dario> darioAppProvider) {
    this.module = module;
    this.resProvider = resProvider;
    this.darioAppProvider = darioAppProvider;
  }

  @Override
  public AndroidPhoneLockPopUpManager get() {
    // Both providers are asked on every call, resources first and then the app, so whether
    // instances are shared depends on those providers. If the module method returns null, a
    // NullPointerException with the given message is thrown instead of injecting null.
    return Preconditions.checkNotNull(module.providesAndroidPhoneLockPopUpManager(resProvider.get(), darioAppProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AndroidPhoneLockPopUpManager> create(AndroidPhoneLockProvider module, Provider<DarioResources> resProvider, Provider<Dario> darioAppProvider) {
    return new AndroidPhoneLockProvider_ProvidesAndroidPhoneLockPopUpManagerFactory(module, resProvider, darioAppProvider);
  }
}
