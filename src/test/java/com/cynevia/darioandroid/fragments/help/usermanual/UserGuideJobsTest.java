package com.cynevia.darioandroid.fragments.help.usermanual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.time.Duration;

/**
 * The user guides: the system guide from menu Help (the menu pane slides closed first) and
 * the app guide from its link, each mailed from the header's share button.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        user.mountStorage();
        main = user.openMain();
        while (shadowOf(main).getNextStartedActivity() != null) {
            LoggedInUser.idle();
        }
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /**
     * The guide on the screen is the bundled document: the header's share button mails it. (The
     * PDF view draws nothing here: the Robolectric host has no PDF renderer.)
     */
    private void assertGuideMailed(String tag, String asset) throws Exception {
        assertEquals(tag, TabDarioActivity.getCurrentFragmentTag());
        LoggedInUser.tap(main.findViewById(R.id.header_share_button));
        LoggedInUser.idle();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri pdf = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cynevia.darioandroid.provider", pdf.getAuthority());
        try (InputStream shared = main.getContentResolver().openInputStream(pdf);
             InputStream bundled = main.getAssets().open("localres/119/" + asset)) {
            assertArrayEquals(ByteStreams.toByteArray(bundled), ByteStreams.toByteArray(shared));
        }
    }

    /** Lets the display draw frames for a while: the menu pane slides as the frames go by. */
    private void frames() {
        View root = main.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    @Test
    public void theSystemGuideFromTheMenuIsShownAndMailed() throws Exception {
        main.openSlidePane();
        frames();
        assertTrue(main.getBaseLayout().isOpen());
        main.onSlideMenuItemClick(SystemUserGuideFragment.TAG);
        frames();
        assertFalse(main.getBaseLayout().isOpen());

        assertGuideMailed(SystemUserGuideFragment.TAG, "guide.pdf");
    }

    @Test
    public void theAppGuideLinkOpensTheAppGuide() throws Exception {
        Dario.getUriManager().performAction(UriParser.parse("lsi-dario://main/help_app_guide"));
        LoggedInUser.idle();

        assertGuideMailed(AppUserGuideFragment.TAG, "app_guide.pdf");
    }
}
