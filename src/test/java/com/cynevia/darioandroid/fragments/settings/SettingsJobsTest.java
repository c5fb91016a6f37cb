package com.cynevia.darioandroid.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.clinics.ClinicsDataSharingTransitFragment;
import com.cynevia.darioandroid.fragments.settings.profile.PersonalProfileFragment;
import com.cynevia.darioandroid.rest.RestApiUser;
import com.cynevia.darioandroid.rest.model.ClinicsInvitationResponseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings screens that save what they edit, and the prompt to fill in the diabetes profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private LoggedInUser user;
    private TabDarioActivity activity;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void theNewPhoneNumberIsStoredFormatted() throws Exception {
        activity = user.openMain();
        activity.switchMenuFragment(AccountSettingsTransitFragment.TAG, false);
        LoggedInUser.idle();
        LoggedInUser.tap(activity.findViewById(R.id.account_settings_phone_cell));
        LoggedInUser.idle();
        LoggedInUser.type(activity.findViewById(R.id.change_phone_row).findViewById(R.id.edit_text), "+1 212 555 0199");
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        DBAdapter db = DBAdapter.getInstance(user.dario);
        LoggedInUser.waitFor(() -> String.valueOf(db.getStaticData("sphn").getValue()).replaceAll("\\D", "").endsWith("2125550199"));
        assertTrue(!"2125550199".equals(db.getStaticData("sphn").getValue()));
    }

    @Test
    public void switchingAClinicOnGrantsItsInvitation() throws Exception {
        user.servers.backend.inviteFromClinic(LoggedInUser.EMAIL, 7, "Lake Clinic");
        activity = user.openMain();

        activity.switchMenuFragment(ClinicsDataSharingTransitFragment.TAG, false);
        LoggedInUser.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.clinics_data_sharing_recycler);
        LoggedInUser.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 320, 480);
            return list.getChildCount() == 1;
        });
        assertEquals("Lake Clinic", ((TextView) list.getChildAt(0).findViewById(R.id.clinics_data_sharing_title)).getText().toString());
        LoggedInUser.tap(list.getChildAt(0).findViewById(R.id.clinics_data_sharing_switch));

        final ClinicsInvitationResponseModel[] stored = new ClinicsInvitationResponseModel[1];
        LoggedInUser.waitFor(() -> {
            RestApiUser.getInvitations(model -> stored[0] = model);
            LoggedInUser.idle();
            return stored[0] != null && "granted".equals(stored[0].data.get(0).status);
        });
        assertNotNull(stored[0]);
    }

    @Test
    public void aDueDiabetesProfilePromptIsShownAndAnsweringClearsIt() throws Exception {
        // the correction factor is not filled in, and the prompt's time has come
        DarioEventFactory.setStaticDataChangeEvent("fcrf", null, null, null);
        DarioEventFactory.setStaticDataChangeEvent("idpr", String.valueOf(System.currentTimeMillis() / 1000 - 60), null, null);

        activity = user.openMain();

        final AlertDialogFragment[] prompt = new AlertDialogFragment[1];
        LoggedInUser.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlertDialogFragment) {
                    prompt[0] = (AlertDialogFragment) f;
                }
            }
            return prompt[0] != null;
        });
        assertEquals(user.dario.getRes().getString("FillDiabetesSettingsNotificationTitleText"),
                prompt[0].getArguments().getString("message"));
        LoggedInUser.tap(prompt[0].getView().findViewById(R.id.button_ok));
        DBAdapter db = DBAdapter.getInstance(user.dario);
        LoggedInUser.waitFor(() -> db.getStaticData("idpr").getValue() == null);
    }

    @Test
    public void theEditedNameIsStoredInTheProfile() throws Exception {
        // a profile filled in before: units, height, weight, birth date and gender
        String[][] profile = {{"sunt", "metric"}, {"fhgt", "1.7"}, {"fwgt", "70"}, {"idob", "631152000"}, {"sgnd", "female"}};
        for (String[] property : profile) {
            DarioEventFactory.setStaticDataChangeEvent(property[0], property[1], null, null);
        }
        activity = user.openMain();
        activity.switchMenuFragment(PersonalProfileFragment.TAG, false);
        LoggedInUser.idle();

        LoggedInUser.tap(activity.findViewById(R.id.settings_edit_button));
        LoggedInUser.idle();
        LoggedInUser.type(activity.findViewById(R.id.first_name_edit_view).findViewById(R.id.edit_text), "Kimberly");
        LoggedInUser.tap(activity.findViewById(R.id.done_button));

        DBAdapter db = DBAdapter.getInstance(user.dario);
        LoggedInUser.waitFor(() -> "Kimberly".equals(db.getStaticData("sfnm").getValue()));
        assertEquals("Lee", db.getStaticData("slnm").getValue());
    }
}
