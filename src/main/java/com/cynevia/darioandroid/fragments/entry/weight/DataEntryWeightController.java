/*
 * Drives the weight row of the data-entry screen: a drop-down row that shows a weight ValueObject
 * and a ruler wheel that edits it. The constructor reads the unit setting "sunt" and the last
 * weight "fwgt" from static data, then init builds the row's value and the ruler. check must run
 * before the ruler is read, since it gives the ruler its adapter, moves the ruler to the current
 * value and hooks ruler changes to the data checker. saveWeight writes the value back both as a
 * measurement event and as the new default weight.
 */
package com.cynevia.darioandroid.fragments.entry.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.WheelViewAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueViewRow;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.fragments.entry.DataEntryFragment;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.UnitUtils;

public class DataEntryWeightController {
    protected LeftSlidableItemView weightItemView;
    private DataEntryInsulinController.DataEntryControlProvider controlProvider;
    /**
     * True until the first check call, which forces a fresh value object at the default weight and
     * sets the ruler adapter.
     */
    private boolean isFirstEntry = true;
    private AbstractWheel weightRulerView;
    private DataEntryValueObjectRowWithDropDown weightDropDownRow;
    private DarioEventStaticDataChange unitProperty;
    /**
     * Default weight in system units; taken from "fwgt" when that value is a Number, otherwise 60.
     */
    private float defaultWeightValue;

    public DataEntryWeightController(LeftSlidableItemView weightItemView, DataEntryInsulinController.DataEntryControlProvider controlProvider) {
        this.controlProvider = controlProvider;
        this.weightItemView = weightItemView;

        weightDropDownRow = new DataEntryValueObjectRowWithDropDown(weightItemView.getContext());
        weightDropDownRow.initSlidableView(this.weightItemView);
        weightDropDownRow.setImageResource(R.drawable.weight);
        unitProperty = controlProvider.getDbAdapter().getStaticData("sunt");
        DarioEventStaticDataChange weightProperty = controlProvider.getDbAdapter().getStaticData("fwgt");
        if (weightProperty != null && weightProperty.getValue() instanceof Number) {
            defaultWeightValue = ((Number)weightProperty.getValue()).floatValue();
        } else defaultWeightValue = 60;

        // Runs last because init builds the value object from unitProperty.
        init(this.weightItemView.getContext());
    }

