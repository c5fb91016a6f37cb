/*
 * Supplies DarioServiceManager for the Dagger graph by calling
 * AppModule.provideDarioServiceManager on every get.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.darioService.DarioServiceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDarioServiceManagerFactory
    implements Factory<DarioServiceManager> {
  private final AppModule module;

  public AppModule_ProvideDarioServiceManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DarioServiceManager get() {
    return Preconditions.checkNotNull(
        module.provideDarioServiceManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DarioServiceManager> create(AppModule module) {
    return new AppModule_ProvideDarioServiceManagerFactory(module);
  }
}
