/*
 * Holds one phone entry of a contact: a type code, a number and an optional label, read back
 * through getters when the entry becomes a contacts-provider row.
 */
package com.cynevia.darioandroid.utils.contact;

public class ContactPhoneModel {

    private int type;
    private String phoneNumber;
    private String label;

    public ContactPhoneModel(int type, String phoneNumber) {
        this.type = type;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Use this form for custom types; the two-argument form leaves label null, and the insert code
     * then writes no label.
     */
    public ContactPhoneModel(int type, String label, String phoneNumber) {
        this.type = type;
        this.label = label;
        this.phoneNumber = phoneNumber;
    }

    public int getType() {
        return type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "ContactPhoneModel{" +
                "type=" + type +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
