/*
 * Static helpers for the app, with no instance state: tagged logging, glucose status
 * classification, share-request JSON, keyboard and screen handling, number and date formatting,
 * clearing stored profile values, contact-support actions and name or meter-id parsing. The only
 * state they share is the hour constants and the Dario singleton, which supplies the logging
 * switch, the context and the user's language and region preferences. Glucose status follows a set
 * order: initializeGlucoseMeasurementStatus must run on a measurement before
 * isGlucoseMeasurementHypo or isGlucoseMeasurementHyper can report anything but false. The two
 * sendSupportEmail methods also depend on order: the public one gets the accounts permission
 * before the private one reads device accounts.
 */
package com.cynevia.darioandroid.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioLocalizedActivity;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.help.support.SupportContactUsView;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.metadata.MetadataRanges;
import com.cynevia.darioandroid.request.data.Filter;
import com.cynevia.darioandroid.request.data.Image;
import com.cynevia.darioandroid.request.data.SendMail;
import com.cynevia.darioandroid.request.data.Share;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.GlucoseUtils.Status;
import com.cynevia.darioandroid.utils.locale.LocaleChangeUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DarioUtils {

    /**
     * Hour-of-day limits, each a band's inclusive start, for the slot keys chosen below: hours
     * 5–10 are slot 1, 11–15 slot 2, 16–22 slot 3, and 23 through 4 wrap past midnight into slot
     * 4.
     */
    private static final int MORNING_START = 5;
    private static final int NOON_START = 11;
    private static final int AFTERNOON_START = 16;
    private static final int NIGHT_START = 23;

    /**
     * Prefixes a message with the thread id and the caller's class, method and line, for example
     * "T:12 | SomeActivity.onCreate():57: msg". Index 4 skips the stack frames for getStackTrace
     * itself, this method and the logE/log/logW wrapper, so it points at whoever called the
     * wrapper. Calling this method from any other depth would name the wrong frame. With a short
     * stack the message is returned unchanged.
     */
    private static final String getLogMessage(String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null && stackTrace.length > 4) {
            StackTraceElement calleeStackTraceElement = stackTrace[4];
            String classNameCalleeClass = calleeStackTraceElement.getClassName();
            String simpleCalleeClassName = classNameCalleeClass
                    .substring(classNameCalleeClass.lastIndexOf(".") + 1);
            String calleeMethodName = calleeStackTraceElement.getMethodName();
            int calleeLineNumber = calleeStackTraceElement.getLineNumber();
            return "T:" + Thread.currentThread().getId() + " | " + simpleCalleeClassName + "."
                    + calleeMethodName + "():" + calleeLineNumber + ": " + message;
        }

        return message;
    }

    /**
     * Always logged at error level with the caller prefix, unlike log and logW, which are gated by
     * Dario.shouldLog().
     */
    public static void logE(String msg) {
        Log.e("Dario", getLogMessage(msg));
    }

    /**
     * Skips both the caller prefix and the shouldLog gate, and passes the throwable to Log so its
     * stack trace is printed.
     */
    public static void logException(String msg, Throwable throwable) {
        Log.e("Dario", msg, throwable);
    }

    /**
     * Info level, always logged and without the caller prefix.
     */
    public static void logI(String msg) {
        Log.i("Dario", msg);
    }

    public static void log(String msg) {
        if (Dario.shouldLog()) {
            Log.d("Dario", getLogMessage(msg));
        }
    }

    public static void logW(String msg) {
        if (Dario.shouldLog()) {
            Log.w("Dario", getLogMessage(msg));
        }
    }

    /**
     * Logs the current call stack at debug level, using a fresh Exception only as a carrier for
     * the trace; nothing is thrown.
     */
    public static void logStackTrace() {
        Log.d("Dario", Log.getStackTraceString(new Exception()));
    }

    public static void showLocalizeMeToast(Context context) {
        Toast toast = Toast.makeText(context, "LocalizeMe", Toast.LENGTH_LONG);

        toast.getView().setBackgroundColor(Color.RED);
        toast.show();
    }

    public static <T> ArrayList<T> convertJsonArray2ArrayList(JsonArray array) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Float>>() {
        }.getType();
        return gson.fromJson(array, listType);
    }

    /**
     * Parses the measurement's metadata JSON and picks the range list matching its meal reference.
     * It then asks GlucoseUtils for a status against those ranges and the hypo and hyper alert
     * levels, and stores the result on the measurement. If the meal reference is unknown or null,
     * glucoseRanges stays null and is passed on as-is. Any exception is swallowed, for example
     * when the extra is not a MetadataExtraGlucoseMeasurement. The status is also left untouched
     * when the metadata parses to null.
     */
    public static void initializeGlucoseMeasurementStatus(DarioEventGlucoseMeasurement eventGlucoseMeasurement) {
        try {
            float glucoseValue = eventGlucoseMeasurement.getGlucoseValue();
            TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>> type = new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>() {
            };
            MetadataDarioEvent metadataDarioEvent = MetadataDarioEvent.fromJson(eventGlucoseMeasurement.getMetadata(),
                    type);
            Log.d("Glucose", "initializeGlucoseMeasurementStatus metadata: " + eventGlucoseMeasurement.getMetadata());
            if (metadataDarioEvent != null) {
                MetadataRanges metadataRanges = ((MetadataExtraGlucoseMeasurement) metadataDarioEvent.getData()
                        .getExtra()).getMetadataRanges();
                ArrayList<Float> glucoseRanges = null;
                MealReference mealReference = MealReference.getConstantfromValue(eventGlucoseMeasurement
                        .getMealReference());
                if (mealReference != null) {
                    switch (mealReference) {
                        case AFTER:
                            glucoseRanges = metadataRanges.getPostMealPropertyRangeExtremumsArray();
                            break;

                        case BEDTIME:
                            glucoseRanges = metadataRanges.getBedTimePropertyRangeExtremumsArray();
                            break;

                        case BEFORE:
                            glucoseRanges = metadataRanges.getPreMealPropertyRangeExtremumsArray();
                            break;

                        case FASTING:
                            glucoseRanges = metadataRanges.getFastingPropertyRangeExtremumsArray();
                            break;

                        case NONE:
                            glucoseRanges = metadataRanges.getGeneralRangePropertyRangeExtremumsArray();
                            break;

                        default:
                            break;
                    }
                }
                Status status = GlucoseUtils.getGlucoseRangeStatus(glucoseValue, glucoseRanges,
                        metadataRanges.getHypoAlertLevel(), metadataRanges.getHyperAlertLevel(), false);
                eventGlucoseMeasurement.setStatus(status);
            } else {

                Log.d("Glucose", "WTF!!! why isnt there a meta data in the gluco measurement, metadata from DB is NULL");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads only the stored status, so it reports true only after
     * initializeGlucoseMeasurementStatus has set LOW; any other status gives false.
     */
    public static boolean isGlucoseMeasurementHypo(DarioEventGlucoseMeasurement eventGlucoseMeasurement) {
        Status glucoseStatus = eventGlucoseMeasurement.getStatus();
        return glucoseStatus == Status.LOW;
    }

    public static boolean isGlucoseMeasurementHyper(DarioEventGlucoseMeasurement eventGlucoseMeasurement) {
        Status glucoseStatus = eventGlucoseMeasurement.getStatus();
        return glucoseStatus == Status.HIGH;
    }

    /**
     * Masking with 0xff keeps the byte's unsigned value, so (byte) -1 prints as "0xFF" and (byte)
     * 10 as "0x0A".
     */
    public static String getFormattedByte(byte b) {
        return "0x" + String.format("%02X", b & 0xff);
    }

    /**
     * Builds a Share request that wraps a SendMail with the given addresses, subject and body, and
     * returns it as a Gson JsonObject. A fresh UUID task id is added on every call.
     */
    public static JsonObject generateShareDataJson(String[] to, String from, String subject, String body, String[] cc,
                                                   String[] bcc, String format, String reply_to, Bitmap image, String beforeDate, String afterDate) {
        Share share = new Share();
        share.format = format;

        SendMail sendMail = new SendMail();
        sendMail.from = from;
        sendMail.to = to;
        sendMail.subject = subject;
        sendMail.body = body;
        sendMail.cc = cc;
        sendMail.bcc = bcc;
        sendMail.reply_to = reply_to;

        // Optional attachment: the bitmap is encoded as lossless PNG and then as Base64 text
        // lines, and the format is recorded as "PNG".
        if (image != null) {
            Image sendImage = new Image();
            sendImage.data = Base64Coder.encodeLines(bitmapToByteArray(image));
            sendImage.format = CompressFormat.PNG.name();
            sendMail.image = sendImage;
        }

        share.sendmail = sendMail;

        // The date filter and time-zone offset are added only when both dates are given; if either
        // is null, neither is sent.
        if (beforeDate != null && afterDate != null) {
            Filter filter = new Filter();
            filter.beforeDate = beforeDate;
            filter.afterDate = afterDate;
            share.filter = filter;

            // The offset is the device's default zone offset in seconds at the current instant,
            // including daylight saving. For UTC+2 that is 7200000 ms / 1000 = "7200". The GMT
            // calendar only supplies the current instant.
            Calendar gmtDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            String offset = String.valueOf(Calendar.getInstance().getTimeZone()
                    .getOffset(gmtDate.getTimeInMillis()) / 1000);
            share.offset = offset;
        }

        String taskId = generateUuid();
        share.task_id = taskId;

        return (JsonObject) new Gson().toJsonTree(share);
    }

    /**
     * Exceptions, such as a null view or missing service, are printed instead of thrown.
     */
    public static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears focus from the focused view first and then hides the keyboard using that view's
     * window token. Does nothing when the activity is null or no view has focus.
     */
    public static void hideKeyboardClearFocus(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                focus.clearFocus();
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Unlike hideKeyboardClearFocus, focus stays where it is; only the keyboard is hidden, and
     * only if some view has focus.
     */
    public static void hideKeyboard(FragmentActivity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Null or unparsable input is logged and yields 0, so callers cannot tell "0" from a bad
     * value; for example "abc" gives 0.
     */
    public static Float stringToFloat(String val) {
        Float floatVal = 0f;
        try {
            floatVal = Float.valueOf(val);
        } catch (Exception exception) {
            Log.e("DARIO ERROR", "Failed to convert float " + val, exception);
        }

        return floatVal;
    }

    /**
     * Null or non-numeric input, including surrounding whitespace, is logged and yields 0.
     */
    public static Long stringToLong(String val) {
        Long longValue = 0L;
        try {
            longValue = Long.valueOf(val);
        } catch (Exception exception) {
            Log.e("DARIO ERROR", "Failed to convert long " + val, exception);
        }

        return longValue;
    }

    /**
     * %f with a null locale always uses '.' and six decimals, for example 1.5f gives "1.500000".
     */
    public static String floatToStringNoRound(Float val) {
        return String.format((Locale) null, "%f", val);
    }

    /**
     * Up to two decimals, with trailing zeros dropped and HALF_EVEN rounding, in the default
     * locale: 3.14159 gives "3.14" and 2.0 gives "2".
     */
    public static String floatToStringRound(Float val) {
        return (new DecimalFormat("#.##")).format(val);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 0.
        bitmap.compress(CompressFormat.PNG, 0, byteArrayBitmapStream);
        return byteArrayBitmapStream.toByteArray();
    }

    /**
     * Formats as year, short month, two-digit day and short weekday. It uses the given language
     * and region only when both are non-null, otherwise the device locale. The time zone is the
     * device default, taken from the Calendar.
     */
    public static String getLocalizedEventDateFormatWithYears(long epochTimeInMillis,
                                                              String language, String region) {

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(epochTimeInMillis);
        SimpleDateFormat fullFormat;

        if (language != null && region != null) {
            fullFormat = new SimpleDateFormat("yyyy, MMM dd, EEE", new Locale(language, region));
        } else {
            fullFormat = new SimpleDateFormat("yyyy, MMM dd, EEE", Locale.getDefault());
        }

        fullFormat.setTimeZone(now.getTimeZone());
        return fullFormat.format(now.getTime());
    }

    /**
     * Uses the current app language and region from LocaleChangeUtils.
     */
    public static String getLocalizedEventDateFormatWithYears(long epochTimeInMillis) {
        String language = LocaleChangeUtils.getCurrentLanguage();
        String region = LocaleChangeUtils.getCurrentRegion();

        return getLocalizedEventDateFormatWithYears(epochTimeInMillis, language, region);
    }

    /**
     * Same as getLocalizedEventDateFormatWithYears but without the year.
     */
    public static String getLocalizedEventDateFormat(long epochTimeInMillis, String language, String region) {

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(epochTimeInMillis);
        SimpleDateFormat fullFormat;

        if (language != null && region != null) {
            fullFormat = new SimpleDateFormat("MMM dd, EEE", new Locale(language, region));
        } else {
            fullFormat = new SimpleDateFormat("MMM dd, EEE", Locale.getDefault());
        }

        fullFormat.setTimeZone(now.getTimeZone());
        return fullFormat.format(now.getTime());
    }

    /**
     * Builds the locale from the user's stored language and region. Both must be non-null, since
     * Locale's constructor rejects null. Parse failures propagate as ParseException.
     */
    public static Date parse(String pattern, String time, TimeZone timeZone, DarioPreferences darioPreferences) throws ParseException {
        SimpleDateFormat fullFormat = new SimpleDateFormat(pattern, new Locale(darioPreferences.getUserLanguage(), darioPreferences.getUserRegion()));
        fullFormat.setTimeZone(timeZone);
        return fullFormat.parse(time);
    }

    /**
     * Only hours and minutes are read, so the other date fields of the returned Date fall back to
     * the epoch day in the given zone.
     */
    public static Date parseTime(String time, TimeZone timeZone, DarioPreferences darioPreferences) throws ParseException {
        return parse("HH:mm", time, timeZone, darioPreferences);
    }

    /**
     * The Calendar only converts the epoch to a Date; the zone used for output is the timeZone
     * argument.
     */
    public static String format(String pattern, TimeZone timeZone, long epochTimeInMillis, DarioPreferences darioPreferences) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(epochTimeInMillis);
        return format(pattern, timeZone, now.getTime(), darioPreferences);
    }

    /**
     * "##.0" gives exactly one decimal and no mandatory leading zero: 12.34 gives "12.3" and 0.5
     * gives ".5".
     */
    public static String formatFloatToOneDecimalPoint(float number) {
        DecimalFormat df = new DecimalFormat("##.0");
        return df.format(number);
    }

    /**
     * Same locale rule as parse: the stored language and region must both be non-null.
     */
    public static String format(String pattern, TimeZone timeZone, Date date, DarioPreferences darioPreferences) {
        SimpleDateFormat fullFormat = new SimpleDateFormat(pattern, new Locale(darioPreferences.getUserLanguage(), darioPreferences.getUserRegion()));
        fullFormat.setTimeZone(timeZone);
        return fullFormat.format(date);
    }

    /**
     * The calendar's own time zone controls the 24-hour output.
     */
    public static String formatTime(Calendar calendar, DarioPreferences darioPreferences) {
        return format("HH:mm", calendar.getTimeZone(), calendar.getTime(), darioPreferences);
    }

    public static String formatTime(long epochTimeInMillis, DarioPreferences darioPreferences) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(epochTimeInMillis);
        return formatTime(now, darioPreferences);
    }

    /**
     * Picks "HH:mm" or "hh:mm a" from the system's 24-hour setting and formats with the device's
     * default locale and time zone.
     */
    public static String formatEventTimeForLogList(long eventEpoch, DarioPreferences darioPreferences) {
        String hoursFormat = (DateFormat.is24HourFormat(Dario.getInstance().getApplicationContext())) ? "HH:mm" : "hh:mm a";
        SimpleDateFormat format = new SimpleDateFormat(hoursFormat);
        return format.format(new Date(eventEpoch));
    }

    /**
     * Fixed en-US locale and GMT, so the output does not depend on user or device settings; zzz
     * prints "GMT".
     */
    public static String formatLogFormat(long eventEpoch) {
        Locale locale = new Locale("en", "US");
        String pattern = "dd MMM, yyyy, HH:mm:ss zzz";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(eventEpoch);
    }

    /**
     * Uses the stored language and region only when both are present, otherwise the device locale.
     * No zone is set, so the device default applies.
     */
    public static String getFullDateFormatFromEpochTime(long epochTimeInMillis) {

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(epochTimeInMillis);
        SimpleDateFormat fullFormat;
        String language = Dario.getInstance().getPreferences().getUserLanguage();
        String region = Dario.getInstance().getPreferences().getUserRegion();

        if (language != null && region != null) {
            fullFormat = new SimpleDateFormat("HH:mm / yyyy, MMM dd", new Locale(language, region));
        } else {
            fullFormat = new SimpleDateFormat("HH:mm / yyyy, MMM dd", Locale.getDefault());
        }

        return fullFormat.format(now.getTime());
    }

    /**
     * The array size is fixed by countTokens, and each token is trimmed. A token that is blank
     * after trimming leaves a null slot, so "a, ,b" with "," gives ["a", null, "b"]. A null line
     * throws.
     */
    public static String[] stringTokenizer(String line, String delimeter) {
        StringTokenizer tokenizer = new StringTokenizer(line.trim(), delimeter);
        String[] result = new String[tokenizer.countTokens()];
        int i = 0;
        while (i < result.length && tokenizer.hasMoreTokens()) {
            String tok = tokenizer.nextToken().trim();
            if (!tok.isEmpty()) {
                result[i] = tok;
            }
            i++;
        }
        return result;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when the change is missing or carries no value.
     */
    public static boolean isPropertyNotSet(DarioEventStaticDataChange staticDataChange) {
        return staticDataChange == null || staticDataChange.getValue() == null;
    }

    /**
     * Writes null to each of these five preference keys through PreferencesUtils.
     */
    public static void deleteUsersPersonalProfile(Context context) {
        // user personal data
        PreferencesUtils.setSharedPreference(context, "sfnm", null);
        PreferencesUtils.setSharedPreference(context, "slnm", null);
        PreferencesUtils.setSharedPreference(context, "iyob", null);
        PreferencesUtils.setSharedPreference(context, "fhgt", null);
        PreferencesUtils.setSharedPreference(context, "fwgt", null);
    }


    /**
     * Writes null to fourteen keys, including the fcr1–fcr4 and fci1–fci4 keys that the two
     * time-slot methods below return.
     */
    public static void deleteUsersDiabetesProfile(Context context) {
        // user diabetes data
        PreferencesUtils.setSharedPreference(context, "ftrl", null);
        PreferencesUtils.setSharedPreference(context, "ftru", null);
        PreferencesUtils.setSharedPreference(context, "flga", null);
        PreferencesUtils.setSharedPreference(context, "ftdd", null);
        PreferencesUtils.setSharedPreference(context, "fcrf", null);
        PreferencesUtils.setSharedPreference(context, "fcr1", null);
        PreferencesUtils.setSharedPreference(context, "fcr2", null);
        PreferencesUtils.setSharedPreference(context, "fcr3", null);
        PreferencesUtils.setSharedPreference(context, "fcr4", null);
        PreferencesUtils.setSharedPreference(context, "fcir", null);
        PreferencesUtils.setSharedPreference(context, "fci1", null);
        PreferencesUtils.setSharedPreference(context, "fci2", null);
        PreferencesUtils.setSharedPreference(context, "fci3", null);
        PreferencesUtils.setSharedPreference(context, "fci4", null);
    }

    /**
     * Chooses the slot key from the current local hour using the bands above: hour 14 gives
     * "fci2", and hour 2 wraps to "fci4".
     */
    public static String getCurrentCarbsInsulinRatioKey() {
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY); // 24 hours clock

        if ((currentHour >= MORNING_START) && (currentHour < NOON_START)) {
            return "fci1";
        } else if ((currentHour >= NOON_START) && (currentHour < AFTERNOON_START)) {
            return "fci2";
        } else if ((currentHour >= AFTERNOON_START) && (currentHour < NIGHT_START)) {
            return "fci3";
        } else {
            return "fci4";
        }
    }

    /**
     * Same hour bands as getCurrentCarbsInsulinRatioKey, returning the fcr keys: hour 8 gives
     * "fcr1", and hour 23 gives "fcr4".
     */
    public static String getCurrentCorrectionFactor() {
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY); // 24 hours clock

        if ((currentHour >= MORNING_START) && (currentHour < NOON_START)) {
            return "fcr1";
        } else if ((currentHour >= NOON_START) && (currentHour < AFTERNOON_START)) {
            return "fcr2";
        } else if ((currentHour >= AFTERNOON_START) && (currentHour < NIGHT_START)) {
            return "fcr3";
        } else {
            return "fcr4";
        }
    }

    /**
     * For each signing certificate of this package, logs the Base64 of its SHA digest at debug
     * level. Base64.DEFAULT appends a newline. Any failure is logged and not rethrown.
     */
    public static void printHashKey(DarioLocalizedActivity context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("TEMPTAGHASH KEY:", keyHash);
            }
        } catch (Throwable tr) {
            Log.e("DarioUtils", "", tr);
        }
    }

    public static boolean isOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns (0, 0) when the window manager or default display is unavailable, otherwise the size
     * reported by Display.getSize.
     */
    public static Point getScreenDimensions(Context context) {
        Point size = new Point();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return size;
        }

        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return size;
        }

        display.getSize(size);
        return size;
    }

    /**
     * Shrinks the text size in proportion when the measured glyph bounds are wider than the limit,
     * and never enlarges it. widthDP is compared directly with the measured width in pixels, so it
     * must be given in pixels. For example, a limit of 150 with a measured width of 200 gives a
     * ratio of 0.75, so 40px text becomes 30px. Empty text measures 0, the ratio becomes infinite
     * or NaN, and nothing changes.
     */
    public static void correctTextSize(TextView tv, float widthDP) {
        Paint paint = new Paint();
        Rect bounds = new Rect();

        paint.setTypeface(tv.getTypeface());
        float textSize = tv.getTextSize();
        paint.setTextSize(textSize);
        String text = tv.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        float width = bounds.width();

        float ratio = widthDP / width;
        if (ratio < 1) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * ratio);
        }
    }

    /**
     * getTextBounds returns the tight box around the drawn glyphs at the view's current typeface
     * and size, so it can differ from the advance width the layout uses.
     */
    public static float measureTextWidth(TextView tv) {
        Paint paint = new Paint();
        Rect bounds = new Rect();

        paint.setTypeface(tv.getTypeface());
        paint.setTextSize(tv.getTextSize());
        String text = tv.getText().toString();

        paint.getTextBounds(text, 0, text.length(), bounds);
        float width = bounds.width();

        return width;
    }

    /**
     * A null activity is ignored. The flag only has effect while this window is visible.
     */
    public static void setKeepScreenOn(final Activity activity, final boolean keepOn) {
        if (activity == null) {
            return;
        }

        if (keepOn) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Builds the call intent up front, then starts it only if the CALL_PHONE permission is granted
     * through the activity's permission helper. A null context is logged and ignored.
     */
    public static void startCall(final BasePermissionsActivity context, final String phoneNumber) {
        if (context == null) {
            log("startCall: context is NULL");
            return;
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        try {
            context.performTaskOnPermissionsGranted(
                    (granted) -> {
                        if (granted) {
                            context.startActivity(callIntent);
                        }
                    },
                    Manifest.permission.CALL_PHONE
            );

        } catch (android.content.ActivityNotFoundException ex) {
            log(ex.getMessage());
        }
    }

    /**
     * The accounts permission is required because the private overload reads device accounts. It
     * passes null recipients, so the resource list "contactUsMails" is used.
     */
    public static void sendSupportEmail(final BasePermissionsActivity context) {
        context.performTaskOnPermissionsGranted(
                (granted) -> {
                    if (granted) {
                        sendSupportEmail(context, null);
                    }
                },
                Manifest.permission.GET_ACCOUNTS
        );
    }

    /**
     * Needs at least one device account whose name matches the email pattern. Without one, it
     * shows a two-button alert whose OK opens a web page, and it returns without composing mail.
     * Recipients come from `to` when non-empty, else from "contactUsMails". If both are empty, it
     * logs an error and stops. Mail is offered through a chooser as a message/rfc822 send with a
     * fixed subject.
     */
    private static void sendSupportEmail(final BasePermissionsActivity context, final String[] to) {
        if (context == null) {
            log("sendSupportEmail: context is NULL");
            return;
        }

        String[] emails = null;
        final DarioResources res = context.getRes();

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        boolean found = false;
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                found = true;
                break;
            }
        }

        if (!found) {
            context.showAlert(AlertDialogFragment.TWO_BUTTONS_DIALOG_ID,
                    res.getString("CUErrorMessageTitle"),
                    res.getString("CUErrorMessage"),
                    new IAlertDialogResultListener() {

                        @Override
                        public void onResult(AlertDialogFragment dialog, int result) {
                            switch (result) {
                                case IAlertDialogResultListener.OK:
                                    try {
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://vendor.example"));
                                        context.startActivity(goToMarket);
                                    } catch (ActivityNotFoundException ex) {
                                        log(ex.getMessage());
                                    }
                                    break;
                            }

                            // Every dialog result closes the dialog; only OK also tries to open
                            // the page.
                            dialog.dismiss();
                        }
                    }
            );

            return;
        }

        if (to != null && to.length > 0) {
            emails = to;
        } else {
            List<String> recipients = res.getStringArray("contactUsMails");
            if (recipients != null && !recipients.isEmpty()) {
                emails = recipients.toArray(new String[recipients.size()]);
            } else {
                DarioUtils.logE("No support emails <contactUsMails>");
                return;
            }
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dario Android App");
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (android.content.ActivityNotFoundException ex) {
            log(ex.getMessage());
        }
    }

    /**
     * Reads the "AndroidSupportedModels" string array; it may return null.
     */
    public static List<String> getSupportedDeviceModelsList(final DarioResources res) {
        return res.getStringArray("AndroidSupportedModels");
    }

    /**
     * False when the list is null or empty or the device model is unknown; otherwise a
     * case-insensitive exact match against each entry.
     */
    public static boolean isCurrentDeviceModelSupported(final DarioResources res) {
        List<String> supportedModels = getSupportedDeviceModelsList(res);
        if (supportedModels == null || supportedModels.isEmpty()) {
            return false;
        }

        String deviceModel = ClientAppInfoHelper.getUserDeviceModel();
        if (deviceModel == null) {
            return false;
        }

        for (String model : supportedModels) {
            if (deviceModel.equalsIgnoreCase(model)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Only the first phone and first email from the resource lists are shown. The whole view is
     * hidden when both are missing or empty, and otherwise each section is shown only if it has a
     * value.
     */
    public static void applyContactUsLocalization(SupportContactUsView view, DarioResources res) {
        view.setContactUsLabel(res.getString("LVContactUsButtonTitle"));

        final List<String> phones = res.getStringArray("contactUsPhones");
        String phone = (phones != null && !phones.isEmpty()) ? phones.get(0) : null;

        final List<String> mails = res.getStringArray("contactUsMails");
        String email = (mails != null && !mails.isEmpty()) ? mails.get(0) : null;

        boolean emailEmpty = email == null || email.isEmpty();
        boolean phoneEmpty = phone == null || phone.isEmpty();

        if (emailEmpty && phoneEmpty) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setContactSectionsVisibilityState(!emailEmpty, !phoneEmpty);

            if (!emailEmpty) {
                view.setContactEmail(email);
            }

            if (!phoneEmpty) {
                view.setContactPhone(phone);
            }
        }
    }

    /**
     * Splits a full name on its last space-separated word. Null gives a NameInfo built from "" and
     * null. Leading spaces are removed, the last token becomes lastName, and everything before its
     * last occurrence becomes firstName with trailing spaces trimmed. For example, " Ann  Marie
     * Lee" gives firstName "Ann  Marie" and lastName "Lee". A single word, such as "Ann", fills
     * only firstName. An empty or all-space input gives firstName "".
     */
    public static NameInfo getNameInfo(String fullName) {

        if (fullName == null) {
            return new NameInfo("", null);
        } else if (!fullName.isEmpty()) {
            char[] data = fullName.toCharArray();
            int i = 0;
            for (; i < fullName.length(); i++) {
                if (data[i] != ' ') {
                    break;
                }
            }

            fullName = fullName.substring(i);
        }

        NameInfo nameInfo = new NameInfo();
        // split drops trailing empty strings, so trailing spaces do not produce an empty last
        // name: "Ann Lee " still yields "Lee".
        String[] names = fullName.split(" ");
        if (names.length > 1) {
            nameInfo.lastName = names[names.length - 1];
            nameInfo.firstName = fullName.substring(0, fullName.lastIndexOf(nameInfo.lastName));
            for (int i = nameInfo.firstName.length() - 1; i >= 0; --i) {
                if (nameInfo.firstName.charAt(i) != ' ') {
                    if (i >= 0) {
                        nameInfo.firstName = nameInfo.firstName.substring(0, i + 1);
                    }
                    break;
                }
            }
        } else {
            nameInfo.firstName = names[0];
        }

        return nameInfo;
    }

    public static boolean isUserLoggedIn() {
        DarioPreferences prefs = Dario.getInstance().getPreferences();
        // Requires a non-empty stored email plus either a non-empty user hash or a non-empty user
        // id.
        return !prefs.getEmail().isEmpty() && (!prefs.getUserHash().isEmpty() || !prefs.getUserId().isEmpty());
    }

    public static float getCorrectedGlucoseRangeValue(float glucoseRangeValue) {
        return MathUtils.round(glucoseRangeValue, 1);
    }

    /**
     * Treats null as false.
     */
    public static boolean getBoolValue(Boolean val) {
        return val != null && val.booleanValue();
    }

    /**
     * Splits the encoded id into version, model and serial, zero-pads them to 3, 3 and 10 digits,
     * and joins them. Version 1, model 2 and serial 345 give "0010020000000345". A null id gives
     * "".
     */
    public static String formatMeterIdToHumanReadable(Long deviceId) {
        StringBuilder sb = new StringBuilder();

        if (deviceId != null) {
            String serialNumber = String.format("%010d", DriverDevice.extractSerialFromEncodedNumber(deviceId));
            String model = String.format("%03d", DriverDevice.extractModelFromEncodedNumber(deviceId));
            String version = String.format("%03d", DriverDevice.extractVersionFromEncodedNumber(deviceId));
            sb.append(version);
            sb.append(model);
            sb.append(serialNumber);
        }

        return sb.toString();
    }

    /**
     * Returns the first run of digits, with whitespace allowed between and after them, so "Tel: 12
     * 34 x" gives "12 34 " with its trailing space. Returns null when there is no digit.
     */
    private String extractPhone(final String input) {
        try {
            String patternPhone = "(?:\\d+\\s*)+";
            Pattern pattern = Pattern.compile(patternPhone);
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()) {
                return matcher.group(0);
            } else {
                log("no match");
                return null;
            }

        } catch (PatternSyntaxException e) {
            logException("exception when trying to parse the phone number, we won't continue the process: ", e.getCause());
            return null;
        }
    }

    /**
     * Copies only entries whose value is a String into a new HashMap; null values and other types
     * are dropped.
     */
    public static Map<String,String> toStringMap(Map<String, Object> src){

        Map<String,String> res = new HashMap<>();

        for(String key : src.keySet() ){
            Object obj = src.get(key);
            if(obj instanceof String){
                res.put( key, (String) obj );
            }
        }

        return res;
    }

    /**
     * A plain product of the three factors, for example 3.5 × 150 × 0.5 = 262.5; the units follow
     * whatever the caller passes.
     */
    public static float calculateBurnedCalories(float met, float userWeightLbs, float activitySessionDurationInHours) {
        return met * userWeightLbs * activitySessionDurationInHours;
    }
}
