/*
 * Supplies DarioHttpApi for the Dagger graph by passing the Dario from its provider into
 * NetModule.provideMainHttpHAndler.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetModule_ProvideMainHttpHAndlerFactory implements Factory<DarioHttpApi> {
  private final NetModule module;

  private final Provider<Dario> darioProvider;

  public NetModule_ProvideMainHttpHAndlerFactory(
      NetModule module, Provider<Dario> darioProvider) {
    this.module = module;
    this.darioProvider = darioProvider;
  }

  @Override
  public DarioHttpApi get() {
    return Preconditions.checkNotNull(
        module.provideMainHttpHAndler(darioProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DarioHttpApi> create(NetModule module, Provider<Dario> darioProvider) {
    return new NetModule_ProvideMainHttpHAndlerFactory(module, darioProvider);
  }
}
