package com.cynevia.darioandroid.fragments.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.settings.DiabetesSettingsJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

/** Sharing from the logbook: a report mailed by the server, one reading sent on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class LogbookShareTest {

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        long now = System.currentTimeMillis();
        DarioTransactionEventEntity entry = new DarioTransactionEventEntity();
        entry.addTransactionEvent(DarioEventFactory.getNewDarioTransactionEvent(null, null, "", "", now, null));
        entry.addGlucoseMeasurementEvent(DarioEventFactory.getNewGlucouseMeasurementEvent(
                7.5f, MealReference.BEFORE.toString(), null, "", null, now));
        DBAdapter.getInstance(user.dario).addTransactionEventsSet(entry);
        main = user.openMain();
        main.switchMenuFragment(LogbookFragment.TAG, false);
        LoggedInUser.idle();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void aReportGoesToTheServerWhichMailsIt() throws Exception {
        LoggedInUser.tap(main.findViewById(R.id.logbook_share_btn));
        LoggedInUser.idle();
        LoggedInUser.type(main.findViewById(R.id.share_loglist_to_address).findViewById(R.id.edit_text), "doctor@example.com");
        LoggedInUser.tap(main.findViewById(R.id.share_loglist_send));

        String sent = user.dario.getDarioResources().getString("AlertMessageSendSuccessfully");
        // the server took the report and answered
        LoggedInUser.waitFor(() -> alertShows(sent));
        assertTrue(user.servers.backend.shares().toString().contains("doctor@example.com"));
    }

    @Test
    public void aContactPickedByTheAddButtonBecomesTheRecipient() throws Exception {
        Robolectric.setupContentProvider(Emails.class, ContactsContract.AUTHORITY);
        LoggedInUser.tap(main.findViewById(R.id.logbook_share_btn));
        LoggedInUser.tap(main.findViewById(R.id.share_loglist_to_add_button));

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "1")));
        LoggedInUser.idle();
        assertEquals("robin@example.com", ((TextView) main.findViewById(R.id.share_loglist_to_address)
                .findViewById(R.id.edit_text)).getText().toString());
    }

    /** The phone's contacts: one e-mail address. */
    public static class Emails extends DiabetesSettingsJobsTest.Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            emails.addRow(new Object[]{"robin@example.com"});
            return emails;
        }
    }

    @Test
    public void aReadingIsMailedWithItsPicture() throws Exception {
        View row = main.findViewById(R.id.log_list);
        LoggedInUser.waitFor(() -> row.findViewById(R.id.glucose_measurement_event_cell) != null);
        LoggedInUser.tap(row.findViewById(R.id.glucose_measurement_event_cell));
        LoggedInUser.idle();
        assertEquals("135", ((TextView) main.findViewById(R.id.share_gm_event_value_text)).getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(user.dario).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoggedInUser.tap(main.findViewById(R.id.share_gm_event_send_mail));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<android.net.Uri> pictures = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, pictures.size());
    }

    private boolean alertShows(String text) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment && ((AlertDialogFragment) fragment).getDialog() != null
                    && shows(((AlertDialogFragment) fragment).getDialog().getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
