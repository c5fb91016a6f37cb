/*
 * Reads from and writes to the Android contacts provider through static methods that share column
 * constants and a log tag. getEmailOfContact turns a contact-picker result into an email and
 * display name delivered through a callback. addContact builds one batch that inserts a raw
 * contact and then its name, phone, email, organization and photo rows. isContactExist looks up a
 * phone number to tell whether any contact already holds it. None of the methods keep state
 * between calls.
 */
package com.cynevia.darioandroid.utils.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.settings.diabetes.caregiver.ContactDetails;
import com.cynevia.darioandroid.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ContactsUtils {

    public static final int PICK_CDE_CONTACT_EMAIL = 122;

    /**
     * Columns requested from the picked URI; the COLUMN_ constants below name the same columns so
     * their indexes can be looked up by name.
     */
    private static final String[] PROJECTION = new String[] {
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.Contacts.Data.MIMETYPE
    };

    private static final String COLUMN_DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
    private static final String COLUMN_EMAIL = ContactsContract.CommonDataKinds.Email.DATA;
    private static final String COLUMN_MIMETYPE = ContactsContract.Contacts.Data.MIMETYPE;

    /**
     * Fallback name columns, tried in this order when the plain display-name column is absent from
     * the cursor.
     */
    private static final String COLUMN_DISPLAY_NAME_PRIMARY = ContactsContract.Data.DISPLAY_NAME_PRIMARY;
    private static final String COLUMN_DISPLAY_NAME_ALTERNATIVE = ContactsContract.Data.DISPLAY_NAME_ALTERNATIVE;
    private static final String COLUMN_DISPLAY_NAME_SOURCE = ContactsContract.Data.DISPLAY_NAME_SOURCE;
    

    /**
     * Does nothing unless resultCode is RESULT_OK, so the callback is not started for a cancelled
     * pick. Otherwise onStarted fires first, and onFinished receives null when a needed column is
     * missing or any step throws.
     */
    public static void getEmailOfContact(Context context, int resultCode, Intent data, Callback<ContactDetails> callback) {
        if (resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            Cursor cursor = null;
            try {
                callback.onStarted();
                // A null cursor or an empty one makes the calls below throw, since moveToFirst
                // leaves no row to read; the catch turns that into onFinished(null).
                cursor = context.getContentResolver().query(contactUri, PROJECTION, null, null, null);
                cursor.moveToFirst();
                // Retrieve the email from the data column
                String email = null;

                int columnId;

                // getColumnIndex returns -1 for a column the cursor lacks; the email is required,
                // so a missing email column ends with a null result before any name is read.
                columnId = cursor.getColumnIndex(COLUMN_EMAIL);
                if (columnId == -1) {
                    callback.onFinished(null);
                    return;
                }
                email = cursor.getString(columnId);

                // The name comes from the first column found among display name, primary,
                // alternative and source; for example, if only the alternative column exists, the
                // third lookup sets columnId and the source lookup is skipped.
                columnId = cursor.getColumnIndex(COLUMN_DISPLAY_NAME);
                if (columnId == -1) {
                    columnId = cursor.getColumnIndex(COLUMN_DISPLAY_NAME_PRIMARY);
                }
                if (columnId == -1) {
                    columnId = cursor.getColumnIndex(COLUMN_DISPLAY_NAME_ALTERNATIVE);
                }
                if (columnId == -1) {
                    columnId = cursor.getColumnIndex(COLUMN_DISPLAY_NAME_SOURCE);
                }

                if (columnId == -1) {
                    callback.onFinished(null);
                    return;
                }

                String name = cursor.getString(columnId);
                // A result is reported only for a non-empty email; the name may still be null.
                if (email != null && !email.isEmpty()) {
                    callback.onFinished(ContactDetails.create(email,name));
                }

            } catch (Exception e) {
                callback.onFinished(null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns false for a null contact or a failed batch, true once applyBatch returns. Every data
     * row uses back-reference index 0 for its raw contact id, so the raw contact insert must stay
     * the first entry in ops; moving it would point rows at the wrong result.
     */
    public static boolean addContact(Context context, ContactModel contact) {
        Log.d(DarioContactHelper.TAG, "addContact: " + contact);
        if (contact == null) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Null account type and name create a raw contact with no sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (!TextUtils.isEmpty(contact.getName())) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                    .build());
        }

        // Each phone becomes its own data row and a null list adds none; the label is written only
        // when non-empty, which is what names a custom-type number.
        List<ContactPhoneModel> phones = contact.getPhones();
        if (phones != null) {
            for (ContactPhoneModel phone : phones) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhoneNumber())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getType());
                if (!TextUtils.isEmpty(phone.getLabel())) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phone.getLabel());
                }
                ops.add(builder.build());
            }
        }

        // The email is always stored with the work type.
        if (!TextUtils.isEmpty(contact.getEmail())) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmail())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // The organization row is added only when both company and job title are set; if either is
        // empty, neither is saved.
        if (!TextUtils.isEmpty(contact.getCompany()) && !TextUtils.isEmpty(contact.getJobTitle())) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getCompany())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getJobTitle())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        // The icon resource is decoded to a bitmap and stored as photo bytes through
        // ImageUtils.toByteArray; a null icon id skips the photo row.
        if (contact.getIconResId() != null) {
            Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(), contact.getIconResId());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, ImageUtils.toByteArray(imageBitmap))
                    .build());
        }

        // All operations go in one batch; any exception is logged and reported as false rather
        // than thrown to the caller.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Log.e(DarioContactHelper.TAG, String.valueOf(e));
            return false;
        }
    }

    /**
     * Uri.encode escapes characters such as '+' so the number stays a single path segment for
     * PhoneLookup; a contact counts as existing when any row comes back, and a null cursor yields
     * false.
     */
    public static boolean isContactExist(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

}
