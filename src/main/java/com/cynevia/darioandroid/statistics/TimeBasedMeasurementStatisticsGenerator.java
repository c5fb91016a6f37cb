/*
 * Builds and caches the five per-period statistics (latest measurement, then 1, 7, 30 and 90 days)
 * from StatisticsCalculation, and hands out fresh array copies so callers can't replace entries in
 * the cached array. Building happens once in the constructor and again on every recalculation, all
 * through synchronized methods on the instance.
 */
package com.cynevia.darioandroid.statistics;

import com.cynevia.darioandroid.statistics.calculation.StatisticsCalculation;

import javax.inject.Inject;

public class TimeBasedMeasurementStatisticsGenerator {

	private static final int NUMBER_OF_MEASUREMENT_PERIODS = 5;
	private TimeBasedMeasurementStatistics[] mTimeBasedMeasurementStatistics;

	@Inject
	public TimeBasedMeasurementStatisticsGenerator() {
		mTimeBasedMeasurementStatistics = newMeasurementPeriods();
	}

	/**
	 * The copy is shallow: elements are shared, which works because the statistics objects expose
	 * no setters.
	 */
	synchronized TimeBasedMeasurementStatistics[] gemTimeBasedMeasurementStatistics() {
		//make a backup-copy to maintain the internal array intact
		TimeBasedMeasurementStatistics[] toReturn = new TimeBasedMeasurementStatistics[NUMBER_OF_MEASUREMENT_PERIODS];

		if (mTimeBasedMeasurementStatistics == null) {
			mTimeBasedMeasurementStatistics = newMeasurementPeriods();
		}

		System.arraycopy(mTimeBasedMeasurementStatistics, 0, toReturn, 0, mTimeBasedMeasurementStatistics.length);
		return toReturn;
	}

	synchronized TimeBasedMeasurementStatistics[] reCalculateTimeBasedStatisticsAndGetACopy() {
		// Replaces the cache before copying, so the returned array reflects the new calculation.
		mTimeBasedMeasurementStatistics = newMeasurementPeriods();
		return gemTimeBasedMeasurementStatistics();
	}

	private synchronized TimeBasedMeasurementStatistics[] newMeasurementPeriods() {
		StatisticsCalculation.destroy();
		TimeBasedMeasurementStatistics[] periods = {
				StatisticsCalculation.getInstance().newMeasurementPeriodHolderOfLatestMeasurement(),
				StatisticsCalculation.getInstance().updateMeasurementStatistic(1),
				StatisticsCalculation.getInstance().updateMeasurementStatistic(7),
				StatisticsCalculation.getInstance().updateMeasurementStatistic(30),
				StatisticsCalculation.getInstance().updateMeasurementStatistic(90)
		};
		return periods;
	}
}
