package com.cynevia.darioandroid.database.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cynevia.darioandroid.LoggedInUser;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the user's session opens, the app fetches its Firebase credentials from the backend
 * and signs in with them; the Firebase user id then reaches those who wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseSignInTest {

    private LoggedInUser user;

    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        if (user != null) {
            user.stop();
        }
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void theSessionSignsInWithTheCredentialsFromTheBackend() throws Exception {
        FirebaseDatabaseManager firebase = com.cynevia.darioandroid.Dario.getInstance().getAppComponent().getFirebaseDatabaseManager();
        assertNull(firebase.getFirebaseUserId());
        final String[] published = new String[1];
        firebase.getFirebaseUser().subscribe(uid -> published[0] = uid);

        user = new LoggedInUser();

        LoggedInUser.waitFor(() -> published[0] != null);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), published[0]);
    }
}
