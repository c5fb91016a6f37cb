package com.cynevia.darioandroid.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.fragments.goal.SetMyGoalsFragment;
import com.cynevia.darioandroid.fragments.settings.RealTimeAlerts.RealTimeAlertsFragment;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The diabetes profile, goals and real-time alerts of a user who just signed up (the account holds
 * only what the backend gave it): each opens from its link, and what is edited is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class DiabetesSettingsJobsTest {

    private LoggedInUser user;
    private TabDarioActivity activity;
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        activity = user.openMain();
        db = DBAdapter.getInstance(user.dario);
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private void openAndEdit(String link, String tag) throws Exception {
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/" + link));
        LoggedInUser.idle();
        assertEquals(tag, TabDarioActivity.getCurrentFragmentTag());
        LoggedInUser.tap(activity.findViewById(R.id.settings_edit_button));
        LoggedInUser.idle();
    }

    /** Picks the row of the list sheet and saves the sheet. */
    private void choose(int row) throws Exception {
        ViewGroup sheet = (ViewGroup) activity.getPopupsController().getActionSheet(DarioActionSheet.CHOOSE);
        LoggedInUser.waitFor(sheet::isShown);
        LoggedInUser.tap(((ViewGroup) sheet.findViewById(R.id.container)).getChildAt(row));
        LoggedInUser.tap(sheet.findViewById(R.id.close));
        LoggedInUser.idle();
    }

    @Test
    public void theChosenDiabetesTypeIsStored() throws Exception {
        openAndEdit("settings_diabetes", DiabetesProfileFragment.TAG);
        LoggedInUser.tap(activity.findViewById(R.id.type_cell));
        choose(1);
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        LoggedInUser.waitFor(() -> "type2".equals(db.getStaticData("sdbt").getValue()));
    }

    @Test
    public void theInsulinDurationInfoOpensItsPopup() throws Exception {
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_diabetes"));
        LoggedInUser.idle();
        // the insulin duration row, which follows the bolus medication row
        View bolus = activity.findViewById(R.id.bolus_medication_cell);
        ViewGroup rows = (ViewGroup) bolus.getParent();
        ImageView info = (ImageView) rows.getChildAt(rows.indexOfChild(bolus) + 1).findViewById(R.id.arrow);
        LoggedInUser.tap(info);
        assertEquals(info.getDrawable().getIntrinsicHeight(), info.getHeight());

        String title = user.dario.getDarioResources().getString("IPDiabetesProfileDIATitle");
        LoggedInUser.waitFor(() -> ConnectedAccountsJobsTest.shows(activity.getWindow().getDecorView(), title));
    }

    @Test
    public void theUnitsAndProfileInfoImagesStandBesideTheirTitles() throws Exception {
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/settings_diabetes"));
        LoggedInUser.idle();
        int[][] imageAndTitle = {{R.id.units_info_button, R.id.diabet_profile_units_title},
                {R.id.diabetes_profile_info_button, R.id.ftvDiabetesProfile}};
        for (int[] pair : imageAndTitle) {
            View image = LoggedInUser.reach(activity.findViewById(pair[0]));
            View title = activity.findViewById(pair[1]);
            int[] imageAt = new int[2];
            int[] titleAt = new int[2];
            image.getLocationOnScreen(imageAt);
            title.getLocationOnScreen(titleAt);
            // the image's middle lies within its title's line
            int middle = imageAt[1] + image.getHeight() / 2;
            assertTrue(middle > titleAt[1] && middle < titleAt[1] + title.getHeight());
        }
    }

    @Test
    public void theChosenHypoWarningIsStoredAsAGoal() throws Exception {
        openAndEdit("goal", SetMyGoalsFragment.TAG);
        // the warning that editing the goals shows, closed by its button
        LoggedInUser.tap(LoggedInUser.dialog().findViewById(R.id.button_ok));
        LoggedInUser.tap(activity.findViewById(R.id.hypo_warning_cell));
        choose(3);
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        LoggedInUser.waitFor(() -> ((Number) db.getStaticData("flga").getValue()).floatValue() == 3.9f);
    }

    @Test
    public void carbsCountedInExchangesKeepTheGramsOfAnExchange() throws Exception {
        // a profile that counts 15 g an exchange
        DarioEventFactory.setStaticDataChangeEvent("scun", "{\"exchanges_value\":0.015,\"value\":\"units\",\"units\":\"metric\"}", null, null);
        openAndEdit("settings_diabetes", DiabetesProfileFragment.TAG);
        LoggedInUser.tap(activity.findViewById(R.id.carbs_cell));
        View sheet = (View) activity.getPopupsController().getActionSheet(DarioActionSheet.CARBS_UNITS);
        LoggedInUser.waitFor(sheet::isShown);
        LoggedInUser.tap(sheet.findViewById(R.id.exchanges));
        LoggedInUser.tap(sheet.findViewById(R.id.close));
        LoggedInUser.idle();
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        LoggedInUser.waitFor(() -> String.valueOf(db.getStaticData("scun").getValue()).contains("\"exchanges\""));
        // not the sheet's 3 g minimum
        JsonObject units = new JsonParser().parse(db.getStaticData("scun").getValue().toString()).getAsJsonObject();
        assertEquals(0.015, units.get("exchanges_value").getAsDouble(), 0.0005);
    }

    @Test
    public void aPickedContactIsStoredAsHypoContact() throws Exception {
        // the phone's contacts: one phone row
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        openAndEdit("real_time_alerts", RealTimeAlertsFragment.TAG);
        LoggedInUser.tap(activity.findViewById(R.id.hypo_add_item));

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        LoggedInUser.idle();
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        LoggedInUser.waitFor(() -> db.getStaticData("ahcp").getValue() != null);
        String contacts = db.getStaticData("ahcp").getValue().toString();
        assertTrue(contacts, contacts.contains("Robin Gray") && contacts.contains("2125550123"));
    }

    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[]{"Robin Gray", "2125550123"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
