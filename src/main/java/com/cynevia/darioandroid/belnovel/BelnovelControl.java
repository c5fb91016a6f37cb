package com.cynevia.darioandroid.belnovel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.EvictingQueue;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.belnovel.model.UserData;
import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.SessionListener;
import com.belnovel.mobile.User;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.ble.PassiveBluetoothManager;
import com.belnovel.mobile.record.Record;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Factory class controlling Belnovel framework calls.
 */
public class BelnovelControl {
    /**
     * The Belnovel tag.
     */
    public static final String TAG = "Belnovel";
    /**
     * This is peripheral model ID.
     */
    public static final int GLUCOMETER_MODEL = 90;

    /**
     * The bundle peripheral key.
     */
    public static final String PERIPHERAL = "peripheral";

    /**
     * Maximum number of recent peripherals kept in the preferences.
     */
    private static final int RECENT_PERIPHERALS_COUNT = 5;

    private static final SessionListener SESSION_LISTENER = new SessionListener() {
        @Override
        public void didSubmitRecord(Record record) {
            UserData.getInstance().addRecord(record);
        }

        @Override
        public void didFailToSubmitRecord(Record record, Error error) {
            // A record without an id is only logged. A record with one is also dropped from
            // UserData.
            if (record.getRecordID() == null || record.getRecordID().isEmpty()) {
                Log.e(TAG, "Unable to update record! " + error);
            } else {
                UserData.getInstance().removeRecord(record);
                Log.e(TAG, "Unable to submit record! " + error);
            }
        }
    };

    /**
     * Skip login.
     */
    private static void skipLogin() {
        // Starts a session with a user whose token, organization and Belnovel id are all null.
        login("(Skipped Login)", null, null, null);
    }

    /**
     * Login to Belnovel.
     */
    private static void login(final String name, String organizationID, String token, String belnovelId) {
        User user = new User(token, organizationID, belnovelId);
        Session.getInstance().startSessionWithUser(user);
        Session.getInstance().setSessionListener(SESSION_LISTENER);
        UserData.login(name, organizationID);
    }

    /**
     * Start our first activity.
     *
     * @param fragment    the fragment
     * @param requestCode the request code
     */
    public static void start(final Fragment fragment, final int requestCode) {
        // Opens the session first, so one exists before any peripheral is chosen.
        skipLogin();
        fragment.startActivityForResult(new Intent(fragment.getContext(), SelectPeripheralActivity.class), requestCode);
    }

    /**
     * Initialize the Belnovel control.
     *
     * @param context the context
     */
    public static void init(final Context context) {
        // Initialize Belnovel SDK
        BelnovelMobile.getInstance().initialize(context);
        // Use Belnovel's logging
        com.belnovel.common.Log.globalLoggingEnabled(true);

        // At init time the listener is attached only when a session user already exists; login attaches it otherwise.
        if (Session.getInstance().getUser() != null) {
            Session.getInstance().setSessionListener(SESSION_LISTENER);
            PassiveBluetoothManager.getInstance().setPassivePeripherals(null);
        }
    }

    /**
     * Generates Belnovel glucose meter measurement ID. Uses the next bytes to pack the info
     * <pre>
     *     0-7b      8-15b         16-47b
     * | modelID | deviceID | timestamp(sec)   |
     * |--------------------------------------|
     * |      modelID == GLUCOMETER_MODEL     |
     * </pre>
     * 0-7-bits model ID ({@link #GLUCOMETER_MODEL}) packed into 1 byte
     * 8-15-bits custom device index to make separate peripheral pack.
     * Filled with real device index.
     * 16-47-bits timestamp in seconds.
     *
     * @param localDeviceID the local device id
     * @return encoded glucometer ID value
     */
    public static long createGlucometerId(int localDeviceID) {
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Worked example: seconds 2, device 3 gives (2 << 16) + (3 << 8) + 90 = 131072 + 768 + 90
        // = 131930. Device ids from 0 to 255 keep their byte; larger ones run into the timestamp
        // bits. The shift is an int shift, done before widening to long.
        return (seconds << 16L) + (localDeviceID << 8L) + BelnovelControl.GLUCOMETER_MODEL;
    }

