package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;
import com.cynevia.darioandroid.utils.ClientAppInfoHelper;

import java.util.Map;

public class InboxItemAppVersion {

    public static final String MIN_VERSION_KEY = "min";
    public static final String MAX_VERSION_KEY = "max";

    private String mAppVersionMin;
    private String mAppVersionMax;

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
     * lies between them, inclusive. Versions are compared as plain strings, e.g. "2.3" passes for
     * min "2.0" and max "2.5".
     */
    public static boolean isValid(Object appVersion) {
        if (appVersion instanceof Map) {
            InboxItemAppVersion appVers = new InboxItemAppVersion((Map<String, Object>) appVersion);
            String min = appVers.getMinAppVersion();
            String max = appVers.getMaxAppVersion();
            if (min != null && max != null) {
                String clientVersion = ClientAppInfoHelper.getAppReleaseVersion(Dario.getAppContext());
                return clientVersion.compareTo(min) >= 0 && clientVersion.compareTo(max) <= 0;
            }
        }
        return false;
    }
}
