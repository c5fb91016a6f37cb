package com.cynevia.darioandroid._devmode.setting;

/**
 * Stores all setting entities of system
 * Implement {@link #createSetting()}  if your settings have other base type of {@link SettingConst}.
 * Default type of setting is {@link SettingConst} that saves value in memory forever.
 */
public enum SettingEntity {

    GLUCOMETER_MIN_VERSION_WARNING {
        @Override
        public Setting createSetting() {
            return new SettingConst<>(20);
        }
    },

    REGION_CHANGE_ALLOWED {
        @Override
        public Setting createSetting() {
            // Holds an Integer, matching the Setting<Integer> that getRegionChangeSetting returns.
            return new SettingConst<>(0);
        }
    },

    MEMBERSHIP_OPEN_TO_ALL_SETTING {
        @Override
        public Setting createSetting() {
            return new SettingConst<>(Boolean.FALSE);
        }
    },

    CDB_AUTO_SYNC_INTERVAL {
        @Override
        public Setting createSetting() {
            // Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
            return new SettingConst<>(5 * 60 * 1000);
        }
    },

    CDB_SYNC_CUSTOM_PORT {
        @Override
        public Setting createSetting() {
            return new SettingConst<>(7984);
        }
    },

    USER_DEACTIVATION_SETTINGS {
        @Override
        public Setting createSetting() {
            return new SettingConst<>(Boolean.FALSE);
        }
    },

    TECH_MODE {
        @Override
        public Setting createSetting() {
            return new SettingTechMode();
        }
    };

    /**
     * Called once per constant by the GlobalSettings constructor. Each call must return a new
     * Setting, because the returned object holds that entity's value.
     */
    public abstract Setting createSetting();
}
