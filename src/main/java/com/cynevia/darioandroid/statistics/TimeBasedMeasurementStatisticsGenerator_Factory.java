/*
 * Stateless singleton factory that builds a new generator on every get(), and each such
 * construction computes all five periods.
 */
package com.cynevia.darioandroid.statistics;

import dagger.internal.Factory;

public enum TimeBasedMeasurementStatisticsGenerator_Factory implements Factory<TimeBasedMeasurementStatisticsGenerator> {
  INSTANCE;

  @Override
  @SuppressWarnings("generic-boxing")
  public TimeBasedMeasurementStatisticsGenerator get() {  
    return new TimeBasedMeasurementStatisticsGenerator();
  }

  public static Factory<TimeBasedMeasurementStatisticsGenerator> create() {  
    return INSTANCE;
  }
}
