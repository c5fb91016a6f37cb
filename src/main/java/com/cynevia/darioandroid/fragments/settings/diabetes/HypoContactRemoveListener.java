/*
 * Callback told which hypo contact person to remove.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes;

import com.cynevia.darioandroid.database.event.HypoContactPerson;

public interface HypoContactRemoveListener {
    void onHypoItemRemove(HypoContactPerson item);
}
