/*
 * Supplies DBAdapter for the Dagger graph by passing the Dario from its provider into
 * AppModule.provideDbAdapter.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideDbAdapterFactory implements Factory<DBAdapter> {
  private final AppModule module;

  private final Provider<Dario> darioAppProvider;

  public AppModule_ProvideDbAdapterFactory(AppModule module, Provider<Dario> darioAppProvider) {
    this.module = module;
    this.darioAppProvider = darioAppProvider;
  }

  @Override
  public DBAdapter get() {
    return Preconditions.checkNotNull(
        module.provideDbAdapter(darioAppProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DBAdapter> create(AppModule module, Provider<Dario> darioAppProvider) {
    return new AppModule_ProvideDbAdapterFactory(module, darioAppProvider);
  }
}
