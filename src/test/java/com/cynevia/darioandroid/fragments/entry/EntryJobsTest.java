package com.cynevia.darioandroid.fragments.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookJobsTest;
import com.cynevia.darioandroid.fragments.logbook.list.listview.LogbookTransactionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;


/** The data entry screen (jobs C1, C5, C6, C7): what the user enters is saved to the user's database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class EntryJobsTest {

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

    /** Opens the "+" screen the way the main screen does, and returns its entry fragment. */
    private DataEntryFragment openEntry() {
        main.switchMenuFragment(DataEntryTransitFragment.TAG, false);
        LoggedInUser.idle();
        return entryScreen();
    }

    private DataEntryFragment entryScreen() {
        Fragment transit = main.getSupportFragmentManager().findFragmentByTag(DataEntryTransitFragment.TAG);
        for (Fragment child : transit.getChildFragmentManager().getFragments()) {
            if (child instanceof DataEntryFragment) {
                return (DataEntryFragment) child;
            }
        }
        throw new AssertionError("no entry screen");
    }

    /** Turns a ruler the way a swipe does, to the given value. */
    private static void turn(View container, float value) {
        AbstractWheel rule = LoggedInUser.reach(container.findViewById(R.id.rule));
        rule.setCurrentItem(((FloatRuleAdapter) rule.getViewAdapter()).convertValueToIndex(value));
        LoggedInUser.idle();
    }

    private static <T extends View> T child(View parent, Class<T> type) {
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        if (parent instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = child(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void save() {
        LoggedInUser.tap(main.findViewById(R.id.done_button));
    }

    @Test
    public void aReadingEnteredByHandIsSaved() {
        View entry = openEntry().getView();
        LoggedInUser.tap(entry.findViewById(R.id.qde_add_glucose_manually_button));
        turn(entry.findViewById(R.id.glucose_drop_down_container), 140f);

        save();

        List<DarioTransactionEventEntity> saved = user.saved();
        assertEquals(1, saved.size());
        assertNotNull(saved.get(0).getGlucoseMeasurementEvent());
        // stored in mmol/L
        assertEquals(140f / 18f, saved.get(0).getGlucoseMeasurementEvent().getGlucoseValue(), 0.01);
    }

    @Test
    public void aReadingEditedFromTheLogbookSavesTheValueTurnedOnItsRuler() throws Exception {
        user.reading(7.5f, 5);
        main.switchMenuFragment(LogbookFragment.TAG, false);
        LoggedInUser.waitFor(() -> LogbookJobsTest.row(main.findViewById(R.id.log_list)) != null);
        LogbookTransactionView row = LogbookJobsTest.row(main.findViewById(R.id.log_list));
        LogbookJobsTest.pullOutButtons(row);
        LoggedInUser.tap(row.findViewById(R.id.loglist_edit_event_button));
        // the reading's ruler is open as the screen opens
        turn(entryScreen().getView().findViewById(R.id.glucose_drop_down_container), 160f);

        save();

        List<DarioTransactionEventEntity> saved = user.saved();
        assertEquals(1, saved.size());
        assertEquals(160f / 18f, saved.get(0).getGlucoseMeasurementEvent().getGlucoseValue(), 0.01);
    }

    @Test
    public void theDateSheetOpensOnTheEntrysDayAndKeepsIt() {
        View entry = openEntry().getView();
        android.widget.TextView day = entry.findViewById(R.id.date_lower_text);
        String today = day.getText().toString();
        LoggedInUser.tap(entry.findViewById(R.id.date_section));
        LoggedInUser.tap(main.getPopupsController().getShownActionSheet().findViewById(R.id.close));
        assertEquals(today, day.getText().toString());
    }

    @Test
    public void aWeighingIsSavedAndBecomesTheLastWeight() {
        View entry = openEntry().getView();
        View weightRow = child(entry.findViewById(R.id.data_entry_weight_entry_cell),
                com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown.class);
        LoggedInUser.tap(weightRow);
        turn(weightRow, 72.5f);

        save();

        List<DarioTransactionEventEntity> saved = user.saved();
        assertEquals(1, saved.size());
        assertEquals(72.5f, saved.get(0).getWeightMeasurementEvent().getWeightValue(), 0.01);
        assertEquals("72.5", String.valueOf(DBAdapter.getInstance(user.dario).getStaticData("fwgt").getValue()));
    }

    @Test
    public void burntCaloriesAreSavedAsAnEvent() {
        View entry = openEntry().getView();
        View caloriesRow = child(entry.findViewById(R.id.burnt_calories_cell),
                com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown.class);
        LoggedInUser.tap(caloriesRow);
        turn(caloriesRow, 300f);

        save();

        List<DarioTransactionEventEntity> saved = user.saved();
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getCaloriesBurntEvents().length);
        assertEquals(300f, saved.get(0).getCaloriesBurntEvents()[0].getEnergyBurnt(), 0.01);
    }

    @Test
    public void aBolusIsSavedAndTheCalculatorOnlyShowsWhereItsGateAllowsIt() {
        View entry = openEntry().getView();
        View insulinRow = child(entry.findViewById(R.id.insulin_cell),
                com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown.class);
        // the row opens from its arrow: the rest of it is the bolus cell, which picks bolus
        LoggedInUser.tap(insulinRow.findViewById(R.id.arrow));
        // the bolus ruler is the left one of the row's pair
        AbstractWheel bolusRule = LoggedInUser.reach(insulinRow.findViewById(R.id.left_rule));
        bolusRule.setCurrentItem(((FloatRuleAdapter) bolusRule.getViewAdapter()).convertValueToIndex(4f));
        LoggedInUser.idle();
        // this user has chosen no rapid bolus insulin, so the calculator's gate keeps its button hidden
        assertEquals(View.GONE, insulinRow.findViewById(R.id.right_image).getVisibility());

        save();

        List<DarioTransactionEventEntity> saved = user.saved();
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getInsulinIntakeEventList().size());
        assertEquals(4f, saved.get(0).getInsulinIntakeEventList().get(0).getInsulineUnits(), 0.01);
        assertEquals(com.cynevia.darioandroid.database.event.MedicationKind.BOLUS,
                saved.get(0).getInsulinIntakeEventList().get(0).getMedicationKind());
    }
}
