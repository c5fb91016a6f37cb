/*
 * Loads saved hypo contact persons from static data, shows them in a HypoContactView, and lets the
 * user add, replace or remove them through the system contact picker. Each change rebuilds an
 * "ahcp" static-data event from the view's current list, serialized with Gson and held in memory;
 * saveData rebuilds it once more and writes it to the database on a background thread. Picker
 * results arrive only through handleActivityResult, which the host must forward with the
 * PICK_CONTACT request code.
 */
package com.cynevia.darioandroid.fragments.settings.RealTimeAlerts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.google.gson.Gson;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.HypoContactArrayPerson;
import com.cynevia.darioandroid.database.event.HypoContactPerson;
import com.cynevia.darioandroid.database.event.StaticDataChangeValueProvider;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.goal.tresholds.ActivityActionsProvider;
import com.cynevia.darioandroid.fragments.goal.tresholds.ReadStaticDataController;
import com.cynevia.darioandroid.fragments.settings.diabetes.HypoContactRemoveListener;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HypoContactController extends ReadStaticDataController implements IHypoContactStaticDataController {


    /**
     * Keys the base class reads; onDataReady uses only "ahcp".
     */
    private static final String[] propertyList = {
            "ahcp",
            "iasm"
    };

    /**
     * Request code matched in handleActivityResult.
     */
    private static final int PICK_CONTACT = 1;

    HypoContactView mHypoContactView;
    /**
     * Latest contact-list event; replaced on every change and written as is by saveData.
     */
    private DarioEventStaticDataChange mHypoContactPersonProperty;
    /**
     * Person to replace when the picker returns; null means the picked contact is added as new.
     */
    private HypoContactPerson mModifyingHypoContactPerson;

    private final ActivityActionsProvider mActionsProvider;

    public HypoContactController(final HypoContactView hypoContactView, final DarioResources res, final ActivityActionsProvider actionsProvider) {
        mActionsProvider = actionsProvider;
        mHypoContactView = hypoContactView;

        hypoContactView.setHypoContactAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing it makes the pick add a contact instead of replacing one.
                mModifyingHypoContactPerson = null;
                pickHypoPersonContact();
            }
        });

        hypoContactView.setHypoContactRemoveClickListener(new HypoContactRemoveListener() {
            @Override
            public void onHypoItemRemove(HypoContactPerson person) {
                removeHypoPersonContact(person);
            }
        });

        hypoContactView.setHypoContactModifyItemClickListener(new HypoContactRemoveListener() {
            @Override
            public void onHypoItemRemove(final HypoContactPerson hypoContactPerson) {
                actionsProvider.getTabActivity().showAlert(120,
                        res.getString("MVDeleteHypoContactPersonAlertTitle"),
                        res.getString("MVDeleteHypoContactPersonAlertMessage"),
                        new IAlertDialogResultListener() {
                            @Override
                            public void onResult(AlertDialogFragment dialog, int whichButton) {
                                // Button 0 starts a replacement through the picker, button 1
                                // removes the contact, and any other button only closes the
                                // dialog.
                                switch (whichButton) {
                                    case 0:
                                        mModifyingHypoContactPerson = hypoContactPerson;
                                        pickHypoPersonContact();
                                        break;
                                    case 1:
                                        removeHypoPersonContact(hypoContactPerson);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Removes the person being replaced, adds the picked one, then rebuilds the event; if the name
     * or phone is null the old person is still removed and nothing is added.
     */
    private void handleModifyHypoContact(String displayName, String phonesList) {
        if (mModifyingHypoContactPerson != null) {
            mHypoContactView.removeHypoContact(mModifyingHypoContactPerson);
            mModifyingHypoContactPerson = null;
        }

        addHypoPersonContact(displayName, phonesList);

        saveHypoContactPersonProperty();
    }

    private void removeHypoPersonContact(HypoContactPerson hypoContactPerson) {
        mHypoContactView.removeHypoContact(hypoContactPerson);
        saveHypoContactPersonProperty();
    }

    private void saveHypoContactPersonProperty() {
        // The view's list is the source of the saved data, so the event always matches what is
        // shown; nothing is written to the database here.
        List<HypoContactPerson> persons = mHypoContactView.getHypoContacts();
        HypoContactArrayPerson arrayPerson = new HypoContactArrayPerson(persons);
        Gson gson = new Gson();
        mHypoContactPersonProperty = DarioEventFactory.getNewStaticDataChangeEvent("ahcp",
                gson.toJson(arrayPerson), null, null);
    }

    private void addHypoPersonContact(String displayName, String phonesList) {
        // A contact missing either the name or the phone is dropped without notice.
        if (displayName != null && phonesList != null) {
            mHypoContactView.addHypoContact(new HypoContactPerson(displayName, phonesList));
        }
    }

    @Override
    protected String[] getStaticPropertiesKeyList() {
        return propertyList;
    }

    @Override
    protected void onDataReady(Map<String, DarioEventStaticDataChange> staticPropertyList) {
        // The view is not cleared first; persons already shown are skipped by the view.
        mHypoContactPersonProperty = staticPropertyList.get("ahcp");
        mModifyingHypoContactPerson = null;
        List<HypoContactPerson> persons = StaticDataChangeValueProvider.getHypoContactPersonList(mHypoContactPersonProperty);
        if (persons != null && !persons.isEmpty()) {
            for (HypoContactPerson person : persons) {
                if (person != null) {
                    addHypoPersonContact(person.getName(), person.getPhone());
                }
            }
        }
    }

    private void pickHypoPersonContact() {
        // Asking for the phone content type makes the result point at a phone row, which has the
        // NUMBER column read below.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        mActionsProvider.startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick leaves mModifyingHypoContactPerson set until the add button clears it.
        if (requestCode == PICK_CONTACT) {
            // A cancelled picker returns no intent
            Uri contactData = intent != null ? intent.getData() : null;

            if (resultCode == Activity.RESULT_OK && contactData != null) {
                Cursor c = mActionsProvider.getTabActivity().getContentResolver().query(contactData, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    // The phone number is read from the first row of the result.
                    String phonesList = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int nameColumIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                    // Falls back through the name columns and finally the number itself, so
                    // displayName comes from the first column the cursor has.
                    if (nameColumIndex == -1) {
                        nameColumIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    }
                    if (nameColumIndex == -1) {
                        nameColumIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE);
                    }
                    if (nameColumIndex == -1) {
                        nameColumIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_SOURCE);
                    }
                    if (nameColumIndex == -1) {
                        nameColumIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    }

                    String displayName = c.getString(nameColumIndex);

                    handleModifyHypoContact(displayName, phonesList);
                    // The cursor is closed after the contact has been handled.
                    c.close();

                }
            }
        }
    }

    @Override
    public void saveData() {
        // The event is rebuilt on the calling thread before the background thread starts.
        updateMemberWithValuesFromViews();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBAdapter db = DBAdapter.getInstance(Dario.getInstance());
                // Without a database the save is logged and dropped.
                if (db == null) {
                    DarioUtils.logE(this.getClass().getSimpleName() + " saveData: db = null!");
                    return;
                }

                List<DarioEventStaticDataChange> staticPropertyEvents = new ArrayList<>();
                staticPropertyEvents.add(mHypoContactPersonProperty);
                // Writes the single contact-list event as a one-element array.
                db.setStaticData(staticPropertyEvents.toArray(new DarioEventStaticDataChange[staticPropertyEvents.size()]));
            }
        }).start();
    }

    @Override
    public void applyLocalization(DarioResources res) {
        mHypoContactView.setHypoContactViewTitle(res.getString("DPHypoContact"));
    }

    @Override
    public void setEditMode(boolean isEditMode) {
        mHypoContactView.setEditMode(isEditMode);
    }

    private void updateMemberWithValuesFromViews() {
        saveHypoContactPersonProperty();
    }

    @Override
    public void readData() {
        // readData, readDataInBackground and clearReadTask only call the base class.
        super.readData();
    }

    @Override
    public void readDataInBackground() {
        super.readDataInBackground();
    }

    @Override
    public void clearReadTask() {
        super.clearReadTask();
    }

}
