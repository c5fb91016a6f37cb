/*
 * Computes glucose statistics for display. updateStatisticsFragmentData reads glucose, carbs,
 * calorie and insulin events from a separate statistics database connection within a day window
 * and fills a StatisticsResult with range counts, per-reading detail rows, averages, deviation and
 * balanced-day counts. updateMeasurementStatistic and
 * newMeasurementPeriodHolderOfLatestMeasurement build TimeBasedMeasurementStatistics from glucose
 * readings only. Alert levels and target ranges come from stored static data or user metadata, and
 * a reading's own metadata JSON overrides them; getJsonProperty and getJsonArray pull those values
 * out by plain string search. Both cursor methods close the cursor and the statistics connection
 * when they finish.
 */
package com.cynevia.darioandroid.statistics.calculation;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonArray;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.metadata.MetadataRanges;
import com.cynevia.darioandroid.popups.StatisticsDetailsPopup;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementStatistics;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Lazily created singleton. Its fields are read from the Dario application object once, when the
 * instance is built.
 */
public class StatisticsCalculation {
	private static StatisticsCalculation statisticsCalculation;

	/**
	 * Creates the instance on the first call and returns the same one until destroy() is called.
	 */
	public static StatisticsCalculation getInstance() {
		if (statisticsCalculation == null) {
			statisticsCalculation = new StatisticsCalculation();
		}
		return statisticsCalculation;		
	}
	
	/**
	 * Drops the instance, so the next getInstance() builds a new one that reads resources,
	 * database adapter, context and metadata holder again.
	 */
	public static void destroy() {
		statisticsCalculation = null;
	}

	// resources
	private DarioResources mRes = Dario.getInstance().getDarioResources();

	// database
    private final DBAdapter mDb = Dario.getInstance().getAppComponent().getDBadapter();

    // application context
	private final Context mApplicationContext = Dario.getInstance().getAppComponent().getApplicationContext();

	// metadata
	private final UserMetaDataHolder mMetaDataHolder = Dario.getInstance().getAppComponent()
            .getUserStateManager().getUserMetaData();

	// Ratio of a day to count as balanced (75%)
	private static float BALANCED_DAY_RATIO = 0.75f;

	/**
	 * Tab indexes stored in each detail row; every glucose reading maps to one of them by meal
	 * reference, and readings with no known reference get TAB_NOREF_INDEX.
	 */
	private static int TAB_FASTING_MEAL_INDEX = 0;
	private static int TAB_PRE_MEAL_INDEX = 1;
	private static int TAB_POST_MEAL_INDEX = 2;
	private static int TAB_BEDTIME_INDEX = 3;
	private static int TAB_NOREF_INDEX = 4;

	/**
	 * Non-static inner class filled by updateStatisticsFragmentData; its package-private
	 * constructor keeps creation within this package.
	 */
	public class StatisticsResult {

		// standard values
		public int measurementsCount;
		/**
		 * Counts every glucose row the cursor returns, including rows older than the window that
		 * measurementsCount leaves out.
		 */
		public int totalMeasurementsCount;

		/**
		 * Share of in-window readings whose status is IN_RANGE, from 0 to 100; stays 0 when there
		 * are no readings.
		 */
		public float inRangePercent;
		/**
		 * Lowest and highest are taken from the raw stored values, not the user-unit values, and
		 * both are 0 when there are no readings.
		 */
		public float lowestValue;
		public float highestValue;

		/**
		 * hypos and hypers count LOW and HIGH statuses; belowRange and aboveRange count BELOW and
		 * ABOVE.
		 */
		public int hyposCount;
		public int hypersCount;
		public int inRangeCount;
		public int belowRangeCount;
		public int aboveRangeCount;

		/**
		 * Mean of the user-unit glucose values, each rounded first when the units are mg/dL.
		 */
		public float bloogGlucose;
		/**
		 * Sample standard deviation (divisor n - 1) of the user-unit values; 0 for fewer than two
		 * readings.
		 */
		public float bloodGlucoseDeviation;


		// daily values
		public float avgGlucoseValue; // average number of measurements per measurement day
		/**
		 * Totals divided by the number of days with at least one event of that type, not by the
		 * window length.
		 */
		public double dailyCarbs;
		public float dailyCaloriesBurned;
		public float dailyInsulinIntake;

		// balanced days
		private int balancedDaysCount;
		/**
		 * Number of balanced days in a row, counted from the first day the cursor returns.
		 */
		public int balancedInARowDaysCount;

		// detail rows per range status
		public ArrayList<StatisticsDetailsPopup.StatisticDetailRow> hyposArray = new ArrayList<>();
		/**
		 * Each list receives one row per reading with that status, in cursor order.
		 */
		public ArrayList<StatisticsDetailsPopup.StatisticDetailRow> hypersArray = new ArrayList<>();
		public ArrayList<StatisticsDetailsPopup.StatisticDetailRow> inRangeArray = new ArrayList<>();
		public ArrayList<StatisticsDetailsPopup.StatisticDetailRow> aboveArray = new ArrayList<>();
		public ArrayList<StatisticsDetailsPopup.StatisticDetailRow> belowArray = new ArrayList<>();

