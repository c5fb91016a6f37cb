package com.cynevia.darioandroid.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/** The statistics under the main screen's circle: a period's figures; a fling picks another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class StatisticsCircleTest {

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void aFlingShowsTheNextPeriodsFigures() throws Exception {
        user.reading(5f, 2);
        user.reading(10f, 1);
        user.reading(15f, 3 * 24 * 60);
        TabDarioActivity main = user.openMain();
        LoggedInUser.idle();
        // the last 24 hours: 90 and 180 mg/dL, none below the user's hypo level
        assertEquals("135", texts(main.findViewById(R.id.avg_value_input_value)).trim());
        assertTrue(text(main, R.id.measurement_count).startsWith("2 "));
        assertEquals("0", text(main, R.id.hypos_value));

        fling(main.findViewById(R.id.measurement_progress));
        LoggedInUser.idle();
        // the last 7 days
        assertEquals("180", texts(main.findViewById(R.id.avg_value_input_value)).trim());
        assertTrue(text(main, R.id.measurement_count).startsWith("3 "));
    }

    private static String text(TabDarioActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (text.matches("[0-9.]+")) {
                all.append(text);
            }
        }
        return all.toString();
    }

    /** A finger swiping across the circle from right to left. */
    private static void fling(View view) {
        View circle = view;
        while (!(circle instanceof com.cynevia.darioandroid.custom.MeasurementCircleView)) {
            circle = (View) circle.getParent();
        }
        long t = SystemClock.uptimeMillis();
        float y = circle.getHeight() / 2f;
        float right = circle.getWidth() * 0.9f;
        LoggedInUser.reach(circle).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, right * 0.1f, y, 0));
    }
}
