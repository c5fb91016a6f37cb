/*
 * Supplies RegionApi for the Dagger graph by passing the Dario from its provider into
 * UserModule.provideRegionApi.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.RegionApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvideRegionApiFactory implements Factory<RegionApi> {
  private final UserModule module;

  private final Provider<Dario> appProvider;

  public UserModule_ProvideRegionApiFactory(UserModule module, Provider<Dario> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public RegionApi get() {
    return Preconditions.checkNotNull(
        module.provideRegionApi(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RegionApi> create(UserModule module, Provider<Dario> appProvider) {
    return new UserModule_ProvideRegionApiFactory(module, appProvider);
  }
}
