package com.cynevia.darioandroid.fragments.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.JsonInDbConverter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.metadata.MetadataDarioEventFactory;
import com.cynevia.darioandroid.utils.PeriodUtils;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Insights: last week's low readings and the hours they fall in, on the insights
 * screen and in the popup the main screen shows once a week.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class InsightsJobsTest {

    private LoggedInUser user;
    private final List<DarioEventGlucoseMeasurement> readings = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        // last week: lows on Tuesday at 3:00 and Wednesday at 4:00, a normal reading on Thursday
        reading(3f, lastWeek(1, 3));
        reading(3.2f, lastWeek(2, 4));
        reading(6f, lastWeek(3, 12));
    }

    /** Last week's Monday plus the days, at the hour. */
    private static long lastWeek(int days, int hour) {
        Calendar at = PeriodUtils.getCurrentWeekMondayTimeFromZeroHour();
        at.add(Calendar.DAY_OF_MONTH, days - 7);
        at.set(Calendar.HOUR_OF_DAY, hour);
        return at.getTimeInMillis();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** A reading as the measurement screen makes it, with the user's hypo level 3.9 mmol/L. */
    private void reading(float mmol, long dts) {
        DarioEventGlucoseMeasurement reading = DarioEventFactory.getNewGlucouseMeasurementEvent(mmol, MealReference.NONE.toString(),
                null, "", MetadataDarioEventFactory.getNewGlucoseMeasurementMetadata(mmol, 3.9f, 13.9f,
                        null, null, null, null, null, null, true).toJson(), dts);
        readings.add(reading);
    }

    /** The readings saved on this phone as the measurement screen saves them. */
    private void savedHere() throws Exception {
        for (DarioEventGlucoseMeasurement reading : readings) {
            DarioTransactionEventEntity entry = new DarioTransactionEventEntity();
            entry.addTransactionEvent(DarioEventFactory.getNewDarioTransactionEvent(null, null, "", "", reading.getDts(), null));
            entry.addGlucoseMeasurementEvent(reading);
            DBAdapter.getInstance(user.dario).addTransactionEventsSet(entry);
        }
    }

    /** The readings as another phone of the user's sends them: in a session it opens, fills and commits. */
    private void savedOnAnotherPhone() throws Exception {
        for (int i = 0; i < readings.size(); i++) {
            readings.get(i).setEid(i + 1L);
        }
        long osid = post("/log/session/", JsonInDbConverter.getCommitDataJson(user.dario)).get("osid").getAsLong();
        post("/log/push", JsonInDbConverter.getPushDataJson(osid, new ArrayList<DarioEventBase>(readings)));
        post("/log/session/" + osid, JsonInDbConverter.getCommitDataJson(user.dario));
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection request = user.http.getEventLogUrlConnection("POST", path);
        user.http.writeToPostRequest(request, body.toString());
        assertEquals(200, request.getResponseCode());
        return user.http.readFromPostResponse(request, false);
    }

    @Test
    public void theScreenShowsLastWeeksLowsAndTheirHours() throws Exception {
        savedHere();
        TabDarioActivity main = user.openMain();
        main.switchMenuFragment(InsightsFragment.TAG, false);
        LoggedInUser.idle();
        ListView weeks = main.findViewById(R.id.insights_list);
        LoggedInUser.waitFor(() -> weeks.getChildCount() > 0);

        View week = weeks.getChildAt(0);
        assertEquals("2", ((TextView) week.findViewById(R.id.insights_item_text)).getText().toString());
        assertEquals("2 low measurements this week.. 100% of them between 3:00 and 4:00",
                ((TextView) week.findViewById(R.id.insights_item_description)).getText().toString());
    }

    @Test
    public void thePopupTellsOfLastWeeksLowsOnceAWeek() throws Exception {
        // the user's reminder setting; the readings come from the user's other phone with the
        // first sync
        DarioEventFactory.setStaticDataChangeEvent("iprr", "1", null, null);
        // a third low, on Friday
        reading(2.8f, lastWeek(4, 5));
        savedOnAnotherPhone();
        TabDarioActivity main = user.openMain();
        LoggedInUser.waitFor(() -> shown(main, R.id.insights_popup_message_text));
        assertEquals("3 low measurements this week.",
                ((TextView) main.findViewById(R.id.insights_popup_message_text)).getText().toString());

        LoggedInUser.tap(main.findViewById(R.id.insights_popup_close_button));
        LoggedInUser.waitFor(() -> !shown(main, R.id.insights_popup_message_text));
        // later the same week: a new reading asks again
        main.checkAreShouldShowInsightPopup();
        LoggedInUser.idle();
        assertFalse(shown(main, R.id.insights_popup_message_text));
    }

    private static boolean shown(TabDarioActivity main, int id) {
        View view = main.findViewById(id);
        return view != null && view.isShown();
    }
}
