package com.cynevia.darioandroid.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.externallink.ExternalLinkActivity;
import com.cynevia.darioandroid.fragments.membership.MembershipFragment;
import com.cynevia.darioandroid.slidingpane.menu.PanelMenuItem;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.fragments.chat.LOGIN_STATE;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twilio.chat.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The membership that the Firebase database gives the user, and the features it opens or keeps
 * locked: the "My plan" screen and the chat with a coach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class MembershipJobsTest {

    private static final String UPGRADE_PAGE = "https://shop.example.com/upgrade";

    private LoggedInUser user;
    private UserMembershipControl membership;
    private IChatLoginManager chat;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        FirebaseDatabase.getInstance().getReference("membership").setValue(plans());
        FirebaseDatabase.getInstance().getReference("user_flags").removeValue();
        user = new LoggedInUser();
        main = user.openMain();
        LoggedInUser.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        membership = user.dario.getAppComponent().getUserStateManager().getUserComponent().getUserMembershipControl();
        chat = user.dario.getAppComponent().getChatClientManager();
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
    }

    private static Map<String, Object> plans() {
        Map<String, Object> basicRow = new HashMap<>();
        basicRow.put("chat_feature", "2");
        basicRow.put("chat_locked_link", "chat_upgrade");
        basicRow.put("membership_screen_feature", "0");
        basicRow.put("main_screen_upgrade_hook", "1");
        basicRow.put("main_screen_upgrade_link", "chat_upgrade");
        Map<String, Object> basic = new HashMap<>();
        basic.put("display_name", "Basic");
        basic.put("ROW", basicRow);

        Map<String, Object> plusRow = new HashMap<>();
        plusRow.put("chat_feature", "1");
        plusRow.put("membership_screen_feature", "1");
        plusRow.put("strips_counter_feature", "1");
        Map<String, Object> plus = new HashMap<>();
        plus.put("display_name", "Plus");
        plus.put("ROW", plusRow);

        Map<String, Object> starter = new HashMap<>();
        starter.put("display_name", "Starter");
        starter.put("ROW", basicRow);

        Map<String, Object> all = new HashMap<>();
        all.put("BASIC", basic);
        all.put("STARTER", starter);
        all.put("PLUS", plus);
        Map<String, Object> hooks = new HashMap<>();
        hooks.put("chat_upgrade", UPGRADE_PAGE);
        Map<String, Object> root = new HashMap<>();
        root.put("membership_plans", all);
        root.put("upgrade_hooks", hooks);
        return root;
    }

    private void setPlan(String plan) {
        Map<String, Object> flags = new HashMap<>();
        flags.put("membership_plan", plan);
        FirebaseDatabase.getInstance().getReference("user_flags")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("membership").setValue(flags);
    }

    private boolean menuHas(String tag) {
        ListAdapter menu = ((ListView) main.findViewById(R.id.left_drawer_list)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            if (tag.equals(((PanelMenuItem) menu.getItem(i)).tag)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void myPlanShowsThePlanAndTheStripsLeftFromTheBackend() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        user.servers.backend.recordShipment(LoggedInUser.EMAIL, 50, now - 3600);
        // two readings since the shipment, synced to the backend
        user.reading(5.5f, 30);
        user.reading(6.1f, 20);
        LoggedInUser.waitFor(() -> user.dario.getEventLogSynchronizer().isSyncFinished());
        user.dario.getEventLogSynchronizer().synchronize();
        setPlan("PLUS");
        LoggedInUser.waitFor(() -> menuHas(MembershipFragment.TAG));

        main.switchMenuFragment(MembershipFragment.TAG, false);
        LoggedInUser.idle();

        View screen = main.getSupportFragmentManager().findFragmentByTag(MembershipFragment.TAG).getView();
        assertTrue(texts(screen.findViewById(R.id.membership_header_view)).contains("Plus"));
        // the plan has no upgrade hook, so My plan offers no upgrade
        assertFalse(screen.findViewById(R.id.membership_header_upgrade_button).isShown());
        View strips = screen.findViewById(R.id.membership_item_strip_status);
        LoggedInUser.waitFor(() -> texts(strips).contains("48/50"));
    }

    @Test
    public void onlyTheWeeklyProgressShowsAnInfoButtonAndItShowsItsHelp() throws Exception {
        setPlan("PLUS");
        LoggedInUser.waitFor(() -> menuHas(MembershipFragment.TAG));
        main.switchMenuFragment(MembershipFragment.TAG, false);
        LoggedInUser.idle();

        View profile = main.findViewById(R.id.membership_item_profile_status_expand_view);
        assertTrue(profile.isShown());
        assertFalse(profile.findViewById(R.id.membership_item_header_info).isShown());
        LoggedInUser.tap(main.findViewById(R.id.membership_item_weekly_progress_expand_view).findViewById(R.id.membership_item_header_info));
        String help = user.dario.getDarioResources().getString("MMLast7DaysAlertMessage");
        LoggedInUser.waitFor(() -> texts(main.getWindow().getDecorView()).contains(help));
    }

    @Test
    public void theUpgradeButtonOfTheMainScreenOpensTheShopPageForThePlan() throws Exception {
        setPlan("BASIC");
        View upgrade = main.findViewById(R.id.header_upgrade_button);
        LoggedInUser.waitFor(() -> upgrade.getVisibility() == View.VISIBLE);
        StartTest.assertReads("Upgrade", main.findViewById(R.id.main_header_upgrade_button_text));
        Rect onScreen = new Rect();
        assertTrue(upgrade.getGlobalVisibleRect(onScreen));
        assertTrue(onScreen.height() >= 48 * main.getResources().getDisplayMetrics().density);

        LoggedInUser.tap(upgrade);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ExternalLinkActivity.class.getName(), opened.getComponent().getClassName());
        Uri page = Uri.parse(opened.getStringExtra("link"));
        assertEquals("shop.example.com", page.getHost());
        assertEquals("BASIC", page.getQueryParameter("plan_code"));
        assertEquals("main_screen_upgrade_link", page.getQueryParameter("source_hook"));

        // another plan with a link: one tap opens its page alone, not the old plan's too
        setPlan("STARTER");
        LoggedInUser.waitFor(() -> "STARTER".equals(membership.getMembershipModel().getType()));
        LoggedInUser.idle();
        shadowOf(main).clearNextStartedActivities();
        LoggedInUser.tap(upgrade);
        page = Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra("link"));
        assertEquals("STARTER", page.getQueryParameter("plan_code"));
        assertNull(shadowOf(main).getNextStartedActivity());

        setPlan("PLUS");
        LoggedInUser.waitFor(() -> upgrade.getVisibility() == View.GONE);
    }

    @Test
    public void withoutTheChatFeatureTheChatStaysLockedAndAPlanWithItLogsIntoTheChat() throws Exception {
        setPlan("BASIC");
        LoggedInUser.waitFor(() -> membership.getMembershipModel() != null
                && "BASIC".equals(membership.getMembershipModel().getType()));
        MembershipFeatures basic = membership.getMembershipModel().getFeatures();
        assertFalse(basic.isChatEnabled());
        assertFalse(basic.isMembershipScreenAvailable());
        assertFalse(menuHas(MembershipFragment.TAG));
        assertEquals(UPGRADE_PAGE, basic.getChatLockedLink());
        LoggedInUser.idle();
        assertEquals(LOGIN_STATE.LOGGED_OUT, chat.getLoginState());

        setPlan("PLUS");

        LoggedInUser.waitFor(() -> chat.getLoginState() == LOGIN_STATE.LOGGED_IN);
        assertTrue(menuHas(MembershipFragment.TAG));
        assertEquals("Plus", membership.getMembershipModel().getDisplayName());
        // the chat client logged in as the user, with the token that the backend signed
        assertEquals(LoggedInUser.EMAIL, chat.getMyIdentity());
        LoggedInUser.waitFor(() -> ChatServer.get().getPushTokens(LoggedInUser.EMAIL)
                .contains(FirebaseInstanceId.getInstance().getToken()));

        setPlan("BASIC");
        LoggedInUser.waitFor(() -> chat.getLoginState() == LOGIN_STATE.LOGGED_OUT);
        assertFalse(menuHas(MembershipFragment.TAG));
    }
}
