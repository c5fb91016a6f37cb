/*
 * Reads eight static properties through the base class and turns them into five two-bound target
 * ranges and two single warning levels, each wrapped as value objects tied to the stored
 * blood-glucose unit property. The view shows these values, and each row's click opens an action
 * sheet whose save callback updates the controller's arrays or numbers and refreshes that row.
 * saveData writes the arrays and numbers back into the property objects on the calling thread,
 * then persists them with a flag property on a new background thread. isDataValid compares the
 * hypo warning level with the lower bounds of four of the ranges. The property objects,
 * value-object arrays and warning numbers are shared by all these paths, so onDataReady must run
 * before any sheet, save or check uses them.
 */
package com.cynevia.darioandroid.fragments.goal.tresholds;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.TwoRulesActionSheet;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mediates between the thresholds view, the action-sheet provider and the stored static
 * properties, holding the edited values between load and save.
 */
public class DiabetesThresholdsController extends ReadStaticDataController {

    /**
     * Keys requested from the base class; onDataReady reads the same eight keys from the result
     * map, so the two lists must stay in step or a lookup returns null.
     */
    private static final String[] propertyList = new String[]{
            "aftr",
            "aprr",
            "apor",
            "abtr",
            "flga",
            "fuga",
            "agtr",
            "sglu"
    };
    /**
     * Resource lookup used for sheet titles, option lists, labels and as the context for every
     * value object this class creates.
     */
    private DarioResources res;
    /**
     * Property objects from the loaded map; the save methods write new values into them and
     * saveData persists the same instances.
     */
    private DarioEventStaticDataChange mFastingRangeProperty;
    private DarioEventStaticDataChange mPreMealRangeProperty;
    private DarioEventStaticDataChange mPostMealRangeProperty;
    private DarioEventStaticDataChange mBedTimeRangeProperty;
    private DarioEventStaticDataChange mHypoWarningProperty;
    private DarioEventStaticDataChange mHyperWarningProperty;
    private DarioEventStaticDataChange mGeneralRangeProperty;
    private DarioEventStaticDataChange mBgUnitProperty;
    /**
     * Each range array holds the lower bound at index 0 and the upper bound at index 1, matching
     * the order the save methods write into the JSON array.
     */
    private ValueObject[] mFastingRangeValueObjects = new ValueObject[2];
    private ValueObject[] mGeneralRangeValueObjects = new ValueObject[2];
    private ValueObject[] mPreMealRangeValueObjects = new ValueObject[2];
    private ValueObject[] mPostMealRangeValueObjects = new ValueObject[2];
    private ValueObject[] mBedTimeRangeValueObjects = new ValueObject[2];
    /**
     * Warning levels in system units; null until onDataReady, and it stays null if the property
     * held no number.
     */
    private Number mHypoWarningValue;
    private Number mHyperWarningValue;

    private DiabetesThresholdsView thresholdsView;
    private ActionsProvider actionsProvider;
    /**
     * Option lists for the two warning sheets, loaded from string arrays; every entry is later
     * parsed with Float.valueOf.
     */
    private List<String> mHyperWarningPropertyValues;
    private List<String> mHypoWarningPropertyValues;

    /**
     * Only loads resources and wires click listeners; no values exist until the base class
     * delivers data to onDataReady.
     */
    public DiabetesThresholdsController(DiabetesThresholdsView thresholdsView, ActionsProvider actionsProvider) {
        this.thresholdsView = thresholdsView;
        this.actionsProvider = actionsProvider;
        res = Dario.getInstance().getDarioResources();
        mHyperWarningPropertyValues = res.getStringArray("property_fuga");
        mHypoWarningPropertyValues = res.getStringArray("property_flga");
        initListeners();
    }

