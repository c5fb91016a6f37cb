/*
 * Makes sure the device contacts hold the app's support contact, built in code with a name,
 * organization, photo and five labelled numbers. checkCreateDarioContact is the entry point: it
 * settles contact permissions, then requestCreateContactIfNecessary looks up the main number and
 * calls createDarioContact only when no contact holds it. Outcomes go out on the event bus, a
 * write-request event with the permission result and a save event with the insert result. A dialog
 * path reaches the same create step after the user confirms.
 */
package com.cynevia.darioandroid.utils.contact;

import android.Manifest;
import android.app.AlertDialog;
import android.provider.ContactsContract;
import android.util.Log;

import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.popups.controller.InfoPopupProvider;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.contact.event.DarioContactSaveEvent;
import com.cynevia.darioandroid.utils.contact.event.DarioContactWriteRequestEvent;
import com.cynevia.darioandroid.whatsnew.WhatsNewHelper;

import java.util.ArrayList;
import java.util.List;

public final class DarioContactHelper {

    /**
     * Log tag also used by ContactsUtils, so messages from both classes can be filtered together.
     */
    public static final String TAG = "HELIX_CONTACT";

    /**
     * This number is both the first stored phone and the presence marker; changing it makes
     * installs that hold the old contact add a second one.
     */
    private static final String DARIO_CONTACT_MAIN_PHONE_NUMBER = "+1-800-555-0100";

    /**
     * After an app update the permissions go through performTaskOnPermissionsGranted and the
     * result is posted as a write-request event before any create; otherwise nothing is requested
     * or posted, and the check runs only when both permissions are already held.
     */
    public static void checkCreateDarioContact(BasePermissionsActivity activity) {
        boolean isAppUpdated = WhatsNewHelper.isAppUpdated();
        Log.d(TAG, "checkCreateDarioContact: isAppUpdated = " + isAppUpdated);
        if (isAppUpdated) {
            activity.performTaskOnPermissionsGranted(permissionsGranted -> {
                Log.d(TAG, "permission granted ?= " + permissionsGranted);
                DarioEventBus.getInstance().post(new DarioContactWriteRequestEvent(permissionsGranted));
                if (permissionsGranted) {
                    requestCreateContactIfNecessary(activity);
                }
            }, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        } else {
            boolean hasPermission = activity.hasPermission(Manifest.permission.WRITE_CONTACTS)
                    && activity.hasPermission(Manifest.permission.READ_CONTACTS);
            Log.d(TAG, "checkCreateDarioContact: hasPermission = " + hasPermission);
            if (hasPermission) {
                requestCreateContactIfNecessary(activity);
            }
        }
    }

    private static void requestCreateContactIfNecessary(BaseActivity activity) {
        // Existence is decided by the main number alone, so a contact edited to drop that number
        // would be created again.
        boolean isContactExist = ContactsUtils.isContactExist(activity, DARIO_CONTACT_MAIN_PHONE_NUMBER);
        Log.d(TAG, "requestCreateContactIfNecessary: exists = " + isContactExist);
        if (!isContactExist) {
            createDarioContact(activity);
        }
    }

    private static void createDarioContact(BaseActivity activity) {
        Log.d(TAG, "createDarioContact");
        boolean isSaved = ContactsUtils.addContact(activity, getDarioContact());
        // The save event carries addContact's result, false for a null contact or a failed batch.
        DarioEventBus.getInstance().post(new DarioContactSaveEvent(isSaved));
    }

    /**
     * Asks before creating the contact: an activity implementing InfoPopupProvider shows its own
     * popup, any other gets a plain AlertDialog, and both route confirm to createDarioContact and
     * cancel to a write-request event with false.
     */
    private static void showAlertDialogToCreateContact(BaseActivity activity) {
        Log.d(TAG, "showAlertDialogToCreateContact");
        DarioResources res = Dario.getRes();

        if (activity instanceof InfoPopupProvider) {
            ((InfoPopupProvider)activity).showAlertPopup("",
                    res.getString("ADAllowContactsMessage"),
                    () -> createDarioContact(activity),
                    () -> DarioEventBus.getInstance().post(new DarioContactWriteRequestEvent(false)));
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(res.getString("ADAllowContactsMessage"))
                    .setPositiveButton(res.getString("LVErrorAlertViewOKButtonTitle"), (dialog, which) -> {
                        createDarioContact(activity);
                    })
                    .setNegativeButton(res.getString("QDEICAlertCancel"), (dialog, which) -> {
                        DarioEventBus.getInstance().post(new DarioContactWriteRequestEvent(false));
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Every phone uses TYPE_CUSTOM, so the labels are what names each number; the labels for the
     * second to fifth numbers depend on whether the stored user region equals US ignoring case, so
     * "us" also picks the first pair.
     */
    private static ContactModel getDarioContact() {
        ContactModel dario = new ContactModel();
        dario.setName("Helix");
        dario.setCompany("Helix");
        dario.setJobTitle("support");
        dario.setIconResId(R.drawable.dario_contact_photo);

        // The capacity matches the five numbers added below.
        List<ContactPhoneModel> phones = new ArrayList<>(5);
        String additionalNumberLabel;
        String specialistLabel;
        if ("US".equalsIgnoreCase(Dario.getInstance().getPreferences().getUserRegion())) {
            additionalNumberLabel = "Helix";
            specialistLabel = "Your personal Helix specialist";
        } else {
            additionalNumberLabel = "Helix relation";
            specialistLabel = "Helix specialists";
        }
        phones.add(new ContactPhoneModel(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM, "Helix support", DARIO_CONTACT_MAIN_PHONE_NUMBER));
        phones.add(new ContactPhoneModel(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM, additionalNumberLabel, "+1-646-555-0101"));
        phones.add(new ContactPhoneModel(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM, additionalNumberLabel, "+1-646-555-0102"));
        phones.add(new ContactPhoneModel(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM, specialistLabel, "+1-888-555-0103"));
        phones.add(new ContactPhoneModel(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM, specialistLabel, "+1-646-555-0104"));
        dario.setPhones(phones);

        return dario;
    }

}
