/*
 * Decides when to offer the rate popup by counting measurements in preferences, and opens the
 * store page or survey link that a response chooses. checkShowPopup increments the stored count
 * and shows the popup when it reaches 7 and again at 45. At 45, or after any pick in the popup,
 * the count is set to -1, which stops counting here. Popups and links are skipped when no main
 * activity is available.
 */
package com.cynevia.darioandroid.popups.rate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.utils.DarioUtils;

public final class RateUtils {
    public static final String RATE_POPUP_MEASUREMENT_COUNT_KEY = "rate_popup_count";

    private static final int POPUP_SHOW_MEASUREMENT_COUNT_FIRST = 7;
    private static final int POPUP_SHOW_MEASUREMENT_COUNT_AGAIN = 45;

    public static final int POPUP_SHOW_NEVER = -1;

    public static final String TAG = "RATE_POPUP";

    public static void checkShowPopup() {
        final int count = Dario.getInstance().getPreferences().getRatePopupShowMeasurementCount();
        Log.d(TAG, "checkShowPopup: " + count);

        if (count == POPUP_SHOW_NEVER)
            return;

        // The count is saved before the check. For example, a stored 6 becomes 7 and shows the
        // popup, while a stored 44 becomes 45, shows it and is then overwritten with -1.
        int newCount = count + 1;
        setMeasurementsCount(newCount);

        if (newCount == POPUP_SHOW_MEASUREMENT_COUNT_FIRST) {
            showRatePopup();
        } else if (newCount == POPUP_SHOW_MEASUREMENT_COUNT_AGAIN) {
            showRatePopup();
            setMeasurementsCount(POPUP_SHOW_NEVER);
        }
    }

    private static void showRatePopup() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the popup appears 500 ms later, and only if the main activity exists then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
                if (activity != null)
                    activity.getPopupsController().showRatePopup();
            }
        }, 500);
    }

    public static void showRateResponsePopup(RateResponseType responseType) {
        TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
        if (activity != null)
            activity.getPopupsController().showRateResponsePopup(responseType);
    }

    public static void setMeasurementsCount(int count) {
        Dario.getInstance().getPreferences().setRatePopupShowMeasurementCount(count);
    }

    public static void showInPlayMarket() {
        final TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
        if (activity == null)
            return;

        // A market: URI opens this app's store listing; if no installed app handles it, the
        // ActivityNotFoundException is logged and nothing else happens.
        final String url = "market://details?id=com.cynevia.darioandroid";
        Log.d(TAG, "showInPlayMarket: " + url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            DarioUtils.logE(String.valueOf(exception));
        }
    }

    public static void takeSurvey() {
        final TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
        if (activity == null)
            return;

        final String url = Dario.getRes().getString("SurveyLinkURL");
        // A missing survey link string means no action.
        if (url == null)
            return;

        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            DarioUtils.logE(String.valueOf(exception));
        }
    }
}
