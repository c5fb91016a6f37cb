package com.cynevia.darioandroid.utils;

/**
 * A user's first and last name, as DarioUtils.getNameInfo splits a full name.
 */
public class NameInfo {
    public String firstName;
    public String lastName;

    public NameInfo() {
    }

    public NameInfo(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
