/*
 * Contract for stepping through per-period statistics by index or by period, reading the current
 * entry, and observing which period is selected.
 */
package com.cynevia.darioandroid.statistics;

import rx.Observable;

interface ITimeBasedMeasurementStatisticsIterator {

	void setCurrentIndex(int index);

	TimeBasedMeasurementStatistics getCurrent();

	int getCurrentIndex();

	void next();

	void setCurrent(StatisticsPeriod period);

	void previous();

	Observable<StatisticsPeriod> registerForUpdates();

	int getNumElements();
}
