/*
 * Supplies the Dario application object held by AppModule to the Dagger graph.
 */
package com.cynevia.darioandroid.dagger2.modules;

import com.cynevia.darioandroid.Dario;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesDarioApplicationFactory implements Factory<Dario> {
  private final AppModule module;

  public AppModule_ProvidesDarioApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Dario get() {
    return Preconditions.checkNotNull(
        module.providesDarioApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Dario> create(AppModule module) {
    return new AppModule_ProvidesDarioApplicationFactory(module);
  }
}