    private void init(Context context) {
        // Starts with a value object whose value is null; check later fills it with the default
        // weight.
        if (weightDropDownRow.getValueObject() == null) {
            ValueObject weightValueObject = initNewValueObject(null);
            callSomeKindOfHackNoIdeaWhyItWorks(weightValueObject);
            weightDropDownRow.setValue(weightValueObject);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.data_entry_rule, null);
        weightRulerView = (AbstractWheel) rootView.findViewById(R.id.rule);
        // Maps the wheel index back to a value and pushes it as text into the row; check later
        // replaces this listener.
        weightRulerView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                WheelViewAdapter viewAdapter = wheel.getViewAdapter();
                float value = ((FloatRuleAdapter) viewAdapter).convertIndexToValue(newValue);
                weightDropDownRow.updateValueObjectFromText(String.valueOf(value));
            }
        });

        weightDropDownRow.hideRightImage();
        weightDropDownRow.addViewToDropDownContainer(rootView);
        DataEntryFragment.setAntiSlidableOnTouchListener(weightDropDownRow, weightItemView);
    }

    public void setValue(ValueObject valueObject) {
        weightDropDownRow.setValue(valueObject);
    }

    public boolean isNull() {
        ValueObject valueObject = weightDropDownRow.getValueObject();
        return valueObject == null;
    }

    /**
     * Validity is decided by DataEntryFragment.isRowEnabled on the current value object.
     */
    public boolean isValid() {
        ValueObject valueObject = getWeightValueObject();
        return DataEntryFragment.isRowEnabled(valueObject);
    }

    public ValueObject getWeightValueObject() {
        return weightDropDownRow.getValueObject();
    }

    /**
     * Returns null when there is no value object or when it holds no system-unit value.
     */
    public Float getWeightValueInCiUnits() {
        ValueObject valueObject = getWeightValueObject();
        if (valueObject == null || valueObject.getValueInSystemUnits() == null) return null;
        Number value = valueObject.getValueInSystemUnits();
        return value.floatValue();
    }

    private ValueObject initNewValueObject(Number value) {
        return ValueFactory.newObjectForWeightWithInitialSIValue(Dario.getRes(), unitProperty, value);
    }

    /**
     * On the first call, or when the row is empty, a new value object at the default weight
     * replaces the current one and the ruler gets its adapter from the control provider. Later
     * calls keep the user's value.
     */
    public void check(final DataEntryFragment.DataChecker dataChecker) {
        ValueObject valueObject = weightDropDownRow.getValueObject();
        if (valueObject == null || isFirstEntry) {
            isFirstEntry = false;
            valueObject = initNewValueObject(defaultWeightValue);
            callSomeKindOfHackNoIdeaWhyItWorks(valueObject);
            weightDropDownRow.setValue(valueObject);
            controlProvider.setAdapterToRule(weightRulerView, valueObject);
        }
        // A value object that exists but holds no value falls back to the default weight.
        if (valueObject.getValueInSystemUnits() == null) valueObject.setValueInSystemUnits(defaultWeightValue);
        weightDropDownRow.setValue(valueObject);
        // The cast to FloatRuleAdapter relies on the adapter set in the first-call branch above.
        // The ruler works in user units while the default weight is in system units, so the
        // user-unit value is converted to an index.
        weightRulerView.setCurrentItem(((FloatRuleAdapter) weightRulerView.getViewAdapter()).convertValueToIndex(valueObject.getValueInUserUnits().floatValue()));


        // Dropping every listener first stops repeated check calls from stacking listeners, and it
        // also removes the one added in init.
        weightRulerView.removeAllChangingListeners();

        weightRulerView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                WheelViewAdapter viewAdapter = wheel.getViewAdapter();
                float value = ((FloatRuleAdapter) viewAdapter).convertIndexToValue(newValue);
                weightDropDownRow.updateValueObjectFromText(String.valueOf(value));
                // Every ruler move now also re-runs the weight check.
                dataChecker.checkWeight();
            }
        });

        // Runs the check once so the current value is checked right away, without waiting for a
        // ruler move.
        dataChecker.checkWeight();
    }

    /**
     * Does nothing when there is no weight. Otherwise it adds a weight event at the given time and
     * stores the same value as the default for the next entry.
     */
    public void saveWeight(DarioTransactionEventEntity newEntity, long timeInMills, DBAdapter adapter) {
        ValueObject weight = getWeightValueObject();
        if (weight == null || weight.getValueInSystemUnits() == null) return;
        float value = weight.getValueInSystemUnits().floatValue();
        newEntity.addWeightMeasurementEvent(DarioEventFactory.getNewWeightMeasurementEvent(value, "", null, timeInMills));
        adapter.setStaticData(DarioEventFactory.getNewStaticDataChangeEvent("fwgt", String.valueOf(value), null, null));
    }


    /**
     * Turns off min and max validation and widens the user-unit formatter bounds to whole numbers;
     * for example, a minimum of 2.3 becomes 2 and a maximum of 299.7 becomes 300.
     */
    private void callSomeKindOfHackNoIdeaWhyItWorks(ValueObject valueObject) {
        valueObject.setShouldValidateMinMaxRanges(false);
        DarioFormatter darioFormatter = valueObject.getNumberFormatterForUserUnits();
        darioFormatter.setMinimum((float) Math.floor(darioFormatter.getMinimum()));
        darioFormatter.setMaximum((float) Math.ceil(darioFormatter.getMaximum()));
    }

    public LeftSlidableItemView getWeightRow() {
        return weightItemView;
    }

    public void hideDropDown() {
        weightDropDownRow.hideDropDown();
    }


    public void applyLocalization(DarioResources res) {
        weightDropDownRow.setInfoLabelText(res.getString("PPWeightTextFieldLabel"));
    }

    public void setAfterMinusClickListener(DataEntryValueViewRow.AfterMinusClickListener listener) {
        weightDropDownRow.setAfterMinusClickListener(listener);
    }

    public void setDropDownShownListener(TextRowWithDropDown.IDropDownShownListener dropDownShownListener) {
        weightDropDownRow.setDropDownShownListener(dropDownShownListener);
    }

    /**
     * Decided by UnitUtils from the "sunt" unit setting read in the constructor.
     */
    public boolean isUnitCi() {
        return UnitUtils.isSystemUnitCi(unitProperty);
    }

}
