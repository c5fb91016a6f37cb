/*
 * Weight-unit change notification that holds the new value as an untyped Object, which receivers
 * must cast. Its identifiers stay -1 and its title is a fixed string.
 */
package com.cynevia.darioandroid.notifications.db;

public class DarioNotificationDbWeightUnitsPropertyChange extends DarioNotificationDbChange {

    public static final String TITLE = "DarioNotificationDbWeightUnitsPropertyChange";
    private Object unitValue;

    public DarioNotificationDbWeightUnitsPropertyChange(Object value) {
        super();
        unitValue = value;
    }



    public Object getUnitValue() {
        return unitValue;
    }


    @Override
    public String getNotificationTitle() {
        return TITLE;
    }
}
