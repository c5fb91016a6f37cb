/*
 * Binds two settings rows, a reported HbA1c value and its date, to the static-data record keyed
 * "aa1c", whose value is a JSON object with "a1c_value" and "a1c_date" (the date in seconds).
 * readDataFromDb loads the record into value objects and row text. Tapping a row opens a picker
 * through the DiabetesControlProvider, and its callback updates the matching value object and row.
 * saveValuesToProperties writes both numbers back into the JSON and the record, and saveData then
 * adds the record to the caller's event list, so the calls run load, edit, write back, append.
 * When a value exists without a date, the date defaults to the start of the current day. Dates are
 * shown as "dd MMM yyyy" in the user's preferred language and region.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.clinical.hba1c;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.simpleRows3.DiabetesSettingsTextValueRow;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;
import com.cynevia.darioandroid.fragments.settings.diabetes.clinical.DiabetesControlProvider;
import com.cynevia.darioandroid.popups.DateActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.ILocalizationHandler;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReportedHbA1CDataDiabetesControl implements ILocalizationHandler {

    /**
     * Parsed JSON from the record; it is edited in place and set back onto hba1cProperty when
     * saving.
     */
    private JsonObject hba1cJsonObject;
    private DarioEventStaticDataChange hba1cProperty;
    private DiabetesControlProvider controlProvider;
    private ViewGroup rootView;

    /**
     * Working copies the pickers edit; the date object holds seconds since the epoch.
     */
    private ValueObject hba1cValueObject;
    private ValueObject hba1cDateObject;

    private TextView sectionLabelView;
    private DiabetesSettingsTextValueRow hba1cValueInputView;
    private DiabetesSettingsTextValueRow hba1cDateInputView;

    /**
     * Rebuilt in applyLocalization so date text follows the user's current language and region.
     */
    private SimpleDateFormat dateFormat;

    public ReportedHbA1CDataDiabetesControl(DiabetesControlProvider provider, ViewGroup v) {
        this.controlProvider = provider;
        this.rootView = v;

        sectionLabelView = (TextView)v.findViewById(R.id.diabetes_profile_clinical_data_title);

        hba1cValueInputView = (DiabetesSettingsTextValueRow)v.findViewById(R.id.diabetes_profile_clinical_data_hba1c_value_input);
        hba1cValueInputView.setImageVisibility(View.GONE);

        hba1cDateInputView = (DiabetesSettingsTextValueRow) v.findViewById(R.id.diabetes_profile_clinical_data_hba1c_date_input);
        hba1cDateInputView.setImageVisibility(View.GONE);

        hba1cValueInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showA1cValueActionSheet(v);
            }
        });

        hba1cDateInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showA1cDateActionSheet(v);
            }
        });

        DarioPreferences pref = Dario.getInstance().getPreferences();
        dateFormat = new SimpleDateFormat("dd MMM yyyy", new Locale(pref.getUserLanguage(), pref.getUserRegion()));
    }

    private void showA1cValueActionSheet(View anchorView) {

        ValueObject o = this.hba1cValueObject;

        // The step is 1/10, so the picker moves in tenths, e.g. 6.5 to 6.6; false is passed for
        // isAllowClearing, and the row view serves as both anchor and related object.
        controlProvider.showSingleRuleActionSheet(
                Dario.getRes().getString("DPCA1CValue"),
                o,
                10,
                10,
                (float) 1 / 10,
                false,
                new SingleRuleActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(ValueObject newValueObj) {
                        ReportedHbA1CDataDiabetesControl.this.hba1cValueObject = newValueObj;
                        updateHba1cValueText();

                        // A first value with no date yet gets today's start-of-day date at once.
                        // The date row is unlocked only if the value row is editable, because
                        // setEditable enables the date row only when the loaded JSON already had a
                        // value.
                        if (ReportedHbA1CDataDiabetesControl.this.hba1cDateObject != null
                                && ReportedHbA1CDataDiabetesControl.this.hba1cDateObject.getValueInSystemUnits() == null) {
                            long seconds = getCurrentDateTimeInSec();
                            ReportedHbA1CDataDiabetesControl.this.hba1cDateObject.setValueInSystemUnits(seconds);
                            ReportedHbA1CDataDiabetesControl.this.hba1cDateInputView.setValue(getDateTextValue(seconds));

                            if (hba1cValueInputView.isEnabled()) {
                                ReportedHbA1CDataDiabetesControl.this.hba1cDateInputView.setEnabled(true);
                            }
                        }
                    }
                },
                anchorView,
                anchorView
        );
    }

    private void showA1cDateActionSheet(View anchorView) {
        // Stored seconds become milliseconds for the picker, e.g. 1,600,000,000 s opens at
        // 1,600,000,000,000 ms; with no stored date the picker opens at the start of today. Relies
        // on fillData having created hba1cDateObject.
        Number valNumber = hba1cDateObject.getValueInSystemUnits();
        Long val = (valNumber == null) ? null : TimeUnit.SECONDS.toMillis(valNumber.longValue());
        final Long value = (val == null) ? TimeUnit.SECONDS.toMillis(getCurrentDateTimeInSec()) : val;

        controlProvider.showDayPickActionSheet(
                anchorView,
                Dario.getRes().getString("DPCA1CDate"),
                value,
                new DateActionSheet.OnCloseListener() {
                    @Override
                    public void onClose(Calendar c) {
                        // The chosen Calendar is truncated back to whole seconds before storing.
                        hba1cDateObject.setValueInSystemUnits(TimeUnit.MILLISECONDS.toSeconds(c.getTimeInMillis()));
                        hba1cDateInputView.setValue(dateFormat.format(c.getTime()));
                    }
                });
    }

    public void setStateEmptyStrings(String empty, String usage) {
        hba1cDateInputView.setStateEmptyStrings(empty, usage);
        hba1cValueInputView.setStateEmptyStrings(empty, usage);
    }

    public void readDataFromDb() {
        // Asks only for the "aa1c" key and takes that entry; fillData handles a null result by
        // hiding both rows.
        hba1cProperty = controlProvider.getDBAdapter().getStaticData(new String[]{"aa1c"}).get("aa1c");
        fillData();
    }

    private void fillData() {

        // Without a record both rows are hidden; a record whose value is not a JsonObject leaves
        // fields and rows untouched.
        if (hba1cProperty != null) {

            Object valueObj = hba1cProperty.getValue();
            if (valueObj instanceof JsonObject) {

                this.hba1cJsonObject = (JsonObject)valueObj;

                JsonElement hba1cValue = hba1cJsonObject.get("a1c_value");
                JsonElement hba1cDate = hba1cJsonObject.get("a1c_date");

                this.hba1cValueObject = ValueFactory.createHba1cValueObject(hba1cValue);
                this.hba1cDateObject = ValueFactory.createHba1cDateObject(hba1cDate);

                updateHba1cValueText();
                updateHba1cDateText();

                hba1cDateInputView.setVisibility(View.VISIBLE);
            }
        } else {
            hba1cValueInputView.setVisibility(View.GONE);
            hba1cDateInputView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the JSON as loaded, not the edited value object, so a value picked in this session
     * counts only after saveValuesToProperties writes it back.
     */
    private boolean isValueEntered() {

        if (hba1cJsonObject == null) {
            return false;
        }

        JsonElement element = hba1cJsonObject.get("a1c_value");
        return (element != null && !element.isJsonNull());
    }

    private void updateHba1cValueText() {
        // Shows the system-units number followed by the user-units label; a null value clears the
        // row.
        if (hba1cValueObject.getValueInSystemUnits() != null) {
            hba1cValueInputView.setValue(hba1cValueObject.getValueInSystemUnits() + " " + hba1cValueObject.getLabelForUserUnits());
        } else {
            hba1cValueInputView.setValue(null);
        }
    }

    private void updateHba1cDateText() {
        // Order matters: a stored date wins, otherwise a present value forces today's date into
        // the object, otherwise the row is cleared.
        if (hba1cDateObject.getValueInSystemUnits() != null) {
            hba1cDateInputView.setValue(getDateTextValue(hba1cDateObject.getValueInSystemUnits().longValue()));
        } else if (hba1cValueObject.getValueInSystemUnits() != null) {
            long seconds = getCurrentDateTimeInSec();
            hba1cDateObject.setValueInSystemUnits(seconds);
            hba1cDateInputView.setValue(getDateTextValue(hba1cDateObject.getValueInSystemUnits().longValue()));

        } else {
            hba1cDateInputView.setValue(null);
        }
    }

    /**
     * Needs readDataFromDb to have loaded a JSON object first, since hba1cJsonObject and
     * hba1cProperty must not be null here.
     */
    public void saveValuesToProperties() {
        Number valueHba1cVal = (hba1cValueObject == null) ? null : hba1cValueObject.getValueInSystemUnits();
        Number valueHba1cDate = hba1cDateObject == null ? null : hba1cDateObject.getValueInSystemUnits();

        // A value with no date gets the start of today in the date object and row.
        if (valueHba1cVal != null && valueHba1cDate == null) {
            long seconds = getCurrentDateTimeInSec();
            if (hba1cDateObject != null) {
                hba1cDateObject.setValueInSystemUnits(seconds);
            }
            hba1cDateInputView.setValue(getDateTextValue(seconds));
        }

        // Gson's addProperty stores a null Number as JSON null, so a cleared value or date is
        // written as null rather than dropped.
        hba1cJsonObject.addProperty("a1c_value", valueHba1cVal);
        hba1cJsonObject.addProperty("a1c_date", valueHba1cDate);

        hba1cProperty.setValue(hba1cJsonObject);
    }

    public void saveData(LinkedList<DarioEventStaticDataChange> events) {
        // Queues the record as a "set" change; call after saveValuesToProperties so the list
        // carries the updated JSON.
        DiabetesProfileFragment.appendEvent(Dario.getInstance(), events, hba1cProperty, "set");
    }

    public void setEditable(boolean enabled) {
        hba1cValueInputView.setEnabled(enabled);
        // The date row is editable only while editing is on and the loaded JSON has a non-null
        // a1c_value.
        hba1cDateInputView.setEnabled(enabled && isValueEntered());
    }

    private static long getCurrentDateTimeInSec() {
        // Converts the milliseconds PeriodUtils.getStartOfDay returns for the current Calendar
        // into whole seconds, truncating, e.g. 1,700,000,000,999 ms gives 1,700,000,000 s.
        return TimeUnit.MILLISECONDS.toSeconds(PeriodUtils.getStartOfDay(Calendar.getInstance()));
    }

    private String getDateTextValue(long sec) {
        return dateFormat.format(new Date(TimeUnit.SECONDS.toMillis(sec)));
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        sectionLabelView.setText(res.getString("DPReportedA1C"));
        hba1cValueInputView.setInfo(res.getString("DPA1CValue"));
        hba1cDateInputView.setInfo(res.getString("DPA1CDate"));

        DarioPreferences pref = Dario.getInstance().getPreferences();
        // The format is rebuilt from the current preferences and the shown date is reformatted;
        // the value row text is left as is.
        dateFormat = new SimpleDateFormat("dd MMM yyyy", new Locale(pref.getUserLanguage(), pref.getUserRegion()));
        if (hba1cDateInputView != null && hba1cDateObject != null && hba1cDateObject.getValueInSystemUnits() != null) {
            hba1cDateInputView.setValue(getDateTextValue(hba1cDateObject.getValueInSystemUnits().longValue()));
        }
    }
}
