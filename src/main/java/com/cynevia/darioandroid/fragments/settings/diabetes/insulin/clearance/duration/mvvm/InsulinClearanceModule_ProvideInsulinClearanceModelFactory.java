/*
 * Dagger factory that asks InsulinClearanceModule for a clearance model on each get call and
 * refuses a null result.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InsulinClearanceModule_ProvideInsulinClearanceModelFactory implements Factory<InsulinClearanceDurationModel> {
  private final InsulinClearanceModule module;

  public InsulinClearanceModule_ProvideInsulinClearanceModelFactory(InsulinClearanceModule module) {
    this.module = module;
  }

  @Override
  public InsulinClearanceDurationModel get() {
    // Throws NullPointerException with this message if the provider method returns null.
    return Preconditions.checkNotNull(
        module.provideInsulinClearanceModel(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InsulinClearanceDurationModel> create(InsulinClearanceModule module) {
    return new InsulinClearanceModule_ProvideInsulinClearanceModelFactory(module);
  }
}
