/*
 * Dagger factory that calls the manager's @Inject constructor with a model and a generator from
 * their providers, building a new manager on every get().
 */
package com.cynevia.darioandroid.statistics;

import com.cynevia.darioandroid.custom.measurementStatistics.mvp.MeasurementStatisticsModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimeBasedStatisticsManager_Factory implements Factory<TimeBasedStatisticsManager> {
  private final Provider<MeasurementStatisticsModel> measurementStatisticsModelProvider;
  private final Provider<TimeBasedMeasurementStatisticsGenerator> generatorProvider;

  public TimeBasedStatisticsManager_Factory(
      Provider<MeasurementStatisticsModel> measurementStatisticsModelProvider,
      Provider<TimeBasedMeasurementStatisticsGenerator> generatorProvider) {  
    this.measurementStatisticsModelProvider = measurementStatisticsModelProvider;
    this.generatorProvider = generatorProvider;
  }

  @Override
  public TimeBasedStatisticsManager get() {  
    // The model goes first and the generator second, matching the constructor; each call also runs
    // that constructor's iterator creation and position load.
    return new TimeBasedStatisticsManager(
        measurementStatisticsModelProvider.get(), generatorProvider.get());
  }

  public static Factory<TimeBasedStatisticsManager> create(
      Provider<MeasurementStatisticsModel> measurementStatisticsModelProvider,
      Provider<TimeBasedMeasurementStatisticsGenerator> generatorProvider) {  
    return new TimeBasedStatisticsManager_Factory(measurementStatisticsModelProvider, generatorProvider);
  }
}
