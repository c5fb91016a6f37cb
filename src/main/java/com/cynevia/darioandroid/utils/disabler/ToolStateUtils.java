/*
 * Decides whether a tool is enabled from a string resource: the tool is off only when its key
 * resolves to "1". The named helpers apply this rule to fixed keys.
 */
package com.cynevia.darioandroid.utils.disabler;

import com.cynevia.darioandroid.resource.DarioResources;

public class ToolStateUtils {

    /**
     * A null lookup result counts as enabled, since "1".equals(null) is false.
     */
    public static boolean isEnabled(DarioResources res, String toolKey) {
        return !"1".equals(res.getString(toolKey));
    }

    public static boolean isInsightsEnabled(DarioResources res) {
        return isEnabled(res, "DisableInsightsController");
    }

    public static boolean isA1cEnabled(DarioResources res) {
        return isEnabled(res, "DisableA1CController");
    }

    public static boolean isDisposableCoverOrderEnabled(DarioResources res) {
        return isEnabled(res, "DisableDisposableCover");
    }

    public static boolean isInsulinManagementEnabled(DarioResources res) {
        return isEnabled(res, "DisableCorrectionFactor");
    }
}