    /**
     * Each row listener only forwards the clicked view to its sheet method, which uses it as both
     * anchor arguments of the sheet call.
     */
    public void initListeners() {
        thresholdsView.setInfoButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info button shows a static popup and touches no threshold state.
                actionsProvider.getTabActivity()
                        .getPopupsController()
                        .showTopAlignedPopup(
                                res.getString("IPDiabetesProfileBloodTitle"),
                                res.getString("IPDiabetesProfileBloodMessage"),
                                res.getString("IPCloseButtonTitle"));
            }
        });
        thresholdsView.setFastingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFastingRangeActionSheet(view);
            }
        });
        thresholdsView.setPreMealClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreMealRangeActionSheet(view);
            }
        });
        thresholdsView.setGeneralRangeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGeneralRangeActionSheet(view);
            }
        });
        thresholdsView.setPostMealClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostMealRangeActionSheet(view);
            }
        });
        thresholdsView.setBedTimeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBedtimeRangeActionSheet(view);
            }
        });
        thresholdsView.setHypoWarningClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHypoWarningActionSheet(view);
            }
        });
        thresholdsView.setHyperWarningClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHyperWarningActionSheet(view);
            }
        });
    }

    /**
     * Supplies the key list that the base class loads before calling onDataReady.
     */
    @Override
    protected String[] getStaticPropertiesKeyList() {
        return propertyList;
    }

    /**
     * Assumes the map holds every key in propertyList; a missing warning key makes the getValue
     * calls below throw.
     */
    @Override
    protected void onDataReady(Map<String, DarioEventStaticDataChange> data) {
        // The lookup keys here repeat the strings in propertyList.
        mFastingRangeProperty = data.get("aftr");
        mPreMealRangeProperty = data.get("aprr");
        mPostMealRangeProperty = data.get("apor");
        mBedTimeRangeProperty = data.get("abtr");
        mHypoWarningProperty = data.get("flga");
        mHyperWarningProperty = data.get("fuga");
        mGeneralRangeProperty = data.get("agtr");
        mBgUnitProperty = data.get("sglu");
        // A property that holds no number leaves these fields null. Both warning sheets and
        // isDataValid check for that case.
        mHypoWarningValue = (Number) mHypoWarningProperty.getValue();
        mHyperWarningValue = (Number) mHyperWarningProperty.getValue();
        fillBgUnitDependedData();
    }

    /**
     * Rebuilds every value object from the property values as currently stored, so a second call
     * discards sheet edits not yet written by saveValues. Each range property value is cast to a
     * JsonArray, and each range falls back to the same two fixed system-unit defaults when its
     * array is short or has a null slot.
     */
    public void fillBgUnitDependedData() {
        JsonArray jsonArray = (JsonArray) mFastingRangeProperty.getValue();
        // A range with fewer than two stored elements, or with a null element, gets the default
        // pair instead of its stored bounds.
        if (jsonArray.size() < 2 || jsonArray.get(0) == null || jsonArray.get(1) == null) {
            mFastingRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 4.4444447f);
            mFastingRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 6.6666665f);
        } else {
            // Stored bounds are read as floats in system units; the factory converts them for
            // display according to the unit property.
            mFastingRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(0).getAsFloat());
            mFastingRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(1).getAsFloat());
        }

        jsonArray = (JsonArray) mPreMealRangeProperty.getValue();
        if (jsonArray.size() < 2 || jsonArray.get(0) == null || jsonArray.get(1) == null) {
            mPreMealRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 4.4444447f);
            mPreMealRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 6.6666665f);
        } else {
            mPreMealRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(0).getAsFloat());
            mPreMealRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(1).getAsFloat());
        }

        jsonArray = (JsonArray) mPostMealRangeProperty.getValue();
        if (jsonArray.size() < 2 || jsonArray.get(0) == null || jsonArray.get(1) == null) {
            mPostMealRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 4.4444447f);
            mPostMealRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 6.6666665f);
        } else {
            mPostMealRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(0).getAsFloat());
            mPostMealRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(1).getAsFloat());
        }

        jsonArray = (JsonArray) mBedTimeRangeProperty.getValue();
        if (jsonArray.size() < 2 || jsonArray.get(0) == null || jsonArray.get(1) == null) {
            mBedTimeRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 4.4444447f);
            mBedTimeRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 6.6666665f);
        } else {
            mBedTimeRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(0).getAsFloat());
            mBedTimeRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(1).getAsFloat());
        }

        jsonArray = (JsonArray) mGeneralRangeProperty.getValue();

        if (jsonArray.size() < 2 || jsonArray.get(0) == null || jsonArray.get(1) == null) {
            mGeneralRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 4.4444447f);
            mGeneralRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty, 6.6666665f);
        } else {
            mGeneralRangeValueObjects[0] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(0).getAsFloat());
            mGeneralRangeValueObjects[1] = ValueFactory.newObjectForBGLevelRangeWithInitialSIValue(res, mBgUnitProperty,
                    jsonArray.get(1).getAsFloat());
        }

        // Pushes all five ranges to the view before the warning levels, which are built from the
        // Number fields filled in onDataReady.
        thresholdsView.setFastingValues(mFastingRangeValueObjects);
        thresholdsView.setPreMealValues(mPreMealRangeValueObjects);
        thresholdsView.setPostMealValues(mPostMealRangeValueObjects);
        thresholdsView.setBedtimeValues(mBedTimeRangeValueObjects);
        thresholdsView.setGeneralValues(mGeneralRangeValueObjects);

        // Each warning level is passed to the view as a one-element array.
        ValueObject hyperWarningValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(res, mBgUnitProperty, this.mHyperWarningValue);
        thresholdsView.setHyperWarningValues(new ValueObject[]{hyperWarningValueObject});
        ValueObject hypoWarningValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(res, mBgUnitProperty, this.mHypoWarningValue);
        thresholdsView.setHypoWarningValues(new ValueObject[]{hypoWarningValueObject});
    }

    /**
     * Copies edited state into the property objects only; nothing is persisted until saveData's
     * thread runs.
     */
    private void saveValues() {
        saveFastingRange();
        savePreMealRange();
        saveGeneralRange();
        savePostMealRange();
        saveBedtimeRange();
        saveHyperWarningData();
        saveHypoWarningData();
    }

    /**
     * saveValues runs first on the caller's thread so the background thread reads properties that
     * already hold the edited values.
     */
    public void saveData() {
        saveValues();
        // Database work runs off the calling thread; saveData returns before the write finishes,
        // and it starts one new thread per call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DBAdapter db = DBAdapter.getInstance(Dario.getInstance());
                // Without a database the save is abandoned after logging, but the property objects
                // already hold the new values.
                if (db == null) {
                    DarioUtils.logE(getClass().getSimpleName() + " saveData: db = null!");
                    return;
                }
                List<DarioEventStaticDataChange> events = new ArrayList<DarioEventStaticDataChange>();
                // Each property is added only when it and its value are non-null, and each added
                // one also gets a shared-preference entry keyed by its property ID.
                appendEvent(events, mFastingRangeProperty, "set");
                appendEvent(events, mPreMealRangeProperty, "set");
                appendEvent(events, mPostMealRangeProperty, "set");
                appendEvent(events, mBedTimeRangeProperty, "set");
                appendEvent(events, mHypoWarningProperty, "set");
                appendEvent(events, mHyperWarningProperty, "set");
                appendEvent(events, mGeneralRangeProperty, "set");
                // The flag property is read from the database, its insulin-calculator-alert-shown
                // value is set to false, and it joins the batch only when it and its value are
                // non-null.
                final DarioEventStaticDataChange flagProperty = FlagPropertyUtils.getFlagProperty(db);
                FlagPropertyUtils.setInsulinCalculatorAlertShownFlagValue(flagProperty, false);
                if (flagProperty != null && flagProperty.getValue() != null) {
                    events.add(flagProperty);
                }
                // All gathered events are written in a single setStaticData call.
                db.setStaticData(events.toArray(new DarioEventStaticDataChange[events.size()]));
                // Runs after the database call, handing the hypo property to the preferences.
                Dario.getInstance().getPreferences().setHypoalertLevelFromLastLogin(mHypoWarningProperty);
            }
        }).start();
    }

    /**
     * Writes the fasting bounds as a two-element JSON array, lower then upper, in system units;
     * the other range save methods follow the same shape.
     */
    private void saveFastingRange() {
        JsonArray rangeBorders = new JsonArray();
        rangeBorders.add(new JsonPrimitive(mFastingRangeValueObjects[0].getValueInSystemUnits()));
        rangeBorders.add(new JsonPrimitive(mFastingRangeValueObjects[1].getValueInSystemUnits()));
        mFastingRangeProperty.setValue(rangeBorders);
    }

    private void savePreMealRange() {
        JsonArray rangeBorders = new JsonArray();
        rangeBorders.add(new JsonPrimitive(mPreMealRangeValueObjects[0].getValueInSystemUnits()));
        rangeBorders.add(new JsonPrimitive(mPreMealRangeValueObjects[1].getValueInSystemUnits()));
        mPreMealRangeProperty.setValue(rangeBorders);
    }

    private void saveGeneralRange() {
        JsonArray rangeBorders = new JsonArray();
        rangeBorders.add(new JsonPrimitive(mGeneralRangeValueObjects[0].getValueInSystemUnits()));
        rangeBorders.add(new JsonPrimitive(mGeneralRangeValueObjects[1].getValueInSystemUnits()));
        mGeneralRangeProperty.setValue(rangeBorders);
    }

    /**
     * Passes the upper bound before the lower bound to the sheet, and the callback stores its
     * first argument as the lower bound.
     */
    private void showFastingRangeActionSheet(View view) {
        actionsProvider.showRangeActionSheet(res.getString("DPFastingTargetRange"),
                mFastingRangeValueObjects[1], mFastingRangeValueObjects[0], new TwoRulesActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(ValueObject vo1, ValueObject vo2) {
                        // Replaces the array entries with the sheet's objects and then redraws the
                        // row from the same array.
                        mFastingRangeValueObjects[0] = vo1;
                        mFastingRangeValueObjects[1] = vo2;
                        thresholdsView.setFastingValues(mFastingRangeValueObjects);
                    }
                }, view, view);
    }

    private void showPreMealRangeActionSheet(View view) {
        actionsProvider.showRangeActionSheet(res.getString("DPPreMealTargetRange"),
                mPreMealRangeValueObjects[1], mPreMealRangeValueObjects[0], new TwoRulesActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(ValueObject vo1, ValueObject vo2) {
                        mPreMealRangeValueObjects[0] = vo1;
                        mPreMealRangeValueObjects[1] = vo2;
                        thresholdsView.setPreMealValues(mPreMealRangeValueObjects);
                    }
                }, view, view);
    }

    private void showGeneralRangeActionSheet(View view) {
        actionsProvider.showRangeActionSheet(res.getString("DPGeneralTargetRange"),
                mGeneralRangeValueObjects[1], mGeneralRangeValueObjects[0], new TwoRulesActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(ValueObject vo1, ValueObject vo2) {
                        mGeneralRangeValueObjects[0] = vo1;
                        mGeneralRangeValueObjects[1] = vo2;
                        thresholdsView.setGeneralValues(mGeneralRangeValueObjects);
                    }
                }, view, view);
    }

    private void savePostMealRange() {
        JsonArray rangeBorders = new JsonArray();
        rangeBorders.add(new JsonPrimitive(mPostMealRangeValueObjects[0].getValueInSystemUnits()));
        rangeBorders.add(new JsonPrimitive(mPostMealRangeValueObjects[1].getValueInSystemUnits()));
        mPostMealRangeProperty.setValue(rangeBorders);
    }

    private void showPostMealRangeActionSheet(View view) {
        actionsProvider.showRangeActionSheet(res.getString("DPPostMealTargetRange"),
                mPostMealRangeValueObjects[1], mPostMealRangeValueObjects[0], new TwoRulesActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(ValueObject vo1, ValueObject vo2) {
                        mPostMealRangeValueObjects[0] = vo1;
                        mPostMealRangeValueObjects[1] = vo2;
                        thresholdsView.setPostMealValues(mPostMealRangeValueObjects);
                    }
                }, view, view);
    }

    private void saveBedtimeRange() {
        JsonArray rangeBorders = new JsonArray();
        rangeBorders.add(new JsonPrimitive(mBedTimeRangeValueObjects[0].getValueInSystemUnits()));
        rangeBorders.add(new JsonPrimitive(mBedTimeRangeValueObjects[1].getValueInSystemUnits()));
        mBedTimeRangeProperty.setValue(rangeBorders);
    }

    private void showBedtimeRangeActionSheet(View view) {
        actionsProvider.showRangeActionSheet(res.getString("DPBedtimeTargetRange"),
                mBedTimeRangeValueObjects[1], mBedTimeRangeValueObjects[0], new TwoRulesActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(ValueObject vo1, ValueObject vo2) {
                        mBedTimeRangeValueObjects[0] = vo1;
                        mBedTimeRangeValueObjects[1] = vo2;
                        thresholdsView.setBedtimeValues(mBedTimeRangeValueObjects);
                    }
                }, view, view);
    }

    // hyper
    private void showHyperWarningActionSheet(View view) {
        // Without a loaded hyper level the sheet is not shown at all.
        if (mHyperWarningValue == null) {
            return;
        }
        // Reloads the option list if the constructor got none, and gives up if it is still
        // missing.
        if (mHyperWarningPropertyValues == null) {
            mHyperWarningPropertyValues = res.getStringArray("property_fuga");
        }
        if (mHyperWarningPropertyValues == null) {
            return;
        }
        // An exact text match is tried first; for example a stored Float 3.9 prints as "3.9" and
        // matches that entry.
        int index = mHyperWarningPropertyValues.indexOf(mHyperWarningValue.toString());
        if (index == -1) {
            index = 0;
            // When the text differs, such as an Integer 4 against an entry "4.0", each entry is
            // parsed and compared as a float, and the last equal entry wins. A parse failure ends
            // the loop, keeping any index found before it, or 0 if none was found.
            try {
                for (int i = 0; i < mHyperWarningPropertyValues.size(); i++) {
                    final String v = mHyperWarningPropertyValues.get(i);
                    if (Float.valueOf(v).floatValue() == mHyperWarningValue.floatValue()) {
                        index = i;
                    }
                }
            } catch (NumberFormatException e) {
                // unparsable entries leave the first item selected
            }
        }
        // The sheet shows formatted labels built from the option list, opening at the matched
        // index.
        actionsProvider.showChooseActionSheet(res.getString("DPHyperWarning"),
                convertPropertyValuesToActionSheetStrings(mHyperWarningPropertyValues), index, new ChooseActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(int index) {
                        // Only an index inside the list is accepted; the chosen entry becomes the
                        // new level and the row is redrawn from it.
                        if (index >= 0 && index < mHyperWarningPropertyValues.size()) {
                            mHyperWarningValue = Float.valueOf(mHyperWarningPropertyValues.get(index));
                            ValueObject hyperWarningValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(
                                    res,
                                    mBgUnitProperty,
                                    mHyperWarningValue);
                            thresholdsView.setHyperWarningValues(new ValueObject[]{hyperWarningValueObject});
                        }
                    }
                }, view, view);
    }

    /**
     * Reads the level back from the view; when the view has no object or no value, 0 is stored.
     */
    private void saveHyperWarningData() {
        ValueObject vo = thresholdsView.getHyperWarningValueObject();
        if (vo == null) {
            mHyperWarningValue = 0f;
        } else {
            Number value = vo.getValueInSystemUnits();
            // The hyper level passes through DarioUtils.getCorrectedGlucoseRangeValue before
            // storing, unlike the hypo level.
            mHyperWarningValue = value != null ? DarioUtils.getCorrectedGlucoseRangeValue(value.floatValue()) : 0f;
        }
        // Stores the number directly as the property value, not as a JSON array.
        mHyperWarningProperty.setValue(mHyperWarningValue);
    }

    //hypo
    private void showHypoWarningActionSheet(View view) {
        // Same flow as the hyper sheet, but only the exact text match is tried; any miss opens the
        // sheet at index 0.
        if (mHypoWarningValue == null) {
            return;
        }
        int index = mHypoWarningPropertyValues.indexOf(mHypoWarningValue.toString());
        if (index == -1) {
            index = 0;
        }
        actionsProvider.showChooseActionSheet(res.getString("DPHypoWarning"), convertPropertyValuesToActionSheetStrings(mHypoWarningPropertyValues), index, new ChooseActionSheet.OnSaveListener() {
            @Override
            public void onSave(int index) {
                if (index >= 0 && index < mHypoWarningPropertyValues.size()) {
                    mHypoWarningValue = Float.valueOf(mHypoWarningPropertyValues.get(index));
                    ValueObject hypoWarningValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(res, mBgUnitProperty, mHypoWarningValue);
                    thresholdsView.setHypoWarningValues(new ValueObject[]{hypoWarningValueObject});
                }
            }
        }, view, view);
    }

    /**
     * Mirrors saveHyperWarningData, storing the view's system-unit value as is, or 0 when absent.
     */
    private void saveHypoWarningData() {
        ValueObject vo = thresholdsView.getHypoWarningValueObject();
        if (vo == null) {
            mHypoWarningValue = 0f;
        } else {
            Number value = vo.getValueInSystemUnits();
            mHypoWarningValue = value != null ? value.floatValue() : 0f;
        }
        mHypoWarningProperty.setValue(mHypoWarningValue);
    }

    /**
     * Builds one display string per option, in list order, so sheet indexes map straight back to
     * option indexes.
     */
    private ArrayList<String> convertPropertyValuesToActionSheetStrings(List<String> propertyValues) {
        ArrayList<String> result = new ArrayList<String>();
        // A single value object, created with system value 1, is reused for every option to reach
        // the formatter and unit label; if the factory returns null the list comes back empty.
        ValueObject defaultValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(res, mBgUnitProperty, Integer.valueOf(1));
        if (defaultValueObject == null) {
            return result;
        }
        DarioFormatter formatter = defaultValueObject.getNumberFormatterForUserUnits();
        Number value;
        for (String propertyValue : propertyValues) {
            value = Float.valueOf(propertyValue);
            // An option equal to 0 is shown with the alert-off label instead of a number.
            if (value.floatValue() == 0f) {
                result.add(res.getString("SVPLowBGLevelAlertOffTitleLabel"));
            } else {
                // Each other option is set in system units, then formatted in user units with the
                // unit label appended.
                defaultValueObject.setValueInSystemUnits(value);
                result.add(formatter.format(defaultValueObject.getValueInUserUnits()) + defaultValueObject.getLabelForUserUnits());
            }
        }
        return result;
    }

    /**
     * Only forwards the resources to the view; stored values are untouched.
     */
    public void applyLocalization(DarioResources res) {
        thresholdsView.applyLocalization(res);
    }

    /**
     * Skips a null event or one with a null value; each added event records the action string in
     * shared preferences under its property ID.
     */
    private static void appendEvent(List<DarioEventStaticDataChange> events, DarioEventStaticDataChange event, final String action) {
        if (event != null && event.getValue() != null) {
            events.add(event);
            PreferencesUtils.setSharedPreference(Dario.getInstance(), event.getPropertyID(), action);
        }
    }

    /**
     * Reports true when no hypo level is loaded; otherwise each of the pre-meal, general,
     * post-meal and bedtime lower bounds must not fall below it. The fasting range is not part of
     * this check.
     */
    public boolean isDataValid() {
        if (mHypoWarningValue == null){
            return true;
        }

        // The hypo level is floored with precision 1 while each lower bound is rounded with
        // precision 1, and the two results are compared.
        float hypo = MathUtils.floor(mHypoWarningValue.floatValue(), 1);
        return checkValue(mPreMealRangeValueObjects, hypo) &&
                checkValue(mGeneralRangeValueObjects, hypo) &&
                checkValue(mPostMealRangeValueObjects, hypo) &&
                checkValue(mBedTimeRangeValueObjects, hypo);
    }

    /**
     * Only index 0, the lower bound, is compared; a missing object or a null value counts as
     * valid.
     */
    private boolean checkValue(ValueObject[] data, float fHypo) {
        if (data[0] == null) {
            return true;
        }
        Number value = data[0].getValueInSystemUnits();
        return value == null || fHypo <= MathUtils.round(value.floatValue(), 1);
    }
}
