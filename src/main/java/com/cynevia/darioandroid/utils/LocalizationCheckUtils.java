package com.cynevia.darioandroid.utils;

import com.cynevia.darioandroid.Dario;

import java.util.Calendar;

public class LocalizationCheckUtils {

    /**
     * Check for new localization updates and if there are any perform update process for new localization config
     */

    public static void checkLocaleUpdates( ) {
        // Runs at most once per calendar day. This method does not record the check;
        // setLastUpdateCheckTime must be called for the daily limit to apply.
        if (isAllowCheckUpdates()){
            Dario.getInstance().getDarioResources().checkLocaleUpdates();
        }
    }

    /**
     * Checks if not checked for updates today
     */
    private static boolean isAllowCheckUpdates() {
        boolean isAllowCheckForUpdates = true;

        Calendar calendarLastDateChecked = getLastUpdateCheckDate();
        if (calendarLastDateChecked != null) {
            Calendar calendar = Calendar.getInstance();
            // Both dates use the device's default time zone.
            isAllowCheckForUpdates = ! PeriodUtils.isSameDay(calendarLastDateChecked, calendar);
        }

        return isAllowCheckForUpdates;
    }

    /**
     * Get last time you checked for update (by day)
     */
    public static Calendar getLastUpdateCheckDate() {
        long lastUpdateTimeMiles = Dario.getInstance().getPreferences().getLastUpdateCheckTime();

        // A stored 0 means no check was ever made, so a check is allowed.
        if (lastUpdateTimeMiles != 0) {
            Calendar calendarLastChecked = Calendar.getInstance();
            calendarLastChecked.setTimeInMillis(lastUpdateTimeMiles);
            return calendarLastChecked;
        } else {
            return null;
        }
    }

    /**
     * Update last time you checked for updates
     */
    public static void setLastUpdateCheckTime( Long time){
       Dario.getInstance().getPreferences().setLastUpdateCheckTime(time);
    }
    
}
