package com.cynevia.darioandroid.fragments.weightLog;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The weight log: a graph of the weights saved over the last three months. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class WeightLogJobsTest {

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** A weight saved as the data entry screen saves it, days ago, in kg. */
    private void weight(float kg, int daysAgo) throws Exception {
        long dts = System.currentTimeMillis() - daysAgo * 24 * 3_600_000L;
        DarioTransactionEventEntity entry = new DarioTransactionEventEntity();
        entry.addTransactionEvent(DarioEventFactory.getNewDarioTransactionEvent(null, null, "", "", dts, null));
        entry.addWeightMeasurementEvent(DarioEventFactory.getNewWeightMeasurementEvent(kg, "", null, dts));
        DBAdapter.getInstance(user.dario).addTransactionEventsSet(entry);
    }

    @Test
    public void theGraphShowsOnePointADayOnAnAxisAroundThem() throws Exception {
        weight(70f, 3);
        weight(80f, 1);
        weight(81f, 1);
        TabDarioActivity main = user.openMain();
        main.switchMenuFragment(WeightLogFragment.TAG, false);
        // the graph reads the database half a second after its last change
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewGroup graph = main.findViewById(R.id.graph_view);
        TextView unit = main.findViewById(R.id.weight_log_graph_unit_text_view);

        assertEquals("(" + user.dario.getDarioResources().getString("VFkgTypeTitleLabel") + ")", unit.getText().toString());
        List<String> labels = new ArrayList<>();
        int points = 0;
        for (int i = 0; i < graph.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) graph.getChildAt(i);
            if (child.getChildCount() == 0) {
                points++;
            } else {
                labels.add(((TextView) child.getChildAt(0)).getText().toString());
            }
        }
        // the first weight of each day
        assertEquals(2, points);
        // 70 and 80 kg padded by 6 and widened to nine equal steps: 62, 65, ... 89
        assertEquals("62", labels.get(labels.size() - 10));
        assertEquals("89", labels.get(labels.size() - 1));
    }
}
