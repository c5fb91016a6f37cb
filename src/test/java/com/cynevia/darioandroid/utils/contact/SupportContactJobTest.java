package com.cynevia.darioandroid.utils.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.TabDarioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The support contact: the main screen adds it to the phone's contacts once the user
 * allows contacts, and only once. The phone's contacts provider is a device part that Robolectric
 * lacks: this test's small provider keeps the rows the app inserts and finds numbers among them.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportContactJobTest {

    /** The rows inserted into the phone's contacts, in order. */
    public static class Contacts extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor found = new MatrixCursor(new String[] {ContactsContract.PhoneLookup._ID});
            for (ContentValues row : rows) {
                if (uri.getLastPathSegment().equals(row.getAsString(Phone.NUMBER))) {
                    found.addRow(new Object[] {rows.indexOf(row)});
                }
            }
            return found;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        Contacts.rows.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(user.dario).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private static ContentValues row(String mimeType) {
        for (ContentValues row : Contacts.rows) {
            if (mimeType.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theMainScreenAddsTheSupportContactOnce() throws Exception {
        TabDarioActivity main = user.openMain();

        // the raw contact first, then its data rows, which point at it
        assertTrue(Contacts.rows.get(0).containsKey(ContactsContract.RawContacts.ACCOUNT_TYPE));
        assertEquals("Helix", row(StructuredName.CONTENT_ITEM_TYPE).getAsString(StructuredName.DISPLAY_NAME));
        assertEquals(Long.valueOf(1), row(StructuredName.CONTENT_ITEM_TYPE).getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        ContentValues phone = row(Phone.CONTENT_ITEM_TYPE);
        assertEquals("+1-800-555-0100", phone.getAsString(Phone.NUMBER));
        assertEquals("Helix support", phone.getAsString(Phone.LABEL));
        assertEquals("support", row(Organization.CONTENT_ITEM_TYPE).getAsString(Organization.TITLE));
        assertNotNull(row(Photo.CONTENT_ITEM_TYPE).getAsByteArray(Photo.PHOTO));
        int added = Contacts.rows.size();
        assertEquals(1 + 1 + 5 + 1 + 1, added);

        // a second check (the next start makes one) finds the number among the contacts
        DarioContactHelper.checkCreateDarioContact(main);
        assertEquals(added, Contacts.rows.size());
    }
}
