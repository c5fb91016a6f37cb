/*
 * Holds one Setting object per SettingEntity constant, built in the constructor from each
 * constant's createSetting(). The typed getters all go through getSetting. resetToDefaults walks
 * every stored setting, and getTechModeSetting returns the SettingTechMode that TECH_MODE builds.
 */
package com.cynevia.darioandroid._devmode.setting;

import java.util.HashMap;
import java.util.Map;

public class GlobalSettings {

    /**
     * Filled once in the constructor by looping over SettingEntity.values(), so every constant has
     * exactly one entry.
     */
    private Map<SettingEntity, Setting> settings = new HashMap<>();

    public GlobalSettings() {
        for (SettingEntity settingEntity : SettingEntity.values()) {
            settings.put(settingEntity, settingEntity.createSetting());
        }
    }

    /**
     * Static, so it is shared across all GlobalSettings instances, unlike the per-instance map.
     */
    public static boolean devModeEnabled = true;

    public void resetToDefaults() {
        for (Setting setting : settings.values()) {
            setting.resetToDefault();
        }
    }


    public Setting<Integer> getMinGlucometerVersionSetting() {
        return getSetting(SettingEntity.GLUCOMETER_MIN_VERSION_WARNING);
    }

    public Setting<Integer> getCdbSyncIntervalSetting() {
        return getSetting(SettingEntity.CDB_AUTO_SYNC_INTERVAL);
    }


    public Setting<Integer> getCdbSyncPortSetting() {
        return getSetting(SettingEntity.CDB_SYNC_CUSTOM_PORT);
    }

    public Setting<Integer> getRegionChangeSetting() {
        return getSetting(SettingEntity.REGION_CHANGE_ALLOWED);
    }

    public Setting<Boolean> getIsMembershipOpenToAllSetting() {
        return getSetting(SettingEntity.MEMBERSHIP_OPEN_TO_ALL_SETTING);
    }

    public Setting<Boolean> getUserDeactivationSettings(){
        return getSetting(SettingEntity.USER_DEACTIVATION_SETTINGS);
    }

    public SettingTechMode getTechModeSetting() {
        return getSetting(SettingEntity.TECH_MODE);
    }

    /**
     * Unchecked cast where T is inferred from the caller. Asking for a type that the entity's
     * createSetting did not build fails with ClassCastException where the result is used, not
     * here.
     */
    public <T extends Setting> T getSetting(SettingEntity settingEntity) {
        return (T) settings.get(settingEntity);
    }
}
