/*
 * Contract the controller uses to drive a hypo contact list: registering add, modify and remove
 * listeners, adding, removing, listing and clearing persons, setting the title and edit mode, and
 * reading or setting auto-SMS values, which DiabetesHypoContactCell ignores.
 */
package com.cynevia.darioandroid.fragments.settings.RealTimeAlerts;

import android.view.View;
import android.widget.CompoundButton;

import com.cynevia.darioandroid.database.event.HypoContactPerson;
import com.cynevia.darioandroid.fragments.settings.diabetes.HypoContactRemoveListener;

import java.util.List;

interface HypoContactView {
    void setAutoSendSmsCheckBoxListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener);

    int getAutoSendSmsValue();

    void setAutoSmsCellValue(boolean autoSms);

    void setHypoContactAddClickListener(View.OnClickListener addClickListener);

    /**
     * In DiabetesHypoContactCell this listener receives the person whose item got an edit click,
     * despite its type's name.
     */
    void setHypoContactModifyItemClickListener(HypoContactRemoveListener hypoContactRemoveListener);

    void setHypoContactRemoveClickListener(HypoContactRemoveListener hypoContactRemoveListener);

    void addHypoContact(HypoContactPerson person);

    void removeHypoContact(HypoContactPerson person);

    void setHypoContactViewTitle(String title);

    void clearHypoContactCell();

    List<HypoContactPerson> getHypoContacts();

    void setEditMode(boolean isEditMode);
}
