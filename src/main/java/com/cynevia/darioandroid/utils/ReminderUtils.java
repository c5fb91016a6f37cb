/*
 * Schedules reminder alarms as AlarmManager broadcasts to ReminderReceiver. Sugar profile
 * reminders get one pending alarm each, whose next firing comes from
 * getRepeatedReminderNextDateTime using a date range, a daily hour window and a repeat interval in
 * seconds; the whole schedule travels in the intent extras. After-eating reminders are one-shot
 * alarms set some minutes after a measurement, with their intervals parsed from the JSON static
 * data entry "armd". Both kinds build their intent action with getRepeatedAlarmAction from a
 * reminder id and always use request code 0. The action alone therefore decides which alarm a
 * later set or cancel replaces or removes.
 */
package com.cynevia.darioandroid.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.ReminderReceiver;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventDelete;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.reminders.main.DarioReminderBase;
import com.cynevia.darioandroid.resource.DarioResources;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ReminderUtils {

    /**
     * Writes the profile on a pool thread through DBAdapter.putSugarProfiles, then on the main
     * thread schedules or cancels reminders for the profiles the adapter returns. If the write
     * throws, the result stays null and no alarm is touched.
     */
    public static void saveSugarProfile(final Dario app, final DarioEventSugarProfile sugarProfile) {
        new AsyncTask<Object, Object, ArrayList<DarioEventSugarProfile>>() {
            @Override
            protected ArrayList<DarioEventSugarProfile> doInBackground(Object... params) {
                ArrayList<DarioEventSugarProfile> sugarProfiles = null;
                try {
                    ArrayList<DarioEventSugarProfile> changedProfiles = new ArrayList<>();
                    changedProfiles.add(sugarProfile);
                    sugarProfiles = DBAdapter.getInstance(app).putSugarProfiles(changedProfiles);
                } catch (Exception e) {
                    DarioUtils.logException("exception in saveSugarProfile: ", e.getCause());
                }
                return sugarProfiles;
            }

            @Override
            protected void onPostExecute(ArrayList<DarioEventSugarProfile> sugarProfiles) {
                if (sugarProfiles != null) {
                    setSugarProfileReminders(app, sugarProfiles);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null list is a no-op. A profile missing oosid or oeid yields the empty id, so its cancel
     * targets the action that ends in a bare dot.
     */
    public static void clearSugarProfileReminders(final Dario dario, final ArrayList<DarioEventSugarProfile> sugarProfileList) {
        if (sugarProfileList != null) {
            for (DarioEventSugarProfile sugarProfile : sugarProfileList) {
                String reminderId = ReminderUtils.getReminderId(sugarProfile);
                ReminderUtils.cancelRepeatedReminder(dario, reminderId);
            }
        }
    }

    /**
     * The list must not be null. Enabled profiles get their next alarm scheduled and disabled ones
     * have theirs cancelled. getDuration is passed as the repeat interval, which the scheduler
     * reads as seconds.
     */
    public static void setSugarProfileReminders(final Dario dario, final ArrayList<DarioEventSugarProfile> sugarProfileList) {
        for (DarioEventSugarProfile sugarProfile : sugarProfileList) {
            long interval = sugarProfile.getDuration();
            String name = sugarProfile.getName();
            String message = sugarProfile.getMessage();
            long startDate = sugarProfile.getStartDate();
            long endDate = sugarProfile.getEndDate();
            long startTime = sugarProfile.getStartTime();
            long endTime = sugarProfile.getEndTime();

            if (sugarProfile.getState()) {
                ReminderUtils.addRepeatedReminderToAlarmManager(dario,
                        name,
                        message,
                        startDate, endDate, startTime, endTime,
                        getReminderId(sugarProfile), interval);
            } else {
                //set reminder disabled
                ReminderUtils.cancelRepeatedReminder(dario, getReminderId(sugarProfile));
            }
        }
    }

    /**
     * Returns an empty list when the adapter is null or the "armd" entry or its value is missing.
     * Otherwise it parses the value as a JSON array of DarioReminderBase, and if parsing throws it
     * prints the trace and returns the empty list created beforehand.
     */
    public static ArrayList<DarioReminderBase> getAfterEatingReminders(DBAdapter dbAdapter) {
        if (dbAdapter == null) return new ArrayList<>(0);
        DarioEventStaticDataChange rmd = dbAdapter.getStaticData("armd");
        String rmdString = ((rmd != null && rmd.getValue() != null) ? rmd.getValue().toString() : null);
        if (rmdString == null)
            return new ArrayList<>(0);

        ArrayList<DarioReminderBase> afterEatingReminders = new ArrayList<>();

        if (rmdString != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<DarioReminderBase>>() {
            }.getType();
            try {
                afterEatingReminders = gson.fromJson(rmdString, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return afterEatingReminders;
    }

    /**
     * For each after-eating reminder, alarmInterval seconds are cut to whole minutes by integer
     * division, so 90 s becomes 1 minute. A reminder is skipped once the event time plus that
     * interval plus one spare minute has passed. Otherwise an alarm is set for the event time plus
     * the interval, keyed by the minute count.
     */
    public static void setReminders(Dario dario, long eventDate) {
        ArrayList<DarioReminderBase> afterEatingReminders = getAfterEatingReminders(DBAdapter.getInstance(dario));
        for (DarioReminderBase rb : afterEatingReminders) {
            int interval = rb.alarmInterval / 60;
            // The extra minute is a grace period. With alarmInterval 7200, interval is 120 and
            // intervalMillis is 121 × 60000 = 7,260,000. An event 120.5 minutes old is still
            // scheduled, for a moment already past, and AlarmManager delivers a past trigger time
            // right away. An event 122 minutes old is skipped.
            long intervalMillis = (interval + 1) * 60 * 1000;
            if (eventDate + intervalMillis < Calendar.getInstance().getTimeInMillis())
                continue;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(eventDate);
            calendar.add(Calendar.MINUTE, interval);
            // The id is only the minute count, so reminders or events with equal intervals share
            // one action, and the later call replaces the earlier alarm.
            addReminderToAlarmManager(dario, calendar, String.valueOf(interval));
        }
    }

    /**
     * Uses the same id scheme as the profile overload, so a delete event maps to the id of the
     * profile it refers to.
     */
    public static String getReminderId(DarioEventDelete de) {
        return getReminderId(de.getOosid(), de.getOeid());
    }
    /**
     * The id is the decimal oosid followed by the decimal oeid, for example oosid 12 and oeid 345
     * give "12345".
     */
    public static String getReminderId(DarioEventSugarProfile sp) {
        return getReminderId(sp.getOosid(), sp.getOeid());
    }

    /**
     * PendingIntent matching compares action and component but not extras, so this bare intent
     * matches alarms set by either scheduling path for the same id. FLAG_CANCEL_CURRENT drops the
     * old PendingIntent, and am.cancel removes any alarm whose intent matches.
     */
    public static void cancelRepeatedReminder(final Dario dario, final String reminderId) {
        DarioUtils.log("Cancel Repeated Reminder with id:" + reminderId);
        AlarmManager am = (AlarmManager) dario.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(dario, ReminderReceiver.class);
        intent.setAction(getRepeatedAlarmAction(dario, reminderId));
        PendingIntent pIntent = PendingIntent.getBroadcast(dario, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pIntent);
    }

    /**
     * Passing null email and name makes getRepeatedReminderPendingIntent fall back to the app's
     * current user.
     */
    public static boolean addRepeatedReminderToAlarmManager(final Dario dario, final String name, final String customMessage, final long startDate, final long endDate, final long startTime, final long endTime, final String reminderId, final long repeatInterval) {
        return addRepeatedReminderToAlarmManager(dario, name, customMessage, startDate, endDate, startTime, endTime, reminderId, repeatInterval, null, null);
    }

    /**
     * Returns false and schedules nothing when the window has ended. Otherwise it sets only the
     * next firing and returns true. Email comes before name here, which is the reverse of
     * addReminderToAlarmManager.
     */
    public static boolean addRepeatedReminderToAlarmManager(final Dario dario, final String name, final String customMessage, final long startDate, final long endDate, final long startTime, final long endTime, final String reminderId, final long repeatInterval, String userEmail, String userName) {

        Long nextDateTime = getRepeatedReminderNextDateTime(startDate, endDate, startTime, endTime, repeatInterval);

        if (nextDateTime == null) {
            // active period of the reminder is over
            DarioUtils.log("Reminder " + name + "(ID=" + reminderId + ") active date is over.");
            return false;
        } else {
            PendingIntent pendingIntent = getRepeatedReminderPendingIntent(name, customMessage, startDate, endDate, startTime, endTime, repeatInterval, reminderId, dario, userEmail, userName);

            //set for first time\next iterations
            AlarmManager am = (AlarmManager) dario.getSystemService(Context.ALARM_SERVICE);
            DarioUtils.log("Set Repeated Reminder: name=" + name +
                    "\nstartDate=" + DarioUtils.formatLogFormat(startDate) +
                    "\nstartTime=" + DarioUtils.formatLogFormat(startTime) +
                    "\nendDate=" + DarioUtils.formatLogFormat(endDate) +
                    "\nendTime=" + DarioUtils.formatLogFormat(endTime) +
                    "\nnextDateTimee=" + new Date(nextDateTime) +
                    "\ninterval=" + repeatInterval);

            DarioUtils.log("Set Alarm with id:" + reminderId);
            // The same action reuses the same PendingIntent, so this replaces any earlier alarm
            // for the reminder. From API 19 on, set() lets the system defer delivery somewhat.
            am.set(AlarmManager.RTC_WAKEUP, nextDateTime, pendingIntent);
            return true;
        }
    }

    /**
     * Only the hour of startTime and endTime is used, and minutes are dropped. The window runs
     * from the start day at the start hour to the end day at the end hour, in the default time
     * zone. Before it, the result is its start. After it, the result is null. Inside it, the daily
     * hours decide: with hours 8 to 20 and 7200 s, 14:35 gives 16:35, 18:00 gives 20:00, and 18:35
     * gives tomorrow at 08:00.
     */
    public static Long getRepeatedReminderNextDateTime(final long startDate, final long endDate, final long startTime, final long endTime, final long repeatInterval) {
        final long REPEAT_INTERVAL_MILLIS = 1000l * repeatInterval;

        Long nextDateTime;
        Calendar rightNow = Calendar.getInstance();
        final long rightNowTimeInMillis = rightNow.getTimeInMillis();
        final Calendar tmpCalendar = Calendar.getInstance();

        tmpCalendar.setTimeInMillis(startTime);
        int startTimeHours = tmpCalendar.get(Calendar.HOUR_OF_DAY);
        tmpCalendar.setTimeInMillis(endTime);
        int endTimeHours = tmpCalendar.get(Calendar.HOUR_OF_DAY);
        // getStartOfDayInMillis overwrites tmpCalendar's time, which is why the calendar is set
        // again before each hour is applied.
        long frontStartDay = getStartOfDayInMillis(startDate, tmpCalendar);
        long backStartDay = getStartOfDayInMillis(endDate, tmpCalendar);
        tmpCalendar.setTimeInMillis(frontStartDay);
        tmpCalendar.set(Calendar.HOUR_OF_DAY, startTimeHours);
        long frontTimeInMillis = tmpCalendar.getTimeInMillis();
        tmpCalendar.setTimeInMillis(backStartDay);
        tmpCalendar.set(Calendar.HOUR_OF_DAY, endTimeHours);
        long backTimeInMillis = tmpCalendar.getTimeInMillis();


        if (rightNowTimeInMillis < frontTimeInMillis) {
            nextDateTime = frontTimeInMillis;
        } else if (rightNowTimeInMillis > backTimeInMillis) {
            nextDateTime = null;
        } else {
            // Get next time base on repeat interval and time of day
            long intervalAddHours = repeatInterval / 60 / 60;
            long futureHour = rightNow.get(Calendar.HOUR_OF_DAY) + intervalAddHours;

            // Only the current hour is compared, so from startHour:00 onward this branch is not
            // taken.
            if (rightNow.get(Calendar.HOUR_OF_DAY) < startTimeHours) {
                // Before the daily start hour, so the alarm is today at the start hour
                GregorianCalendar todayStart = new GregorianCalendar(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH));
                todayStart.set(Calendar.HOUR_OF_DAY, startTimeHours);
                nextDateTime = todayStart.getTimeInMillis();
            } else if (futureHour < endTimeHours ||
                    ((futureHour == endTimeHours) && (rightNow.get(Calendar.MINUTE) == 0))) {
                // This path uses the full interval in milliseconds, minutes included, from the
                // present moment, while the test above only looked at whole hours.
                nextDateTime = rightNowTimeInMillis + REPEAT_INTERVAL_MILLIS;
            } else {
                // Move to the next day at the start hour
                GregorianCalendar newNextDateTime = new GregorianCalendar(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH));
                // Adding to DAY_OF_YEAR rolls over month and year ends.
                newNextDateTime.add(Calendar.DAY_OF_YEAR, 1);
                newNextDateTime.set(Calendar.HOUR_OF_DAY, startTimeHours);

                nextDateTime = newNextDateTime.getTimeInMillis();
            }
        }
        return nextDateTime;
    }

    /**
     * Returns local midnight of the day that contains millis, and leaves tmpCalendar set to millis
     * as a side effect.
     */
    private static long getStartOfDayInMillis(long millis, final Calendar tmpCalendar) {
        tmpCalendar.setTimeInMillis(millis);
        return new GregorianCalendar(tmpCalendar.get(Calendar.YEAR), tmpCalendar.get(Calendar.MONTH), tmpCalendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
    }

    public static String format(String format, TimeZone zone, Date date) {
        // The fixed US English locale keeps digits and month names the same whatever the device
        // language is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, new Locale("en", "US"));
        dateFormat.setTimeZone(zone);
        return dateFormat.format(date);
    }

    public static void addReminderToAlarmManager(Dario dario, Calendar time, String reminderId) {
        addReminderToAlarmManager(dario, time, reminderId, null, null);
    }

    /**
     * Only a null name or email takes the app user's value, so an empty string passed in is kept.
     * An empty name then falls back to the email, and an empty email aborts without setting any
     * alarm.
     */
    public static void addReminderToAlarmManager(Dario dario, Calendar time, String reminderId, String userName, String userEmail) {
        String email = dario.getUserEmail();
        String name = dario.getFirstUserName();

        if(userEmail == null) userEmail = email;
        if(userName == null) userName = name;
        if(userName == null || userName.length() == 0) userName = userEmail;

        if (userEmail == null || userEmail.length() <= 0) {
            DarioUtils.log("SOMETHING WENT WRONG... USER EMAIL IS EMPTY!");
            return;
        }

        DarioResources dRes = dario.getDarioResources();

        Intent intent = new Intent(dario, ReminderReceiver.class);
        intent.setAction(getRepeatedAlarmAction(dario, reminderId));
        intent.putExtra("ReminderId", reminderId);
        intent.putExtra("ReminderType", ReminderReceiver.AFTER_EATING_REMINDER);

        intent.putExtra("alarm_message", dRes.getString("RNSameUserAlertMessageText"));
        intent.putExtra("alarm_message_other", dRes.getString("RNAnotherUserAlertMessageText"));
        intent.putExtra("alarm_message_inemergency", dRes.getString("RNEmergencyNotificationMessageText"));

        intent.putExtra("email", userEmail);
        intent.putExtra("first_user_name", userName);
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this action and swaps in the
        // new extras, so am.set replaces that alarm's time.
        PendingIntent pIntent = PendingIntent.getBroadcast(dario, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) dario.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pIntent);
    }

    /**
     * Unlike addReminderToAlarmManager, empty strings fall back to the app user here as well. A
     * still-empty first name becomes the email. FLAG_CANCEL_CURRENT discards any earlier
     * PendingIntent for the action, so the new extras apply.
     */
    private static PendingIntent getRepeatedReminderPendingIntent( String name, String customMessage, long startDate, long endDate, long startTime, long endTime, long repeatInterval, String reminderId, Dario dario, String userEmail, String userName) {
        String email = userEmail;
        if (email == null || email.length() == 0) {
            email = dario.getUserEmail();
        }
        String firstName = userName;
        if (firstName == null || firstName.length() == 0) {
            firstName = dario.getFirstUserName();
        }
        if (firstName == null || firstName.length() == 0) {
            firstName = email;
        }
        Intent intent = new Intent(dario, ReminderReceiver.class);
        intent.setAction(getRepeatedAlarmAction(dario, reminderId));
        intent.putExtra("ReminderType", ReminderReceiver.SUGAR_PROFILE_REMINDER);
        intent.putExtra("ReminderId", reminderId);
        intent.putExtra("reminderName", name);
        intent.putExtra("alarm_message", dario.getDarioResources().getString("RNSameUserAlertMessageText"));
        intent.putExtra("alarm_message_other", dario.getDarioResources().getString("RNAnotherUserAlertMessageText"));
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("repeatInterval", repeatInterval);
        intent.putExtra("email", email);
        intent.putExtra("first_user_name", firstName);
        intent.putExtra("alarm_custom_message", customMessage);
        return PendingIntent.getBroadcast(dario, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Both parts must be non-null, otherwise the call is logged and "" is returned.
     */
    private static String getReminderId(Long oosid, Long oeid) {
        if (oosid == null || oeid == null) {
            DarioUtils.log("ReminderUtils.getReminderId(): oosid = " + ((oosid == null) ? "ooding = null" : oosid) + " ; oeid = " + ((oeid == null) ? "oeid = null" : oeid));
            return "";
        } else
            return (String.valueOf(oosid) + String.valueOf(oeid));
    }

    private static String getRepeatedAlarmAction(Dario dario, String reminderId) {
        // The result is the package name, then ".ReminderReceiver.", then the id. Both reminder
        // kinds share this namespace, so an after-eating id "120" and a profile id "120" address
        // the same alarm.
        return dario.getPackageName() + "." + ReminderReceiver.class.getSimpleName() + "." + reminderId;
    }

    /**
     * After a sync, after-eating alarms are rebuilt from the stored measurements. Each reminder
     * looks back alarmInterval seconds, for example 90 minutes for 5400. Only events marked BEFORE
     * a meal count. An alarm is set at the event time plus the interval in minutes unless that
     * moment is already past, with no grace minute as in setReminders.
     */
    public static void updateRemindersAfterSync(final Dario dario) {
        long timeNow = Calendar.getInstance().getTimeInMillis();

        ArrayList<DarioReminderBase> afterEatingReminders = getAfterEatingReminders(DBAdapter.getInstance(dario));
        for (DarioReminderBase rb : afterEatingReminders) {
            long timeBefore = Calendar.getInstance().getTimeInMillis() - rb.alarmInterval * 1000;
            ArrayList<DarioEventBase> events = DBAdapter.getInstance(dario).getMeasurementEventsByTime(timeBefore);
            for (DarioEventBase dEvent : events) {
                // Every returned event is cast, so getMeasurementEventsByTime must yield only
                // glucose measurements.
                DarioEventGlucoseMeasurement tmp = (DarioEventGlucoseMeasurement) dEvent;
                if(tmp.getMealReference() == null || !tmp.getMealReference().equals(MealReference.BEFORE.toString()))
                    continue;

                int interval = rb.alarmInterval / 60;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dEvent.getDts());
                calendar.add(Calendar.MINUTE, interval);
                if (calendar.getTimeInMillis() < timeNow) {
                    continue;
                }
                // The id is the minute count, so among several events only the last one scheduled
                // keeps its alarm.
                addReminderToAlarmManager(dario, calendar, String.valueOf(interval));

            }
        }
    }
}
