/*
 * Localization notification that holds the old and new language and region names as public final
 * strings, each set once in the constructor.
 */
package com.cynevia.darioandroid.notifications.loc;

public class DarioNotificationLocAskUserToChange extends DarioNotificationLoc {
    public final String oldLang;
    public final String oldReg;
    public final String newLang;
    public final String newReg;

    /**
     * The argument order is old language, old region, new language, new region.
     */
    public DarioNotificationLocAskUserToChange(String oldLangName, String oldRegionName, String newLangName, String newRegionName){
        oldLang=oldLangName;
        oldReg=oldRegionName;
        newLang=newLangName;
        newReg=newRegionName;
    }
}
