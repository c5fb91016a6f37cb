/*
 * Builds and launches SMS, e-mail and share intents, and can also send SMS directly through
 * SmsManager without user interaction. The hypo-warning path reads the stored contacts and drops
 * those without a phone number. It then formats the glucose value in the user's units and adds a
 * location line when one is available. Finally it either sends the text to each contact directly
 * or hands it to an SMS app, trying a chain of intent strategies with fallbacks. Screen sharing is
 * throttled by one static timestamp and builds a per-package chooser. File URIs go through a
 * FileProvider under one fixed authority.
 */
package com.cynevia.darioandroid.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid._devmode.tool.DevTools;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.HypoContactPerson;
import com.cynevia.darioandroid.database.event.StaticDataChangeValueProvider;
import com.cynevia.darioandroid.fragments.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageUtils {

    private static final String SMS_BODY_KEY = "sms_body";
    private static final String SMS_ADDRESS_KEY = "address";
    public static final int SEND_HYPO_WARNING_SMS_REQUEST_KEY = 666;
    private static final String SMS_TEXT_MIME_TYPE = "text/plain";

    /**
     * Epoch milliseconds of the last accepted shareScreen call. It starts at 0, so the first call
     * passes the 2000 ms check. It is static, so the throttle is shared by every caller in the
     * process.
     */
    private static long lastShareTime = 0;

    /**
     * Opens an SMS app with the message pre-filled and, when an image is given, attaches it as a
     * content URI from the FileProvider. If the device lacks telephony or no activity resolves the
     * built intent, the failure toast is shown instead.
     */
    public static void sendMessage(BasePermissionsActivity activity, String message, @Nullable File image) {
        SmsIntentBuilder intentBuilder = new SmsIntentBuilder(message);

        if (image != null) {
            intentBuilder.addImage(FileProvider.getUriForFile(activity, "com.cynevia.darioandroid.provider", image));
        }
        Intent intent = intentBuilder.build();

        PackageManager pm = activity.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) | intent.resolveActivity(pm) == null) {
            showMessageSendFail();
        } else {
            activity.startActivity(intent);
        }
    }


    /**
     * Sends the text to each contact straight through SmsManager, with no app shown. A null or
     * empty list returns before SmsManager is looked up.
     */
    private static void autoSendMessage(Context context, String messageText, List<HypoContactPerson> contacts) {
        if (contacts == null || contacts.isEmpty()) return;
        SmsManager smsManager = SmsManager.getDefault();

        if (Dario.ENVIRONMENT.isShowHints()) {
            DevTools.showHint("message was auto sent to <" + contacts.size() + "> contacts");
        }

        for (HypoContactPerson contact : contacts) {
            Intent intentSent = new Intent("com.cynevia.darioandroid.intent.action.SMS_SENT");
            intentSent.putExtra("sms_phone", contact.getName());

            // Each message gets its own one-shot broadcast PendingIntent. The contact's hashCode
            // is the request code, so different contacts normally get separate PendingIntents
            // rather than one replacing another.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, contact.hashCode(),
                    intentSent, PendingIntent.FLAG_ONE_SHOT);
            smsManager.sendTextMessage(contact.getPhone(), null, messageText, sentPI, null);
        }

    }

    /**
     * Returns the composed message text, or null when the fragment is null, telephony is missing,
     * no stored contact has a phone number, or no value object can be built. The text is still
     * returned when a later launch fails, because those failures are only logged and toasted.
     */
    public static String startSMSClientForHypoMeasurement(BaseFragment fragment, @Nullable Number glucoseInMgdl,
                                                          double latitude, double longitude, boolean sendAutomatically) {
        if (fragment == null) return null;
        if (!isTelephonyFeatureAvailable(fragment.mContainerActivity)) {
            showMessageSendFail();
            return null;
        }

        DBAdapter db = fragment.getDBAdapter();
        Context context = fragment.getContext();
        List<HypoContactPerson> contacts = StaticDataChangeValueProvider.getHypoContactPersonList(db.getStaticData("ahcp"));

        List<HypoContactPerson> contactPersons = new ArrayList<>();

        List<String> phones = new ArrayList<>();
        if (contacts == null || contacts.isEmpty()) return null;
        // Null contacts and contacts without a phone are skipped, which keeps contactPersons and
        // phones in the same order, one entry per usable contact.
        for (HypoContactPerson contact : contacts) {
            if (contact != null && contact.getPhone() != null) {
                contactPersons.add(contact);
                phones.add(contact.getPhone());
            }
        }

        if (contactPersons.isEmpty()) return null;

        ValueObject vo = ValueFactory.newObjectForGlucoseMeasurementResult(fragment.mRes, db, glucoseInMgdl);
        if (vo == null) return null;
        // The cast requires the value object's formatter to be a DarioDecimalFormatter; any other
        // type throws ClassCastException here.
        DarioDecimalFormatter numberFormatterForUserUnits = (DarioDecimalFormatter) vo.getNumberFormatterForUserUnits();
        float value = vo.getValueInUserUnits().floatValue();

        // The formatted value fills the localized template, followed by the unit label and a
        // period. For example, a value of 54 with label mg/dL gives "<template with 54> mg/dL."
        String messageText = fragment.mRes.getString("MVHypoContactMessageText", numberFormatterForUserUnits.format(Float.valueOf(value))) + " " + vo.getLabelForUserUnits() + ".";
        String myLocation = fragment.mRes.getString("MVHypoContactMyLocation");
        String locationString = GeoUtils.getMessageLocationString(latitude, longitude);

        // The location line is appended only when GeoUtils produces a string for the coordinates.
        if (locationString != null) {
            messageText += "\n" + myLocation + " " + locationString;
        }

        if (sendAutomatically) {
            autoSendMessage(fragment.mContainerActivity, messageText, contactPersons);
        } else {

            // Strategies are tried in the listed order, and the helper returns the first intent
            // that works or null.
            Intent intent = IntentUtils.getFirstWorkingSmsIntentOrNullIfNoSupportedActivity(
                    new SmsIntentStrategy[]{SmsIntentStrategy.SEND_OR_SENDTO, SmsIntentStrategy.VIEW, SmsIntentStrategy.SEND_ONLY},
                    context, messageText, phones);

            // When the helper's result does not pass isIntentSafe, including a null result, a VIEW
            // intent wrapped in an untitled chooser is used instead.
            if (!IntentUtils.isIntentSafe(context, intent)) {
                intent = Intent.createChooser(SmsIntentStrategy.VIEW.createIntent(context, messageText, phones), "");
            }
            // Results come back to the fragment's onActivityResult under
            // SEND_HYPO_WARNING_SMS_REQUEST_KEY. If no activity is found, a SEND_OR_SENDTO intent
            // is tried next, and the toast appears only if that launch also fails.
            try {
                fragment.startActivityForResult(intent, SEND_HYPO_WARNING_SMS_REQUEST_KEY);
            } catch (ActivityNotFoundException e) {
                DarioUtils.logE(e.getMessage());
                intent = SmsIntentStrategy.SEND_OR_SENDTO.createIntent(context, messageText, phones);
                try {
                    fragment.startActivityForResult(intent, SEND_HYPO_WARNING_SMS_REQUEST_KEY);
                } catch (ActivityNotFoundException e2) {
                    DarioUtils.logE(e2.getMessage());
                    showMessageSendFail();
                }
            }
        }
        return messageText;
    }

    /**
     * Different ways of handing an SMS to another app, since apps accept different actions and
     * extras. Each strategy targets the system's default SMS package when one is reported.
     */
    enum SmsIntentStrategy {
        VIEW {
            @Override
            Intent createIntent(Context activity, String messageText, @Nullable List<String> phones) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // The legacy mms-sms type with the address and sms_body extras is the form this
                // strategy relies on.
                sendIntent.setType("vnd.android-dir/mms-sms");
                addPhoneNumbersAsExtras(phones, SMS_ADDRESS_KEY, sendIntent);
                sendIntent.putExtra(SMS_BODY_KEY, messageText);
                setPackageIfExist(sendIntent);
                return sendIntent;
            }
        }, SEND_ONLY {
            @Override
            Intent createIntent(Context activity, String messageText, @Nullable List<String> phones) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Recipients go both into the sms: data URI and into the address extra, while the
                // body travels as EXTRA_TEXT instead of sms_body.
                sendIntent.setData(Uri.parse("sms:" + getPhonesListString(phones)));
                sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                addPhoneNumbersAsExtras(phones, SMS_ADDRESS_KEY, sendIntent);
                setPackageIfExist(sendIntent);
                return sendIntent;
            }
        }, SEND_OR_SENDTO {
            @Override
            Intent createIntent(Context activity, String messageText, @Nullable List<String> phones) {
                Intent sendIntent;
                // With recipients, SENDTO uses an smsto: URI whose joined list is URI-encoded, so
                // delimiters and spaces survive. Without recipients, a plain SEND carries only the
                // body.
                if (phones != null && !phones.isEmpty()) {
                    sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(getPhonesListString(phones))));
                } else {
                    sendIntent = new Intent(Intent.ACTION_SEND);
                }
                sendIntent.putExtra(SMS_BODY_KEY, messageText);
                setPackageIfExist(sendIntent);
                return sendIntent;
            }
        };

        abstract Intent createIntent(Context activity, String messageText, @Nullable List<String> phones);

        /**
         * When no default SMS package is reported, the intent is left without a package, so any
         * matching app may handle it.
         */
        private static void setPackageIfExist(Intent sendIntent) {
            String def = Telephony.Sms.getDefaultSmsPackage(Dario.getInstance());
            if (def != null) {
                sendIntent.setPackage(def);
            }
        }

        /**
         * Stores the joined numbers under the given key. A null or empty list leaves the intent
         * unchanged.
         */
        private static void addPhoneNumbersAsExtras(List<String> phones, String key, Intent intent) {
            if (phones == null || phones.isEmpty()) return;
            intent.putExtra(key, getPhonesListString(phones));
        }

    }

    public static boolean isTelephonyFeatureAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static void showMessageSendFail() {
        Toast.makeText(Dario.getInstance(), Dario.getInstance().getDarioResources().getString("ShareCantSendMessageText"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins numbers into one recipient string: empty for null or empty input, the single number as
     * is, otherwise separated by "; ", or by ", " on one manufacturer's devices. For example,
     * ["111","222"] gives "111; 222".
     */
    private static String getPhonesListString(List<String> phones) {
        if (phones == null || phones.isEmpty()) return "";

        if (phones.size() == 1) return phones.get(0);

        String delimiter = "; ";
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            delimiter = ", ";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(phones.get(0));
        for (int i = 1; i < phones.size(); i++) {
            builder.append(delimiter);
            builder.append(phones.get(i));
        }
        return builder.toString();
    }

    /**
     * The timestamp is updated before the null-file check, so even a call with no file starts a
     * new 2000 ms window that blocks the next share.
     */
    public static void shareScreen(Activity activity, File imageFile, String shareTitle, String toMessage) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastShareTime < 2000) {
            return;
        } else {
            lastShareTime = currentTime;
        }
        if (imageFile == null) return;

        // Create a new Intent to send messages
        Intent sendIntent = new Intent();

        // Set the action of the intent to send
        sendIntent.setAction(Intent.ACTION_SEND);

        // Wrap the file into a URI and add it to the intent as a stream
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);

        Uri imageUri = fromFile(activity, imageFile);
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(sendIntent, 0);

        if (!infos.isEmpty()) {
            Intent originalIntent = null;
            Map<String, Intent> targetIntents = new HashMap<>();

            // Each resolved activity gets a fresh intent pinned to its package. Packages whose
            // lowercase name contains "gm" or "email" get the HTML link as text; all others get
            // the plain title.
            for (ResolveInfo resolveInfo : infos) {
                Intent targetIntent;
                String packageName = resolveInfo.activityInfo.packageName;
                String packageNameLowCase = packageName.toLowerCase();
                targetIntent = new Intent(Intent.ACTION_SEND);
                targetIntent.setType("image/*");

                // Share to Gmail
                if (packageNameLowCase.contains("gm")) {
                    targetIntent.putExtra(Intent.EXTRA_TEXT, link(shareTitle, toMessage));
                }
                // Share to other e-mail applications
                else if (packageNameLowCase.contains("email")) {
                    targetIntent.putExtra(Intent.EXTRA_TEXT, link(shareTitle, toMessage));
                }
                // Share to other applications
                else {
                    targetIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                }
                targetIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                targetIntent.setPackage(packageName);

                if (originalIntent == null) {
                    originalIntent = targetIntent; // the first target becomes the chooser's main intent
                } else {
                    // The remaining targets are keyed by package name, so several activities from
                    // one package collapse into a single entry.
                    targetIntents.put(packageName, targetIntent);
                }
            }

            if (originalIntent == null) {
                return;
            }

            Intent chooserIntent = Intent.createChooser(originalIntent, "Share Screenshot");
            // EXTRA_INITIAL_INTENTS adds the other package-specific intents as extra chooser
            // entries next to the main one.
            if (!targetIntents.isEmpty()) {
                Parcelable[] extraIntents = targetIntents.values().toArray(new Parcelable[targetIntents.size()]);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            }

            // Any launch exception is shown to the user as a long toast with the exception text
            // and is also logged.
            try {
                activity.startActivity(chooserIntent);
            } catch (Exception ex) {
                String errorMessage = String.valueOf(ex);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                DarioUtils.logE(errorMessage);
            }
        }
    }

    /**
     * The first argument, HTML-escaped, becomes the href and the second the visible text. For
     * example, "x&y" is written as "x&amp;y" in the markup, and fromHtml restores it as "x&y".
     */
    public static CharSequence link(String url, String title) {
        return Html.fromHtml("<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(title) + "</a>");
    }

    /**
     * Subject, body and image are added only when non-empty or non-null. A null resultCode
     * launches the chooser with startActivity, otherwise with startActivityForResult using that
     * code. Launch exceptions are only logged.
     */
    public static void sendEmail(Activity activity, CharSequence subject, CharSequence body, Uri uriToImage, Integer resultCode) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (!TextUtils.isEmpty(body)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        }

        if (uriToImage != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        }

        try {
            Intent chooserIntent = Intent.createChooser(emailIntent, "Send mail...");
            if (resultCode == null)
                activity.startActivity(chooserIntent);
            else
                activity.startActivityForResult(chooserIntent, resultCode);
        } catch (Exception ex) {
            DarioUtils.log(ex.toString());
        }
    }

    /**
     * The file must lie under a path configured for this authority; otherwise
     * FileProvider.getUriForFile throws IllegalArgumentException.
     */
    public static Uri fromFile(Context context, File imageFile) {
        return FileProvider.getUriForFile(context, "com.cynevia.darioandroid.provider", imageFile);
    }

}
