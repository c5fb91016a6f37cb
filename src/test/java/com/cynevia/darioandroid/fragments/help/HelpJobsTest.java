package com.cynevia.darioandroid.fragments.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.help.guideme.GuideMeFragment;
import com.cynevia.darioandroid.fragments.help.support.SupportFragment;
import com.cynevia.darioandroid.fragments.help.walkthrough.WalkThroughFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Help: guide-me (walk-through and videos), contacting support, and the Play services check. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    private LoggedInUser user;
    private TabDarioActivity activity;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        activity = user.openMain();
        // the permission requests that the main screen makes after a login
        while (shadowOf(activity).getNextStartedActivity() != null) {
            LoggedInUser.idle();
        }
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private RecyclerView guideMe() throws InterruptedException {
        activity.switchMenuFragment(GuideMeFragment.TAG, false);
        LoggedInUser.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.guide_me_recycler);
        LoggedInUser.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 320, 4000);
            return list.getChildCount() > 1;
        });
        return list;
    }

    @Test
    public void guideMeOpensTheWalkThroughAndPlaysAVideo() throws Exception {
        RecyclerView list = guideMe();

        LoggedInUser.tap(list.getChildAt(list.getChildCount() - 1));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString(), video.getDataString().startsWith("http"));

        LoggedInUser.tap(list.getChildAt(0));
        LoggedInUser.idle();
        assertEquals(WalkThroughFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
    }

    /** A user outside the US sees the support address on the screen (in the US, a phone and a link). */
    @Test
    public void supportWritesAnEmailToSupport() throws Exception {
        user.dario.getPreferences().setUserRegion("GB");
        activity.switchMenuFragment(SupportFragment.TAG, false);
        LoggedInUser.idle();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(activity)).addAccount(new Account(LoggedInUser.EMAIL, "com.example"));

        LoggedInUser.tap(activity.findViewById(R.id.support_contact_us_email_view));
        LoggedInUser.idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringArrayExtra(Intent.EXTRA_EMAIL).length > 0);
    }

    @Test
    public void theMainScreenTellsThatPlayServicesAreMissing() {
        // the main screen's first dialog, which the user closed
        AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(com.google.android.gms.base.R.string.common_google_play_services_unsupported_text,
                        activity.getApplicationInfo().loadLabel(activity.getPackageManager())),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
    }
}
