package com.cynevia.darioandroid.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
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

import java.util.HashMap;
import java.util.Map;

/**
 * In-app messages: a new message of the in-app type in the user's Firebase inbox pops up on the
 * main screen once and is consumed; one that waited too long is consumed without showing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class InAppJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;
    private DatabaseReference messages;

    @Before
    public void setUp() throws Exception {
        FirebaseDatabase.getInstance().getReference("messages").removeValue();
        user = new LoggedInUser();
        main = user.openMain();
        LoggedInUser.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        messages = FirebaseDatabase.getInstance().getReference("messages")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
    }

    private void addInApp(String id, String subject, long addedSeconds) {
        Map<String, Object> message = new HashMap<>();
        message.put("type", "90");
        message.put("subject", subject);
        message.put("text", "Book your check-up call");
        message.put("link", "lsi-dario://alert/checkup");
        message.put("link_text", "Book");
        message.put("added", addedSeconds);
        messages.child(id).setValue(message);
    }

    private Object deletedStamp(String id) throws InterruptedException {
        final Object[] value = {null};
        final boolean[] done = {false};
        messages.child(id).child("deleted").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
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

    private TextView popupTitle() {
        return main.findViewById(R.id.in_app_popup_title);
    }

    @Test
    public void aNewInAppMessagePopsUpOnceAndAnExpiredOneIsOnlyConsumed() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        addInApp("old", "Old offer", now - 3600);
        LoggedInUser.waitFor(() -> {
            try {
                return deletedStamp("old") != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        TextView title = popupTitle();
        assertFalse(title != null && title.isShown() && "Old offer".equals(title.getText().toString()));

        addInApp("new", "Check-up time", now);

        LoggedInUser.waitFor(() -> popupTitle() != null && popupTitle().isShown()
                && "Check-up time".equals(popupTitle().getText().toString()));
        assertEquals("Book your check-up call",
                ((TextView) main.findViewById(R.id.in_app_popup_message)).getText().toString());
        assertNotNull(deletedStamp("new"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.in_app_popup_action_button).getVisibility());
    }
}
