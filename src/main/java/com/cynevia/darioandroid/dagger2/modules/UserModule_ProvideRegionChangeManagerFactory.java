/*
 * Supplies RegionChangeManager for the Dagger graph by passing the Dario from its provider into
 * UserModule.provideRegionChangeManager.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.resource.RegionChangeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvideRegionChangeManagerFactory
    implements Factory<RegionChangeManager> {
  private final UserModule module;

  private final Provider<Dario> appProvider;

  public UserModule_ProvideRegionChangeManagerFactory(
      UserModule module, Provider<Dario> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public RegionChangeManager get() {
    return Preconditions.checkNotNull(
        module.provideRegionChangeManager(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RegionChangeManager> create(
      UserModule module, Provider<Dario> appProvider) {
    return new UserModule_ProvideRegionChangeManagerFactory(module, appProvider);
  }
}
