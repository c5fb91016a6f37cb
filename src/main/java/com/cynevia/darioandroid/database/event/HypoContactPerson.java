package com.cynevia.darioandroid.database.event;

/**
 * A contact that gets an SMS when a hypo is measured. Stored as JSON in a static data change.
 */
public class HypoContactPerson {

    protected String name;
    protected String phone;

    public HypoContactPerson() {
    }

    public HypoContactPerson(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HypoContactPerson)) {
            return false;
        }
        HypoContactPerson other = (HypoContactPerson) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && (phone == null ? other.phone == null : phone.equals(other.phone));
    }

    @Override
    public int hashCode() {
        return (name + phone).hashCode();
    }
}
