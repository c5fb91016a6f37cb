package com.cynevia.darioandroid._devmode.setting;

/**
 * Default type of setting that stores value forever.
 *
 * @param <T> type of entity that is stored by setting
 */
public class SettingConst<T> extends Setting<T> {

    protected T valueDefault;

    /**
     * The current value starts as the same object as the default.
     */
    public SettingConst(T defaultValue) {
        this.valueDefault = defaultValue;
        value = defaultValue;
    }


    /**
     * Always returns {@link #valueDefault}
     */
    @Override
    public T getDefaultValue() {
        return valueDefault;
    }
}
