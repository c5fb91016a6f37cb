/*
 * Localization notification that reports progress as two ints, the current value and the maximum.
 * The constructor stores them without checking their range.
 */
package com.cynevia.darioandroid.notifications.loc;

public class DarioNotificationLocProgressChange extends DarioNotificationLoc {
    public final int progress;
    public final int maxProgress;
    public DarioNotificationLocProgressChange(int progress, int maxProgress){
        super();
        this.progress=progress;
        this.maxProgress=maxProgress;
    }
}
