/*
 * Location notification that holds a previous and a current region string and can check whether
 * the two differ.
 */
package com.cynevia.darioandroid.notifications.loc;

import com.cynevia.darioandroid.utils.StringUtils;

public class BaseRegionChangeNotification extends DarioNotificationLoc{
    private String oldRegion;
    private String region;

    public BaseRegionChangeNotification(String oldRegion, String region) {
        this.oldRegion = oldRegion;
        this.region = region;
    }

    public String getOldRegion() {
        return oldRegion;
    }

    public String getRegion() {
        return region;
    }

    public boolean isRegionChanged(){
        // Negates StringUtils.equals, so a change means the two strings are not equal according to
        // that helper. Null handling therefore follows that helper.
        return !StringUtils.equals(oldRegion, region);
    }
}
