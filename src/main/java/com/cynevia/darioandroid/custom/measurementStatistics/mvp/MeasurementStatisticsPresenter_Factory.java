/*
 * Builds MeasurementStatisticsPresenter instances for Dagger from three providers, one for each
 * constructor argument. Each get() asks every provider for a value at that moment and constructs a
 * new presenter. Whether two presenters share a view, manager or model therefore depends only on
 * how the providers are scoped. create is a static shortcut to the constructor that returns the
 * instance typed as Factory.
 */
package com.cynevia.darioandroid.custom.measurementStatistics.mvp;

import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;
import com.cynevia.darioandroid.statistics.TimeBasedStatisticsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeasurementStatisticsPresenter_Factory implements Factory<MeasurementStatisticsPresenter> {
  private final Provider<InterfaceStatisticsMvp.StatisticsViewOps> viewProvider;

  private final Provider<TimeBasedStatisticsManager> mTimeBasedStatisticsManagerProvider;

  private final Provider<InsulinClearanceDurationModel> insulinClearanceDurationModelProvider;

  public MeasurementStatisticsPresenter_Factory(
      Provider<InterfaceStatisticsMvp.StatisticsViewOps> viewProvider, Provider<TimeBasedStatisticsManager> mTimeBasedStatisticsManagerProvider,
      Provider<InsulinClearanceDurationModel> insulinClearanceDurationModelProvider) {
    this.viewProvider = viewProvider;
    this.mTimeBasedStatisticsManagerProvider = mTimeBasedStatisticsManagerProvider;
    this.insulinClearanceDurationModelProvider = insulinClearanceDurationModelProvider;
  }

  @Override
  public MeasurementStatisticsPresenter get() {
    // The argument order must match the presenter constructor: view, statistics manager, then
    // insulin clearance model.
    return new MeasurementStatisticsPresenter(
        viewProvider.get(), mTimeBasedStatisticsManagerProvider.get(), insulinClearanceDurationModelProvider.get());
  }

  public static Factory<MeasurementStatisticsPresenter> create(
      Provider<InterfaceStatisticsMvp.StatisticsViewOps> viewProvider, Provider<TimeBasedStatisticsManager> mTimeBasedStatisticsManagerProvider,
      Provider<InsulinClearanceDurationModel> insulinClearanceDurationModelProvider) {
    return new MeasurementStatisticsPresenter_Factory(viewProvider, mTimeBasedStatisticsManagerProvider, insulinClearanceDurationModelProvider);
  }
}
