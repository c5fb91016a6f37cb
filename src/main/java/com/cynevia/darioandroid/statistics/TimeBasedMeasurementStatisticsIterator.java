/*
 * Holds the per-period statistics array and a cursor into it, and publishes the selected
 * StatisticsPeriod through a BehaviorSubject whenever the cursor moves or new statistics arrive.
 * Moves come from next/previous (clamped at both ends), a raw index, or a period looked up by day
 * count; each path ends in notifyListenersOnChange, which maps the current entry's day count back
 * to periods.
 */
package com.cynevia.darioandroid.statistics;

import android.support.annotation.NonNull;

import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.Arrays;

import rx.Observable;
import rx.subjects.BehaviorSubject;

class TimeBasedMeasurementStatisticsIterator implements ITimeBasedMeasurementStatisticsIterator {

	private int currentIndex = 1;
	private TimeBasedMeasurementStatistics[] mMeasurementStatsPerPeriod;

	/**
	 * A BehaviorSubject replays the latest period to each new subscriber, so subscribing after the
	 * constructor's first notification still yields the current selection.
	 */
	private final BehaviorSubject<StatisticsPeriod> mChangeUpdaterSubject = BehaviorSubject.create();

	TimeBasedMeasurementStatisticsIterator(int currentIndex, TimeBasedMeasurementStatistics[] measurementStatsPerPeriod) {
		this.currentIndex = currentIndex;
		this.mMeasurementStatsPerPeriod = measurementStatsPerPeriod;
		notifyListenersOnChange();
	}

	synchronized void updateMeasurementStats(@NonNull TimeBasedMeasurementStatistics[] periods) {
		// Arrays.equals compares elements with equals, which this statistics class does not
		// override, so only the same objects in the same order count as unchanged.
		if (Arrays.equals(periods, mMeasurementStatsPerPeriod)) return;
		DarioUtils.log("periods.length " + periods.length);
		// An empty array is ignored, keeping the previous statistics; a new non-empty array always
		// notifies, even if the index stays put.
		if (periods.length <= 0) return;
		mMeasurementStatsPerPeriod = periods;
		notifyListenersOnChange();
	}

	@Override
	public synchronized int getNumElements() {
		return mMeasurementStatsPerPeriod.length;
	}

	@Override
	public synchronized void next() {
		DarioUtils.log("");
		updateCurrentIndexAndNotify(normalizeToArraySize(currentIndex + 1));
	}

	@Override
	public synchronized void previous() {
		DarioUtils.log("");
		updateCurrentIndexAndNotify(normalizeToArraySize(currentIndex - 1));
	}

	@Override
	public synchronized TimeBasedMeasurementStatistics getCurrent() {
		if (currentIndex >= 0 && mMeasurementStatsPerPeriod.length > currentIndex)
			return new TimeBasedMeasurementStatistics(mMeasurementStatsPerPeriod[currentIndex]);
		return null;
	}

	@Override
	public synchronized int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public synchronized void setCurrentIndex(int index) {
		updateCurrentIndexAndNotify(index);
	}

	@Override
	public void setCurrent(StatisticsPeriod period) {
		setCurrentIndex(getIndexFromPeriod(period));
	}

	@Override
	public Observable<StatisticsPeriod> registerForUpdates() {
		DarioUtils.log("");
		return mChangeUpdaterSubject.asObservable();
	}

	private int normalizeToArraySize(int number) {
		// Clamps rather than wraps for the steps next/previous make: with 5 entries, previous at 0
		// gives -1 → 0 and next at 4 gives 5 → 4; the modulo only matters for values above the
		// length.
		if (number < 0)
			return 0;
		else if (number == mMeasurementStatsPerPeriod.length) {
			// stepping past the last element keeps the current position
			return currentIndex;
		}
		return number % mMeasurementStatsPerPeriod.length;
	}

	private void updateCurrentIndexAndNotify(int index) {
		// Equal indexes skip notification; an index outside the array is stored as is, after which
		// getCurrent returns null and nothing is emitted.
		if (currentIndex == index) return;
		DarioUtils.log("index " + index);
		currentIndex = index;
		notifyListenersOnChange();
	}

	private void notifyListenersOnChange() {
		final TimeBasedMeasurementStatistics currentPeriodStatistic = getCurrent();
		if (currentPeriodStatistic == null) return;
		// Every period with a matching interval is emitted, so a 0-day entry emits
		// LAST_MEASUREMENT and then UP_TO_DATE.
		for (StatisticsPeriod period : StatisticsPeriod.values()) {
			if (period.getDaysInterval() == currentPeriodStatistic.getDays()) {
				mChangeUpdaterSubject.onNext(period);
			}
		}
	}

	private int getIndexFromPeriod(StatisticsPeriod period) {
		// The first entry with the period's day count wins; when none matches, index 0 is used.
		for (int i = 0; i < mMeasurementStatsPerPeriod.length; i++) {
			if (period.getDaysInterval() == mMeasurementStatsPerPeriod[i].getDays()) return i;
		}
		return 0;
	}
}
