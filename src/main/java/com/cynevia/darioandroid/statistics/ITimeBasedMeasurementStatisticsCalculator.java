/*
 * Declares the single operation that triggers recomputation of the per-period measurement
 * statistics.
 */
package com.cynevia.darioandroid.statistics;

interface ITimeBasedMeasurementStatisticsCalculator {
	void calculateTimeBasedMeasurementStats();
}
