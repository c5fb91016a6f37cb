/*
 * Enumerates the selectable statistics periods, each with a localization key and a length in days,
 * and maps integer indexes and day-count strings back to periods. The day interval links a period
 * to computed statistics: callers match it against a statistic's day count to find its period, so
 * LAST_MEASUREMENT and UP_TO_DATE, both 0, can't be told apart that way.
 */
package com.cynevia.darioandroid.statistics;

public enum StatisticsPeriod {
	LAST_MEASUREMENT() {
		@Override
		public String getLocalizationKey() {
			return "MCLastMeasureLabel";
		}

		@Override
		public int getDaysInterval() {
			return 0;
		}
	},
	TODAY() {
		@Override
		public String getLocalizationKey() {
			return "DashboardStatistics24hours";
		}

		@Override
		public int getDaysInterval() {
			return 1;
		}

	},
	WEEK() {
		@Override
		public String getLocalizationKey() {
			return "DashboardStatistics7Days";
		}

		@Override
		public int getDaysInterval() {
			return 7;
		}
	},
	MONTH() {
		@Override
		public String getLocalizationKey() {
			return "DashboardStatistics30days";
		}

		@Override
		public int getDaysInterval() {
			return 30;
		}
	},
	THREE_MONTHS() {
		@Override
		public String getLocalizationKey() {
			return "DashboardStatistics90days";
		}

		@Override
		public int getDaysInterval() {
			return 90;
		}
	},
	UP_TO_DATE() {
		@Override
		public String getLocalizationKey() {
			return "DashboardStatisticsUpToDate";
		}

		@Override
		public int getDaysInterval() {
			return 0;
		}
	};

	public static StatisticsPeriod getDefaultValue() {
		return WEEK;
	}

	public static StatisticsPeriod getPeriod(int index) {
		// Out-of-range indexes fall back to WEEK; in range, the index follows declaration order,
		// e.g. 0 → LAST_MEASUREMENT, 2 → WEEK, and 6 → WEEK by fallback.
		if (index < 0 || index >= StatisticsPeriod.values().length) return getDefaultValue();
		final StatisticsPeriod[] period = StatisticsPeriod.values();
		return period[index];
	}

	public static StatisticsPeriod getPeriod(String dataDaysParameter) {
		// The null check is needed because a switch on a null String throws NullPointerException;
		// unmatched strings also yield null, and no key maps to LAST_MEASUREMENT.
		if (dataDaysParameter == null) return null;
		final StatisticsPeriod statisticsPeriod;
		switch (dataDaysParameter) {
			case TODAY_KEY:
				statisticsPeriod = TODAY;
				break;
			case WEEK_KEY:
				statisticsPeriod = WEEK;
				break;
			case MONTH_KEY:
				statisticsPeriod = MONTH;
				break;
			case THREE_MONTHS_KEY:
				statisticsPeriod = THREE_MONTHS;
				break;
			case UP_TO_DATE_KEY:
				statisticsPeriod = UP_TO_DATE;
				break;
			default:
				statisticsPeriod = null;
		}
		return statisticsPeriod;
	}

	public abstract String getLocalizationKey();

	public abstract int getDaysInterval();

	/**
	 * Each key is the decimal text of the matching period's getDaysInterval(), e.g. "30" → MONTH.
	 */
	private static final String TODAY_KEY = "1";
	private static final String MONTH_KEY = "30";
	private static final String THREE_MONTHS_KEY = "90";
	private static final String WEEK_KEY = "7";
	private static final String UP_TO_DATE_KEY = "0";
}
