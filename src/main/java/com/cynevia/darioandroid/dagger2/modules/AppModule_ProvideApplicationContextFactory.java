/*
 * Supplies the application Context for the Dagger graph by passing the current Dario from its
 * provider into AppModule.provideApplicationContext.
 */
package com.cynevia.darioandroid.dagger2.modules;

import android.content.Context;

import com.cynevia.darioandroid.Dario;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final AppModule module;

  private final Provider<Dario> darioAppProvider;

  public AppModule_ProvideApplicationContextFactory(
      AppModule module, Provider<Dario> darioAppProvider) {
    this.module = module;
    this.darioAppProvider = darioAppProvider;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideApplicationContext(darioAppProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(
      AppModule module, Provider<Dario> darioAppProvider) {
    return new AppModule_ProvideApplicationContextFactory(module, darioAppProvider);
  }
}
