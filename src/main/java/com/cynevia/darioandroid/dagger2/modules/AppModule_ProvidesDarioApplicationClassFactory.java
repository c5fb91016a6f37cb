package com.cynevia.darioandroid.dagger2.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the Application binding: the same instance as the Dario binding.
 */
public final class AppModule_ProvidesDarioApplicationClassFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvidesDarioApplicationClassFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return Preconditions.checkNotNull(
        module.providesDarioApplicationClass(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(AppModule module) {
    return new AppModule_ProvidesDarioApplicationClassFactory(module);
  }
}
