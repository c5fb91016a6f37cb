package com.cynevia.darioandroid.checkUpCall;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.components.path.UriAlertPath;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Booking a check-up call: the deep link opens the popup only for a plan with the feature, and the
 * popup offers the expert's schedule that the backend gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class)
public class CheckUpCallJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        Map<String, Object> withCall = new HashMap<>();
        withCall.put("checkup_call_feature", "1");
        withCall.put("checkup_call_expert", "1");
        Map<String, Object> without = new HashMap<>();
        without.put("checkup_call_feature", "2");
        Map<String, Object> plans = new HashMap<>();
        plans.put("CARE", singleton("ROW", withCall));
        plans.put("LITE", singleton("ROW", without));
        Map<String, Object> membership = singleton("membership_plans", plans);
        membership.put("upgrade_hooks", singleton("shop", "https://shop.example.com"));
        FirebaseDatabase.getInstance().getReference("membership").setValue(membership);
        user = new LoggedInUser();
        main = user.openMain();
        LoggedInUser.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    @After
    public void tearDown() {
        if (user != null) user.stop();
    }

    private static Map<String, Object> singleton(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private boolean popupShown() {
        View popup = main.getPopupsController().getCheckUpCallPopup();
        return popup.isShown();
    }

    private void openDeepLink() {
        Dario.getUriManager().performAction(DarioUri.createInstance(null, UriAlertPath.CHECKUP, new HashMap<>()));
        LoggedInUser.idle();
    }

    @Test
    public void theDeepLinkOpensTheSchedulingOnlyForAPlanWithTheCheckUpCall() throws Exception {
        user.servers.backend.addExpert("1", "Check-up expert", "+1-800-555-0101", "America/New_York", 0, 24);
        usePlan("LITE");
        openDeepLink();
        assertFalse(popupShown());

        usePlan("CARE");
        openDeepLink();

        openScheduling();
        // the phone the user signed up with is used, its field hidden
        assertFalse(main.findViewById(R.id.check_up_popup_phone_input).isShown());
        LoggedInUser.tap(main.findViewById(R.id.check_up_popup_schedule_confirm_button));

        // the backend booked the first free hour of the expert, the popup closed
        LoggedInUser.waitFor(() -> "Schedule success".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popupShown());
    }

    @Test
    public void confirmingWithAnExpertWithoutFreeHoursClosesThePopup() throws Exception {
        user.servers.backend.addExpert("2", "Expert on leave", "+1-800-555-0102", "UTC", 0, 0);
        usePlan("CARE");
        openDeepLink();

        openScheduling();
        LoggedInUser.tap(main.findViewById(R.id.check_up_popup_schedule_confirm_button));

        LoggedInUser.waitFor(() -> !popupShown());
    }

    /** Taps the popup's schedule button once it shows; waits for the scheduling's confirm button. */
    private void openScheduling() throws InterruptedException {
        LoggedInUser.waitFor(() -> popupShown()
                && main.findViewById(R.id.check_up_popup_schedule_call_button).isShown());
        LoggedInUser.tap(main.findViewById(R.id.check_up_popup_schedule_call_button));
        LoggedInUser.waitFor(() -> main.findViewById(R.id.check_up_popup_schedule_confirm_button).isShown());
    }

    /** Sets the user's plan and waits until the app has it. */
    private void usePlan(String plan) throws InterruptedException {
        FirebaseDatabase.getInstance().getReference("user_flags")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("membership")
                .setValue(singleton("membership_plan", plan));
        LoggedInUser.waitFor(() -> {
            MembershipModel model = user.dario.getAppComponent()
                    .getUserStateManager().getUserComponent().getUserMembershipControl().getMembershipModel();
            return model != null && plan.equals(model.getType());
        });
    }
}
