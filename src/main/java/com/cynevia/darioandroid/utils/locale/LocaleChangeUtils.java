/*
 * Reads the user's language and region from the app preferences and changes the locale through the
 * app resources only when the requested pair differs from the current one. It also broadcasts a
 * notification that carries the old and new language and region. Arguments passed as null fall
 * back to the values currently stored in the preferences, so callers can change just one side.
 */
package com.cynevia.darioandroid.utils.locale;

import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocAskUserToChange;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

public final class LocaleChangeUtils {

    public static final String LOG_TAG = "LOCALE";

    /**
     * Passes false, so the change goes through the changeLocale overload that takes an explicit
     * false.
     */
    public static void changeLocaleSettings(String language, String region) {
        changeLocaleSettings(language, region, false);
    }

    public static void changeLocaleSettings(String language, String region, boolean sendAnalytics) {
        // Null falls back to the stored value, so changeLocaleSettings(null, "US") keeps the
        // current language and changes only the region.
        language = (language != null) ? language : getCurrentLanguage();
        region = (region != null) ? region : getCurrentRegion();

        Log.d(LOG_TAG, "changeLocaleSettings: " + language + ", " + region + "; notify ?= " + sendAnalytics);

        // When both values already match the preferences, nothing is called and no resources are
        // touched.
        if (!language.equals(getCurrentLanguage()) || !region.equals(getCurrentRegion())) {
            final DarioResources darioResources = Dario.getInstance().getDarioResources();
            // The two branches differ only in which changeLocale overload receives the new pair.
            if (sendAnalytics) {
                darioResources.changeLocale(language, region);
            } else {
                darioResources.changeLocale(language, region, false);
            }
        }
    }

    // Region & Language change notification broadcasting

    public static void broadcastLocalizationChangeNotification(String oldLanguage, String oldRegion,
                                                               String newLanguage, String newRegion) {
        DarioUtils.log("broadcastLocalizationChangeNotification " + oldLanguage + "->" + newLanguage + " ; " + oldRegion + "->" + newRegion);

        Dario.getNotificationManager().broadcast(
                new DarioNotificationLocAskUserToChange(oldLanguage, oldRegion, newLanguage, newRegion));
    }

    /**
     * The old values are read from the preferences at call time, so this must run before the
     * preferences are updated; afterwards the old and new pairs would be equal.
     */
    public static void broadcastLocalizationChangeNotification(String newLanguage, String newRegion) {
        broadcastLocalizationChangeNotification(getCurrentLanguage(), getCurrentRegion(), newLanguage, newRegion);
    }

    public static void broadcastChangeRegion(String oldRegion, String newRegion) {
        // A null old region is replaced by the stored one, and the language is the same on both
        // sides of the notification.
        oldRegion = (oldRegion != null) ? oldRegion : getCurrentRegion();
        String language = getCurrentLanguage();

        broadcastLocalizationChangeNotification(language, oldRegion, language, newRegion);
    }

    public static void broadcastChangeLanguage(String oldLanguage, String newLanguage) {
        // The current region goes on both sides, so only the language differs; oldLanguage is
        // passed through as given, even when null.
        final String region = getCurrentRegion();

        broadcastLocalizationChangeNotification(oldLanguage, region, newLanguage, region);
    }

    // Current region & language getters
    public static String getCurrentRegion() {
        return Dario.getInstance().getPreferences().getUserRegion();
    }

    public static String getCurrentLanguage() {
        return Dario.getInstance().getPreferences().getUserLanguage();
    }
}
