package com.cynevia.darioandroid.fragments.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.fragments.insulin.InsulinCalculatorFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookJobsTest;
import com.cynevia.darioandroid.fragments.logbook.list.listview.LogbookTransactionView;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.database.event.DarioEventInsulinIntake;
import com.cynevia.darioandroid.database.event.MedicationKind;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;


/** The data entry screen: what the user enters is saved to the user's database. */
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

    /** Opens data entry by the main screen's "+", and returns its entry fragment. */
    public static DataEntryFragment openEntry(TabDarioActivity main) throws InterruptedException {
        LoggedInUser.tap(main.findViewById(R.id.plus));
        LoggedInUser.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(DataEntryTransitFragment.TAG) != null);
        return entryScreen(main);
    }

    private DataEntryFragment openEntry() throws InterruptedException {
        return openEntry(main);
    }

    private DataEntryFragment entryScreen() {
        return entryScreen(main);
    }

    private static DataEntryFragment entryScreen(TabDarioActivity main) {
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
        LoggedInUser.turn(container.findViewById(R.id.rule), value);
    }

    private static <T extends View> T child(View parent, Class<T> type) {
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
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
    public void aReadingEnteredByHandIsSaved() throws Exception {
        View entry = openEntry().getView();
        LoggedInUser.tap(entry.findViewById(R.id.qde_add_glucose_manually_button));
        turn(entry.findViewById(R.id.glucose_drop_down_container), 140f);

        save();

        List<DarioTransactionEventEntity> saved = user.saved();
        assertEquals(1, saved.size());
        assertNotNull(saved.get(0).getGlucoseMeasurementEvent());
        // stored in mmol/L
        assertEquals(140f / 18f, saved.get(0).getGlucoseMeasurementEvent().getGlucoseValue(), 0.01);

        // its logbook row shows the reading, the edit and delete buttons off the row's left edge
        LogbookTransactionView row = logbookRow("140");
        LoggedInUser.idle();
        android.graphics.Rect buttons = new android.graphics.Rect();
        View section = row.findViewById(R.id.left_section);
        section.getDrawingRect(buttons);
        row.offsetDescendantRectToMyCoords(section, buttons);
        assertTrue("buttons end at " + buttons.right, buttons.right <= 0);
    }

    /** Opens the logbook from the menu's place, and returns the row that shows the value. */
    private LogbookTransactionView logbookRow(String value) throws Exception {
        main.switchMenuFragment(LogbookFragment.TAG, false);
        LoggedInUser.waitFor(() -> rowShowing(main.findViewById(R.id.log_list), value) != null);
        return rowShowing(main.findViewById(R.id.log_list), value);
    }

    /** Opens the logbook row that shows the value, by its edit button; the entry screen's glucose box. */
    private android.widget.TextView editReading(String value) throws Exception {
        LogbookTransactionView row = logbookRow(value);
        LogbookJobsTest.pullOutButtons(row);
        LoggedInUser.tap(row.findViewById(R.id.loglist_edit_event_button));
        return entryScreen().getView().findViewById(R.id.glucose_value).findViewById(R.id.fetValue);
    }

    private static LogbookTransactionView rowShowing(View view, String value) {
        if (view instanceof LogbookTransactionView) {
            android.widget.TextView label = view.findViewById(R.id.event_value_label);
            return value.equals(label.getText().toString()) ? (LogbookTransactionView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LogbookTransactionView found = rowShowing(((ViewGroup) view).getChildAt(i), value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void twoReadingsEditedFromTheLogbookEachShowTheirValueAndSaveTheRuler() throws Exception {
        user.reading(7.5f, 10);
        user.reading(5f, 5);

        // the reading's ruler is open as the screen opens, its box showing the stored value
        assertEquals("135", LoggedInUser.reach(editReading("135")).getText().toString());
        turn(entryScreen().getView().findViewById(R.id.glucose_drop_down_container), 160f);
        save();
        assertEquals(160f / 18f, user.saved().get(1).getGlucoseMeasurementEvent().getGlucoseValue(), 0.01);

        // the entry screen is used again: the second reading's box shows its own value
        assertEquals("90", LoggedInUser.reach(editReading("90")).getText().toString());
        save();
        assertEquals(2, user.saved().size());
        assertEquals(5f, user.saved().get(0).getGlucoseMeasurementEvent().getGlucoseValue(), 0.01);
    }

    @Test
    public void theDateSheetOpensOnTheEntrysDayAndKeepsIt() throws Exception {
        View entry = openEntry().getView();
        android.widget.TextView day = entry.findViewById(R.id.date_lower_text);
        String today = day.getText().toString();
        LoggedInUser.tap(entry.findViewById(R.id.date_section));
        LoggedInUser.tap(main.getPopupsController().getShownActionSheet().findViewById(R.id.close));
        assertEquals(today, day.getText().toString());
    }

    @Test
    public void aWeighingIsSavedAndBecomesTheLastWeight() throws Exception {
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
    public void burntCaloriesAreSavedAsAnEvent() throws Exception {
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
    public void aBolusIsSavedAndTheCalculatorOnlyShowsWhereItsGateAllowsIt() throws Exception {
        View entry = openEntry().getView();
        View insulinRow = child(entry.findViewById(R.id.insulin_cell),
                com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown.class);
        // the row opens from its arrow: the rest of it is the bolus cell, which picks bolus
        LoggedInUser.tap(insulinRow.findViewById(R.id.arrow));
        // the bolus ruler is the left one of the row's pair
        LoggedInUser.turn(insulinRow.findViewById(R.id.left_rule), 4f);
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

    /** The button with the text in an alert that is shown. */
    private View alertButton(String text) {
        for (Fragment alert : main.getSupportFragmentManager().getFragments()) {
            if (alert instanceof AlertDialogFragment && ((AlertDialogFragment) alert).getDialog() != null) {
                for (int id : new int[]{R.id.button_ok, R.id.button_cancel}) {
                    android.widget.TextView button = alert.getView().findViewById(id);
                    if (button != null && button.isShown() && text.contentEquals(button.getText())) {
                        return button;
                    }
                }
            }
        }
        return null;
    }

    /** Picks the row of the list sheet that the cell opens, and saves the sheet. */
    private void choose(int cell, int row) throws Exception {
        choose(main.findViewById(cell), row);
    }

    /** The same for a cell that may warn first: the warning closed. */
    private void choose(View cell, int row) throws Exception {
        LoggedInUser.tap(cell);
        if (LoggedInUser.dialog() != null) {
            LoggedInUser.tap(LoggedInUser.dialog().findViewById(R.id.button_ok));
        }
        ViewGroup sheet = (ViewGroup) main.getPopupsController().getActionSheet(DarioActionSheet.CHOOSE);
        LoggedInUser.waitFor(sheet::isShown);
        LoggedInUser.tap(((ViewGroup) sheet.findViewById(R.id.container)).getChildAt(row));
        LoggedInUser.tap(sheet.findViewById(R.id.close));
    }

    /** The diabetes profile, opened from the side menu's Settings group, in edit mode, with insulin by pen. */
    private void editDiabetesProfile() throws Exception {
        StartTest.openFromMenu(main, "3", DiabetesProfileFragment.TAG);
        LoggedInUser.tap(main.findViewById(R.id.settings_edit_button));
        choose(R.id.insulin_treatment_cell, 1);
    }

    /** Saves the profile, and goes back to the main screen by the side menu's first item. */
    private void saveProfileAndGoHome() throws Exception {
        LoggedInUser.tap(main.findViewById(R.id.done_button));
        LoggedInUser.tap(main.findViewById(R.id.menu_button));
        StartTest.frames(main);
        ListView menu = main.findViewById(R.id.left_drawer_list);
        // scrolled to the top as a finger scrolls the menu
        menu.smoothScrollToPosition(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LoggedInUser.tap(menu.getChildAt(0));
        StartTest.frames(main);
    }

    /** Turns the ruler of the sheet that shows, and saves the sheet. */
    private void setOnSheet(float value) throws Exception {
        View sheet = main.getPopupsController().getActionSheet(DarioActionSheet.SINGLE_RULE);
        LoggedInUser.waitFor(sheet::isShown);
        LoggedInUser.turn(child(sheet.findViewById(R.id.single_rule_wheel), AbstractWheel.class), value);
        LoggedInUser.tap(sheet.findViewById(R.id.close));
    }

    /** The insulin calculator's screen, once it shows. */
    private View calculatorScreen() {
        Fragment transit = main.getSupportFragmentManager().findFragmentByTag(DataEntryTransitFragment.TAG);
        for (Fragment child : transit.getChildFragmentManager().getFragments()) {
            if (child instanceof InsulinCalculatorFragment && child.isVisible()) {
                return child.getView();
            }
        }
        return null;
    }

    private String approve() {
        return user.dario.getDarioResources().getString("DPICAlertApprove");
    }

    /** The diabetes profile in edit mode, with a rapid bolus insulin, 50 mg/dL a unit and 10 g of carbs a unit for each time of day. */
    private void editCalculatorsProfile() throws Exception {
        editDiabetesProfile();
        choose(R.id.bolus_medication_cell, 0);
        // the first edit asks to approve
        int[] times = {R.id.optionButton1, R.id.optionButton2, R.id.optionButton3, R.id.optionButton4};
        for (int time : times) {
            LoggedInUser.tap(main.findViewById(time));
            LoggedInUser.tap(main.findViewById(R.id.correction_factor_cell2));
            if (time == times[0]) {
                LoggedInUser.tap(alertButton(approve()));
            }
            setOnSheet(50f);
            LoggedInUser.tap(main.findViewById(R.id.ratio_cell2));
            setOnSheet(10f);
        }
    }

    /** The calculator opened from a new entry with a reading before a meal, its carbs ruler open and turned. */
    private View calculator(float glucose, float carbs) throws Exception {
        View entry = openEntry().getView();
        LoggedInUser.tap(entry.findViewById(R.id.qde_add_glucose_manually_button));
        ViewGroup reading = entry.findViewById(R.id.glucose_drop_down_container);
        turn(reading, glucose);
        // before a meal
        LoggedInUser.reach(child(reading, com.cynevia.darioandroid.custom.MultiButtonSwitcher.class)).clickButton(1);
        View insulinRow = child(entry.findViewById(R.id.insulin_cell),
                com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown.class);
        LoggedInUser.tap(insulinRow.findViewById(R.id.arrow));
        // the bolus tab is chosen as the row opens: its calculator button
        LoggedInUser.tap(insulinRow.findViewById(R.id.right_image));
        // the calculator's warning, shown once
        if (alertButton(approve()) != null) {
            LoggedInUser.tap(alertButton(approve()));
        }
        LoggedInUser.waitFor(() -> calculatorScreen() != null);
        View calculator = calculatorScreen();
        View carbsRow = child(calculator.findViewById(R.id.carbs_cell),
                com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown.class);
        LoggedInUser.tap(carbsRow);
        turn(carbsRow, carbs);
        return calculator;
    }

    /** The dose the calculator shows, accepted and saved with the entry; the saved insulin. */
    private DarioEventInsulinIntake acceptAndSave(View calculator, float dose) throws Exception {
        assertEquals(dose, Float.parseFloat(((android.widget.TextView) calculator.findViewById(R.id.overall_value)).getText().toString()), 0.05);
        LoggedInUser.tap(calculator.findViewById(R.id.accept_button));
        StartTest.frames(main);
        save();
        DarioEventInsulinIntake insulin = user.saved().get(0).getInsulinIntakeEventList().get(0);
        assertEquals(MedicationKind.BOLUS, insulin.getMedicationKind());
        assertEquals("rapid_insulin", insulin.getMedicationType());
        assertEquals(dose, insulin.getInsulineUnits(), 0.05);
        return insulin;
    }

    @Test
    public void theCalculatorsDoseBeforeAMealIsSavedAsTheRapidBolusInsulin() throws Exception {
        editCalculatorsProfile();
        saveProfileAndGoHome();
        LoggedInUser.waitFor(() -> "rapid_insulin".equals(DBAdapter.getInstance(user.dario).getStaticData("sblm").getValue()));

        View calculator = calculator(234f, 60f);
        // each input's value reads on its row, beside its title
        for (int cell : new int[]{R.id.target_cell, R.id.current_level_cell, R.id.carbs_cell}) {
            View row = calculator.findViewById(cell);
            android.widget.TextView value = row.findViewById(R.id.fetValue);
            assertNotEquals(main.getResources().getColor(R.color.settings_menu_item_background_color), value.getCurrentTextColor());
            LoggedInUser.reach(row.findViewById(R.id.info_title));
        }
        // (234 - 100 mg/dL, the middle of the pre-meal target) / 50 + 60 g / 10
        acceptAndSave(calculator, (234f - 100f) / 50f + 60f / 10f);
    }

    /** At the default screen size, where Accept shares the screen with the open carbs ruler and the on-board row. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aSecondMealSoonAfterTheFirstGetsTheDoseLessTheInsulinOnBoard() throws Exception {
        editCalculatorsProfile();
        // the insulin duration row, after the bolus insulin's: 3 hours
        View bolusCell = main.findViewById(R.id.bolus_medication_cell);
        ViewGroup rows = (ViewGroup) bolusCell.getParent();
        choose(rows.getChildAt(rows.indexOfChild(bolusCell) + 1), 1);
        saveProfileAndGoHome();
        // stored in seconds
        LoggedInUser.waitFor(() -> "10800".equals(String.valueOf(DBAdapter.getInstance(user.dario).getStaticData("idia").getValue())));

        float first = acceptAndSave(calculator(234f, 60f), (234f - 100f) / 50f + 60f / 10f).getInsulineUnits();
        View calculator = calculator(234f, 100f);
        // minutes after the first bolus, all of it is on board, to a tenth of a unit
        float onBoard = new java.math.BigDecimal(first).setScale(1, java.math.BigDecimal.ROUND_HALF_UP).floatValue();
        acceptAndSave(calculator, (234f - 100f) / 50f + 100f / 10f - onBoard);
    }

    @Test
    public void aStoredCarbsRatioUnderTheRulersMinimumDosesAtThatMinimum() throws Exception {
        editCalculatorsProfile();
        saveProfileAndGoHome();
        LoggedInUser.waitFor(() -> "rapid_insulin".equals(DBAdapter.getInstance(user.dario).getStaticData("sblm").getValue()));
        // ratios of 0 g of carbs a unit, as another device stored them: under the ruler's 3 g
        for (String ratio : new String[]{"fci1", "fci2", "fci3", "fci4"}) {
            DBAdapter.getInstance(user.dario).setStaticData(
                    com.cynevia.darioandroid.database.event.DarioEventFactory.getNewStaticDataChangeEvent(ratio, "0", null, null));
        }
        // (234 - 100) / 50 + 15 g / 3
        acceptAndSave(calculator(234f, 15f), (234f - 100f) / 50f + 15f / 3f);
    }

    @Test
    public void aBasalInsulinTypedUnderOtherIsStoredAndNamesTheEntrysBasalTab() throws Exception {
        editDiabetesProfile();
        // the sheet's last row, "Other", asks for the name
        LoggedInUser.tap(main.findViewById(R.id.basal_medication_cell));
        ViewGroup sheet = (ViewGroup) main.getPopupsController().getActionSheet(DarioActionSheet.CHOOSE);
        LoggedInUser.waitFor(sheet::isShown);
        ViewGroup rows = sheet.findViewById(R.id.container);
        LoggedInUser.tap(rows.getChildAt(rows.getChildCount() - 1));
        AlertDialogFragment popup = (AlertDialogFragment) main.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof AlertDialogFragment).reduce((a, b) -> b).get();
        LoggedInUser.type(popup.getView().findViewById(R.id.message), "Tresiba");
        LoggedInUser.tap(popup.getView().findViewById(R.id.button_ok));
        LoggedInUser.tap(sheet.findViewById(R.id.close));
        saveProfileAndGoHome();
        LoggedInUser.waitFor(() -> "{\"name\":\"Tresiba\"}".equals(DBAdapter.getInstance(user.dario).getStaticData("sbsm").getValue()));

        View entry = openEntry().getView();
        View insulinRow = child(entry.findViewById(R.id.insulin_cell),
                com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown.class);
        LoggedInUser.tap(insulinRow.findViewById(R.id.arrow));
        LoggedInUser.tap(insulinRow.findViewById(R.id.entry_insulin_basal_container));
        // the basal tab of the row's switcher, the last one
        ViewGroup tabs = insulinRow.findViewById(R.id.button_texts);
        assertEquals("Tresiba", LoggedInUser.reach((android.widget.TextView) tabs.getChildAt(tabs.getChildCount() - 1)).getText().toString());
    }
}
