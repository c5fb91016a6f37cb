/*
 * Integer technician-mode setting whose default is read from a stored flag through
 * FlagPropertyUtils on every getDefaultValue call. Setting a different non-null value broadcasts a
 * DarioTechModeUpdateNotification. update compares the flag with the last default read and calls
 * resetToDefault when they differ, and init copies the flag into the value.
 */
package com.cynevia.darioandroid._devmode.setting;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid._devmode.tool.DarioTechModeUpdateNotification;
import com.cynevia.darioandroid._devmode.tool.DevTools;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;

public class SettingTechMode extends Setting<Integer> {

    private int defaultValue;

    public SettingTechMode() {
        value = 0;
        defaultValue = 0;
    }

    @Override
    public void setValue(Integer newValue) {
        // The broadcast happens before super.setValue, so listeners get the new value in the
        // notification while getValue still returns the old one. A null or unchanged value sends
        // nothing.
        if ((newValue != null) && !newValue.equals(getValue())) {
            Dario.getNotificationManager().broadcast(new DarioTechModeUpdateNotification(newValue));
        }

        super.setValue(newValue);
    }

    @Override
    public Integer getDefaultValue() {
        defaultValue = FlagPropertyUtils.getTechnicianModeFlagValue(DBAdapter.getInstance(Dario.getInstance()));
        return defaultValue;
    }


    public boolean isEnabled() {
        // Any non-zero value counts as enabled.
        return getValue() != 0;
    }

    /**
     * Resets the setting to its default when the stored technician mode flag has changed.
     */
    public void update() {
        int newValue = FlagPropertyUtils.getTechnicianModeFlagValue(DBAdapter.getInstance(Dario.getInstance()));
        if (defaultValue != newValue) {
            if (Dario.ENVIRONMENT.isShowHints())
                DevTools.showHint("TechMode flag value was changed from " + defaultValue + " to" + newValue);
            resetToDefault();
        }
    }

    public void init() {
        value = getDefaultValue();
    }
}
