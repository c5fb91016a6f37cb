/*
 * Row that shows and edits the weight goal. loadData reads the unit system and the stored goal
 * from static data and builds the ValueObject the picker starts from. setValue shows the goal
 * converted and rounded, or an empty marker. setEnabled attaches a click handler that asks the
 * ActionsProvider for a single-rule sheet, whose save callback updates the goal. saveData writes
 * the goal back into the static-data record from loadData, so loadData must run before it.
 */
package com.cynevia.darioandroid.fragments.goal;

import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.goal.tresholds.ActionsProvider;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.UnitUtils;

import java.util.Objects;

public class WeightGoalValueInputControl {
    private View valueInputView;
    private TextView titleView;
    private TextView valueView;
    private TextView unitView;
    private int colorDefault;
    private int colorEdit;
    /**
     * Static-data record read under "fwtg" in loadData. saveData writes only when it is non-null.
     */
    private DarioEventStaticDataChange weightGoalProperty;
    /**
     * Goal in system units as edited here; null means no goal is set.
     */
    private Float weightGoalValue;

    private ActionsProvider actionsProvider;
    private ValueObject weightGoalValueObject;
    private boolean isSystemUnitCi;

    public WeightGoalValueInputControl(View valueInputView) {
        this.valueInputView = valueInputView;
        titleView = (TextView) valueInputView.findViewById(R.id.input_value_title);
        valueView = (TextView) valueInputView.findViewById(R.id.value_input);
        unitView = (TextView) valueInputView.findViewById(R.id.input_unit);
        colorDefault = valueView.getResources().getColor(R.color.dario_t2);
        colorEdit = valueView.getResources().getColor(R.color.dario_t3);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void setValue(Float value) {
        // Both null and 0 show the empty-value string and clear the unit label.
        if (value == null || value == 0) {
            valueView.setText(valueView.getResources().getString(R.string.profile_settings_cell_empty_value));
            unitView.setText("");
        } else {
            // The stored value is in kilograms and is converted only for the non-CI system, then
            // rounded to one decimal. For example, 70 kg shows as about 154.3 with the pound
            // label.
            float weightValue = isSystemUnitCi ? value : UnitUtils.convertKgToLb(value);
            valueView.setText(String.valueOf(MathUtils.round(weightValue, 1)));
            unitView.setText(UnitUtils.getWeightUnitsLabel(isSystemUnitCi));
        }
    }


    private void showChooseGoalActionSheet(View view) {
        if (actionsProvider != null) {
            actionsProvider.showSingleRuleActionSheet(
                    Dario.getInstance().getDarioResources().getString("DPCWeightTarget"),
                    weightGoalValueObject, new SingleRuleActionSheet.OnSaveListener() {
                        @Override
                        public void onSave(ValueObject selectedValue) {
                            weightGoalValueObject = selectedValue;
                            // The system-unit number feeds saveData. The ValueObject is kept so
                            // that reopening the picker starts at the chosen value.
                            weightGoalValue = selectedValue.getValueInSystemUnits().floatValue();
                            setValue(weightGoalValue);
                        }
                    }, view);
        }
    }

    public void setActionsProvider(ActionsProvider actionsProvider) {
        this.actionsProvider = actionsProvider;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            valueView.setTextColor(colorEdit);
            unitView.setTextColor(colorEdit);

            // A fresh listener replaces any earlier one each time the row is enabled.
            valueInputView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseGoalActionSheet(v);
                }
            });

        } else {
            valueView.setTextColor(colorDefault);
            unitView.setTextColor(colorDefault);
            // Removing the listener stops taps from opening the picker while the row is disabled.
            valueInputView.setOnClickListener(null);
        }
    }

    private Float getWeightGoalPropertyValue() {
        if (weightGoalProperty != null &&
                weightGoalProperty.getValue() instanceof Number) {
            float weightValue = ((Number) weightGoalProperty.getValue()).floatValue();
            // A stored 0 also counts as no goal, matching how setValue treats 0.
            return weightValue != 0f ? weightValue : null;
        }
        return null;
    }

    public void loadData(DBAdapter dbAdapter) {
        DarioEventStaticDataChange systemUnitsStaticData = dbAdapter.getStaticData("sunt");
        // This flag drives both setValue's conversion and the fragment's ruler step.
        isSystemUnitCi = UnitUtils.isSystemUnitCi(systemUnitsStaticData);

        weightGoalProperty = dbAdapter.getStaticData("fwtg");
        Float weightGoal = getWeightGoalPropertyValue();
        weightGoalValue = weightGoal;
        // Initial value for the picker: the goal, else the current weight, else a default
        Float initialWeight = weightGoal;
        if (initialWeight == null) {
            DarioEventStaticDataChange fallbackWeightHardParameter = dbAdapter.getStaticData("fwgt");
            if (fallbackWeightHardParameter != null && fallbackWeightHardParameter.getValue() instanceof Number) {
                initialWeight = ((Number) fallbackWeightHardParameter.getValue()).floatValue();
            } else {
                initialWeight = 60.0F;
            }
        }
        // The picker always gets a starting value, even when no goal exists, while the row itself
        // still shows the empty marker.
        weightGoalValueObject = ValueFactory.newObjectForWeightWithInitialSIValue(
                Dario.getRes(), systemUnitsStaticData, initialWeight);
        setValue(weightGoal);
    }

    public void saveData(DBAdapter dbAdapter) {

        if (weightGoalProperty != null) {
            Float weightValue = getWeightGoalPropertyValue();

            // Objects.equals treats null on both sides as equal. So only a real change writes the
            // new goal and clears the goal-reached preference to false.
            if (!Objects.equals(weightGoalValue, weightValue)) {
                weightGoalProperty.setValue(this.weightGoalValue);
                Dario.getInstance().getPreferences().setWeightGoalReachValue(false);
            }
            // The record is written back even when the goal is unchanged.
            dbAdapter.setStaticData(weightGoalProperty);
        }
    }

    public boolean isSystemUnitCi() {
        return isSystemUnitCi;
    }

    public void applyLocalization(DarioResources resources) {
        titleView.setText(resources.getString("DPWeightGoal"));

    }

}
