/*
 * Decodes the JSON text held in a static data change event's value into hypo contact objects with
 * Gson, either as a single person or as a list.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StaticDataChangeValueProvider {

    public static HypoContactPerson getHypoContactPerson(DarioEventStaticDataChange staticDataChange) {
        HypoContactPerson contactPerson = new HypoContactPerson();

        try {
            Type arrayType = new TypeToken<HypoContactPerson>() {}.getType();
            // The value is turned into text with toString and then parsed. Any failure, including
            // a null value, is printed, and the default-constructed person is returned.
            contactPerson = new Gson().fromJson((staticDataChange.getValue()).toString(), arrayType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return contactPerson;
    }

    public static List<HypoContactPerson> getHypoContactPersonList(DarioEventStaticDataChange staticDataChange) {
        List<HypoContactPerson> contactPersonArray = new ArrayList<>();

        try {
            HypoContactArrayPerson array = (new Gson()).fromJson((staticDataChange.getValue()).toString(),
                    HypoContactArrayPerson.class);
            // This is null when the JSON carries no array.
            contactPersonArray = array.getArray();
            // When there is no array but name and phone are both present, that single person is
            // wrapped in a one-element list.
            if ((contactPersonArray == null || contactPersonArray.isEmpty()) &&
                    array.getName() != null && array.getPhone() != null) {
                contactPersonArray = new ArrayList<>();
                contactPersonArray.add(new HypoContactPerson(array.getName(), array.getPhone()));
            }

        } catch (Exception e) {
            // On any exception the list is returned as last assigned, which is the initial empty
            // list if parsing itself failed.
            DarioUtils.logException("exception in getHypoContactPersonList: ", e.getCause());
        }

        return contactPersonArray;
    }
}
