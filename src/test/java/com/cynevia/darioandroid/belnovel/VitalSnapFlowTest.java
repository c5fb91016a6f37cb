package com.cynevia.darioandroid.belnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnovel.mobile.ocr.OCREngine;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.fragments.entry.DataEntryFragment;
import com.cynevia.darioandroid.fragments.entry.EntryJobsTest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The data entry screen's camera button, shown when the membership plan has the camera
 * reading feature, runs the peripheral list, the instructions and the scan screen, and the value
 * read from the meter's display comes back into the glucose entry.
 */
@RunWith(RobolectricTestRunner.class)
public class VitalSnapFlowTest {

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signOut();
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        OCREngine.pointAt(null);
        // the database stand-in lives as long as the JVM: leave no plan behind for other tests
        FirebaseDatabase.getInstance().getReference("membership").removeValue();
        FirebaseDatabase.getInstance().getReference("user_flags").removeValue();
        user.stop();
        FirebaseAuth.getInstance().signOut();
    }

    /** The membership data the app reads: a plan with the feature on, and the user on that plan. */
    private static void putUserOnAPlanWithTheCameraReading(String uid) {
        Map<String, Object> plan = new HashMap<>();
        plan.put("display_name", "Plus");
        plan.put("ROW", Collections.singletonMap("vital_snap_feature", "1"));
        Map<String, Object> membership = new HashMap<>();
        membership.put("membership_plans", Collections.singletonMap("PLUS", plan));
        membership.put("upgrade_hooks", Collections.singletonMap("membership_upgrade_hook", "https://127.0.0.1/upgrade"));
        FirebaseDatabase.getInstance().getReference("membership").setValue(membership);
        FirebaseDatabase.getInstance().getReference("user_flags").child(uid).child("membership")
                .setValue(Collections.singletonMap("membership_plan", "PLUS"));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void theMeterValueReadByTheCameraBecomesTheGlucoseEntry() throws Exception {
        LoggedInUser.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        TabDarioActivity main = user.openMain();
        DataEntryFragment entry = EntryJobsTest.openEntry(main);
        View scan = entry.getView().findViewById(R.id.qde_add_glucose_belnovel_button);
        // without the plan feature there is no camera reading
        assertEquals(View.GONE, scan.getVisibility());
        putUserOnAPlanWithTheCameraReading(FirebaseAuth.getInstance().getCurrentUser().getUid());
        LoggedInUser.waitFor(() -> scan.getVisibility() == View.VISIBLE);

        LoggedInUser.tap(scan);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectPeripheralActivity.class.getName(), request.intent.getComponent().getClassName());
        SelectPeripheralActivity select = Robolectric.buildActivity(SelectPeripheralActivity.class, request.intent).setup().get();
        RecyclerView list = select.findViewById(R.id.activity_select_peripheral_list);
        // the first row is the heading, the second the first glucose meter by name (id 3)
        LoggedInUser.tap(list.findViewHolderForAdapterPosition(1).itemView);
        // kept as the most recent choice for the next time
        assertEquals("3", user.dario.getPreferences().getBelnovelRecentPeripherals());

        VitalSnapInstructionsActivity instructions = follow(select, VitalSnapInstructionsActivity.class);
        LoggedInUser.tap(instructions.findViewById(R.id.vitalsnap_instructions_ready_button));
        shadowOf((Application) user.dario).grantPermissions(Manifest.permission.CAMERA);
        VitalSnapActivity scanScreen = follow(instructions, VitalSnapActivity.class);
        // a display the reader can't read offers nothing to accept
        OCREngine.pointAt("HI");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(scanScreen.findViewById(R.id.vitalsnap_result_accept_button).isShown());
        OCREngine.pointAt("112");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("112\nmg/dL", ((TextView) scanScreen.findViewById(R.id.vitalsnap_result_value_text)).getText().toString());

        LoggedInUser.tap(scanScreen.findViewById(R.id.vitalsnap_result_accept_button));
        // the result goes back, past the screens that forwarded it, to the data entry
        assertEquals(Activity.RESULT_OK, shadowOf(scanScreen).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanScreen).getResultIntent());
        LoggedInUser.idle();
        LoggedInUser.tap(main.findViewById(R.id.done_button));

        List<DarioTransactionEventEntity> saved = DBAdapter.getInstance(user.dario).getTransactionEventEntities(10L);
        assertEquals(1, saved.size());
        DarioEventGlucoseMeasurement reading = saved.get(0).getGlucoseMeasurementEvent();
        // stored in the system unit, mmol/L
        assertEquals(112 / 18f, reading.getGlucoseValue(), 0.01);
        assertTrue(BelnovelControl.isGlucometerIdBelnovel(reading.getGlucometerID()));
        assertEquals(3, (reading.getGlucometerID() >> 8) & 0xFF);
    }
}
