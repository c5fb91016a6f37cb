/*
 * Provides static helpers that start and stop the step-counting service, turn a millisecond
 * timestamp into a day key and an hour of day, and total stored per-hour step rows. The day and
 * hour totals fetch rows synchronously from the repository, using the day key from getDateId, and
 * pass them to getStepsCountFromDailyStepsList for summing.
 */
package com.cylavio.pedometer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.cylavio.pedometer.db.DailyHourSteps;
import com.cylavio.pedometer.db.repository.RepositoryProvider;
import com.cylavio.pedometer.service.PedoService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PedoControl {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * getDateId builds its own formatter on each call rather than using this shared instance.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);

    public static void startService(Context activity) {
        activity.startService(new Intent(activity, PedoService.class));
    }

    public static void stopService(Context activity) {
        activity.stopService(new Intent(activity, PedoService.class));
    }

    /**
     * The key has a four-digit year, then a two-digit month and day joined by dashes, in the
     * device's default time zone; the DAO matches rows on this exact string.
     */
    public static String getDateId(long timeMs) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(timeMs);
    }

    /**
     * Returns 0 to 23 in the default time zone, the same zone getDateId uses, so the day key and
     * hour agree.
     */
    public static int getHour(long timeMs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMs);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static long getStepsCountForDaySync(@NonNull Application application, long timeMs) {
        List<DailyHourSteps> dailyHourStepsList = RepositoryProvider.getInstance()
                .getDailyHourStepsRepository(application)
                .getDailyHourStepsForDaySync(PedoControl.getDateId(timeMs));
        return PedoControl.getStepsCountFromDailyStepsList(dailyHourStepsList);
    }

    /**
     * timeMs only selects the day; the hour filter comes from the separate hour argument.
     */
    public static long getStepsCountForDayHourSync(@NonNull Application application, long timeMs, int hour) {
        List<DailyHourSteps> dailyHourStepsList = RepositoryProvider.getInstance()
                .getDailyHourStepsRepository(application)
                .getDailyHourStepsForDayHourSync(PedoControl.getDateId(timeMs), hour);
        return PedoControl.getStepsCountFromDailyStepsList(dailyHourStepsList);
    }

    /**
     * A null or empty list gives 0; for example, rows holding 120, 45 and 0 steps give 165.
     */
    public static long getStepsCountFromDailyStepsList(List<DailyHourSteps> dailyHourStepsList) {
        int stepsCount = 0;
        if (dailyHourStepsList != null) {
            for (DailyHourSteps dailyHourSteps : dailyHourStepsList) {
                stepsCount += dailyHourSteps.getStepsCount();
            }
        }
        return stepsCount;
    }
}
