/*
 * Runs the reminder screen's data work. It loads after-eating reminders and sugar profiles on a
 * background task and saves the chosen before-meal reminder as static data. It also adds, updates
 * and deletes sugar profiles. Each change first posts a ReminderChangeActionEvent on the event
 * bus, and results of a read are kept in fields and handed to the listener on the main thread.
 */
package com.cynevia.darioandroid.fragments.reminders.main;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.fragments.reminders.edit.SugarProfileInfo;
import com.cynevia.darioandroid.fragments.reminders.eventBusEvents.ReminderChangeActionEvent;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.ReminderUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RemindController {

    /**
     * Held so clearTasks can cancel the read. The save and delete tasks are not stored.
     */
    private AsyncTask<DBAdapter, Object, Boolean> mReadDataTask;

    private Dario mApp;

    public interface OnDataReadyListener {
        void onDataReady(List<DarioReminderBase> reminders, List<DarioEventSugarProfile> sugarProfiles);
    }

    private List<DarioReminderBase> mReminders;
    private ArrayList<DarioEventSugarProfile> mSugarProfiles;

    public RemindController(Dario app) {
        mApp = app;
    }


    /**
     * If reading throws, the task still returns true. The listener then gets whatever the fields
     * held before, which is null on a first read. After a cancel through clearTasks, onPostExecute
     * is not run, so the listener is not called.
     */
    public void readData(DBAdapter db, final OnDataReadyListener onDataReadyListener) {
        //Connect to DB
        mReadDataTask = new AsyncTask<DBAdapter, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(DBAdapter... dBAdapters) {
                try {
                    DBAdapter db = dBAdapters[0]; //Populate after eating reminders

                    mReminders = ReminderUtils.getAfterEatingReminders(db);

                    //Read the sugar profiles from DB
                    mSugarProfiles = db.getSugarProfiles();



                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if(onDataReadyListener != null) onDataReadyListener.onDataReady(mReminders, mSugarProfiles);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);


    }

    /**
     * Position 0 means no reminder and gives "[]". Position n stores the (n-1)th enum entry, so
     * position 1 gives a one-element array holding the 3600 interval. Valid positions run from 0
     * to 6.
     */
    private String getRemindersString(int position) {

        List<DarioReminderBase> remindersData = new ArrayList<>();

        if(position > 0)
            remindersData.add(EBeforMealReminderType.values()[position - 1].getMetadata());

        Gson gson = new Gson();
        return gson.toJson(remindersData);
    }

    public void saveReminders(final DBAdapter db, int position) {
        // The event is posted before the background write starts, so listeners hear of the change
        // before the data is stored.
        DarioEventBus.getInstance().post(new ReminderChangeActionEvent(ReminderChangeActionEvent.REMINDER_TYPE.PRE_MEAL)); //Inform other entities that alarm all be created

        // The JSON is built on the calling thread and passed as params[1]. It is stored under the
        // static data key "armd".
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                try {
                    DarioEventStaticDataChange sd = DarioEventFactory.getNewStaticDataChangeEvent("armd", (String)params[1], null, null);
                    ((DBAdapter)params[0]).setStaticData(sd);
                } catch (Exception e) {
                    DarioUtils.logException("exception in doInBackground: ", e.getCause());
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db, getRemindersString(position));
    }


    /**
     * The daily start and end hours are turned into times by getRemindTimeFromHours, and the
     * creation time is set to now. The save runs on the calling thread through ReminderUtils.
     */
    public void addNewSugarProfile(SugarProfileInfo info) {
        DarioEventBus.getInstance().post(new ReminderChangeActionEvent(ReminderChangeActionEvent.REMINDER_TYPE.RECURRING)); //Inform other entities that alarm all be created

        DarioEventSugarProfile s = DarioEventFactory.getNewSugarProfileEvent(
                info.getProfileName(), //name
                info.getMessage(), //msg
                true,
                info.getRemindInterval(), //duration
                info.getStartDate(), //start date
                info.getEndDate(), //end date
                getRemindTimeFromHours(info.getDailyStartHour()), //daily start time
                getRemindTimeFromHours(info.getDailyEndHour()), //daily end time
                "",
                null,
                new Date().getTime());


        ReminderUtils.saveSugarProfile(mApp, s);
    }

    /**
     * For example, 7 becomes "7:00" and is parsed in the default time zone with the app
     * preferences. On a parse failure the method returns 0.
     */
    public long getRemindTimeFromHours(int hours) {
        String fullHour = hours + ":00";
        long time = 0;

        try {
            time = DarioUtils.parseTime(fullHour, TimeZone.getDefault(), mApp.getPreferences()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * A null profile does nothing. The pending repeated alarm is cancelled on the calling thread
     * before the row is deleted in the background.
     */
    public void deleteSugarProfile(DBAdapter db, final DarioEventSugarProfile sugarProfile) {
        if (sugarProfile != null) {
            //Cancel next repeated reminder
            ReminderUtils.cancelRepeatedReminder(mApp, ReminderUtils.getReminderId(sugarProfile));


            new AsyncTask<DBAdapter, Void, Void>() {
                @Override
                protected Void doInBackground(DBAdapter... params) {

                    params[0].deleteSugarProfile(sugarProfile, "", new JsonObject());

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
        }
    }

    /**
     * The passed profile is changed in place before it is saved, so the caller's object already
     * holds the new values.
     */
    public void updateSugarProfile(DarioEventSugarProfile currentProfile, SugarProfileInfo info) {
        DarioEventBus.getInstance().post(new ReminderChangeActionEvent(ReminderChangeActionEvent.REMINDER_TYPE.RECURRING)); //Inform other entities that alarm all be created

        currentProfile.setName(info.getProfileName());
        currentProfile.setMessage(info.getMessage());
        currentProfile.setDuration(info.getRemindInterval());
        currentProfile.setStartTime(getRemindTimeFromHours(info.getDailyStartHour()));
        currentProfile.setEndTime(getRemindTimeFromHours(info.getDailyEndHour()));
        currentProfile.setStartDate(info.getStartDate());
        currentProfile.setEndDate(info.getEndDate());


        ReminderUtils.saveSugarProfile(mApp, currentProfile);
    }

    public void clearTasks() {
        if (mReadDataTask != null)
            mReadDataTask.cancel(true);
    }
}
