/*
 * Wraps a list of contact people in one contact object, so that a single JSON value can carry
 * several contacts. Equality compares the wrapped lists.
 */
package com.cynevia.darioandroid.database.event;

import java.util.List;

public class HypoContactArrayPerson extends HypoContactPerson {

    List<HypoContactPerson> array;

    public HypoContactArrayPerson(List<HypoContactPerson> array) {
        this.array = array;
    }

    public List<HypoContactPerson> getArray() {
        return array;
    }

    @Override
    public boolean equals(Object o) {

        return o instanceof HypoContactArrayPerson && (
                this.array == null && ((HypoContactArrayPerson)o).array == null
                        || this.array != null && this.array.equals(((HypoContactArrayPerson) o).array));
    }

    @Override
    public int hashCode() {
        // The hash is taken from the concatenation of the inherited name and phone fields.
        return (name + phone).hashCode();
    }
}
