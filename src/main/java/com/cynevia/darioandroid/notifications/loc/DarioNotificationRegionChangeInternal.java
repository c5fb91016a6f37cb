/*
 * Behaves the same as DarioNotificationRegionChange; only its class, and therefore its title,
 * differs.
 */
package com.cynevia.darioandroid.notifications.loc;

public class DarioNotificationRegionChangeInternal extends BaseRegionChangeNotification{
    public DarioNotificationRegionChangeInternal(String oldRegion, String region) {
        super(oldRegion, region);
    }
}
