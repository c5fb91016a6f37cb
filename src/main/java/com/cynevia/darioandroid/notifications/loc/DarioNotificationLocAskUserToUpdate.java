/*
 * Localization notification that carries a LocalizationUpdateMetadata object, stored as given in a
 * public final field that listeners can read.
 */
package com.cynevia.darioandroid.notifications.loc;

import com.cynevia.darioandroid.resource.LocalizationUpdateMetadata;

public class DarioNotificationLocAskUserToUpdate extends DarioNotificationLoc{
    public final LocalizationUpdateMetadata metadata;

    public DarioNotificationLocAskUserToUpdate(LocalizationUpdateMetadata metadata){
        super();
        this.metadata=metadata;
    }
}
