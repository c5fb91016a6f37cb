/*
 * Holds the settings of one sugar profile reminder: its name, its message, an index into a fixed
 * table of reminder intervals, a daily window in hours of the day, and a start and end date as
 * long values. Instances come from the static getInstance factories, built either from plain
 * values or from a stored DarioEventSugarProfile whose times and duration are translated into this
 * form. The event is kept in a transient field, so it is not written when the object is
 * serialized, and getEvent returns null on a deserialized copy.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.text.TextUtils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;

import java.io.Serializable;
import java.util.Calendar;

public class SugarProfileInfo implements Serializable {
    private String message;
    private transient DarioEventSugarProfile mSugarProfile;

    /**
     * Interval values are in seconds, at 3600 per hour.
     */
    private static final int HOUR_DURATION = 3600;
    public static final int REMIND_3HRS = 3 * 3600;
    /**
     * REMIND_NEVER is not in REMIND_INTERVALS, so no remind index maps to it.
     */
    public static final int REMIND_NEVER = -1;
    public static final int REMIND_1HRS = HOUR_DURATION;
    public static final int REMIND_2HRS = 2 * HOUR_DURATION;
    public static final int REMIND_4HRS = 4 * HOUR_DURATION;
    public static final int REMIND_6HRS = 6 * HOUR_DURATION;
    public static final int REMIND_8HRS = 8 * HOUR_DURATION;
    public static final int REMIND_10HRS = 10 * HOUR_DURATION;
    public static final int REMIND_12HRS = 12 * HOUR_DURATION;

    private String mProfileName;

    private int mRemindIndex;
    private int mDailyStartHour;
    private int mDailyEndHour;

    private long mStartDate;
    private long mEndDate;
    /**
     * This is the lookup table for mRemindIndex. Index 0 is one hour and index 7 is twelve hours.
     * The table jumps from 4 to 6 hours, so index 4 is six hours.
     */
    private static final int[] REMIND_INTERVALS = new int[]{
            REMIND_1HRS, REMIND_2HRS,
            REMIND_3HRS, REMIND_4HRS,
            REMIND_6HRS, REMIND_8HRS,
            REMIND_10HRS, REMIND_12HRS
    };

    /**
     * Reads only the first two elements of each array: start and end hour, and start and end date.
     * A shorter array throws ArrayIndexOutOfBoundsException.
     */
    private SugarProfileInfo(String profileName, String message, int remindIndex,
                             int[] dailyInterval, long[] dateInterval) {
        mProfileName = profileName;
        this.message = message;
        mRemindIndex = remindIndex;
        mDailyStartHour = dailyInterval[0];
        mDailyEndHour = dailyInterval[1];
        mStartDate = dateInterval[0];
        mEndDate = dateInterval[1];


    }

    /**
     * Uses getDefaultMessage as the message.
     */
    public static SugarProfileInfo getInstance(String profileName, int remindIndex,
                                               int[] dailyInterval, long[] datesInterval) {
        return getInstance(profileName, getDefaultMessage(), remindIndex, dailyInterval, datesInterval);
    }

    public static SugarProfileInfo getInstance(String profileName, String message, int remindIndex,
                                               int[] dailyInterval, long[] datesInterval) {
        return new SugarProfileInfo(profileName, message, remindIndex, dailyInterval, datesInterval);
    }

    /**
     * The daily window is in hours of day, 10:00 to 14:00, as for a profile added on the reminders
     * screen.
     */
    public static SugarProfileInfo getDefaultInstance() {
        return getInstance("SugarProfile", getDefaultMessage(), 0, new int[]{10, 14}, new long[]{-1, -1});
    }

    /**
     * When a name is known, the localized notification text is prefixed with the user's first name
     * and a comma. A null or empty name gives the text alone.
     */
    public static String getDefaultMessage() {
        String name = Dario.getInstance().getFirstUserName();
        String text = Dario.getRes().getString("RNNotificationMessageText");
        if (!TextUtils.isEmpty(name)) {
            return name + ", " + text;
        } else {
            return text;
        }
    }

    public String getProfileName() {
        return mProfileName;
    }

    public void setProfileName(String profileName) {
        this.mProfileName = profileName;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRemindIndex(int remindIndex) {
        this.mRemindIndex = remindIndex;
    }

    public int getRemindIndex() {
        return mRemindIndex;
    }

    /**
     * Returns seconds for the stored index; for example, index 2 gives 10800. An index outside 0
     * to 7 throws.
     */
    public long getRemindInterval() {
        return REMIND_INTERVALS[mRemindIndex];
    }

    public void setDailyInterval(int startHour, int endHour) {
        this.mDailyStartHour = startHour;
        this.mDailyEndHour = endHour;
    }

    public int getDailyStartHour() {
        return mDailyStartHour;
    }

    public int getDailyEndHour() {
        return mDailyEndHour;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public long getEndDate() {
        return mEndDate;
    }


    /**
     * Start and end times are reduced to hour of day in the default time zone, dropping minutes.
     * The duration is matched to an interval index, and the event is kept for getEvent.
     */
    public static SugarProfileInfo getInstance(DarioEventSugarProfile sugarProfileEvent) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sugarProfileEvent.getStartTime());
        final int startTime = calendar.get(Calendar.HOUR_OF_DAY);

        calendar.setTimeInMillis(sugarProfileEvent.getEndTime());
        final int endTime = calendar.get(Calendar.HOUR_OF_DAY);

        SugarProfileInfo info = SugarProfileInfo.getInstance(sugarProfileEvent.getName(),
                sugarProfileEvent.getMessage(),
                getDurationIndex(sugarProfileEvent.getDuration()),
                new int[]{startTime, endTime},
                new long[]{sugarProfileEvent.getStartDate(), sugarProfileEvent.getEndDate()});

        info.setSugarProfileEvent(sugarProfileEvent);
        return info;
    }

    private void setSugarProfileEvent(DarioEventSugarProfile sugarProfileEvent) {
        mSugarProfile = sugarProfileEvent;
    }

    public DarioEventSugarProfile getEvent() {
        return mSugarProfile;
    }

    /**
     * Searches for an exact match. A duration not in the table, such as 5400, falls back to index
     * 0, the one-hour interval.
     */
    private static int getDurationIndex(long duration) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < REMIND_INTERVALS.length && !found; i++) {
            if (duration == REMIND_INTERVALS[i]) {
                found = true;
                index = i;
            }
        }
        return index;
    }

    /**
     * Stores both calendars as epoch milliseconds, keeping their time of day.
     */
    public void setDateInterval(Calendar startDate, Calendar endDate) {
        mStartDate = startDate.getTimeInMillis();
        mEndDate = endDate.getTimeInMillis();
    }
}
