package com.cynevia.darioandroid.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.help.guideme.GuideMeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The tutorial that the first start after a sign-up shows, paged through to the guide on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobsTest {

    private LoggedInUser user;
    private ActivityController<TabDarioActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        if (user != null) user.stop();
    }

    /** Lets the pages' fades (150 ms) run. */
    private static void fade() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theTutorialsPagesLeadToTheGuideOnTheMainScreen() throws Exception {
        user = new LoggedInUser();
        // the main screen as the sign-up opens it
        main = Robolectric.buildActivity(TabDarioActivity.class,
                new Intent(user.dario, TabDarioActivity.class).putExtra(TutorialActivity.SHOW_TUTORIAL_KEY, true)).setup();
        TutorialActivity tutorial = (TutorialActivity) StartTest.open(StartTest.nextStarted(TutorialActivity.class, 0));

        LoggedInUser.tap(tutorial.findViewById(R.id.tutorial_0_fap_to_continue_text));
        fade();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_view).getVisibility());
        assertEquals(Dario.getRes().getString("TCSmallTextItem1"),
                ((TextView) tutorial.findViewById(R.id.tutorial_title_text)).getText().toString());
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_view_pager);
        for (int page = 2; page < pager.getAdapter().getCount(); page++) {
            LoggedInUser.reach(pager).setCurrentItem(page);
            fade();
        }
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_view_finish).getVisibility());

        LoggedInUser.tap(tutorial.findViewById(R.id.tutorial_finish_tap_here_text));

        // back to the main screen below, which gets the intent as a new one
        Intent back = StartTest.nextStarted(TabDarioActivity.class, 0);
        assertTrue(back.getBooleanExtra(GuideMeFragment.TAG, false));
        assertTrue(tutorial.isFinishing());
        main.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuideMeFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
    }
}
