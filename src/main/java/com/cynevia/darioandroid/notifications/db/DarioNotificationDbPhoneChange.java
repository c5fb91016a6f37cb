/*
 * Phone-change notification carrying the new number as given, with a fixed string title. Its
 * inherited identifiers all stay -1 because it calls the no-argument super constructor.
 */
package com.cynevia.darioandroid.notifications.db;

public class DarioNotificationDbPhoneChange extends DarioNotificationDbChange {

    public static final String TITLE = "DarioNotificationDbPhoneChange";
    private String mPhoneNumber;

    public DarioNotificationDbPhoneChange(String phoneNumber) {
        super();
        mPhoneNumber = phoneNumber;
    }



    public String getPhoneNumber() {
        return mPhoneNumber;
    }


    @Override
    public String getNotificationTitle() {
        return TITLE;
    }
}
