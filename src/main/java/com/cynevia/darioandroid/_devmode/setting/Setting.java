package com.cynevia.darioandroid._devmode.setting;

/**
 * A global setting: its current value and the default it can be reset to.
 *
 * @param <T> type of the stored value
 */
public abstract class Setting<T> {

    protected T value;

    public T getValue() {
        return value;
    }

    public void setValue(T newValue) {
        value = newValue;
    }

    public abstract T getDefaultValue();

    public void resetToDefault() {
        setValue(getDefaultValue());
    }

    public boolean isDefault() {
        T defaultValue = getDefaultValue();
        return value == null ? defaultValue == null : value.equals(defaultValue);
    }
}
