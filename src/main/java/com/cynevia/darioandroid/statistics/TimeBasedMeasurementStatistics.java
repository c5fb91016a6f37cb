/*
 * Value holder for one period's statistics: averages, hyper and hypo values, a measurement count,
 * a dashboard count string, the period length in days, an in-range value and a mg/dL flag. Both
 * constructors go through setAll and nothing changes the fields afterwards, so instances act as
 * read-only snapshots; the copy constructor lets the iterator and manager hand out separate
 * objects.
 */
package com.cynevia.darioandroid.statistics;

public class TimeBasedMeasurementStatistics {

	private float mAvgResult;
	private float mAvgMistake;
	private float mHyperValue;
	private float mHypoValue;
	private int mMeasurementCount;
	private String mDashboardStatisticsMeasurements;
	private int mDays;
	private int mInRangeValue;
	private boolean mIsMgdl;

	public TimeBasedMeasurementStatistics(float mAvgResult, float mAvgMistake, float mHyperValue, float mHypoValue,
	                                      int mMeasurementCount, String mDashboardStatisticsMeasurements, int mDays, int mInRange, boolean mIsMgdl) {
		setAll(mAvgResult, mAvgMistake, mHyperValue, mHypoValue, mMeasurementCount, mDashboardStatisticsMeasurements, mDays, mInRange, mIsMgdl);
	}

	public TimeBasedMeasurementStatistics(TimeBasedMeasurementStatistics timeBasedMeasurementStatistic) {
		// A null source leaves every field at its Java default: 0 for the numbers, null for the
		// dashboard string and false for the flag, which is what the manager returns when there is
		// no current entry.
		if (timeBasedMeasurementStatistic == null) return;
		setAll(timeBasedMeasurementStatistic.getAvgResult(), timeBasedMeasurementStatistic.getAvgMistake(),
				timeBasedMeasurementStatistic.getHyperValue(), timeBasedMeasurementStatistic.getHypoValue(),
				timeBasedMeasurementStatistic.getMeasurementsCount(), timeBasedMeasurementStatistic.getDashboardMeasurementsCount(),
				timeBasedMeasurementStatistic.getDays(), timeBasedMeasurementStatistic.getInRange(), timeBasedMeasurementStatistic.getIsMgdl());
	}

	private void setAll(float mAvgResult, float mAvgMistake, float mHyperValue, float mHypoValue,
	                    int mMeasurementCount, String mDashboardStatisticsMeasurements, int mDays, int mInRangeValue, boolean mIsMgdl) {
		this.mAvgResult = mAvgResult;
		this.mAvgMistake = mAvgMistake;
		this.mHyperValue = mHyperValue;
		this.mHypoValue = mHypoValue;
		this.mMeasurementCount = mMeasurementCount;
		this.mDays = mDays;
		this.mInRangeValue = mInRangeValue;
		this.mDashboardStatisticsMeasurements = mDashboardStatisticsMeasurements;
		this.mIsMgdl = mIsMgdl;
	}

	public float getAvgResult() {
		return mAvgResult;
	}

	public float getAvgMistake() {
		return mAvgMistake;
	}

	public float getHyperValue() {
		return mHyperValue;
	}

	public float getHypoValue() {
		return mHypoValue;
	}

	public int getMeasurementsCount() {
		return mMeasurementCount;
	}

	public String getDashboardMeasurementsCount() {
		return mDashboardStatisticsMeasurements;
	}

	/**
	 * Matched against StatisticsPeriod.getDaysInterval() to map this entry to a period, e.g. 7 →
	 * WEEK.
	 */
	public int getDays() {
		return mDays;
	}

	public int getInRange() {
		return mInRangeValue;
	}

	public boolean getIsMgdl() { return mIsMgdl; }
}
