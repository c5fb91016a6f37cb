/*
 * Binds one logbook transaction, meaning its glucose, carbs, calories, insulin, weight, tags and
 * note, onto a reusable LogbookTransactionView, and deletes every event of such a transaction from
 * the database. init must run first. It reads the sglu, sunt and scun static data once and builds
 * the shared ValueObject prototypes from which each cell derives its displayed number. initTags
 * fills the three tag lookup maps that the tag runnable reads. makeLogbookTransactionView reuses
 * the view's ViewHolder tag, resets visibility, colours and listeners for the item, and hands
 * several show or expand steps to the OnScrollFinishTask instead of running them inline. All
 * fields are static, so every row shares the same prototypes and tag maps.
 */
package com.cynevia.darioandroid.fragments.logbook.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.CaloriesDetailsView;
import com.cynevia.darioandroid.custom.LogEventTimeView.EvenTimeView;
import com.cynevia.darioandroid.custom.TagsButtonSwitcher;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventCaloriesBurnt;
import com.cynevia.darioandroid.database.event.DarioEventCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventComboCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventInsulinIntake;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioEventWeightMeasurement;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.EventPrototype.CarbsEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.LocalizationCaloriesEventPrototype;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.database.event.MedicationKind;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.logbook.eventBusEvent.LogbookDeleteActionEvent;
import com.cynevia.darioandroid.fragments.logbook.eventBusEvent.LogbookEditActionEvent;
import com.cynevia.darioandroid.fragments.logbook.list.listview.EventCell;
import com.cynevia.darioandroid.fragments.logbook.list.listview.LogbookTransactionView;
import com.cynevia.darioandroid.fragments.logbook.tools.OnScrollFinishTask;
import com.cynevia.darioandroid.fragments.logbook.tools.SingleClickListener;
import com.cynevia.darioandroid.fragments.logbook.views.CarbsDetailsView;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.belnovel.BelnovelControl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionUtils {
    /**
     * These colours are read once at class load from the application singleton, so
     * Dario.getInstance() must already return a live instance the first time this class is
     * touched.
     */
    private final static int DEFAULT_COLOR = Dario.getInstance().getResources().getColor(R.color.dario_b6);
    private final static int HYPO_COLOR = Dario.getInstance().getResources().getColor(R.color.dario_b13);
    private final static int HYPER_COLOR = Dario.getInstance().getResources().getColor(R.color.dario_b12);
    private final static int IN_RANGE_COLOR = Dario.getInstance().getResources().getColor(R.color.dario_b7);
    /**
     * This guard makes init a one-time call; forcedInit clears it so the prototypes and the cell
     * width are rebuilt.
     */
    private static boolean isInit = false;
    /**
     * This is the pixel width of note detail views, and it stays 0 until init runs.
     */
    private static int mCellWidth = 0;

    /**
     * Each prototype holds SI value 0 and the unit settings read in init, and
     * ValueFactory.valueObjectFromObject derives every displayed value from one of them. All are
     * null before init, and the glucose cell stays hidden while mGlucoseValue is null.
     */
    private static ValueObject mGlucoseValue;
    private static ValueObject mCarbsValue;
    private static ValueObject mInsulinBolusValue;
    private static ValueObject mInsulinBasalValue;
    private static ValueObject mCaloriesValue;
    private static ValueObject weightValueObjectPrototype;

    /**
     * These maps of tag definitions are keyed by tag key, and each entry is a map from which the
     * tag runnable reads "title" and "icon". They are filled by initTags and stay null until then.
     */
    private static LinkedHashMap<String, LinkedHashMap<String, Object>> mMealTags;
    private static LinkedHashMap<String, LinkedHashMap<String, Object>> mMoodTags;
    private static LinkedHashMap<String, LinkedHashMap<String, Object>> mGeneralTags;

    /**
     * Unless forcedInit resets isInit, this runs once per process. It fetches the sglu, sunt and
     * scun static records in one DB call and gives the whole map to the activity. It then builds
     * each prototype with the records it needs: carbs uses scun and sunt, glucose uses sglu,
     * weight uses sunt, and calories and both insulin prototypes use none. isInit is set last, so
     * an exception part way leaves it false and the next call starts over.
     */
    public static void init(final TabDarioActivity contextActivity) {
        if (isInit) {
            return;
        }

        mCellWidth = contextActivity.getResources().getDimensionPixelSize(R.dimen.log_list_cell_width);
        HashMap<String, DarioEventStaticDataChange> staticDataMap = contextActivity.
                getDBAdapter().
                getStaticData(new String[]{"sglu", "sunt", "scun"});
        // The activity receives the whole static-data map before any prototype is built from it.
        contextActivity.setProps(staticDataMap);
        final DarioEventStaticDataChange currentSglu = staticDataMap.get("sglu");
        final DarioEventStaticDataChange currentScun = staticDataMap.get("scun");
        final DarioEventStaticDataChange currentSunt = staticDataMap.get("sunt");

        // Every prototype starts at SI value 0 and is only a template for the per-event values
        // produced later.
        mCaloriesValue = ValueFactory.newObjectForCaloriesWithInitialSIValue(contextActivity.getRes(), 0);
        mCarbsValue = ValueFactory.newObjectForCarbsWithInitialSIValue(contextActivity.getRes(), currentScun, currentSunt, 0);
        mInsulinBolusValue = ValueFactory.newObjectForUnitsWithInitialSIValue(contextActivity.getRes(), 0);
        mInsulinBasalValue = ValueFactory.newObjectForUnitsWithInitialSIValue(contextActivity.getRes(), 0);
        mGlucoseValue = ValueFactory.newObjectForBGLevelWithInitialSIValue(contextActivity.getRes(), currentSglu, 0);
        weightValueObjectPrototype = ValueFactory.newObjectForWeightWithInitialSIValue(contextActivity.getRes(), currentSunt, 0);
        isInit = true;
    }

    /**
     * This clears the guard and reruns init, so static data is read again and every prototype and
     * the cell width are rebuilt.
     */
    public static void forcedInit(final TabDarioActivity contextActivity) {
        isInit = false;
        init(contextActivity);
    }

    /**
     * This reads the "transactionTags" option tree as meal, mood and general groups, each holding
     * a "tags" map, and stores the three inner maps. When the tree is missing it returns early and
     * keeps whatever maps were stored before.
     */
    public static void initTags(DarioResources res) {
        LinkedHashMap<String, Object> tagsMap = res.getOptions("transactionTags");
        if (tagsMap == null) {
            return;
        }
        // The option tree holds untyped maps, so each level is cast to the shape this class reads.
        LinkedHashMap<String, Object> meals = (LinkedHashMap<String, Object>) tagsMap.get("meal");
        LinkedHashMap<String, Object> moods = (LinkedHashMap<String, Object>) tagsMap.get("mood");
        LinkedHashMap<String, Object> general = (LinkedHashMap<String, Object>) tagsMap.get("general");

        mMealTags = (LinkedHashMap) meals.get("tags");
        mMoodTags = (LinkedHashMap) moods.get("tags");
        mGeneralTags = (LinkedHashMap) general.get("tags");
    }

    /**
     * This fills one list row for item, reusing view when the list passes one. If editTransaction
     * has the same id as the item's transaction, the row slides open; every other row slides back
     * to default. showMessageTask runs once before binding, and dateChangedRunnable runs only
     * after a confirmed delete succeeds. Each cell is set both when its data is present and when
     * it is absent, because a recycled view still holds what the previous item left.
     */
    public static LogbookTransactionView makeLogbookTransactionView(LogbookTransactionView view, final DarioTransactionEventEntity item, final TabDarioActivity activity, final DarioResources res, final OnScrollFinishTask task, DarioEventTransaction editTransaction, final Runnable showMessageTask, final Runnable dateChangedRunnable) {
        final DarioEventGlucoseMeasurement glucoseEvent = item.getGlucoseMeasurementEvent();
        final DarioEventCaloriesBurnt[] caloriesBurntEvents = item.getCaloriesBurntEvents();
        final List<DarioEventInsulinIntake> insulinIntakeEventList = item.getInsulinIntakeEventList();
        final DarioEventTransaction transactionEvent = item.getTransactionEvent();
        final DarioEventCarbsConsumption[] carbsConsumptionEventsArray = item.getCarbsConsumptionEventsArray();
        final DarioEventComboCarbsConsumption[] comboCarbsConsumptionEventsArray = item.getComboCarbsConsumptionEventsArray();
        JsonObject extraObject = null;
        JsonArray tagsArray = null;
        // Tags are read from metadata.data.extra.tags. Each level is null-checked, and tags is
        // used only when it is a JSON array, so other shapes show no tags.
        JsonObject metadata = transactionEvent.getMetadata();

        if (metadata != null) {
            JsonObject data = metadata.getAsJsonObject("data");
            if (data != null) {
                extraObject = data.getAsJsonObject("extra");
                if (extraObject != null) {
                    if (extraObject.get("tags") != null && extraObject.get("tags").isJsonArray()) {
                        tagsArray = extraObject.getAsJsonArray("tags");
                    }
                }
            }
        }

        if (showMessageTask != null) {
            showMessageTask.run();
        }

        // A null view means there is no row to recycle, so a fresh one is created.
        LogbookTransactionView transactionView;
        if (view == null) {
            transactionView = new LogbookTransactionView(activity);
        } else {
            transactionView = view;
        }

        ViewHolder holderRef;
        // On first bind the holder is built and stored as the view's tag, so later binds of the
        // same view skip the findViewById lookups.
        if (transactionView.getTag() == null) {
            holderRef = inflateViewsForHolder(transactionView);
        } else {
            holderRef = (ViewHolder) transactionView.getTag();
        }

        // The setting is inverted: when "LogbookDeleteGMEvent" parses as false, glucometer
        // readings lose their delete button. A null value also parses as false and so hides it. An
        // exception while reading leaves the flag false, which keeps delete shown.
        boolean isDeleteGMVisibale = false;
        try {
            isDeleteGMVisibale = !Boolean.parseBoolean(res.getDefaultValue("LogbookDeleteGMEvent"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Visibility changes only when it differs from the wanted state, so a recycled row that
        // already matches is left alone.
        if (isDeleteGMVisibale && GlucoseUtils.isGlucometerMeasurement(item.getGlucoseMeasurementEvent())) {
            if (transactionView.isDeleteImageVisible()) {
                transactionView.setDeleteInvisible();
            }
        } else {
            if (!transactionView.isDeleteImageVisible()) {
                transactionView.setDeleteVisibale();
            }
        }

        // The glucometer icon appears only when the measurement has a glucometer id. Belnovel ids
        // get their own icon.
        if (item.getGlucoseMeasurementEvent() == null) {
            holderRef.timeLabel.setGlucoImageViability(View.GONE);
        } else {
            Long glucoID = item.getGlucoseMeasurementEvent().getGlucometerID();
            if (glucoID == null) {
                holderRef.timeLabel.setGlucoImageViability(View.GONE);
            } else {
                holderRef.timeLabel.setGlucoImageViability(View.VISIBLE);
                boolean isBelnovel = BelnovelControl.isGlucometerIdBelnovel(glucoID);
                holderRef.timeLabel.setGlucoseImageResId(isBelnovel ? R.drawable.glucose_measurement_add_belnovel_scan : R.drawable.gluco_white);
            }
        }

        // This drops the expandable cells registered by the previous item; fillCarbs and
        // fillCalories register them again as needed.
        transactionView.clearExpandableCells();

        // Without an editTransaction the id stays -1, so the comparison below slides the row to
        // its default position.
        long editTransactionId = -1;

        // The holder records which transaction the row currently shows.
        holderRef.transactionEvent = transactionEvent;

        if (editTransaction != null) {
            editTransactionId = editTransaction.getId();
        }

        if (editTransactionId == transactionEvent.getId()) {
            transactionView.slideToOpenedPosition();
        } else {
            transactionView.slideToDefaultPosition();
        }

        LogbookTransactionView finalLogbookTransactionView = transactionView;

        // On edit, the bus event is posted first. The data-entry screen then opens with the
        // transaction id and, for a glucose reading, its device id, value and time, each added
        // only when not null.
        holderRef.editEvent.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                DarioEventBus.getInstance().post(new LogbookEditActionEvent());
                if (item.getTransactionEvent() != null) {
                    Bundle data = new Bundle();
                    data.putLong("edit_transaction_id", item.getTransactionEvent().getId());
                    data.putBoolean("animation_type", true);
                    if (item.getGlucoseMeasurementEvent() != null) {
                        if (item.getGlucoseMeasurementEvent().getGlucometerID() != null) {
                            data.putLong("deviceId", item.getGlucoseMeasurementEvent().getGlucometerID());
                        }
                        if (item.getGlucoseMeasurementEvent().getGlucoseValue() != null) {
                            data.putFloat("value", item.getGlucoseMeasurementEvent().getGlucoseValue());
                        }
                        if (item.getGlucoseMeasurementEvent().getDts() != null) {
                            data.putLong("time", item.getGlucoseMeasurementEvent().getDts());
                        }
                    }
                    activity.switchMenuFragment(DataEntryTransitFragment.TAG, true, data);
                }
            }
        });

        // Delete asks for confirmation first. Only the confirm runnable posts the bus event,
        // removes every event of the item and calls dateChangedRunnable. An exception from the
        // delete is logged, and the toast and refresh are skipped.
        holderRef.deleteEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getPopupsController().showAlertPopup(res.getString("MVDeleteEventAlertTitle"), res.getString("MVDeleteEventAlertBody"), new Runnable() {
                    @Override
                    public void run() {
                        DarioEventBus.getInstance().post(new LogbookDeleteActionEvent());
                        DBAdapter adapter = DBAdapter.getInstance(activity);
                        try {
                            deleteTransaction(adapter, item);
                            Toast.makeText(activity, "Deleted", Toast.LENGTH_SHORT).show();
                            if (dateChangedRunnable != null) {
                                dateChangedRunnable.run();
                            }
                        } catch (Exception e) {
                            DarioUtils.logException("exception in run: ", e.getCause());
                        }
                    }
                }, null);
            }
        });

        // The time text is formatted from the transaction's timestamp using the user's
        // preferences.
        DarioPreferences darioPreferences = Dario.getInstance().getPreferences();
        final String timeString = DarioUtils.formatEventTimeForLogList(item.getTransactionEvent().getDts(), darioPreferences);
        holderRef.timeLabel.setTime(timeString);

        // The label colour is picked in this order: hyper, then hypo, then the in-range colour
        // with a decorator chosen by the reading's ABOVE or BELOW status. For example, a reading
        // that is neither hyper nor hypo but has status BELOW gets IN_RANGE_COLOR plus the
        // list_hypo_red decorator. Without a glucose event, the label falls back to DEFAULT_COLOR
        // with no decorator.
        if (glucoseEvent != null && mGlucoseValue != null) {
            holderRef.glucoseCell.setVisibility(View.VISIBLE);
            holderRef.glucoseCell.setEventTypeIcon(R.drawable.drop);
            // The shown value is derived from the glucose prototype, so it carries the unit chosen
            // in init.
            holderRef.glucoseCell.setValue(ValueFactory.valueObjectFromObject(mGlucoseValue, glucoseEvent.getGlucoseValue()));
            boolean isHyper = DarioUtils.isGlucoseMeasurementHyper(glucoseEvent);
            boolean isHypo = DarioUtils.isGlucoseMeasurementHypo(glucoseEvent);

            if (isHyper) {
                holderRef.timeLabel.setTimeLabelBackgroundColor(HYPER_COLOR);
                holderRef.timeLabel.setDecoratorResource(0);
            } else if (isHypo) {
                holderRef.timeLabel.setTimeLabelBackgroundColor(HYPO_COLOR);
                holderRef.timeLabel.setDecoratorResource(0);
            } else {
                if (glucoseEvent.getStatus() == GlucoseUtils.Status.ABOVE) {
                    holderRef.timeLabel.setTimeLabelBackgroundColor(IN_RANGE_COLOR);
                    holderRef.timeLabel.setDecoratorResource(R.drawable.list_hypo_purple);
                } else if (glucoseEvent.getStatus() == GlucoseUtils.Status.BELOW) {
                    holderRef.timeLabel.setTimeLabelBackgroundColor(IN_RANGE_COLOR);
                    holderRef.timeLabel.setDecoratorResource(R.drawable.list_hypo_red);
                } else {
                    holderRef.timeLabel.setTimeLabelBackgroundColor(IN_RANGE_COLOR);
                    holderRef.timeLabel.setDecoratorResource(0);
                }

            }

            // The details line shows the localized title of the reading's meal reference.
            holderRef.glucoseCell.setEventDetails(MealReference.getMealReferenceTitleString(glucoseEvent.getMealReference(), res));

        } else {

            holderRef.glucoseCell.setVisibility(View.GONE);
            holderRef.timeLabel.setTimeLabelBackgroundColor(DEFAULT_COLOR);
            holderRef.timeLabel.setDecoratorResource(0);
        }

        // The popup receives the label's current colour, so this listener must be attached after
        // that colour was set above. A hidden cell keeps its old listener but cannot be tapped
        // while gone.
        if (holderRef.glucoseCell != null && holderRef.glucoseCell.getVisibility() == View.VISIBLE) {
            holderRef.glucoseCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.getPopupsController().showGMEventPopup(glucoseEvent, holderRef.timeLabel.getTimeLabelBackgroundColor());
                }
            });
        }

        // Weight, carbs, calories and insulin each either fill their own cell or hide it.
        initWeightSection(holderRef, item.getWeightMeasurementEvent());

        fillCarbs(finalLogbookTransactionView, holderRef, carbsConsumptionEventsArray, comboCarbsConsumptionEventsArray, task, activity);

        // Calories get an expandable details cell when there are several events, or a single event
        // whose metadata parses into a localization prototype. A single plain event instead has
        // its details button hidden.
        if (caloriesBurntEvents != null && caloriesBurntEvents.length > 0) {
            if (caloriesBurntEvents.length > 1) {
                fillCalories(finalLogbookTransactionView, holderRef.caloriesBurntCell, caloriesBurntEvents, task, activity);
            } else { //only one event
                LocalizationCaloriesEventPrototype prototype = LocalizationCaloriesEventPrototype.fromMetadata(caloriesBurntEvents[0].getMetadata());
                if (prototype != null) {
                    fillCalories(finalLogbookTransactionView, holderRef.caloriesBurntCell, caloriesBurntEvents, task, activity);
                } else {
                    holderRef.caloriesBurntCell.hideDetailsButton();
                }
            }

            // Showing the cell is handed to task rather than done here; a cell that is already
            // visible needs no change.
            if (holderRef.caloriesBurntCell.getVisibility() != View.VISIBLE) {
                task.addTask(new Runnable() {
                    @Override
                    public void run() {
                        holderRef.caloriesBurntCell.setVisibility(View.VISIBLE);
                    }
                });
            }
            holderRef.caloriesBurntCell.setEventTypeIcon(R.drawable.burnt_cal);
            // Energy is summed over all events before being wrapped in the calories prototype; for
            // example, events of 120, 80 and 50 show as one value of 250.
            float calories = 0;
            for (DarioEventCaloriesBurnt event : caloriesBurntEvents) {
                calories += event.getEnergyBurnt();
            }

            holderRef.caloriesBurntCell.setValue(ValueFactory.valueObjectFromObject(mCaloriesValue, calories));
        } else {
            holderRef.caloriesBurntCell.setVisibility(View.GONE);
        }

        // Events of kind BASAL go to the basal slot and every other entry goes to the bolus slot.
        // When several entries share a slot, the last one in the list is the one shown.
        DarioEventInsulinIntake insulineIntakeEventBolus = null;
        DarioEventInsulinIntake insulineIntakeEventBasal = null;

        if (insulinIntakeEventList != null) {
            for (DarioEventInsulinIntake insulineIntakeEvent : insulinIntakeEventList) {
                if (insulineIntakeEvent != null && insulineIntakeEvent.getMedicationKind() == MedicationKind.BASAL) {
                    insulineIntakeEventBasal = insulineIntakeEvent;
                } else {
                    insulineIntakeEventBolus = insulineIntakeEvent;
                }
            }
        }

        initInsulinEventCell(res, task, insulineIntakeEventBolus, holderRef.insulineIntakeBolusCell, false);
        initInsulinEventCell(res, task, insulineIntakeEventBasal, holderRef.insulineIntakeBasalCell, true);

        // The bolus cell shows its separator only when no basal cell follows it.
        if (insulineIntakeEventBolus != null) {
            holderRef.insulineIntakeBolusCell.setSeparatorVisible(insulineIntakeEventBasal == null);
        }

        // Tag cells are rebuilt on every bind, so the cells left by a recycled row are removed
        // first.
        if (holderRef.tagCells.getChildCount() > 0) {
            holderRef.tagCells.removeAllViews();
        }

        // Each tag key is looked up in the general, then mood, then meal tags, and keys found in
        // none are skipped. A tag whose icon key is missing from TAGS_ICONS_MAP gets the
        // placeholder icon. The container is shown and filled inside the task runnable, not during
        // this call.
        if (tagsArray != null && tagsArray.size() > 0) {
            JsonArray finalTagsArray = tagsArray;
            task.addTask(new Runnable() {
                @Override
                public void run() {
                    holderRef.tagCells.setVisibility(View.VISIBLE);
                    String tagKey;
                    for (int i = 0; i < finalTagsArray.size(); i++) {
                        tagKey = finalTagsArray.get(i).getAsString();
                        LinkedHashMap<String, Object> tagMap = mGeneralTags.get(tagKey);
                        if (tagMap == null) {
                            tagMap = mMoodTags.get(tagKey);
                        }
                        if (tagMap == null) {
                            tagMap = mMealTags.get(tagKey);
                        }
                        if (tagMap != null) {
                            // Each matched tag gets a new EventCell titled from the tag's "title"
                            // entry.
                            EventCell cell = new EventCell(activity);

                            cell.setTitleValue(tagMap.get("title").toString());
                            Integer icon = TagsButtonSwitcher.TAGS_ICONS_MAP.get(tagMap.get("icon"));

                            cell.setEventTypeIcon(icon == null ? R.drawable.tags_exicted_place_holder_icon_idle : icon);
                            holderRef.tagCells.addView(cell);
                        }
                    }
                }
            });
        } else {
            holderRef.tagCells.setVisibility(View.GONE);
        }

        // The note cell is found lazily. When the holder has none yet, the task looks it up by id,
        // stores it on the holder, installs the detail creator and shows it. Otherwise the stored
        // cell gets a new creator and is shown through task if hidden. In both branches the detail
        // view is a TextView mCellWidth wide holding the note.
        final String note = transactionEvent.getNote();
        if (note != null && !note.isEmpty()) {
            if (holderRef.eventNoteCell == null) {
                LogbookTransactionView finalTransactionView = transactionView;
                task.addTask(new Runnable() {
                    @Override
                    public void run() {
                        holderRef.eventNoteCell = (EventCell) finalTransactionView.findViewById(R.id.note_event_cell);
                        holderRef.eventNoteCell.setEventDetailsViewCreator(new EventCell.IEventDetailViewCreator() {
                            @Override
                            public void createView() {

                                TextView textContainer = new TextView(activity);
                                textContainer.setBackgroundResource(R.drawable.drawer_bg);
                                textContainer.setText(note);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mCellWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                                holderRef.eventNoteCell.setupEventDescriptionView(textContainer, layoutParams);
                            }
                        });
                        // Visibility is set directly here because this runnable already is the
                        // deferred step that first found the cell.
                        holderRef.eventNoteCell.showDetailsButton();
                        holderRef.eventNoteCell.setEventTypeIcon(R.drawable.tags);
                        holderRef.eventNoteCell.setVisibility(View.VISIBLE);
                        holderRef.eventNoteCell.setTitleValue(res.getString("LogbookTransactionCellNoteTitle"));
                    }
                });
            } else {
                holderRef.eventNoteCell.setEventDetailsViewCreator(new EventCell.IEventDetailViewCreator() {
                    @Override
                    public void createView() {

                        TextView textContainer = new TextView(activity);
                        textContainer.setBackgroundResource(R.drawable.drawer_bg);
                        textContainer.setText(note);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mCellWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        holderRef.eventNoteCell.setupEventDescriptionView(textContainer, layoutParams);
                    }
                });
                holderRef.eventNoteCell.showDetailsButton();
                if (holderRef.eventNoteCell.getVisibility() != View.VISIBLE) {
                    final EventCell eventCell = holderRef.eventNoteCell;
                    task.addTask(new Runnable() {
                        @Override
                        public void run() {
                            eventCell.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } else {
            // An empty or null note hides the cell only once it has been found; before that there
            // is no cell reference to hide.
            if (holderRef.eventNoteCell != null) {
                holderRef.eventNoteCell.setVisibility(View.GONE);
            }
        }

        return transactionView;
    }

    /**
     * This looks up each child view once, sets the fixed weight icon and stores the holder as the
     * view's tag. eventNoteCell is left null and is filled later by the note task.
     */
    @NonNull
    private static ViewHolder inflateViewsForHolder(LogbookTransactionView view) {
        ViewHolder holderRef;
        holderRef = new ViewHolder();
        holderRef.timeLabel = (EvenTimeView) view.findViewById(R.id.time_label);
        holderRef.glucoseCell = (EventCell) view.findViewById(R.id.glucose_measurement_event_cell);
        holderRef.carbsConsumptionCell = (EventCell) view.findViewById(R.id.carbs_consumption_event_cell);
        holderRef.insulineIntakeBolusCell = (EventCell) view.findViewById(R.id.insuline_intake_event_cell);
        holderRef.insulineIntakeBasalCell = (EventCell) view.findViewById(R.id.insuline_intake_basal_event_cell);
        holderRef.caloriesBurntCell = (EventCell) view.findViewById(R.id.calories_burnt_event_cell);
        holderRef.weightCell = (EventCell) view.findViewById(R.id.weight_measurement_event_cell);
        holderRef.weightCell.setEventTypeIcon(R.drawable.weight);
        holderRef.tagCells = (LinearLayout) view.findViewById(R.id.tags_cells);
        holderRef.editEvent = view.findViewById(R.id.loglist_edit_event_button);
        holderRef.deleteEvent = view.findViewById(R.id.loglist_delete_event_button);

        view.setTag(holderRef);
        return holderRef;
    }

    /**
     * Each stored event of the item is removed with one deleteEvent call carrying its own
     * metadata, in this order: calories, carbs, combo carbs, glucose, insulin and weight. Groups
     * that are null are skipped.
     */
    public static void deleteTransaction(DBAdapter adapter, DarioTransactionEventEntity item) {
        if (item.getCaloriesBurntEvents() != null && item.getCaloriesBurntEvents() != null)
            for (DarioEventCaloriesBurnt event : item.getCaloriesBurntEvents()) {
                adapter.deleteEvent(event, "delete from logbook", event.getMetadata());
            }
        if (item.getCarbsConsumptionEventsArray() != null)
            for (DarioEventCarbsConsumption event : item.getCarbsConsumptionEventsArray()) {
                adapter.deleteEvent(event, "delete from logbook", event.getMetadata());
            }
        if (item.getComboCarbsConsumptionEventsArray() != null)
            for (DarioEventComboCarbsConsumption event : item.getComboCarbsConsumptionEventsArray()) {
                adapter.deleteEvent(event, "delete from logbook", event.getMetadata());
            }
        if (item.getGlucoseMeasurementEvent() != null)
            adapter.deleteEvent(item.getGlucoseMeasurementEvent(), "delete from logbook", item.getGlucoseMeasurementEvent().getMetadata());

        List<DarioEventInsulinIntake> insulineIntakeEventList = item.getInsulinIntakeEventList();
        if (insulineIntakeEventList != null) {
            for (DarioEventInsulinIntake event : insulineIntakeEventList) {
                adapter.deleteEvent(event, "delete from logbook", event.getMetadata());
            }
        }

        if (item.getWeightMeasurementEvent() != null)
            adapter.deleteEvent(item.getWeightMeasurementEvent(), "delete weight from logbook", item.getWeightMeasurementEvent().getMetadata());

        // The transaction event is removed last, after all the events it groups.
        if (item.getTransactionEvent() != null)
            adapter.deleteEvent(item.getTransactionEvent(), "delete from logbook", item.getTransactionEvent().getMetadata());
    }

    /**
     * This fills one insulin cell, or hides it when there is no event. The name comes from the
     * "localization" entry of the "GlobalInsulinList" option keyed by the medication type. If that
     * is missing, the type string is parsed as JSON for its "name". If the parse fails, the
     * generic basal or bolus title is used. When the option list itself is missing, the method
     * returns before touching the cell.
     */
    private static void initInsulinEventCell(DarioResources res, OnScrollFinishTask task, DarioEventInsulinIntake insulineIntakeEvent, EventCell cellView, boolean isBasal) {
        if (insulineIntakeEvent == null) {
            cellView.setVisibility(View.GONE);
            return;
        }

        LinkedHashMap<String, Object> insulinesOptions = res.getOptions("GlobalInsulinList");
        if (insulinesOptions == null) {
            return;
        }

        String key = insulineIntakeEvent.getMedicationType();

        Map insOptions = (Map) insulinesOptions.get(key);

        String name = insOptions != null ? (String) insOptions.get("localization") : null;

        if (name == null || name.isEmpty()) {
            try {
                JSONObject insParams = new JSONObject(key == null ? "" : key);
                name = (String) insParams.get("name");
            } catch (JSONException je) {
                name = res.getString(isBasal ? "QDEBasalTitle" : "QDEBolusTitle");
            }
        }

        // A null name is shown as an empty details line.
        cellView.setEventDetails(name == null ? "" : name);
        if (cellView.getVisibility() != View.VISIBLE) {
            task.addTask(new Runnable() {
                @Override
                public void run() {
                    cellView.setVisibility(View.VISIBLE);
                }
            });
        }
        cellView.setEventTypeIcon(isBasal ? R.drawable.logbook_basel : R.drawable.logbook_bolus);

        cellView.setValue(ValueFactory.valueObjectFromObject(isBasal ? mInsulinBasalValue : mInsulinBolusValue, insulineIntakeEvent.getInsulineUnits()));

        // With no medication type, the details line shows the medication kind instead, replacing
        // the name set above.
        if (key == null || key.isEmpty()) {
            MedicationKind medicationKind = insulineIntakeEvent.getMedicationKind();
            if (medicationKind != null) {
                cellView.setEventDetails(medicationKind.toString());
            }
        }
    }

    /**
     * This registers the calories cell as expandable and gives it a creator that builds a
     * CaloriesDetailsView over all the events. Outside portrait orientation, the cell is also
     * expanded through task.
     */
    private static void fillCalories(LogbookTransactionView logbookTransactionView, final EventCell caloriesBurntCell, final DarioEventCaloriesBurnt[] caloriesBurntEvents, OnScrollFinishTask task, final TabDarioActivity mContainerActivity) {
        logbookTransactionView.addExpandableCell(caloriesBurntCell);
        caloriesBurntCell.showDetailsButton();
        caloriesBurntCell.setEventDetailsViewCreator(new EventCell.IEventDetailViewCreator() {
            @Override
            public void createView() {
                caloriesBurntCell.setupEventDescriptionView(new CaloriesDetailsView(mContainerActivity, caloriesBurntEvents));
            }
        });

        if (!DarioUtils.isOrientationPortrait(mContainerActivity)) {
            task.addTask(new Runnable() {
                @Override
                public void run() {
                    caloriesBurntCell.expand();
                }
            });
        }
    }

    /**
     * Weight is shown through the weight prototype, so it uses the unit read in init; a null event
     * hides the cell.
     */
    private static void initWeightSection(ViewHolder holder, DarioEventWeightMeasurement event) {
        if (event != null) {
            holder.weightCell.setVisibility(View.VISIBLE);
            holder.weightCell.setValue(ValueFactory.valueObjectFromObject(weightValueObjectPrototype, event.getWeightValue()));
        } else {
            holder.weightCell.setVisibility(View.GONE);
        }
    }

    /**
     * Only plain carbs events decide whether the cell shows; combo events are passed along only
     * for the details view. The shown value is the sum of net weights, so events of 30 and 15 show
     * 45.
     */
    private static void fillCarbs(LogbookTransactionView logbookTransactionView, ViewHolder holderRef, final DarioEventCarbsConsumption[] carbsConsumptionEvents, final DarioEventComboCarbsConsumption[] comboCarbsConsumptionEventsArray, OnScrollFinishTask task, final TabDarioActivity mContainerActivity) {
        if (carbsConsumptionEvents != null && carbsConsumptionEvents.length > 0) {
            final EventCell carpsConsumptionCell = holderRef.carbsConsumptionCell;
            logbookTransactionView.addExpandableCell(carpsConsumptionCell);
            if (carpsConsumptionCell.getVisibility() != View.VISIBLE) {
                task.addTask(new Runnable() {
                    @Override
                    public void run() {
                        carpsConsumptionCell.setVisibility(View.VISIBLE);
                    }
                });
            }
            carpsConsumptionCell.setEventTypeIcon(R.drawable.data_entry_carbs_icon);
            float carbs = 0;
            for (DarioEventCarbsConsumption event : carbsConsumptionEvents) {
                carbs += event.getCarbsNetWeight();
            }

            carpsConsumptionCell.setValue(ValueFactory.valueObjectFromObject(mCarbsValue, carbs));

            carpsConsumptionCell.setEventDetailsViewCreator(new EventCell.IEventDetailViewCreator() {
                @Override
                public void createView() {
                    carpsConsumptionCell.setupEventDescriptionView(new CarbsDetailsView(mContainerActivity, carbsConsumptionEvents, comboCarbsConsumptionEventsArray));
                }
            });

            holderRef.carbsConsumptionCell.showDetailsButton();

            if (!DarioUtils.isOrientationPortrait(mContainerActivity)) {
                task.addTask(new Runnable() {
                    @Override
                    public void run() {
                        carpsConsumptionCell.expand();
                    }
                });
            }

            // A single carbs event keeps its details button if it is not quick carbs, or if its
            // metadata has an externalData array whose first item has a non-empty id. A missing
            // prototype counts as quick carbs, so one entry with no metadata hides the button.
            if (carbsConsumptionEvents.length == 1) {
                JsonObject metadata = carbsConsumptionEvents[0].getMetadata();
                CarbsEventPrototype prototypeForCarb = CarbsEventPrototype.fromMetadata(metadata);
                boolean isQuickCarbs = prototypeForCarb != null ? prototypeForCarb.kCarbsEventPrototypeIsQuickCarbsKey : true;
                if (isQuickCarbs) {
                    if (metadata == null) {
                        holderRef.carbsConsumptionCell.hideDetailsButton();
                    } else {
                        JsonArray canonicalTaxonomy = metadata.getAsJsonArray("externalData");
                        if (canonicalTaxonomy != null && canonicalTaxonomy.size() > 0 && canonicalTaxonomy.get(0) != null) {
                            // The first externalData item is cast to JsonObject, and its id is
                            // read only when present and not JSON null.
                            JsonObject meta = (JsonObject) canonicalTaxonomy.get(0);
                            String value = meta.get("id") != null && !meta.get("id").isJsonNull() ? meta.get("id").getAsString() : null;
                            if (value == null || value.isEmpty()) {
                                holderRef.carbsConsumptionCell.hideDetailsButton();
                            }
                        } else {
                            holderRef.carbsConsumptionCell.hideDetailsButton();
                        }
                    }
                }
            }

        } else {
            holderRef.carbsConsumptionCell.setVisibility(View.GONE);
        }
    }

    /**
     * This holder caches the child views of one row plus the transaction it shows. eventNoteCell
     * stays null until the note task finds it.
     */
    static class ViewHolder {
        EvenTimeView timeLabel;
        EventCell glucoseCell;
        EventCell carbsConsumptionCell;
        EventCell insulineIntakeBolusCell;
        EventCell insulineIntakeBasalCell;
        EventCell caloriesBurntCell;
        EventCell weightCell;
        EventCell eventNoteCell;
        LinearLayout tagCells;
        View editEvent;
        View deleteEvent;
        DarioEventTransaction transactionEvent;
    }
}
