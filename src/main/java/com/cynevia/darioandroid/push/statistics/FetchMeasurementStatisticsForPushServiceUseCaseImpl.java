/*
 * Builds a string map of glucose-measurement statistics for the push service from the logged-in
 * user's database. The constructor subscribes to session-state changes and puts a repository
 * wrapper in the shared field on login, then clears it on logout. run() reads that field and emits
 * nothing when there is no session or no dongle measurement. Otherwise it emits one map holding
 * the meter id, measurement dates, recent counts and language. Dates use the contract's
 * month/day/year pattern with Locale.US.
 */
package com.cynevia.darioandroid.push.statistics;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

class FetchMeasurementStatisticsForPushServiceUseCaseImpl implements IFetchMeasurementStatisticsForPushServiceUseCase {
    private final DarioPreferences mPrefs;
    private final UserStateHolder mUserStateHolder;
    /**
     * Set and cleared only by the session subscription. Null means logged out, which run() treats
     * as nothing to report.
     */
    private MeasurementStatisticsFromRepo mStatsFromRepo;

    FetchMeasurementStatisticsForPushServiceUseCaseImpl(UserStateHolder userStateHolder, DarioPreferences prefs) {
        mPrefs = prefs;
        mUserStateHolder = userStateHolder;
        // Each true value builds a fresh wrapper over the current user database, and each false
        // value clears it.
        mUserStateHolder.registerForSessionStateChanges()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isUserLoggedIn) {
                        if (isUserLoggedIn) {
                            mStatsFromRepo = new MeasurementStatisticsFromRepo(mUserStateHolder.getUserComponent().getUserDb());
                        } else {
                            mStatsFromRepo = null;
                        }
                    }
                });
    }

    @Override
    public Observable<Map<String, String>> run() {
        // Observable.empty() completes without emitting, so subscribers receive no map at all
        // rather than an empty map.
        if (mStatsFromRepo == null) {
            return Observable.empty();
        }

        Map<String, String> parametersMap = new HashMap<>();

        DarioEventGlucoseMeasurement firstMeasurement = mStatsFromRepo.getFirstMeasurementWithDongle();
        DarioEventGlucoseMeasurement lastMeasurement = mStatsFromRepo.getLastMeasurementWithDongle();

        // Both ends are required, so a user without any dongle measurement gets no statistics.
        if (firstMeasurement == null || lastMeasurement == null) {
            return Observable.empty();
        }

        // The meter id comes from the latest measurement, so it reflects the most recently used
        // meter.
        parametersMap.put(MeasurementStatisticsForPushSystemContract.KEY_DONGLE_ID, DarioUtils.formatMeterIdToHumanReadable(lastMeasurement.getGlucometerID()));

        // When the first and last timestamps are equal, only first_measure is sent. Otherwise the
        // map gets last_measure (when its timestamp is known) plus the 90, 7 and 30 day counts.
        if (firstMeasurement.getDts() != null && lastMeasurement.getDts() != null && firstMeasurement.getDts().longValue() == lastMeasurement.getDts().longValue()) {
            parametersMap.put(MeasurementStatisticsForPushSystemContract.KEY_FIRST_MEASUREMENT_DATE, formatToDate(firstMeasurement.getDts()));
        } else {
            if (lastMeasurement.getDts() != null) {
                parametersMap.put(MeasurementStatisticsForPushSystemContract.KEY_LAST_MEASUREMENT_DATE, formatToDate(lastMeasurement.getDts()));
            }
            // These count queries run on the caller's thread; the io scheduler below only affects
            // delivery.
            parametersMap.put(MeasurementStatisticsForPushSystemContract.KEY_NUM_MEASUREMENTS_IN_LAST_90_DAYS, String.valueOf(mStatsFromRepo.getNumberOfMeasurementsWithDongleForThelastDays(90)));
            parametersMap.put(MeasurementStatisticsForPushSystemContract.KEY_NUM_MEASUREMENTS_IN_LAST_7_DAYS, String.valueOf(mStatsFromRepo.getNumberOfMeasurementsWithDongleForThelastDays(7)));
            parametersMap.put(MeasurementStatisticsForPushSystemContract.KEY_NUM_MEASUREMENTS_IN_LAST_30_DAYS, String.valueOf(mStatsFromRepo.getNumberOfMeasurementsWithDongleForThelastDays(30)));
        }

        // Added in both branches, taken straight from the stored user language.
        parametersMap.put(MeasurementStatisticsForPushSystemContract.KEY_LANGUAGE, mPrefs.getUserLanguage());

        // The map is already complete here. observeOn only moves delivery of the single emission
        // to the io scheduler.
        return Observable.just(parametersMap).observeOn(Schedulers.io());
    }

    /**
     * Callers pass only non-null timestamps, since a null would fail unboxing in setTimeInMillis.
     * The calendar day depends on the default time zone. A new SimpleDateFormat per call avoids
     * sharing that non-thread-safe class.
     */
    private String formatToDate(Long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        return new SimpleDateFormat(MeasurementStatisticsForPushSystemContract.MEASUREMENT_DATE_FORMAT, Locale.US).format(cal.getTime());
    }

}
