/*
 * Supplies the insulin clearance-duration model on demand by passing the current UserStateHolder
 * from its provider to the module's provides method. Nothing is cached, so each get call asks the
 * module again. create is a static shorthand for the constructor.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataEntryInsulinControllerComponent_DataEntryInsulinModule_ProvidesDataEntryInsulinViewModelFactory implements Factory<InsulinClearanceDurationModel> {
  private final DataEntryInsulinControllerComponent.DataEntryInsulinModule module;

  private final Provider<UserStateHolder> holderProvider;

  public DataEntryInsulinControllerComponent_DataEntryInsulinModule_ProvidesDataEntryInsulinViewModelFactory(
      DataEntryInsulinControllerComponent.DataEntryInsulinModule module, Provider<UserStateHolder> holderProvider) {  
    this.module = module;
    this.holderProvider = holderProvider;
  }

  @Override
  public InsulinClearanceDurationModel get() {  
    // A null from the module fails here with this message instead of reaching the injected field,
    // because the provides method is not marked nullable.
    return Preconditions.checkNotNull(
        module.providesDataEntryInsulinViewModel(holderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InsulinClearanceDurationModel> create(DataEntryInsulinControllerComponent.DataEntryInsulinModule module, Provider<UserStateHolder> holderProvider) {  
    return new DataEntryInsulinControllerComponent_DataEntryInsulinModule_ProvidesDataEntryInsulinViewModelFactory(module, holderProvider);
  }
}