		/**
		 * Only code in this package can create a result.
		 */
		StatisticsResult() {}

		/**
		 * Builds one detail row from the drawable id, reading time, display value, unit label and
		 * meal tab index, then appends it to the given list.
		 */
		public void addToArray(ArrayList<StatisticsDetailsPopup.StatisticDetailRow> array, int resId, Date date, float value, String units, int tabIndex) {
			StatisticsDetailsPopup.StatisticDetailRow line = new StatisticsDetailsPopup.StatisticDetailRow();
			line.date = date;
			line.resourceId = resId;
			line.value = value;
			line.units = units;
			line.tabIndex = tabIndex;

			array.add(line);
		}

		/**
		 * The count is written directly by the enclosing class, so it has only a getter.
		 */
		public int getBalancedDaysCount() {
			return balancedDaysCount;
		}
	}


	/**
	 * Private so instances come only from getInstance().
	 */
	private StatisticsCalculation() {
	}

	/**
	 * Converts a stored raw glucose value into the user's display units through ValueFactory.
	 */
	private float getGlucoseValue(float rawValue) {
		return ValueFactory.newObjectForGlucoseMeasurementResult(mRes, mDb, rawValue).getValueInUserUnits().floatValue();
	}


    /**
     * Reads all four event types, keeps those inside the window and returns null when the
     * statistics adapter, its connection or the cursor is missing. daysAgo 0 means no time limit,
     * 1 means since today's midnight, and n means after the end of the day n days back. For
     * example, n = 7 keeps today and the six days before it.
     */
    public StatisticsResult updateStatisticsFragmentData(int daysAgo, boolean isMgdl){
		StatisticsResult result = new StatisticsResult();
		MetadataRanges ranges = new MetadataRanges();

		// Initialise variables.
		Calendar now = Calendar.getInstance();
        Calendar dayBefore = Calendar.getInstance();
        Calendar lastDate = Calendar.getInstance();
        // Starts 50 years back so that the first insulin event always counts as a new day.
        Calendar deathDate = Calendar.getInstance();
        Calendar eventCustomTime = Calendar.getInstance();
        // Unit label placed in every detail row.
        String units = mRes.getString(isMgdl ? "VFmgdLTypeTitleLabel" : "VFmmolLTypeTitleLabel");
		// 50 years back; afterwards it tracks the day of the last insulin intake
		deathDate.add(Calendar.YEAR, -50);

		// Same starting point for carbs and calories, so each type's first event also counts as a
		// new day.
		Calendar lastCarbsDate = (Calendar)deathDate.clone();
		Calendar lastCaloriesDate = (Calendar)deathDate.clone();

		// Starts from the end of today, which the following branch moves back.
		lastDate.setTime(PeriodUtils.getEndOfDay(lastDate.getTime()));
		// For one day the limit is today's midnight; for example, 23:59:59.999 becomes
		// 00:00:00.000 of the same date.
		if (daysAgo == 1) {
			lastDate.set(Calendar.HOUR_OF_DAY, 0);
			lastDate.set(Calendar.MINUTE, 0);
			lastDate.set(Calendar.SECOND, 0);
			lastDate.set(Calendar.MILLISECOND, 0);
		} else {
		lastDate.add(Calendar.DATE, -1 * daysAgo);
		}
        Date lastDateDate = lastDate.getTime();
        long lastDateTime = lastDate.getTimeInMillis();


		// Loading static data.
		float hypoAlert = 0f, hyperAlert = 0f, prePostMealLowerRange = 0f, prePostMealHigherRange = 0f;
		// Global alert levels and the fallback target range, used when a reading's own metadata
		// has none.
		try {
			HashMap<String,DarioEventStaticDataChange> staticDataMap = mDb.getStaticData(new String[]{"flga","fuga","ftru","ftrl","agtr"});
			DarioEventStaticDataChange hypoAlertSet = staticDataMap.get("flga");
			DarioEventStaticDataChange hyperAlertSet = staticDataMap.get("fuga");
			DarioEventStaticDataChange prePostMealHigherRangeSet = staticDataMap.get("ftru");
			DarioEventStaticDataChange prePostMealLowerRangeSet = staticDataMap.get("ftrl");
			DarioEventStaticDataChange agtrSet = staticDataMap.get("agtr");

			// A missing key leaves only that value at 0.
			if (hypoAlertSet != null) hypoAlert = Float.parseFloat(hypoAlertSet.getValue().toString());
			if (hyperAlertSet != null) hyperAlert = Float.parseFloat(hyperAlertSet.getValue().toString());
			if (prePostMealHigherRangeSet != null) prePostMealHigherRange = Float.parseFloat(prePostMealHigherRangeSet.getValue().toString());
			if (prePostMealLowerRangeSet != null) prePostMealLowerRange = Float.parseFloat(prePostMealLowerRangeSet.getValue().toString());
			// When present, agtr [lower, higher] overrides ftru/ftrl.
			if(agtrSet!=null){
				// A value that is not a JsonArray throws ClassCastException, which the catch below
				// absorbs.
				JsonArray arr = (JsonArray) agtrSet.getValue();
				if(arr!=null){
					prePostMealHigherRange = Float.parseFloat(arr.get(1).toString());
					prePostMealLowerRange = Float.parseFloat(arr.get(0).toString());
				}
			}

		}catch (Exception e){
			// Values parsed before a failure keep their value, and the rest stay 0.
			e.printStackTrace();
		}

		// Initialise variables.
		ArrayList<Float> glucoseStdDeviationArray = new ArrayList<>();
		// Cursor covers all four event types; the loop tells them apart by the type column.
		DarioEventType[] typesGraph = {
				DarioEventType.GLUCOSE_MEASUREMENT,
				DarioEventType.CARBS_CONSUMPTION,
				DarioEventType.CALORIES_BURNT,
				DarioEventType.INSULIN_INTAKE
		};

		// Statistics use their own adapter and connection, which the finally block closes.
		DBAdapter instanceForStatistics = DBAdapter.getInstanceForStatistics(mApplicationContext);
		if (instanceForStatistics==null) return null;
		SQLiteDatabase dbo = instanceForStatistics.getDBO();
		if (dbo==null) return null;
		Cursor mCursor;
		// With daysAgo 0 the cursor gets no time bound; otherwise lastDateTime is passed as the
		// bound.
		if (daysAgo==0)
            mCursor = instanceForStatistics.getCursorByType(dbo, typesGraph, null, null);
        else
            mCursor = instanceForStatistics.getCursorByType(dbo, typesGraph, null, lastDateTime);
        if (mCursor == null)
			return null;

        // minGlucose starts at Integer.MAX_VALUE so the first reading always replaces it.
        double totalCarbs = 0f;
		float totalInsulin = 0f, totalCal = 0f, totalGlucose = 0f, minGlucose = Integer.MAX_VALUE, maxGlucose = 0;
		// glucoseCountDay: days with measurements; balancedCountDay / inRangeCountDay: measurements of the current day;
		// balancedCount: balanced days; balancedCountCustom: balanced days in a row
		int glucoseCountDay = 0, balancedCountDay = 0, balancedCountCustom = 0, inRangeCountDay = 0,
				aboveRangeDay = 0, balancedCount = 0, belowRangeDay = 0, totalMeasurements = 0,
				inRangeCount = 0, hyposCount = 0, hypersCount = 0;
		// Stays true until the first unbalanced day; after that no more days are added to the
		// streak.
		boolean isBalancedRangeInARow = true;
		int insulinCount = 0, carbsCount = 0, caloriesCount = 0, glucoseCount = 0;
		// Null until the first in-window reading, which is how the loop detects the first day.
		Calendar lastGlucoseDate = null;
	    try {
			// Init. vars.
			String eventTypeStr;
			String eventTypeSTR_GLUCOSE = DarioEventType.GLUCOSE_MEASUREMENT.toString();
			String eventCarbsStr;
            long eventTimeDB = 0L;
			float carbsWeight = 0f, calCount = 0f, insulinUnits = 0f, glucoseValue = 0f, glucoseValueRaw = 0f;
			// Holds per-row values between iterations; each is overwritten before use.
			int mealTabIndex = TAB_NOREF_INDEX;
			boolean isFirstDay = true;

            // Getting column indexes.
            int typeIndex = mCursor.getColumnIndex("type");
            int dbTimeIndex = mCursor.getColumnIndex("joined_dts");
            int carbsIndex = mCursor.getColumnIndex("carbsNetWeight");
            int calCountIndex = mCursor.getColumnIndex("energyBurnt");
            int insulinIndex = mCursor.getColumnIndex("insulineUnits");
            int glucoseIndex = mCursor.getColumnIndex("glucoseValue");
            int mealReferenceIndex = mCursor.getColumnIndex("mealReference");
			int metadataIndex = mCursor.getColumnIndex("metadata");

			while (mCursor.moveToNext()) {

				// Read cursor values.
				eventTypeStr = mCursor.getString(typeIndex);
				eventTimeDB = mCursor.getLong(dbTimeIndex);

				eventCustomTime.setTimeInMillis(eventTimeDB);

				// carbs, insulin and calories count only after lastDate
				if (daysAgo == 0 || eventTimeDB > lastDateTime) {
					// Each non-glucose branch ends with continue, so these rows never reach the
					// glucose code.
					if (eventTypeStr.equals(DarioEventType.CARBS_CONSUMPTION.toString())) {
						carbsWeight = mCursor.getFloat(carbsIndex);
						totalCarbs += carbsWeight;
						// A day is counted when an event's date differs from the last counted
						// event of the same type; for example, three carb entries on one day and
						// one on the next give carbsCount 2.
						if (!PeriodUtils.isSameDay(eventCustomTime, lastCarbsDate)) {
							carbsCount++;
							lastCarbsDate = (Calendar) eventCustomTime.clone();
						}
						continue;
					} else if (eventTypeStr.equals(DarioEventType.INSULIN_INTAKE.toString())) {
						insulinUnits = mCursor.getFloat(insulinIndex);
						totalInsulin += insulinUnits;
						if (!PeriodUtils.isSameDay(eventCustomTime, deathDate)) {
							insulinCount++;
							deathDate = (Calendar) eventCustomTime.clone();
						}
						continue;
					} else if (eventTypeStr.equals(DarioEventType.CALORIES_BURNT.toString())) {
						calCount = mCursor.getFloat(calCountIndex);
						totalCal += calCount;
						if (!PeriodUtils.isSameDay(eventCustomTime, lastCaloriesDate)) {
							caloriesCount++;
							lastCaloriesDate = (Calendar) eventCustomTime.clone();
						}
						continue;
					}
				}

				// Out-of-window carbs, insulin and calorie rows also arrive here, but fail this
				// test and are ignored.
				if (eventTypeStr.equals(eventTypeSTR_GLUCOSE)) {
					// Counted before the window test, so totalMeasurements also counts older
					// glucose rows.
					totalMeasurements++;
					// Only readings strictly before the limit are skipped, so a reading exactly at
					// lastDateTime still counts.
					if (daysAgo != 0 && eventTimeDB < lastDateTime)
						continue;
					glucoseCount++;
					now.setTimeInMillis(eventTimeDB);

					boolean isSameGlucoseDay;
					// The first reading always starts a new day.
					if (lastGlucoseDate == null) {
						lastGlucoseDate = Calendar.getInstance();
						isSameGlucoseDay = false;
					} else {
						// Calendar day of this reading compared with the current day by year and
						// day-of-year.
						isSameGlucoseDay = lastGlucoseDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
								lastGlucoseDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
					}

					// A new day starts: evaluate the previous one.
					if (!isSameGlucoseDay) {
						// Counts distinct measurement days; used below for readings per day.
						glucoseCountDay++;
						// At the very first reading there is no earlier day to evaluate, so only
						// the current date is recorded.
						if (isFirstDay && balancedCountDay == 0) {
							lastGlucoseDate.setTime(now.getTime());
						} else {
							// Previous day's ratio; for example, 3 in range out of 4 gives 0.75,
							// which meets BALANCED_DAY_RATIO.
							float dayInRangeRatio = (float)inRangeCountDay / (float)balancedCountDay;
							dayBefore.setTimeInMillis(now.getTimeInMillis() - 86400000L);
							lastGlucoseDate.setTime(now.getTime());
							if (dayInRangeRatio >= BALANCED_DAY_RATIO) {
								balancedCount++;
								// Days are added to the streak only while every earlier day was
								// balanced.
								if (isBalancedRangeInARow) {
									if (isFirstDay)
										isFirstDay = false;
									balancedCountCustom++;
									((Calendar) lastGlucoseDate.clone()).add(Calendar.DATE, 1);
								}
							} else {
								// One unbalanced day ends the streak for the rest of the scan, but
								// balancedCount keeps counting.
								isBalancedRangeInARow = false;
							}
							// Per-day counters restart for the day that begins with this reading.
							inRangeCountDay = 0;
							balancedCountDay = 0;
						}
					}

					glucoseValueRaw = mCursor.getFloat(glucoseIndex);
					// Deviation list keeps the unrounded user-unit value; the sum and detail rows
					// use the rounded one for mg/dL.
					glucoseValue = getGlucoseValue(glucoseValueRaw);
					glucoseStdDeviationArray.add(glucoseValue);
					if (isMgdl)
						glucoseValue = Math.round(glucoseValue);

					// Min and max compare raw values, unlike the mean, which uses converted
					// values.
					if (glucoseValueRaw < minGlucose)
						minGlucose = glucoseValueRaw;
					if (glucoseValueRaw > maxGlucose)
						maxGlucose = glucoseValueRaw;

					totalGlucose += glucoseValue;

					// Meal reference.
					eventCarbsStr = mCursor.getString(mealReferenceIndex);
					// Reset for each reading so an unknown reference falls back to the
					// no-reference tab.
					mealTabIndex = TAB_NOREF_INDEX;
					if (eventCarbsStr.equals(MealReference.FASTING.toString())) {
						mealTabIndex = TAB_FASTING_MEAL_INDEX;
					} else if (eventCarbsStr.equals(MealReference.BEFORE.toString())) {
						mealTabIndex = TAB_PRE_MEAL_INDEX;
					} else if (eventCarbsStr.equals(MealReference.AFTER.toString())) {
						mealTabIndex = TAB_POST_MEAL_INDEX;
					} else if (eventCarbsStr.equals(MealReference.BEDTIME.toString())) {
						mealTabIndex = TAB_BEDTIME_INDEX;
					}

                    String meta = mCursor.getString(metadataIndex);
                    // When either alert level is found in the reading's metadata, those values are
                    // used, and a missing one stays 0; only when both read 0 do the global levels
                    // apply.
                    if (meta != null && !meta.isEmpty()) {
						Float hypoAlertVal = 0f, hyperAlertVal = 0f;
						if (meta != null && !meta.isEmpty()) {
							hypoAlertVal = getJsonProperty(meta, "flga");
							hyperAlertVal = getJsonProperty(meta, "fuga");
						}
                        if(hypoAlertVal==0f && hyperAlertVal==0f){
                            hyperAlertVal = hyperAlert;
                            hypoAlertVal = hypoAlert;
                        }
                        ranges.setHyperAlertLevel(hyperAlertVal);
                        ranges.setHypoAlertLevel(hypoAlertVal);
                    }else{
                        ranges.setHyperAlertLevel(hyperAlert);
                        ranges.setHypoAlertLevel(hypoAlert);
                    }

                    ArrayList<Float> rangeArray;
					// Each meal reference has its own metadata range key, and agtr covers the
					// rest; with no metadata getJsonArray returns null.
					if(MealReference.FASTING.toString().equals(eventCarbsStr)){
						rangeArray = getJsonArray(meta, "aftr");
					}else if(MealReference.AFTER.toString().equals(eventCarbsStr)){
						rangeArray = getJsonArray(meta, "apor");
					}else if(MealReference.BEFORE.toString().equals(eventCarbsStr)){
						rangeArray = getJsonArray(meta, "aprr");
					}else if(MealReference.BEDTIME.toString().equals(eventCarbsStr)){
						rangeArray = getJsonArray(meta, "abtr");
					} else {
						rangeArray = getJsonArray(meta, "agtr");
					}
					Float rangeMinValue;
					Float rangeMax;
					// First and last array elements are the lower and upper bounds; with no array
					// the global target range is used.
					if(rangeArray!=null && !rangeArray.isEmpty()){
						rangeMinValue = rangeArray.get(0);
						rangeMax = rangeArray.get(rangeArray.size()-1);
					} else {
						rangeMax = prePostMealHigherRange;
						rangeMinValue = prePostMealLowerRange;
					}

                    // Classified from the raw value against the chosen range and alert levels.
                    GlucoseUtils.Status status = GlucoseUtils.getGlucoseRangeStatus(glucoseValueRaw, rangeMinValue, rangeMax, ranges.getHypoAlertLevel(), ranges.getHyperAlertLevel(), isMgdl);

					switch (status) {
						case LOW:
							hyposCount++;
							result.addToArray(result.hyposArray, R.drawable.filled_drop_red, now.getTime(), glucoseValue, units, mealTabIndex);
							break;

						case BELOW:
							belowRangeDay++;
							result.addToArray(result.belowArray, R.drawable.filled_drop_hypo, now.getTime(), glucoseValue, units, mealTabIndex);
							break;

						case IN_RANGE:
							inRangeCount++;
							inRangeCountDay++;
							result.addToArray(result.inRangeArray, R.drawable.filled_drop_green, now.getTime(), glucoseValue, units, mealTabIndex);
							break;

						case ABOVE:
							aboveRangeDay++;
							result.addToArray(result.aboveArray, R.drawable.filled_drop_hyper, now.getTime(), glucoseValue, units, mealTabIndex);
							break;

						case HIGH:
							hypersCount++;
							result.addToArray(result.hypersArray, R.drawable.filled_drop_purple, now.getTime(), glucoseValue, units, mealTabIndex);
							break;

						default:
							break;
					}
					// Counted for every reading, whatever its status, so it is the denominator of
					// the day's in-range ratio.
					balancedCountDay++;
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			// Runs after an error too, so the cursor and the statistics connection are always
			// released; any partial totals are still used below.
			mCursor.close();
                if (Dario.getInstance() != null && DBAdapter.getInstanceForStatistics(Dario.getInstance()) != null) {
					DBAdapter.getInstanceForStatistics(Dario.getInstance()).closeDBO();
                }
		}

		// dailyAvgCalGlucose
		float standardDeviation = 0;
		float dailyAvgCalGlucose = 0;
		double sum = 0d;

		// Mean over in-window readings only; 0 when there are none.
		if (glucoseCount != 0) {
			dailyAvgCalGlucose = totalGlucose / glucoseCount;
		} else {
			dailyAvgCalGlucose = 0;
		}

		// Squared differences from the mean; for example, readings 100, 120 and 140 give mean 120
		// and sum 800.
		for (Float aFloat : glucoseStdDeviationArray) {
			double diff = aFloat - dailyAvgCalGlucose;
			sum += diff * diff;
		}

		// standard deviation
		if (glucoseCount >= 2) {
			// Continuing the example, 800 / 2 = 400 and the square root gives 20.
			standardDeviation = (float) Math.sqrt(sum / (glucoseCount - 1));
		} else {
			standardDeviation = 0;
		}
		if (isMgdl) {
			standardDeviation = Math.round(standardDeviation);
		}

		// Last balanced day.
		float percentInRangeCustom = (float)inRangeCountDay / (float)balancedCountDay;
		if (percentInRangeCustom >= BALANCED_DAY_RATIO && glucoseCount > 0) {
			balancedCount++;
			if (isBalancedRangeInARow)
				balancedCountCustom++;
		}

		Date balancedDate;
		// The date of the last reading is used only when the streak is unbroken and the last day
		// was balanced.
		if (isBalancedRangeInARow && balancedCountDay > 0 && percentInRangeCustom >= BALANCED_DAY_RATIO) {
			balancedDate = lastGlucoseDate.getTime();
		} else {
			balancedDate = lastDateDate;
		}
		// Without readings the sentinel would be reported, so it becomes 0.
		if (minGlucose == Integer.MAX_VALUE)
			minGlucose = 0;

		result.totalMeasurementsCount = totalMeasurements;
		result.measurementsCount = glucoseCount;
		result.inRangePercent = 0f;
		// For example, 9 in range out of 12 readings gives 75.
		if (glucoseCount > 0)
			result.inRangePercent = ((float)inRangeCount / (float)glucoseCount) * 100;
		result.lowestValue = minGlucose;
		result.highestValue = maxGlucose;
		result.hyposCount = hyposCount;
		result.hypersCount = hypersCount;
		result.inRangeCount = inRangeCount;
		result.belowRangeCount = belowRangeDay;
		result.aboveRangeCount = aboveRangeDay;
		result.bloogGlucose = dailyAvgCalGlucose;
		result.bloodGlucoseDeviation = standardDeviation;

		// carbs
		if (carbsCount != 0)
			result.dailyCarbs = (totalCarbs / carbsCount);

		// calories
		if (caloriesCount != 0)
			result.dailyCaloriesBurned = (totalCal / caloriesCount);

		// insulin
		if (insulinCount != 0)
			result.dailyInsulinIntake = (totalInsulin / insulinCount);

		// Elapsed time since the last balanced date, divided by 86400.
		if (balancedDate != null && !balancedDate.equals(lastDateDate)) {
			result.balancedInARowDaysCount = (int) ((Math.abs(Calendar.getInstance().getTime().getTime() - balancedDate.getTime())) / 86400L);
		} else
			result.balancedInARowDaysCount = 0;

		// The value returned for the streak is the streak counter from the scan.
		result.balancedInARowDaysCount = balancedCountCustom;
		result.balancedDaysCount = balancedCount;

		// Clamps the streak so it is never negative.
		if (result.balancedInARowDaysCount < 0)
			result.balancedInARowDaysCount = 0;

		// For example, 12 readings over 4 measurement days give 3.
		if (totalMeasurements != 0 && glucoseCountDay != 0)
			result.avgGlucoseValue = (float)glucoseCount / (float)glucoseCountDay;

		return result;
    }

	// Statistics holder built from the latest glucose measurement only.
	public TimeBasedMeasurementStatistics newMeasurementPeriodHolderOfLatestMeasurement() {
		String unitType;
		try {
			// Without readable user units, an all-zero result is returned with mg/dL off.
			unitType = mMetaDataHolder.getUserMeasurementUnits();
		} catch (IllegalStateException e) {
			return new TimeBasedMeasurementStatistics(0,0,0f,0f,0,mRes.getString("DashboardStatisticsMeasurements"),0,0,false);
		}
		boolean isMgdl = "mgdl".equals(unitType);

		// Only the newest glucose event is used; with none, an all-zero result is returned.
		DarioEventGlucoseMeasurement lastElem = (DarioEventGlucoseMeasurement) DBAdapter.getInstance().getEventLatestByType(DarioEventType.GLUCOSE_MEASUREMENT);
		if (lastElem == null) {
			return new TimeBasedMeasurementStatistics(0,0,0f,0f,0,mRes.getString("DashboardStatisticsMeasurements"),0,0,isMgdl);
		}else{
			float glucoseVal = lastElem.getGlucoseValue().floatValue();
			if(isMgdl){
				// For mg/dL users the stored value is multiplied by 18; for example, 5.5 becomes
				// 99.
				glucoseVal = glucoseVal * 18;
			}
			// Same argument order as updateMeasurementStatistic: one measurement, HIGH and LOW
			// become 1 or 0 in the above and below slots, and in-range is 100 or 0.
			return new TimeBasedMeasurementStatistics(glucoseVal, 0, lastElem.getStatus() == GlucoseUtils.Status.HIGH ? 1 : 0, lastElem.getStatus() == GlucoseUtils.Status.LOW ? 1 : 0, 1, mRes.getString("DashboardStatisticsMeasurements"), 0, Math.round(lastElem.getStatus()== GlucoseUtils.Status.IN_RANGE?100:0), isMgdl);
		}

	}
	/**
	 * Glucose-only summary over the last daysAgo days (0 means no limit). Readings stay raw
	 * through aggregation and are converted to user units only at the end.
	 */
	public TimeBasedMeasurementStatistics updateMeasurementStatistic(int daysAgo){
		MetadataRanges ranges = new MetadataRanges();

		// Initialise variables.
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(PeriodUtils.getEndOfDay(lastDate.getTime()));
        // No midnight case here: daysAgo 1 means after the end of yesterday.
        lastDate.add(Calendar.DATE, -1 * daysAgo);
        long lastDateTime = lastDate.getTimeInMillis();

		float hyperAlert = 0f;
		float hypoAlert = 0f;
		boolean isMgdl = false;
		try {
			// When an IllegalStateException is thrown, values read before it keep their value and
			// the rest keep their defaults.
			isMgdl = mMetaDataHolder.isMeasurementUnitsMgdl();
			hypoAlert = mMetaDataHolder.getCurrentHypoAlertLevelFromDb();
			hyperAlert = mMetaDataHolder.getCurrentHyperAlertLevelFromDb();
		} catch (IllegalStateException e){
			DarioUtils.logException("problem parsing hypo+hyper+units from db", e);
		}

        // Initialise variables.
        ArrayList<Float> glucoseStdDeviationArray = new ArrayList<>();
		DarioEventType[] typesGraph = {
				DarioEventType.GLUCOSE_MEASUREMENT
		};

		DBAdapter instanceForStatistics = DBAdapter.getInstanceForStatistics(mApplicationContext);
		if (instanceForStatistics == null)
			return new TimeBasedMeasurementStatistics(0,0,0f,0f,0,mRes.getString("DashboardStatisticsMeasurements"),daysAgo,0,isMgdl);
		// No time bound is passed to the cursor; the loop below ends the window itself.
		Cursor mCursor = instanceForStatistics.getCursorByType(instanceForStatistics.getDBO(), typesGraph, null);

        float totalGlucose = 0f;

        int inRangeCountDay = 0, aboveRangeDay = 0, balancedCount = 0, belowRangeDay = 0, totalMeasurementsCount = 0;
		try {
            // Init. vars.
			long eventTimeDB = 0L;
			float glucoseValueRaw = 0f;

            // Getting column indexes.
            int dbTimeIndex = mCursor.getColumnIndex("joined_dts");
            int glucoseIndex = mCursor.getColumnIndex("glucoseValue");
            int mealReferenceIndex = mCursor.getColumnIndex("mealReference");
            int metadataIndex = mCursor.getColumnIndex("metadata");

			while (mCursor.moveToNext()) {

                // Read cursor values.
                eventTimeDB = mCursor.getLong(dbTimeIndex);

                // The scan stops at the first row older than the limit, so the window is right
                // only if the cursor returns rows newest first.
                if (daysAgo > 0 && eventTimeDB < lastDateTime)
                    break;
                else
                    totalMeasurementsCount++;

				// Raw values go into the sum and the deviation list; conversion happens after the
				// loop.
				glucoseValueRaw = mCursor.getFloat(glucoseIndex);

				glucoseStdDeviationArray.add(glucoseValueRaw);

				totalGlucose += glucoseValueRaw;

				// Meal reference.
				String eventCarbsStr = mCursor.getString(mealReferenceIndex);

				ArrayList<Float> alertArray;

                String meta = mCursor.getString(metadataIndex);
                if (meta != null && !meta.isEmpty()) {
                    Float hypoAlertVal = 0f, hyperAlertVal = 0f;
                    if (meta != null && meta.length() != 0) {
                        hypoAlertVal = getJsonProperty(meta, "flga");
                        hyperAlertVal = getJsonProperty(meta, "fuga");
                    }
                    // Same fallback as above: the global levels apply only when neither alert
                    // level is found in the metadata.
                    if(hypoAlertVal==0f && hyperAlertVal==0f){
                        hyperAlertVal = hyperAlert;
                        hypoAlertVal = hypoAlert;
                    }
                    ranges.setHyperAlertLevel(hyperAlertVal);
                    ranges.setHypoAlertLevel(hypoAlertVal);
                }else{
                    // Without metadata, the global alert levels are used, in system units like the
                    // readings.
                    ranges.setHyperAlertLevel(hyperAlert);
                    ranges.setHypoAlertLevel(hypoAlert);
                }

				// Counts every in-window reading and is the divisor of the mean and the in-range
				// percent.
				balancedCount++;

                // Same per-meal range keys as in updateStatisticsFragmentData.
                if(MealReference.FASTING.toString().equals(eventCarbsStr)){
					alertArray = getJsonArray(meta, "aftr");
				}else if(MealReference.AFTER.toString().equals(eventCarbsStr)){
					alertArray = getJsonArray(meta, "apor");
				}else if(MealReference.BEFORE.toString().equals(eventCarbsStr)){
					alertArray = getJsonArray(meta, "aprr");
				}else if(MealReference.BEDTIME.toString().equals(eventCarbsStr)){
					alertArray = getJsonArray(meta, "abtr");
				} else {
					alertArray = getJsonArray(meta, "agtr");
				}
				Float range1=null, range2=null;
				// Without a range array the bounds stay null, and no global target range is used
				// here.
				if(alertArray!=null && !alertArray.isEmpty()){
					range1 = alertArray.get(0);
					range2 = alertArray.get(alertArray.size()-1);
				}

                GlucoseUtils.Status status = GlucoseUtils.getGlucoseRangeStatus(glucoseValueRaw, range1, range2, ranges.getHypoAlertLevel(), ranges.getHyperAlertLevel(), isMgdl);

				// LOW counts as below and HIGH as above; BELOW and ABOVE readings count only in
				// the total.
				if(status== GlucoseUtils.Status.IN_RANGE){
					inRangeCountDay++;
				} else if (status== GlucoseUtils.Status.LOW){
					belowRangeDay++;
				} else if (status== GlucoseUtils.Status.HIGH){
					aboveRangeDay++;
				}
			}

        } catch (Exception e) {
            Log.e("Dario", "calccustomcursorend error:" + e.getMessage());
            e.printStackTrace();
        } finally {
			mCursor.close();
			// Always releases the cursor and the statistics connection, even after an error.
			DBAdapter.getInstanceForStatistics(mApplicationContext).closeDBO();
        }

		// dailyAvgCalGlucose
		float standardDeviation = 0;
		float dailyAvgCalGlucose = 0;
		double sum = 0d;

		// Mean of the raw values over the counted readings.
		if (balancedCount != 0) {
			dailyAvgCalGlucose = totalGlucose / balancedCount;
		}

		for (Float aFloat : glucoseStdDeviationArray) {
			double diff = aFloat - dailyAvgCalGlucose;
			sum += diff * diff;
		}

		// standard deviation
		if (totalMeasurementsCount >= 2) {
			standardDeviation = (float) Math.sqrt(sum / (totalMeasurementsCount - 1));
		}
		// Deviation and mean are put through the same conversion as a single reading.
		standardDeviation = getGlucoseValue(standardDeviation);
		dailyAvgCalGlucose = getGlucoseValue(dailyAvgCalGlucose);

		if (isMgdl) {
			standardDeviation = Math.round(standardDeviation);
			dailyAvgCalGlucose = Math.round(dailyAvgCalGlucose);
		}
		
		// For example, 6 in range out of 8 gives 75, rounded when passed on.
		float inRangePercent = 0f;
		if (balancedCount > 0)
			inRangePercent = ((float)inRangeCountDay / (float)balancedCount) * 100;
		
        return new TimeBasedMeasurementStatistics(dailyAvgCalGlucose, standardDeviation, aboveRangeDay, belowRangeDay, balancedCount, mRes.getString("DashboardStatisticsMeasurements"), daysAgo, Math.round(inRangePercent), isMgdl);

	}

	/**
	 * Finds a numeric property by plain text search, not by parsing JSON. It returns 0 when the
	 * key is missing, and a value that is not a number throws NumberFormatException.
	 */
	private Float getJsonProperty(String json, String property){
		String propertyFull = "\""+property+"\"";
		int index = json.indexOf(propertyFull);
		if(index == -1) return 0f;
		// Skips the key's two quotes and the colon, so no whitespace may follow the key; for
		// {"flga":3.9,"fuga":10}, "flga" yields "3.9,...".
		String afterProperty = json.substring(index+property.length()+3);
		int comma = afterProperty.indexOf(","), brace = afterProperty.indexOf("}");
		// Value ends at the next comma or the closing brace, whichever comes first; for the last
		// property "10}" has no comma, so "10" is parsed.
		return Float.parseFloat(afterProperty.substring(0, comma == -1 || comma > brace ? brace : comma));
	}

	/**
	 * Extracts a two-number array by text search; it returns null for null input, a missing key,
	 * or no closing bracket or comma.
	 */
	private static ArrayList<Float> getJsonArray(String val, String alertCode){
		if(val==null) return null;
		ArrayList<Float> fArr = new ArrayList<Float>();
		String alertCodeFull = "\""+alertCode+"\"";
		int retIndex = val.indexOf(alertCodeFull);
		if(retIndex==-1) return null;
		// Skips the quotes, colon and opening bracket, then strips every quote so quoted numbers
		// parse too; "aftr":["4","7"] leaves 4,7].
		String tmp = val.substring(retIndex+alertCode.length()+4).replace("\"","");
		retIndex = tmp.indexOf("]");
		if(retIndex==-1) return null;
		tmp = tmp.substring(0,retIndex);
		// The array is split at its first comma; for 4,7 this gives 4 and 7.
		retIndex = tmp.indexOf(",");
		if(retIndex==-1) return null;

		String num1 = tmp.substring(0, retIndex);
		tmp = tmp.substring(retIndex+1);
		// Result always has two elements, so callers' first and last elements are the lower and
		// upper bounds.
		fArr.add(Float.parseFloat(num1));
		fArr.add(Float.parseFloat(tmp) );
		return fArr;
	}
}
