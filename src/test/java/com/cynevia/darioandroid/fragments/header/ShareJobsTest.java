package com.cynevia.darioandroid.fragments.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.popups.ShareAppPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Sharing: the app with friends from menu Help → Share, by mail with the app's icon or by
 * text message, and the current screen from the header's share button. The phone has
 * storage, telephony and one app that sends text and images; the user allows storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        user.mountStorage();
        shadowOf(user.dario.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Send");
        shadowOf(user.dario.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        send.addDataType("image/*");
        shadowOf(user.dario.getPackageManager()).addIntentFilterForActivity(messenger, send);
        main = user.openMain();
        // the permission requests that the main screen makes after a login
        while (shadowOf(main).getNextStartedActivity() != null) {
            LoggedInUser.idle();
        }
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private static void assertSharedFile(Uri uri, String path) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.cynevia.darioandroid.provider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith(path));
    }

    @Test
    public void theAppIsSharedByMailWithItsIconAndByTextMessage() throws Exception {
        main.onSlideMenuItemClick(ShareAppPopup.TAG);
        LoggedInUser.idle();

        LoggedInUser.tap(main.findViewById(R.id.share_app_send_mail));
        LoggedInUser.idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Kim "));
        assertSharedFile(mail.getParcelableExtra(Intent.EXTRA_STREAM), ".Dario/app_icon.png");

        LoggedInUser.tap(main.findViewById(R.id.share_app_send_sms));
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals(user.dario.getDarioResources().getString("ShareAppShortContent"), sms.getStringExtra("sms_body"));
    }

    @Test
    public void theHeaderShareButtonSharesAScreenshotOfTheScreen() throws Exception {
        LoggedInUser.tap(main.findViewById(R.id.header_share_button));
        LoggedInUser.idle();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.messenger", share.getPackage());
        assertSharedFile(share.getParcelableExtra(Intent.EXTRA_STREAM), "/Screenshots/ShareScreenshot.png");
    }
}
