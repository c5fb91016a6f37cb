/*
 * Helper rules for the phone-number prompt: whether the region requires a phone, whether the
 * prompt may show now given its count, last cancel time and hour, and how to format a number with
 * libphonenumber.
 */
package com.cynevia.darioandroid.utils.phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cynevia.darioandroid.Dario;

import java.util.Calendar;

final public class UserPhoneCheckHelper {

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, computed as a long
     * because of 7L.
     */
    private static final long SHOW_NOTIFICATION_TIME_PASS = 7L * 24 * 60 * 60 * 1000;
    /**
     * Hours are fractional, and both bounds are inclusive, so 19:00 exactly passes but 19:01 does
     * not.
     */
    private static final float START_HOUR = 9f;
    private static final float END_HOUR = 19f;
    private static final int MAX_NOTIFICATIONS_COUNT = 3;

    public static int PHONE_NUMBER_MAX_LENGTH = 23;

    public static boolean isPhoneMandatoryForRegion() {
        // Only the exact string "1" counts as mandatory; any other value, or none, gives false.
        return "1".equals(Dario.getInstance().getDarioResources().getString("IsPhoneMandatoryForRegion"));
    }

    public static boolean isShouldShowNotification(int notificationCounter, long lastCancelTimeStamp) {
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // Minutes become a fraction of an hour, e.g. 18:45 gives 18 + 45/60 = 18.75.
        float currentHour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f;

        // Example: counter 2, last cancel 0, at 10:30 gives true; counter 3 gives false whatever
        // the time.
        return notificationCounter < MAX_NOTIFICATIONS_COUNT //  check notifications count
                && currentTime - lastCancelTimeStamp > SHOW_NOTIFICATION_TIME_PASS //  check time passes from last cancel
                && currentHour >= START_HOUR && currentHour <= END_HOUR; //  check time of day
    }

    public static String formatPhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // The user's region is the default for numbers without a leading + country code, and
            // the result is in international format.
            Phonenumber.PhoneNumber parsedNumber = phoneNumberUtil.parse(phoneNumber, Dario.getInstance().getPreferences().getUserRegion());
            return phoneNumberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            // A number that cannot be parsed is returned unchanged.
            return phoneNumber;
        }
    }

}
