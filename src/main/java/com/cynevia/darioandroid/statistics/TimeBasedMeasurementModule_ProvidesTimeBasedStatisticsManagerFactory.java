/*
 * Dagger factory for the module's manager binding: each get() pulls a generator and a model from
 * their providers and passes them to the module method, which in turn builds the manager.
 */
package com.cynevia.darioandroid.statistics;

import com.cynevia.darioandroid.custom.measurementStatistics.mvp.MeasurementStatisticsModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TimeBasedMeasurementModule_ProvidesTimeBasedStatisticsManagerFactory implements Factory<TimeBasedStatisticsManager> {
  private final TimeBasedMeasurementModule module;
  private final Provider<TimeBasedMeasurementStatisticsGenerator> creatorProvider;
  private final Provider<MeasurementStatisticsModel> modelProvider;

  public TimeBasedMeasurementModule_ProvidesTimeBasedStatisticsManagerFactory(
      TimeBasedMeasurementModule module,
      Provider<TimeBasedMeasurementStatisticsGenerator> creatorProvider,
      Provider<MeasurementStatisticsModel> modelProvider) {  
    this.module = module;
    this.creatorProvider = creatorProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public TimeBasedStatisticsManager get() {  
    // The generator goes first and the model second, matching the module method's parameters, the
    // reverse of the manager constructor's order; a null result becomes a NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        module.providesTimeBasedStatisticsManager(
            creatorProvider.get(), modelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that only wraps the three arguments in a new factory.
   */
  public static Factory<TimeBasedStatisticsManager> create(
      TimeBasedMeasurementModule module,
      Provider<TimeBasedMeasurementStatisticsGenerator> creatorProvider,
      Provider<MeasurementStatisticsModel> modelProvider) {  
    return new TimeBasedMeasurementModule_ProvidesTimeBasedStatisticsManagerFactory(module, creatorProvider, modelProvider);
  }
}
