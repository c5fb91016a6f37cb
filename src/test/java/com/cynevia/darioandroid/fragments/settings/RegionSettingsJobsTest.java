package com.cynevia.darioandroid.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account settings: the region is changed after the user agrees; a region whose localization locks it stays. */
@RunWith(RobolectricTestRunner.class)
public class RegionSettingsJobsTest {

    private LoggedInUser user;
    private TabDarioActivity activity;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        activity = user.openMain();
        activity.switchMenuFragment(AccountSettingsTransitFragment.TAG, false);
        LoggedInUser.idle();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private AlertDialogFragment alert() throws InterruptedException {
        final AlertDialogFragment[] shown = new AlertDialogFragment[1];
        LoggedInUser.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlertDialogFragment && f.isAdded()) {
                    shown[0] = (AlertDialogFragment) f;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    @Test
    public void theChosenRegionIsStoredOnceApprovedAndALockedRegionStays() throws Exception {
        assertEquals("US", user.dario.getPreferences().getUserRegion());
        LoggedInUser.tap(activity.findViewById(R.id.region_cell));
        ViewGroup sheet = (ViewGroup) activity.getPopupsController().getActionSheet(DarioActionSheet.CHOOSE);
        LoggedInUser.waitFor(sheet::isShown);
        ViewGroup rows = sheet.findViewById(R.id.container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("United Kingdom".equals(((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                LoggedInUser.tap(rows.getChildAt(i));
            }
        }

        AlertDialogFragment ask = alert();
        // the new region's localization locks it: the user is told before agreeing
        assertEquals(user.dario.getRes().getString("ADRegionChangedLockedMessage"), ask.getArguments().getString("message"));
        LoggedInUser.tap(ask.getView().findViewById(R.id.button_ok));

        DBAdapter db = DBAdapter.getInstance(user.dario);
        LoggedInUser.waitFor(() -> "GB".equals(db.getStaticData("srgn").getValue()));
        assertEquals("GB", user.dario.getPreferences().getUserRegion());
        // back on the account settings, the region can no longer be changed
        activity.switchMenuFragment(AccountSettingsTransitFragment.TAG, false);
        LoggedInUser.idle();
        assertFalse(activity.findViewById(R.id.region_cell).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.language_cell).hasOnClickListeners());
    }
}
