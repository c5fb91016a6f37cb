/*
 * Intent helpers for opening a URL in a browser, testing whether an intent resolves to an
 * activity, and picking an SMS intent from a list of strategies. For SMS, each strategy builds an
 * intent in turn. An intent pinned to Facebook Messenger is rewritten toward Google Messages or
 * left for the system to route. The first intent that resolves is returned.
 */
package com.cynevia.darioandroid.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class IntentUtils {

    /**
     * Package names matched case-insensitively when an SMS intent is redirected.
     */
    public static final String COM_FACEBOOK_ORCA = "com.facebook.orca";
    public static final String COM_GOOGLE_ANDROID_APPS_MESSAGING = "com.google.android.apps.messaging";

    public static void openUrlInBrowser(String url, Context context) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            DarioUtils.logException("this is a very rare case, url " + url + "couldnt be found", e);
        }
    }

    public static boolean isIntentSafe(@NonNull Context context, Intent intent ) {
        // resolveActivity returns null when no installed activity handles the intent, so false
        // means startActivity would throw ActivityNotFoundException.
        return  intent!= null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    // Intents targeting Facebook Messenger are redirected to Google Messages when it is available.
   static Intent getFirstWorkingSmsIntentOrNullIfNoSupportedActivity(@NonNull MessageUtils.SmsIntentStrategy[] candidates, Context context,
                                                                     @Nullable String smsContent,  List<String> smsRecipients ){
        Intent testIntent = null;
        // Strategies are tried in array order and the loop stops at the first intent that
        // resolves. When none does, the intent from the last strategy is returned; only an empty
        // array gives null.
        for (MessageUtils.SmsIntentStrategy strategy: candidates){
           testIntent = strategy.createIntent(context, smsContent, smsRecipients);
            // Only intents pinned to Messenger are rewritten; intents with no package go straight
            // to the resolve check.
            if (testIntent.getPackage() != null && testIntent.getPackage().equalsIgnoreCase(COM_FACEBOOK_ORCA)){
                testIntent = removePackageAndReplaceForCompatiblePackageIfExist(context, testIntent, COM_FACEBOOK_ORCA, COM_GOOGLE_ANDROID_APPS_MESSAGING);
            }
            if(isIntentSafe(context, testIntent)){
                break;
            }
        }
        return testIntent;
    }

    @Nullable
    private static Intent removePackageAndReplaceForCompatiblePackageIfExist(Context context, Intent testIntent, String packageNameToRemove, String preferedPackageName ) {
        // The intent is changed in place, and the same object is returned.
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(testIntent, PackageManager.MATCH_ALL);
        // Walks the matching activities in the order the package manager lists them. A Messenger
        // entry clears the package so the system picks an app. A Google Messages entry pins the
        // intent to it and ends the walk. With neither, the intent is left as it was.
        for (ResolveInfo info : resInfos) {
            String potentialPackageOfIntent = info.activityInfo.packageName;
            if(potentialPackageOfIntent.equalsIgnoreCase(packageNameToRemove)){
                testIntent.setPackage(null);
            }else if(potentialPackageOfIntent.equalsIgnoreCase(preferedPackageName)){
                testIntent.setPackage(potentialPackageOfIntent);
                break;
            }
        }
        return testIntent;
    }


}