    /**
     * Checks, if the ID is the Belnovel ID.
     *
     * @param recordID the record id
     * @return true, if belnovel
     */
    public static boolean isGlucometerIdBelnovel(Long recordID) {
        // Only the low byte is checked, so any id whose low byte equals GLUCOMETER_MODEL passes.
        return recordID != null && BelnovelControl.GLUCOMETER_MODEL == (recordID & 0xFF);
    }

    /**
     * Adds the recent peripheral to settings.
     *
     * @param peripheral the peripheral
     */
    public static void addRecentPeripheral(Peripheral peripheral) {
        final String storedPeripherals = Dario.getInstance().getPreferences().getBelnovelRecentPeripherals();
        Log.d(TAG, "addRecentPeripheral (before) : " + storedPeripherals);
        // Null when nothing is stored or the stored text does not parse, so a fresh queue is made.
        Queue<Integer> recentPeripheralsQueue = BelnovelControl.convertStringToQueue(storedPeripherals);

        if (recentPeripheralsQueue == null) {
            // An evicting queue drops its oldest id when it holds more than
            // RECENT_PERIPHERALS_COUNT.
            recentPeripheralsQueue = EvictingQueue.create(BelnovelControl.RECENT_PERIPHERALS_COUNT);
        }

        // Remove then add moves a reused id to the tail, so each id is listed at most once and the
        // tail is the newest. For example, [3,7,9] with 7 becomes [3,9,7].
        recentPeripheralsQueue.remove(peripheral.getPeripheralID());
        recentPeripheralsQueue.add(peripheral.getPeripheralID());
        final String recentPeripheralsString = BelnovelControl.convertListOfResultsToString(recentPeripheralsQueue);
        Dario.getInstance().getPreferences().setBelnovelRecentPeripherals(recentPeripheralsString);
        Log.d(TAG, "addRecentPeripheral (after) : " + recentPeripheralsString);
    }

    /**
     * Gets the recent peripherals from settings.
     *
     * @return the recent peripherals
     */
    public static Collection<Integer> getRecentPeripherals() {
        final String storedPeripherals = Dario.getInstance().getPreferences().getBelnovelRecentPeripherals();
        return BelnovelControl.convertStringToQueue(storedPeripherals);
    }

    /**
     * Converts the queue of results into the single string for preference saving.
     *
     * @param recentPeripheralsQueue the recent peripherals queue
     * @return the recent peripherals IDs as string from settings
     */
    @SuppressWarnings("boxing")
    public static String convertListOfResultsToString(final Collection<Integer> recentPeripheralsQueue) {
        if (recentPeripheralsQueue == null || recentPeripheralsQueue.isEmpty()) {
            // An empty string is stored for no peripherals; reading it back gives null.
            return "";
        }
        return TextUtils.join(DELIMITER, recentPeripheralsQueue);
    }

    /**
     * Convert string recent peripherals preference to the queue to work with IDs.
     *
     * @param storedPeripherals the string
     * @return the list of peripherals read from preference
     */
    public static Queue<Integer> convertStringToQueue(final String storedPeripherals) {
        // Null rather than an empty queue, so callers must check for null.
        if (storedPeripherals == null || storedPeripherals.isEmpty()) {
            return null;
        }

        final String[] stringsInfo = storedPeripherals.split(DELIMITER);
        // If more than RECENT_PERIPHERALS_COUNT ids are stored, only the last ones are kept.
        final Queue<Integer> ids = EvictingQueue.create(BelnovelControl.RECENT_PERIPHERALS_COUNT);

        try {
            for (String token : stringsInfo) {
                ids.add(Integer.parseInt(token));
            }
        } catch (NumberFormatException e) {
            // One bad token drops the whole list rather than keeping the ids that parsed.
            return null;
        }

        return ids;
    }

    /**
     * Text delimiter used to pack recent peripherals.
     */
    private static final String DELIMITER = ",";
}
