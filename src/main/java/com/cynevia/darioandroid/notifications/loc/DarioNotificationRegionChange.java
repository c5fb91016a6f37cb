/*
 * Region-change notification whose state and changed check all come from
 * BaseRegionChangeNotification.
 */
package com.cynevia.darioandroid.notifications.loc;

public class DarioNotificationRegionChange extends BaseRegionChangeNotification{
    public DarioNotificationRegionChange(String oldRegion, String region) {
        super(oldRegion, region);
    }
}
