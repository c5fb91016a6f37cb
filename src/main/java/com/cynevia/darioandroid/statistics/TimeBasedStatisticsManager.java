/*
 * Facade that feeds the generator's statistics into an iterator, persists the selected position
 * through MeasurementStatisticsModel, and forwards the iterator calls. The constructor seeds the
 * iterator with the saved position and the generator's cached statistics;
 * calculateTimeBasedMeasurementStats later swaps in recalculated ones; onUnLoad stores the
 * position and onLoad reads it back into the iterator.
 */
package com.cynevia.darioandroid.statistics;

import com.cynevia.darioandroid.custom.measurementStatistics.mvp.MeasurementStatisticsModel;
import com.cynevia.darioandroid.utils.DarioUtils;

import javax.inject.Inject;

import rx.Observable;

public class TimeBasedStatisticsManager implements ITimeBasedMeasurementStatisticsIterator, ITimeBasedMeasurementStatisticsCalculator {

	/**
	 * Index 1, the 1-day entry in the generator's ordering, passed to
	 * loadTimeBasedStatisticsPosition on each load.
	 */
	private final int CURRENT_INDEX_DEFAULT = 1;
	private final MeasurementStatisticsModel mMeasurementStatisticsModel;
	private final TimeBasedMeasurementStatisticsGenerator mTimeBasedMeasurementStatisticsGenerator;
	private final TimeBasedMeasurementStatisticsIterator mTimeBasedMeasurementStatisticsIterator;

	@Inject
	public TimeBasedStatisticsManager(MeasurementStatisticsModel measurementStatisticsModel,
	                                  TimeBasedMeasurementStatisticsGenerator timeBasedMeasurementStatisticsGenerator) {
		mMeasurementStatisticsModel = measurementStatisticsModel;
		mTimeBasedMeasurementStatisticsGenerator = timeBasedMeasurementStatisticsGenerator;
		mTimeBasedMeasurementStatisticsIterator =
				new TimeBasedMeasurementStatisticsIterator(
						mMeasurementStatisticsModel.loadTimeBasedStatisticsPosition(CURRENT_INDEX_DEFAULT),
						mTimeBasedMeasurementStatisticsGenerator.gemTimeBasedMeasurementStatistics());
	}

	private void saveTimesBasedPosition() {
		DarioUtils.log("saving index " + mTimeBasedMeasurementStatisticsIterator.getCurrentIndex());
		mMeasurementStatisticsModel.saveTimeBasedStatisticsPosition(mTimeBasedMeasurementStatisticsIterator.getCurrentIndex());
	}

	private int loadSavedTimesBasedPosition() {
		// setCurrentIndex notifies subscribers only when the saved position differs from the
		// current one; onLoad ignores the returned position.
		final int savedPosition = mMeasurementStatisticsModel.loadTimeBasedStatisticsPosition(CURRENT_INDEX_DEFAULT);
		mTimeBasedMeasurementStatisticsIterator.setCurrentIndex(savedPosition);
		return savedPosition;
	}

	public void onUnLoad() {
		saveTimesBasedPosition();
	}

	public void onLoad() {
		loadSavedTimesBasedPosition();
	}

	@Override
	public synchronized void calculateTimeBasedMeasurementStats() {
		// The iterator drops the result if it is empty or holds the same objects, and otherwise
		// republishes the current period.
		mTimeBasedMeasurementStatisticsIterator.updateMeasurementStats(mTimeBasedMeasurementStatisticsGenerator.reCalculateTimeBasedStatisticsAndGetACopy());
	}

	@Override
	public void setCurrent(StatisticsPeriod period) {
		mTimeBasedMeasurementStatisticsIterator.setCurrent(period);
	}

	@Override
	public Observable<StatisticsPeriod> registerForUpdates() {
		return mTimeBasedMeasurementStatisticsIterator.registerForUpdates();
	}

	@Override
	public int getCurrentIndex() {
		return mTimeBasedMeasurementStatisticsIterator.getCurrentIndex();
	}

	@Override
	public void setCurrentIndex(int index) {
		mTimeBasedMeasurementStatisticsIterator.setCurrentIndex(index);
	}

	@Override
	public TimeBasedMeasurementStatistics getCurrent() {
		// Wraps the iterator's copy once more; when the cursor is out of range the iterator
		// returns null, and this yields an all-default statistics object instead.
		return new TimeBasedMeasurementStatistics(mTimeBasedMeasurementStatisticsIterator.getCurrent());
	}

	@Override
	public int getNumElements() {
		return mTimeBasedMeasurementStatisticsIterator.getNumElements();
	}

	@Override
	public void next() {
		mTimeBasedMeasurementStatisticsIterator.next();
	}

	@Override
	public void previous() {
		mTimeBasedMeasurementStatisticsIterator.previous();
	}
}
