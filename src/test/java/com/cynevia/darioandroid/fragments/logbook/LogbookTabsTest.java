package com.cynevia.darioandroid.fragments.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.chart.ChartDrop;
import com.cynevia.darioandroid.fragments.logbook.chart.LogbookChartView;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookFragmentHeaderSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The logbook's other tabs: the timeline and the chart of the saved readings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class LogbookTabsTest {

    private LoggedInUser user;
    private TabDarioActivity main;
    private LogbookFragmentHeaderSection header;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        user.reading(5f, MealReference.BEFORE, 2);
        user.reading(10f, MealReference.AFTER, 1);
        main = user.openMain();
        main.switchMenuFragment(LogbookFragment.TAG, false);
        LoggedInUser.idle();
        header = (LogbookFragmentHeaderSection) main.findViewById(R.id.logbook_header);
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void theTimelineShowsTodayWithItsDropsAndAverage() throws Exception {
        ListView days = openTimeline(1);

        View today = days.getChildAt(0);
        assertEquals(2, ((ViewGroup) today.findViewById(R.id.drops_area)).getChildCount());
        // 90 and 180 mg/dL
        assertTrue(texts(today.findViewById(R.id.timeline_headline_avg_value_input_value)).contains("135"));
    }

    @Test
    public void aTimeOfDayTappedMarksItsPartOfEachDayAndATapAgainClearsIt() throws Exception {
        ListView days = openTimeline(1);

        LoggedInUser.tap(main.findViewById(R.id.timeline_day));
        LoggedInUser.waitFor(() -> color(days.getChildAt(0).findViewById(R.id.timeline_selection_invert)) == Color.WHITE);
        LoggedInUser.idle();
        View drops = days.getChildAt(0).findViewById(R.id.drops_area);
        View left = days.getChildAt(0).findViewById(R.id.timeline_selection_left);
        View band = days.getChildAt(0).findViewById(R.id.timeline_selection_invert);
        View right = days.getChildAt(0).findViewById(R.id.timeline_selection_right);
        // the day: the middle two of the eight parts of the drops' width (less 2% margins), at their height, dimmed beside it
        assertEquals(drops.getTop(), band.getTop());
        assertEquals(drops.getHeight(), band.getHeight());
        assertEquals(drops.getWidth() * 0.96f / 4, band.getWidth(), 1);
        assertEquals(drops.getLeft() + drops.getWidth() / 2f, (band.getLeft() + band.getRight()) / 2f, 2);
        assertEquals(band.getLeft(), left.getRight());
        assertEquals(band.getRight(), right.getLeft(), 1);
        assertEquals(drops.getHeight(), left.getHeight());
        assertEquals(main.getResources().getColor(R.color.time_line_dimmed_selection_color), color(right));

        LoggedInUser.tap(main.findViewById(R.id.timeline_day));
        LoggedInUser.waitFor(() -> color(days.getChildAt(0).findViewById(R.id.timeline_selection_invert)) == Color.TRANSPARENT
                && color(days.getChildAt(0).findViewById(R.id.timeline_selection_left)) == Color.TRANSPARENT
                && color(days.getChildAt(0).findViewById(R.id.timeline_selection_right)) == Color.TRANSPARENT);
    }

    @Test
    public void theNightBandCoversANightReadingsDrop() throws Exception {
        // 02:35 the day before yesterday
        java.util.Calendar night = java.util.Calendar.getInstance();
        night.add(java.util.Calendar.DATE, -2);
        night.set(java.util.Calendar.HOUR_OF_DAY, 2);
        night.set(java.util.Calendar.MINUTE, 35);
        user.reading(6f, (int) ((System.currentTimeMillis() - night.getTimeInMillis()) / 60_000L));
        ListView days = openTimeline(2);

        LoggedInUser.tap(main.findViewById(R.id.timeline_night1));
        LoggedInUser.waitFor(() -> color(days.getChildAt(1).findViewById(R.id.timeline_selection_invert)) == Color.WHITE);
        LoggedInUser.idle();
        View drop = ((ViewGroup) days.getChildAt(1).findViewById(R.id.drops_area)).getChildAt(0);
        View band = days.getChildAt(1).findViewById(R.id.timeline_selection_invert);
        float x = (drop.getLeft() + drop.getRight()) / 2f;
        assertTrue("drop at " + x + ", band " + band.getLeft() + ".." + band.getRight(), band.getLeft() <= x && x <= band.getRight());
        assertEquals(band.getRight(), days.getChildAt(1).findViewById(R.id.timeline_selection_right).getLeft());
    }

    /** The timeline tab, tapped; its list once it shows that many days. */
    private ListView openTimeline(int dayCount) throws InterruptedException {
        LoggedInUser.reach(header.getMultiButtonsSwitcher()).clickButton(LogbookTab.TIMELINE.ordinal());
        LoggedInUser.idle();
        ListView days = (ListView) main.findViewById(R.id.days_list);
        LoggedInUser.waitFor(() -> days.getChildCount() >= dayCount);
        return days;
    }

    private static int color(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : Color.TRANSPARENT;
    }

    @Test
    public void theChartShowsAReadingOnATapAndTheFilterKeepsItsMealOnly() throws Exception {
        LogbookChartView chart = openChart();
        assertEquals("180", tap(chart, points(chart).get(1)));

        // the filter's "Pre meal"
        header.getTypeSwitcher().setItemSelected(2);
        LoggedInUser.waitFor(() -> points(chart).size() == 1);
        assertEquals("90", tap(chart, points(chart).get(0)));
    }

    @Test
    public void theOldestDropShowsItsReadingOnTheFirstTap() throws Exception {
        LogbookChartView chart = openChart();
        assertEquals("90", tap(chart, points(chart).get(0)));
    }

    /** Opens the chart tab and waits for its two drops. */
    private LogbookChartView openChart() throws Exception {
        LoggedInUser.reach(header.getMultiButtonsSwitcher()).clickButton(LogbookTab.CHART.ordinal());
        LoggedInUser.idle();
        LogbookChartView chart = find(main.findViewById(R.id.type_content), LogbookChartView.class);
        LoggedInUser.waitFor(() -> points(chart).size() == 2);
        return chart;
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<ChartDrop> points(LogbookChartView chart) {
        try {
            java.lang.reflect.Field points = LogbookChartView.class.getDeclaredField("mPoints");
            points.setAccessible(true);
            java.util.List<ChartDrop> list = (java.util.List<ChartDrop>) points.get(chart);
            return list == null ? java.util.Collections.emptyList() : list;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps next to the drop, as a finger does; returns the value the chart's popup shows. */
    private static String tap(LogbookChartView chart, ChartDrop drop) throws Exception {
        java.lang.reflect.Field left = LogbookChartView.class.getDeclaredField("mLeftEdgePixel");
        left.setAccessible(true);
        float x = drop.x - left.getInt(chart) + 1;
        long now = android.os.SystemClock.uptimeMillis();
        LoggedInUser.reach(chart).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, drop.y, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, drop.y, 0));
        View popup = chart.findViewById(R.id.popup);
        LoggedInUser.waitFor(() -> popup.getVisibility() == View.VISIBLE);
        return ((TextView) popup.findViewById(R.id.value)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }
}
