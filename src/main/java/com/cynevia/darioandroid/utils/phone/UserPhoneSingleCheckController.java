/*
 * Runs a one-off check of whether to prompt the user for a phone number. On a background thread it
 * loads the "sphn" and "apha" static data entries. It prompts only when "sphn" has no value,
 * "apha" holds a JSON object, and the helper's count, seven-day and hour rules allow it. The
 * fields carry state from the background task to the prompt's callbacks, which write the entries
 * back on new threads. Saving stores the phone, and closing stores the cancel time together with
 * the incremented counter.
 */
package com.cynevia.darioandroid.utils.phone;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.popups.phone.SetPhoneActionsHandler;

import java.util.Map;

class UserPhoneSingleCheckController {

    private static final String PHONE_UPDATE_NOTIFICATION_CANCELED_LAST_TIME_STAMP_KEY = "updateCancelTimeStamp";
    private static final String PHONE_UPDATE_NOTIFICATIONS_COUNTER_KEY = "updateNotificationsCounter";

    /**
     * Set from the provider on each call and used later from the worker thread and from the
     * callback threads.
     */
    private DBAdapter mDbAdapter;

    private DarioEventStaticDataChange mPhoneProperty;
    private DarioEventStaticDataChange mPhoneNotificationInfoProperty;

    private JsonObject mNotificationInfoValue;

    /**
     * Entries missing from the result map make this false, as does a phone entry that already has
     * a value.
     */
    private boolean checkPropertiesToShowNotification() {
        return mPhoneProperty != null && mPhoneProperty.getValue() == null
                && mPhoneNotificationInfoProperty != null && mPhoneNotificationInfoProperty.getValue() != null;
    }

    public void showPhoneUpdateNotificationIfNecessary(final PhoneUpdateActionsProvider actionsProvider) {
        mDbAdapter = actionsProvider.getDbAdapter();

        // THREAD_POOL_EXECUTOR lets the check run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Map<String, DarioEventStaticDataChange> darioEventStaticDataChangeMap =
                        mDbAdapter.getStaticData(new String[]{
                                "sphn",
                                "apha"
                        });

                mPhoneProperty = darioEventStaticDataChangeMap.get("sphn");
                mPhoneNotificationInfoProperty = darioEventStaticDataChangeMap.get("apha");

                if (checkPropertiesToShowNotification()) {
                    // The "apha" value must be a JsonObject for this cast to succeed.
                    mNotificationInfoValue = (JsonObject) mPhoneNotificationInfoProperty.getValue();
                    long lastCancelTimeStamp = 0;
                    int notificationCounter = 0;

                    JsonElement cancelTimeStampElement = mNotificationInfoValue.get(PHONE_UPDATE_NOTIFICATION_CANCELED_LAST_TIME_STAMP_KEY);
                    // An explicit JSON null prints as "null" and is treated like a missing key,
                    // leaving 0, so the seven-day check always passes.
                    if (cancelTimeStampElement != null && !"null".equals(cancelTimeStampElement.toString())) {
                        lastCancelTimeStamp = cancelTimeStampElement.getAsLong();
                    }

                    JsonElement notificationCounterElement = mNotificationInfoValue.get(PHONE_UPDATE_NOTIFICATIONS_COUNTER_KEY);
                    if (notificationCounterElement == null) {
                        notificationCounter = 0;
                    } else {
                        notificationCounter = notificationCounterElement.getAsInt();
                    }

                    if (UserPhoneCheckHelper.isShouldShowNotification(notificationCounter, lastCancelTimeStamp)) {
                        // Example: stored counter 1 becomes 2 here, but only in memory; it is
                        // persisted only if the user closes the prompt.
                        mNotificationInfoValue.addProperty(PHONE_UPDATE_NOTIFICATIONS_COUNTER_KEY, ++notificationCounter);
                        return true;
                    } else {
                        // When the prompt is not shown, the info entry is written back as it was
                        // read.
                        mDbAdapter.setStaticData(mPhoneNotificationInfoProperty);
                    }
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean isShouldShowNotification) {
                // onPostExecute runs on the main thread, so the popup is shown from the UI thread.
                if (isShouldShowNotification) {
                    showEnterPhoneNotificationPopup(actionsProvider);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showEnterPhoneNotificationPopup(PhoneUpdateActionsProvider actionsProvider) {
        final SetPhoneActionsHandler phoneUpdateHandler = new SetPhoneActionsHandler() {
            @Override
            public void onPhoneSave(String phone) {
                // The value is updated in memory first, then written on a separate thread so the
                // database call stays off the UI thread; only "sphn" is saved here.
                mPhoneProperty.setValue(phone);
                new Thread() {
                    @Override
                    public void run() {
                        mDbAdapter.setStaticData(mPhoneProperty);
                    }
                }.start();
            }

            @Override
            public void onCloseClick() {
                // Recording the close time starts a new seven-day wait, and the write below also
                // saves the counter incremented before the prompt.
                mNotificationInfoValue.addProperty(PHONE_UPDATE_NOTIFICATION_CANCELED_LAST_TIME_STAMP_KEY, System.currentTimeMillis());

                new Thread() {
                    @Override
                    public void run() {
                        mDbAdapter.setStaticData(mPhoneNotificationInfoProperty);
                    }
                }.start();
            }
        };

        actionsProvider.showUpdatePhoneNotification(phoneUpdateHandler);
    }
}
