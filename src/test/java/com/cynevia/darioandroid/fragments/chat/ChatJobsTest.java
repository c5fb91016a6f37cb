package com.cynevia.darioandroid.fragments.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.externallink.ExternalLinkActivity;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.twilio.chat.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat with a coach: a member whose plan has the chat opens the chat from the main screen, sees
 * the coach's group with its unread count, reads and answers in the room; on a plan with the chat
 * locked the same button opens the plan's link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class ChatJobsTest {

    private static final String COACH = "coach@example.com";

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        // each test starts with an empty chat service: the group list shows the test's own group
        Field chatServer = ChatServer.class.getDeclaredField("instance");
        chatServer.setAccessible(true);
        chatServer.set(null, null);
        Map<String, Object> membership = new HashMap<>();
        Map<String, Object> locked = new HashMap<>();
        locked.put("chat_feature", "2");
        locked.put("chat_locked_link", "shop");
        Map<String, Object> plans = new HashMap<>();
        plans.put("COACHED", Collections.singletonMap("ROW", Collections.singletonMap("chat_feature", "1")));
        plans.put("BASIC", Collections.singletonMap("ROW", locked));
        membership.put("membership_plans", plans);
        membership.put("upgrade_hooks", Collections.singletonMap("shop", "https://shop.example.com"));
        FirebaseDatabase.getInstance().getReference("membership").setValue(membership);
        user = new LoggedInUser();
        LoggedInUser.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    /**
     * The main screen opens, the backend puts the user on the plan, and the user closes the dialog
     * on top; returns the main screen's chat button once it shows.
     */
    private View openMainOnPlan(String plan) throws InterruptedException {
        main = user.openMain();
        putOnPlan(plan);
        View button = main.findViewById(R.id.main_screen_chat_badge_icon);
        LoggedInUser.waitFor(button::isShown);
        return button;
    }

    /** The backend puts the user on the plan. */
    private static void putOnPlan(String plan) {
        FirebaseDatabase.getInstance().getReference("user_flags")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("membership")
                .setValue(Collections.singletonMap("membership_plan", plan));
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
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

    /** The texts of the lists on screen (the room, once it opened over the group list). */
    private List<String> shownLists() {
        List<String> texts = new ArrayList<>();
        collectShownLists(screen(), texts);
        return texts;
    }

    private static void collectShownLists(View view, List<String> texts) {
        if (view.getId() == R.id.chat_base_recycle_view && view.isShown()) {
            texts.addAll(texts(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownLists(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View screen() {
        return main.findViewById(R.id.tab_container);
    }

    /** Taps the group in the shown group list; waits for its room to show the message. */
    private void openRoom(String group, String message) throws InterruptedException {
        RecyclerView groups = screen().findViewById(R.id.chat_base_recycle_view);
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (texts(groups.getChildAt(i)).contains(group)) {
                LoggedInUser.tap(groups.getChildAt(i));
            }
        }
        LoggedInUser.waitFor(() -> screen().findViewById(R.id.chat_room_msg_text) != null
                && shownLists().contains(message));
    }

    /** The shown list under the view, or null. */
    private static View shownList(View view) {
        if (view.getId() == R.id.chat_base_recycle_view && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's drag down the list, which scrolls it up toward older messages. */
    private static void dragDown(View list) {
        float x = list.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() * 0.1f, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, list.getHeight() * (0.1f + 0.08f * i), 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, list.getHeight() * 0.9f, 0));
    }

    @Test
    public void theCoachsGroupShowsItsUnreadMessageAndTheRoomSendsAnAnswer() throws Exception {
        String group = "Coach " + UUID.randomUUID().toString().substring(0, 6);
        String channel = ChatServer.get().createChannel(null, group, null, LoggedInUser.EMAIL, COACH);
        ChatServer.get().postMessage(channel, COACH, "How are you today?");
        View button = openMainOnPlan("COACHED");
        IChatLoginManager chat = user.dario.getAppComponent().getChatClientManager();
        LoggedInUser.waitFor(() -> chat.getLoginState() == LOGIN_STATE.LOGGED_IN);

        LoggedInUser.tap(button);
        LoggedInUser.waitFor(() -> texts(screen()).contains(group));
        List<String> list = texts(screen());
        assertTrue(list.toString(), list.contains("How are you today?"));
        assertTrue(list.toString(), list.contains("1"));

        openRoom(group, "How are you today?");

        LoggedInUser.type(screen().findViewById(R.id.chat_room_msg_text), "Fine, thanks");
        // the room's one send button, as the user sees it
        View send = screen().findViewById(R.id.chat_room_send_button);
        assertTrue(send.isShown() && "Send".contentEquals(((TextView) send).getText()));
        LoggedInUser.tap(send);

        LoggedInUser.waitFor(() -> shownLists().contains("Fine, thanks"));
    }

    @Test
    public void afterLeavingTheAppAndComingBackScrollingUpInTheRoomLoadsOlderMessages() throws Exception {
        String group = "Coach " + UUID.randomUUID().toString().substring(0, 6);
        String channel = ChatServer.get().createChannel(null, group, null, LoggedInUser.EMAIL, COACH);
        for (int i = 0; i < 25; i++) {
            ChatServer.get().postMessage(channel, COACH, "Tip " + i);
        }
        View button = openMainOnPlan("COACHED");
        IChatLoginManager chat = user.dario.getAppComponent().getChatClientManager();
        LoggedInUser.waitFor(() -> chat.getLoginState() == LOGIN_STATE.LOGGED_IN);
        LoggedInUser.tap(button);
        LoggedInUser.waitFor(() -> texts(screen()).contains(group));
        openRoom(group, "Tip 24");

        user.leaveAndReturn();
        // the user drags the room down, toward older messages, until its first message shows
        LoggedInUser.waitFor(() -> {
            View list = shownList(screen()); // none while the progress shows
            if (list != null) dragDown(list);
            return shownLists().contains("Tip 0");
        });
    }

    @Test
    public void onAPlanWithTheChatLockedTheChatButtonOpensItsLink() throws Exception {
        View button = openMainOnPlan("BASIC");
        LoggedInUser.waitFor(main.findViewById(R.id.chat_lock_icon)::isShown);

        LoggedInUser.tap(button);

        Uri page = Uri.parse(StartTest.nextStarted(ExternalLinkActivity.class, 0).getStringExtra("link"));
        assertEquals("shop.example.com", page.getHost());
        assertEquals("BASIC", page.getQueryParameter("plan_code"));
        assertEquals("chat_locked_link", page.getQueryParameter("source_hook"));
    }

    @Test
    public void afterAnUpgradeOnTheOpenMainScreenTheChatButtonOpensTheChatAndNoShopPage() throws Exception {
        View button = openMainOnPlan("BASIC");
        View lock = main.findViewById(R.id.chat_lock_icon);
        LoggedInUser.waitFor(lock::isShown);
        putOnPlan("COACHED");
        LoggedInUser.waitFor(() -> !lock.isShown());

        LoggedInUser.tap(button);

        assertEquals(ChatTransitFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
        for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(main, ExternalLinkActivity.class), started.getComponent());
        }
    }
}
