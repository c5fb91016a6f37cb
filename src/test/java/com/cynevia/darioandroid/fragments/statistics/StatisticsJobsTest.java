package com.cynevia.darioandroid.fragments.statistics;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The statistics screen (with the A1C tool where the region allows it): figures calculated from
 * the readings in the user's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class StatisticsJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        main = user.openMain();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void theDaysAverageCountAndHighestComeFromItsReadings() throws Exception {
        user.reading(5f, 2);
        user.reading(10f, 1);
        // a week ago: outside the screen's first period, the day
        user.reading(15f, 8 * 24 * 60);

        main.switchMenuFragment(StatisticsFragment.TAG, false);
        LoggedInUser.idle();

        // 90 and 180 mg/dL
        assertEquals("135", ((TextView) main.findViewById(R.id.stat_averages_blood_glucose_result)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.stat_measurement_general)
                .findViewById(R.id.stat_squareview_value)).getText().toString());
        assertEquals("180", ((TextView) main.findViewById(R.id.stat_measurement_highest_mgdl)
                .findViewById(R.id.stat_squareview_value)).getText().toString());
        // a new account's range is 4.44-6.66 mmol/L: 5 is in it, 10 above it
        assertEquals("1", ((TextView) main.findViewById(R.id.stat_measurement_inrange)
                .findViewById(R.id.stat_squareview_value)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.stat_measurement_above_range)
                .findViewById(R.id.stat_squareview_value)).getText().toString());
    }

    @Test
    public void theEstimatedA1cNeedsTwentyFiveReadings() throws Exception {
        for (int i = 1; i <= 24; i++) {
            user.reading(7f, i);
        }
        main.switchMenuFragment(StatisticsFragment.TAG, false);
        LoggedInUser.idle();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.stat_estimated_no_data).getVisibility());

        user.reading(7f, 25);
        main.switchMenuFragment(com.cynevia.darioandroid.fragments.measurement.MeasurementFragment.TAG, false);
        main.switchMenuFragment(StatisticsFragment.TAG, false);
        LoggedInUser.idle();

        // 126 mg/dL on average: (126 + 46.7) / 28.7
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.stat_estimated_calculation).getVisibility());
        assertEquals("6.0", ((TextView) main.findViewById(R.id.stat_estimated_e1c_value)).getText().toString());
    }
}
