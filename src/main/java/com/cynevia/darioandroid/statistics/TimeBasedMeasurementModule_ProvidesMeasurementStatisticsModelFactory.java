/*
 * Dagger factory for the module's statistics-model binding: each get() pulls a user state holder
 * and an app context from their providers and hands them to the module method in that order.
 */
package com.cynevia.darioandroid.statistics;

import android.content.Context;

import com.cynevia.darioandroid.custom.measurementStatistics.mvp.MeasurementStatisticsModel;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TimeBasedMeasurementModule_ProvidesMeasurementStatisticsModelFactory implements Factory<MeasurementStatisticsModel> {
  private final TimeBasedMeasurementModule module;
  private final Provider<UserStateHolder> holderProvider;
  private final Provider<Context> appContextProvider;

  public TimeBasedMeasurementModule_ProvidesMeasurementStatisticsModelFactory(
      TimeBasedMeasurementModule module,
      Provider<UserStateHolder> holderProvider,
      Provider<Context> appContextProvider) {  
    this.module = module;
    this.holderProvider = holderProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MeasurementStatisticsModel get() {  
    // Every call asks both providers again and calls the module anew; a null result becomes a
    // NullPointerException carrying the message below rather than being returned.
    return Preconditions.checkNotNull(
        module.providesMeasurementStatisticsModel(
            holderProvider.get(), appContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that only wraps the three arguments in a new factory.
   */
  public static Factory<MeasurementStatisticsModel> create(
      TimeBasedMeasurementModule module,
      Provider<UserStateHolder> holderProvider,
      Provider<Context> appContextProvider) {  
    return new TimeBasedMeasurementModule_ProvidesMeasurementStatisticsModelFactory(module, holderProvider, appContextProvider);
  }
}
