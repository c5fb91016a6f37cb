package com.cynevia.darioandroid.utils.contact;

import java.util.List;

/**
 * A contact to add to the phone's address book (see ContactsUtils.addContact).
 */
public class ContactModel {
    private String name;
    private String email;
    private String company;
    private String jobTitle;
    private Integer iconResId;
    private List<ContactPhoneModel> phones;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /** The drawable shown as the contact's photo, or null for none. */
    public Integer getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public List<ContactPhoneModel> getPhones() {
        return phones;
    }

    public void setPhones(List<ContactPhoneModel> phones) {
        this.phones = phones;
    }
}
