/*
 * Holds a min/max app version pair read from a map and checks whether the running client's release
 * version falls within that pair. The static isValid builds an instance from an untyped value,
 * reads the client version from the app context, and compares it against both bounds with
 * compareVersions.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;
import com.cynevia.darioandroid.utils.ClientAppInfoHelper;

import java.math.BigInteger;
import java.util.Map;

public class InboxItemAppVersion {

    public static final String MIN_VERSION_KEY = "min";
    public static final String MAX_VERSION_KEY = "max";

    private String mAppVersionMin;
    private String mAppVersionMax;

    /**
     * Each bound is read as a string and stays null if the helper finds nothing under its key.
     */
    public InboxItemAppVersion(Map<String, Object> appVersion) {
        mAppVersionMin = (String) NotificationHelper.getValue(appVersion, MIN_VERSION_KEY);
        mAppVersionMax = (String) NotificationHelper.getValue(appVersion, MAX_VERSION_KEY);
    }


    public String getMinAppVersion() {
        return mAppVersionMin;
    }

    public String getMaxAppVersion() {
        return mAppVersionMax;
    }

    /**
     * True only when appVersion is a map with both min and max set and the client release version
     * lies between them, inclusive. Versions are compared dot-separated part by part, numerically where
     * both parts are digits, e.g. "2.3" passes for
     * min "2.0" and max "2.5".
     */
    public static boolean isValid(Object appVersion) {
        if (appVersion instanceof Map) {
            InboxItemAppVersion appVers = new InboxItemAppVersion((Map<String, Object>) appVersion);
            String min = appVers.getMinAppVersion();
            String max = appVers.getMaxAppVersion();
            if (min != null && max != null) {
                String clientVersion = ClientAppInfoHelper.getAppReleaseVersion(Dario.getAppContext());
                return compareVersions(clientVersion, min) >= 0 && compareVersions(clientVersion, max) <= 0;
            }
        }
        return false;
    }

    /**
     * Returns negative, zero or positive, in the same way as compareTo. Missing trailing parts
     * count as "0", so "2" equals "2.0.0". For example, "2.3" against "2.5" ties at 2 and then
     * returns negative at 3 versus 5.
     */
    private static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regex. split also drops trailing empty strings,
        // so "2." yields just ["2"].
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            // Parts that are all digits compare as BigInteger, so "10" ranks above "9" and long
            // digit runs cannot overflow. Mixed parts compare as strings, so "10a" ranks below
            // "9a".
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
