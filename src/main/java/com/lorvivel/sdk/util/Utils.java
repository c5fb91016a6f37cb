package com.lorvivel.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Package helpers.
 */
public class Utils {

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return debugHashKey when one is set, else the Base64 SHA-1 of the package's first signing
     * certificate, or null when the package or its signature can't be read
     */
    @SuppressWarnings("deprecation")
    public static String getHashKeyForApp(Context context, String packageName, String debugHashKey) {
        if (!TextUtils.isEmpty(debugHashKey)) {
            return debugHashKey;
        }
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA");
            digest.update(signatures[0].toByteArray());
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
