package com.cynevia.darioandroid.fragments.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxCountController;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The inbox: messages of the user in the Firebase database, their unread counter, marking read
 * and deleting, and the Inbox screen, opened from the menu, with a notification and a message in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class InboxJobsTest {

    private LoggedInUser user;
    private DatabaseReference messages;

    @Before
    public void setUp() throws Exception {
        FirebaseDatabase.getInstance().getReference("message_types").setValue(map(
                "1", map("category", "MESSAGES", "tag", "news"),
                "2", map("category", "NOTIFICATIONS", "tag", "alert")));
        FirebaseDatabase.getInstance().getReference("messages").removeValue();
        user = new LoggedInUser();
        LoggedInUser.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        messages = FirebaseDatabase.getInstance().getReference("messages")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // the message types, which the inbox loads at sign-in and files new messages by: a message
        // that comes in before them has no category, so the tests' messages come after them
        Object inbox = user.dario.getAppComponent().getUserStateManager().getUserComponent().getInboxModel();
        Field data = inbox.getClass().getDeclaredField("fbManager");
        data.setAccessible(true);
        Object model = data.get(inbox);
        Field types = model.getClass().getDeclaredField("typeIdToTypeNameAndCategoryMap");
        types.setAccessible(true);
        LoggedInUser.waitFor(() -> {
            try {
                return !((Map<?, ?>) types.get(model)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> message(String type, String subject, Long read) {
        long added = System.currentTimeMillis() / 1000;
        Map<String, Object> message = map("type", type, "subject", subject, "text", subject, "added", added);
        if (read != null) message.put("read", read);
        return message;
    }

    private Object stored(String id, String field) throws InterruptedException {
        final Object[] value = {null};
        final boolean[] done = {false};
        messages.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.child(field).getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        LoggedInUser.waitFor(() -> done[0]);
        return value[0];
    }

    @Test
    public void theCounterShowsUnreadMessagesAndFollowsReadingAndDeleting() throws Exception {
        messages.setValue(map(
                "m1", message("1", "Weekly tip", null),
                "m2", message("1", "Old news", 1000L),
                "n1", message("2", "Time to measure", null)));
        final int[] unread = {-1, -1};
        // the main screen's counter of the header and the menu
        InboxCountController counter = new InboxCountController();
        counter.addUnreadInboxCountObserver((notifications, inboxMessages, all) -> {
            unread[0] = notifications;
            unread[1] = inboxMessages;
        });
        LoggedInUser.waitFor(() -> unread[0] == 1 && unread[1] == 1);

        inboxTabMvpContract.inboxTabInteractor inbox =
                user.dario.getAppComponent().getUserStateManager().getUserComponent().getInboxModel();
        assertEquals("Weekly tip", inbox.getMessageOfId("m1").subject);
        inbox.markMessageAsRead("m1");
        LoggedInUser.waitFor(() -> unread[1] == 0);
        assertNotNull(stored("m1", "read"));

        // opening the notifications tab reads its notifications
        counter.handleInboxNotificationsTabEntered();
        LoggedInUser.waitFor(() -> unread[0] == 0);

        inbox.deleteItem("m2");
        LoggedInUser.waitFor(() -> {
            try {
                return stored("m2", "deleted") != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        assertNull(stored("n1", "deleted"));
        counter.clear();

        // a screen's query of the loaded inbox is answered, and its callback then let go
        final boolean[] answered = {false};
        Callback<List<InboxMessageEntity>> query = new Callback<List<InboxMessageEntity>>() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(List<InboxMessageEntity> result) {
                answered[0] = true;
            }

            @Override
            public void onError(String errorText) {
            }
        };
        WeakReference<Object> kept = new WeakReference<>(query);
        inbox.getAllMessagesOfUsersForCategory(InboxTabCategory.MESSAGES, query);
        query = null;
        assertTrue(answered[0]);
        for (int i = 0; i < 20 && kept.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(kept.get());
    }

    /** The shown text view of this text under the view, or null. */
    private static TextView shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theInboxFromTheMenuReadsItsNotificationsAndATappedMessage() throws Exception {
        messages.setValue(map(
                "n1", message("2", "Time to measure", null),
                "m1", message("1", "Weekly tip", null)));
        TabDarioActivity main = user.openMain();

        // the menu's Inbox group, and its Inbox messages item
        StartTest.openFromMenu(main, InboxFragment.TAG, InboxFragment.TAG);
        View screen = main.getSupportFragmentManager().findFragmentByTag(InboxFragment.TAG).getView();
        LoggedInUser.waitFor(() -> shownText(screen, "Time to measure") != null);
        LoggedInUser.waitFor(() -> read("n1"));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.inboxtabs)).getChildAt(0);
        LoggedInUser.tap(tabs.getChildAt(InboxTabCategory.MESSAGES.ordinal()));
        // the tabs' pages slide as the display's frames draw the pager, which moves its scroll
        View pager = screen.findViewById(R.id.inboxviewpager);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        LoggedInUser.waitFor(() -> shownText(screen, "Weekly tip") != null);
        assertFalse(read("m1"));
        View row = shownText(screen, "Weekly tip");
        while (row.getId() != R.id.msg_container) {
            row = (View) row.getParent();
        }
        LoggedInUser.tap(row);
        LoggedInUser.waitFor(() -> read("m1"));
    }

    private boolean read(String id) {
        try {
            return stored(id, "read") != null;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
