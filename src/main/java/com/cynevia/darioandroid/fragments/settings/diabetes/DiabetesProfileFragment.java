/*
 * Runs the diabetes profile settings screen. It loads the stored profile properties, shows them in
 * rows, lets the user change them through action sheets in edit mode, and writes them back.
 * createView builds the rows and helpers, and updateFragmentState calls readData, which reads the
 * properties from the database and hands them to fillData to turn into row text. Each row click
 * opens a sheet whose save listener updates both the row and the matching property object.
 * editableSave runs any pending sheet save before saveData sends the properties to the database on
 * a background thread, while cancelling reloads everything from the database.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioDateFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.simpleRows3.CorrectionFactorView;
import com.cynevia.darioandroid.custom.simpleRows3.DiabetesSettingsTextValueRow;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.base.EditableTabFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.settings.diabetes.caregiver.CaregivePresenter;
import com.cynevia.darioandroid.fragments.settings.diabetes.caregiver.CaregiverChooser;
import com.cynevia.darioandroid.fragments.settings.diabetes.caregiver.CaregiverModel;
import com.cynevia.darioandroid.fragments.settings.diabetes.caregiver.CaregiverMvp;
import com.cynevia.darioandroid.fragments.settings.diabetes.caregiver.ContactDetails;
import com.cynevia.darioandroid.fragments.settings.diabetes.caregiver.DiabetesSettingsCaregiverView;
import com.cynevia.darioandroid.fragments.settings.diabetes.clinical.DiabetesControlProvider;
import com.cynevia.darioandroid.fragments.settings.diabetes.clinical.hba1c.ReportedHbA1CDataDiabetesControl;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationViewModel;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationViewModelInterface;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationViewlInterface;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.SchedulerProvider;
import com.cynevia.darioandroid.popups.BaseCustomPopup;
import com.cynevia.darioandroid.popups.DateActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.CarbsUnitsActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.DiagnosedSinceActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.TwoRulesActionSheet;
import com.cynevia.darioandroid.popups.controller.PopupsController;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;
import com.cynevia.darioandroid.utils.InsulinUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;
import com.cynevia.darioandroid.utils.contact.ContactsUtils;
import com.cynevia.darioandroid.utils.disabler.ToolStateUpdater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the caregiver presenter and to the clinical data control, which call back into
 * it to open the contacts picker and the date, day and single-value sheets inside this screen's
 * scroll view.
 */
public class DiabetesProfileFragment extends EditableTabFragment implements CaregiverChooser, DiabetesControlProvider {

    /**
     * Request code for the contacts pick started by chooseCaregiverInAnotherActivity;
     * onActivityResult only handles results that carry this code.
     */
    private static final int CODE_PICK_CAREGIVER_FROM_CONTACTS = 122;
    public static final String TAG = ScreenSwitchController.getFragmentTag(DiabetesProfileFragment.class);
    /**
     * When true, the next updateFragmentState reloads from the database and resets edit mode.
     * onPause clears it while this tab is shown, so coming back, for example from the contacts
     * picker, keeps unsaved edits. It turns true again after that one skipped reload, or when the
     * view is destroyed.
     */
    private boolean mShouldResetData = true;
    private FontTextView mUnits;
    private DiabetesSettingsTextValueRow mBloodGlucose;
    private DiabetesSettingsTextValueRow mCarbs;

    private DiabetesSettingsTextValueRow unitsValueRow;

    private ScrollView mScroll;
    private FontTextView mDiabetesProfile;

    private CorrectionFactorView mCorrectionFactorView;

    /**
     * True when blood glucose is shown in mg/dL, which matches the stored value "mgdl". Choosing
     * index 0 in the glucose sheet sets it and index 1 clears it.
     */
    private boolean isBGUnitMGDL;
    /**
     * Carbs display mode: true for the weight labels (grams or ounces), false for exchanges. It is
     * written into the stored JSON as "units" or "exchanges".
     */
    private boolean mIsCarbsInUnits;
    /**
     * Whether the carbs weight unit is metric. It falls back to the system units setting when
     * nothing is stored or the stored JSON has no "units" entry.
     */
    private boolean mIsCarbsUnitsValueMetric;
    private DarioEventStaticDataChange mBgUnitProperty;
    private DarioEventStaticDataChange mCarbsUnitsProperty;

    private DarioEventStaticDataChange systemUnitsProperty;
    /**
     * Carbs exchange value in user units. Its system-unit value is stored as exchanges_value, and
     * its label decides the carbs row text.
     */
    private ValueObject mCarbsUnitExchangeValuesObject;

    private DiabetesSettingsTextValueRow mDiagnosedSince;
    private ViewGroup mDiabetesProfileRoot;
    private DiabetesSettingsTextValueRow mDiabetesType;
    private DarioEventStaticDataChange mDiabetesDiagnosedDateProperty;
    private DarioEventStaticDataChange mTypeProperty;
    /**
     * Parallel lists filled in applyLocalization: entry i of the keys is what is stored for a
     * type, and entry i of the values is the text shown for it.
     */
    private List<String> mDiabetesTypesKeys, mDiabetesTypesValues;
    private List<String> mInsulinClearancesOptions;
    private DiabetesSettingsTextValueRow mInsulinTreatment;
    /**
     * Maps each stored insulin treatment key to its display text; the map's key order fixes the
     * option order in the treatment sheet.
     */
    private Map<String, Object> mInsulinTreatmentOptions;
    private DarioEventStaticDataChange mInsulinTreatmentProperty;
    private DiabetesSettingsTextValueRow mBolusMedication;
    private DiabetesSettingsTextValueRow mBasalMedication;
    private DarioEventStaticDataChange mBolusMedicationProperty;
    private DarioEventStaticDataChange mBasalMedicationProperty;
    private List<String> mBolusMedicationKeys;
    /**
     * Stored bolus key. It can be a list key, "other", JSON text carrying a custom name, an empty
     * string when nothing is stored, or null once medication is not allowed.
     */
    private String mBolusMedicationKey;
    private List<String> mBasalMedicationKeys;
    /**
     * Stored basal key, with the same possible forms as mBolusMedicationKey.
     */
    private String mBasalMedicationKey;
    private String mInsulinTreatmentKey;
    private View mInsulinManagementRowView;
    private List<String> mBasalMedicationValues;
    private List<String> mBolusMedicationValues;
    private String mBolusMedicationOtherName;
    private String mBasalMedicationOtherName;
    /**
     * Last choose sheet shown; the medication save listeners read the typed free-text entry from
     * it.
     */
    private ChooseActionSheet mChooseActionSheet;
    private InsulinClearanceDurationViewModelInterface mInsulinClearanceDurationValueViewModel;
    private DiabetesSettingsTextValueRow mInsulinClearanceView;
    private ReportedHbA1CDataDiabetesControl reportedHbA1CDataDiabetesControl;
    private DarioEventStaticDataChange hba1cProperty;
    private DarioEventStaticDataChange mBirthDateProperty;
    private ValueObject hba1cDateObject;
    private ValueObject hba1cValueObject;

    /**
     * Sets the header title, then reloads stored data unless onPause marked that this tab was only
     * covered. In that case it skips one reload and sets the flag back to true, and any load error
     * is only printed.
     */
    @Override
    protected void updateFragmentState() {
        super.updateFragmentState();
        mContainerActivity.mHeader.setTitle(getStringByKey("DarioMenuItemTitleDiabetesProfile"));
        if (mShouldResetData) {
            try {
                readData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mShouldResetData = true;
        }
    }

    /**
     * Edit mode is reset on update only when the data is reloaded too, so an interrupted edit
     * session survives together with its unsaved values.
     */
    @Override
    protected boolean resetEditableModeOnUpdateFragmentState() {
        return mShouldResetData;
    }

    /**
     * Shows or hides the whole insulin management row, including the correction factor view, as
     * the DisableCorrectionFactor tool state changes. It is registered in createView and removed
     * in onDestroyView.
     */
    private final ToolStateUpdater mToolStateUpdater = new ToolStateUpdater("DisableCorrectionFactor") {
        @Override
        public void onUpdateState(boolean isToolEnabled) {
            if (mInsulinManagementRowView != null) {
                mInsulinManagementRowView.setVisibility(isToolEnabled ? View.VISIBLE : View.GONE);
            }
        }
    };
    private CaregiverMvp.CaregiverPresenterOps mCaregiverPresenter;
    private DiabetesSettingsCaregiverView mCaregiverView;
    private FontTextView mCaregiverUnitTitle;
    /**
     * Saves the choice of the action sheet currently open. It is set whenever a sheet opens, run
     * by editableSave before saveData, and set to null by the activity's sheet hide listener.
     */
    private Runnable mSaveActionSheetTask;
    private LinearLayout mDiabetesProfileLines;

    /**
     * Builds the screen. The order of the init calls matters because later steps use rows found by
     * earlier ones, and the tool state is applied last.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.diabetes_profile_fragment_layout3, null);

        mScroll = (ScrollView) mRootView.findViewById(R.id.diabetes_profile_scroll);
        mDiabetesProfileRoot = (ViewGroup) mScroll.findViewById(R.id.llDiabetesProfileRoot);

        // Created before initDiabetesProfile, which sets its empty-row texts, and before any
        // readData call, which reads its values from the database.
        reportedHbA1CDataDiabetesControl = new ReportedHbA1CDataDiabetesControl(this, (ViewGroup) mRootView.findViewById(R.id.diabetes_profile_clinical_data_container));

        int cell_item_width = Math.round(getResources().getDimension(R.dimen.diabetes_profile_item_cell_width));
        initUnits(cell_item_width);
        // initDiabetesProfile must run before the next calls: the clearance row is placed relative
        // to mBolusMedication, and the type row listener uses mDiabetesType, both found there.
        initDiabetesProfile(cell_item_width);

        LinearLayout container_for_insert_additional_controls = (LinearLayout) mScroll.findViewById(R.id.llDiabetesProfile);
        // Inserts the clearance row right after the bolus medication row. If the bolus row is
        // child 4, the new row goes to 5; if the bolus row is not a direct child, indexOfChild
        // gives -1, the sum is 0, and the row is appended at the end.
        initInsulinClearanceStuff(cell_item_width, container_for_insert_additional_controls.indexOfChild(mBolusMedication) + 1, container_for_insert_additional_controls);
        initCaregiverStuff(cell_item_width);
        initDiabetesTypeRow(cell_item_width);

        initInfoListeners();

        // Listeners are attached only after every row field has been found.
        setListeners();

        mContainerActivity.getToolDisableController().addToolStateUpdater(mToolStateUpdater);
        // Applies the current tool state right away instead of waiting for the first change.
        mToolStateUpdater.checkInitialState();

        return mRootView;
    }


    /**
     * Sets the full reload back on for the next view, detaches the sheet hide listener and the
     * tool updater, and disconnects the clearance view model that createView connected.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mShouldResetData = true;
        mContainerActivity.setActionSheetHideListener(null);
        mContainerActivity.getToolDisableController().removeToolStateUpdater(mToolStateUpdater);
        releaseInsulinClearanceStuff();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a pause while this fragment is the selected tab suppresses the next reload; a pause
        // while another tab is shown leaves the flag alone.
        if (TAG.equals(TabDarioActivity.getCurrentFragmentTag())) {
            mShouldResetData = false;
        }
    }


    /**
     * Both info buttons open the default popup with the shared close text and differ only in their
     * title and message keys.
     */
    private void initInfoListeners() {
        final String mCloseText = mRes.getString("IPCloseButtonTitle");

        final View.OnClickListener unitsButtonOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(mRes.getString("IPDiabetesProfileUnitsTitle"), mRes.getString("IPDiabetesProfileUnitsMessage"), mCloseText);
            }
        };
        mRootView.findViewById(R.id.units_info_button).setOnClickListener(unitsButtonOnClick);
        final View.OnClickListener diabetesButtonOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(mRes.getString("IPDiabetesProfileDiabetesTitle"), mRes.getString("IPDiabetesProfileDiabetesMessage"), mCloseText);
            }
        };
        mRootView.findViewById(R.id.diabetes_profile_info_button).setOnClickListener(diabetesButtonOnClick);

    }

    private void showPopup(String title, String message, String closeText) {
        mContainerActivity.getPopupsController().showDefaultPopup(title,message,closeText);
    }

    /**
     * Loads the listed properties in one database call and keeps the ones this screen edits.
     * Carbs, treatment and medication properties that are absent are replaced by new events
     * without a value, so their setters never act on null. The glucose unit, system units, type
     * and diagnosis date may stay null, and the code that uses them checks for that. A loading
     * error is printed and the rest still runs.
     */
    private void readData() throws Exception {
        try {
            Map<String, DarioEventStaticDataChange> irDB = getDBAdapter().getStaticData(new String[]{"sunt", "sglu", "iasm", "sdbt", "ftdd", "fcrf", "fcir", "ahcp", "idis", "idob", "aftr", "aprr", "apor", "agtr", "abtr", "flga", "fuga", "scun", "sitr", "sblm", "sbsm"});
            mDiabetesDiagnosedDateProperty = irDB.get("idis");
            mBirthDateProperty = irDB.get("idob");
            mBgUnitProperty = irDB.get("sglu");
            mCarbsUnitsProperty = irDB.get("scun");
            systemUnitsProperty = irDB.get("sunt");
            // First use: nothing stored yet, so an event without a value is created, and
            // fillUnitDependedData then applies its defaults.
            if (mCarbsUnitsProperty == null) { // for first usage
                mCarbsUnitsProperty = DarioEventFactory.getNewStaticDataChangeEvent("scun", null, null, null);
            }
            mTypeProperty = irDB.get("sdbt");
            if (!irDB.containsKey("flga")) {
                irDB.put("flga", DarioEventFactory.getNewStaticDataChangeEvent("flga", mRes.getDefaultValue("property_flga"), "", new JsonObject()));
            }
            // The correction factor view reads its own properties straight from the database.
            mCorrectionFactorView.readData(getDBAdapter());

            mInsulinTreatmentProperty = irDB.get("sitr");
            mBolusMedicationProperty = irDB.get("sblm");
            mBasalMedicationProperty = irDB.get("sbsm");
            if (mInsulinTreatmentProperty == null) {
                mInsulinTreatmentProperty = DarioEventFactory.getNewStaticDataChangeEvent("sitr", null, null, null);
            }
            if (mBolusMedicationProperty == null) {
                mBolusMedicationProperty = DarioEventFactory.getNewStaticDataChangeEvent("sblm", null, null, null);
            }
            if (mBasalMedicationProperty == null) {
                mBasalMedicationProperty = DarioEventFactory.getNewStaticDataChangeEvent("sbsm", null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        reportedHbA1CDataDiabetesControl.readDataFromDb();
        setDiabetesType();
        // Only the exact value "mgdl" selects the mg/dL label; a missing property or any other
        // value shows the SI label and clears the flag.
        if (mBgUnitProperty != null && "mgdl".equals(mBgUnitProperty.getValue())) {
            mBloodGlucose.setValue(getStringByKey("SettingsDiabetesProfileGroupImperialTitle"));
            isBGUnitMGDL = true;
        } else {
            mBloodGlucose.setValue(getStringByKey("SettingsDiabetesProfileGroupSiTitle"));
            isBGUnitMGDL = false;
        }
        updateSystemUnitsRowText(isSystemUnitsMetric());
        mCaregiverPresenter.refreshDataOfView();
        fillData();
    }

    /**
     * Turns the stored treatment and medication values into keys and row text, with null becoming
     * an empty key. The treatment key must be set first because the medication update methods
     * check isMedicationAllowed. With an empty or "no" treatment, they clear both medication keys
     * and property values. It then fills the correction factor, carbs and diagnosis rows.
     */
    private void fillData() throws Exception {
        Object insulinTreatmentObj = mInsulinTreatmentProperty.getValue();
        if (insulinTreatmentObj != null) {
            mInsulinTreatmentKey = insulinTreatmentObj.toString();
        } else {
            mInsulinTreatmentKey = "";
        }

        Object bolusMedicationObj = mBolusMedicationProperty.getValue();
        if (bolusMedicationObj != null) {
            mBolusMedicationKey = bolusMedicationObj.toString();
        } else {
            mBolusMedicationKey = "";
        }

        Object basalMedicationObj = mBasalMedicationProperty.getValue();
        if (basalMedicationObj != null) {
            mBasalMedicationKey = basalMedicationObj.toString();
        } else {
            mBasalMedicationKey = "";
        }

        updateBasalMedicationFromKey();
        updateBolusMedicationFromKey();

        // A key with no matching option, including the empty key, leaves the treatment row empty,
        // because the row is cleared first.
        String insulinTreatmentOptionKey = (String) mInsulinTreatmentOptions.get(mInsulinTreatmentKey);
        mInsulinTreatment.setValue(null);

        if (insulinTreatmentOptionKey != null && !insulinTreatmentOptionKey.isEmpty()) {
            mInsulinTreatment.setValue(insulinTreatmentOptionKey);
        }

        mCorrectionFactorView.fillData();

        fillUnitDependedData(false);
        mCorrectionFactorView.fillBgUnitDependedData(mBgUnitProperty);
        fillDiabetesDiagnosedDateLabel();
    }

    /**
     * Used on cancel to show the view model's default clearance in place of any unsaved selection.
     */
    private void resetInsulinClearanceViewData() {
        mInsulinClearanceView.setValue(mInsulinClearanceDurationValueViewModel.getDefaultClearance());
    }

    /**
     * With false, rebuilds the carbs state from the stored JSON. With true, used after the carbs
     * sheet saves, it only redraws from the fields the sheet already set. Either way the
     * correction factor view gets the metric flag.
     */
    private void fillUnitDependedData(boolean hasNotNeedToFillInitializeValuesAgain) throws Exception {
        if (!hasNotNeedToFillInitializeValuesAgain) {
            Object propertyValue = mCarbsUnitsProperty.getValue();
            // Nothing stored: weight units are assumed, metric follows the system units, and the
            // exchange value starts at .01.
            if (propertyValue == null) {
                mIsCarbsUnitsValueMetric = isSystemUnitsMetric();
                mIsCarbsInUnits = true;
                mCarbsUnitExchangeValuesObject = ValueFactory.newObjectForCarbsExchangesWithInitialSIValue(mRes, mIsCarbsUnitsValueMetric, .01f);
            } else {
                String value = propertyValue.toString();
                // The stored text is the JSON written by saveCarbsUnits, for example
                // {"exchanges_value":12.0,"value":"units","units":"metric"}. Any "value" other
                // than "units" means exchanges, and a JSON null exchanges_value becomes 0.
                JsonObject umObj = (JsonObject) new JsonParser().parse(value);
                mIsCarbsInUnits = "units".equals(umObj.get("value").getAsString());
                checkCarbsUnitProperty(umObj);
                JsonElement el = umObj.get("exchanges_value");
                mCarbsUnitExchangeValuesObject = ValueFactory.newObjectForCarbsExchangesWithInitialSIValue(mRes, mIsCarbsUnitsValueMetric, el.getClass() == JsonNull.class ? 0 : el.getAsFloat());
            }
        }
        if (mIsCarbsInUnits) {
            // Maps the value object's label to the carbs row labels: the grams title shows the
            // grams cell label, the ounce title shows the ounce cell label, and any other label is
            // shown unchanged.
            String value = mCarbsUnitExchangeValuesObject.getLabelForUserUnits();
            mCarbs.setValue(getStringByKey("VFgrTypeTitleLabel").equals(value) ? getStringByKey("DPCarbsUnitsGramsCellLabel") : getStringByKey("VFozTypeTitleLabel").equals(value) ? getStringByKey("DPCarbsUnitsOzCellLabel") : value);
        } else {
            mCarbs.setValue(getStringByKey("DPCarbsUnitsExchangesCellLabel"));
        }
        mCorrectionFactorView.fillUnitDependedData(mIsCarbsUnitsValueMetric);
    }

    /**
     * Only the exact string "metric" counts as metric, and a missing "units" key falls back to the
     * system setting, so a stored value without it still gets a unit.
     */
    private void checkCarbsUnitProperty(JsonObject obj) {
        JsonElement element = obj.get("units");
        if (element == null) {
            mIsCarbsUnitsValueMetric = isSystemUnitsMetric();
        } else {
            mIsCarbsUnitsValueMetric = "metric".equals(element.getAsString());
        }
    }

    /**
     * False when the system units property is missing or holds anything other than "metric", so
     * imperial is the default.
     */
    private boolean isSystemUnitsMetric() {
        return systemUnitsProperty != null && "metric".equals(systemUnitsProperty.getValue());
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: 10 dp on a 480 dpi screen gives 10 * 3 = 30
     * pixels.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Passes the picked contact to ContactsUtils to get its email. Only a non-null, non-empty
     * result reaches the caregiver presenter; the start and error callbacks do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CODE_PICK_CAREGIVER_FROM_CONTACTS) {
            ContactsUtils.getEmailOfContact(getContext(), resultCode, data, new Callback<ContactDetails>() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onFinished(ContactDetails result) {
                    if (result == null) {
                        return;
                    }
                    if (!result.isEmpty()) {
                        mCaregiverPresenter.onContactChosenFromAnotherActivity(result);
                    }
                }

                @Override
                public void onError(String errorMessage) {

                }
            });
        }
    }

    /**
     * The three unit rows check isEnabled before opening their sheets, so clicks outside edit mode
     * do nothing. The diagnosis, treatment and medication rows open theirs without that check.
     */
    private void setListeners() {
        mBloodGlucose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBloodGlucose.isEnabled()) {
                    showBloodGlucoseUnitsActionSheet(v);
                }
            }
        });
        mCarbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCarbs.isEnabled()) {
                    showCarbsUnitsActionSheet(v);
                }
            }
        });
        unitsValueRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitsValueRow.isEnabled()) {
                    showSystemUnitsActionSheet(v);
                }
            }
        });

        mDiagnosedSince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiagnosedSinceActionSheet(v);
            }
        });
        mInsulinTreatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInsulinTreatmentActionSheet(v);
            }
        });
        mBolusMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBolusMedicationActionSheet(v);
            }
        });
        mBasalMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBasalMedicationActionSheet(v);
            }
        });

        ((BaseActivity) getActivity()).setActionSheetHideListener(new PopupsController.ActionSheetHideListener() {
            @Override
            public void onHide() {
                // Once the activity hides a sheet, its pending save is dropped, so a later
                // editableSave cannot apply it.
                mSaveActionSheetTask = null;
            }
        });
    }

    private void showA1cDateActionSheet(final Object anchor) {

    }

    /**
     * Opens the carbs sheet on the current carbs state. On save, the sheet's choice replaces the
     * three carbs fields and the row is redrawn without reparsing the stored JSON. The property
     * itself is written only later, by saveCarbsUnits.
     */
    private void showCarbsUnitsActionSheet(Object anchor) {
        final CarbsUnitsActionSheet actionSheet = (CarbsUnitsActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.CARBS_UNITS);
        ArrayList<String> values = new ArrayList<String>(3);
        // Each label is inserted at its enum number. ArrayList.add(index, item) throws when the
        // index exceeds the current size, so these numbers must allow this insertion order.
        values.add(CarbsUnitsActionSheet.Units.GRAMS.getNumber(), getStringByKey("DPCarbsUnitsGramsCellLabel"));
        values.add(CarbsUnitsActionSheet.Units.OZ.getNumber(), getStringByKey("DPCarbsUnitsOzCellLabel"));
        values.add(CarbsUnitsActionSheet.Units.EXCHANGES.getNumber(), getStringByKey("DPCarbsUnitsExchangesCellLabel"));
        actionSheet.init(getStringByKey("DPCCarbsUnits"),
                values,
                mIsCarbsInUnits,
                mIsCarbsUnitsValueMetric,
                mCarbsUnitExchangeValuesObject);

        mSaveActionSheetTask = new Runnable() {
            @Override
            public void run() {
                actionSheet.save();
            }
        };
        actionSheet.setOnSaveListener(new CarbsUnitsActionSheet.OnSaveListener() {
            @Override
            public void onSave(boolean isInUnits, ValueObject valueObject, boolean isValueMetric) {
                mIsCarbsUnitsValueMetric = isValueMetric;
                mIsCarbsInUnits = isInUnits;
                mCarbsUnitExchangeValuesObject = valueObject;
                try {
                    fillUnitDependedData(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        showActionSheet(actionSheet, anchor, null);
    }

    /**
     * Index 0 is SI (metric) and 1 is imperial. The preselected entry comes from the stored
     * setting, and saving writes both the property value and the row text at once.
     */
    private void showSystemUnitsActionSheet(Object anchor) {
        List<String> systemUnits = new ArrayList<>();
        systemUnits.add(getStringByKey("PPUnitsSiGroupEntryTitleLabel"));
        systemUnits.add(getStringByKey("PPUnitsImperialGroupEntryTitleLabel"));

        ChooseActionSheet.OnSaveListener saveListener = new ChooseActionSheet.OnSaveListener() {
            @Override
            public void onSave(int index) {
                boolean isMetrics = (index == 0);
                saveSystemUnit(isMetrics);
                updateSystemUnitsRowText(isMetrics);
            }
        };
        int defaultSystemUnit = (isSystemUnitsMetric() ? 0 : 1);
        showChooseActionSheet(getStringByKey("DPUnits"), systemUnits, defaultSystemUnit, saveListener, unitsValueRow, anchor);
    }

    private void updateSystemUnitsRowText(boolean isMetric) {
        String systemUnitsNameValue = isMetric ? getStringByKey("PPUnitsSiGroupEntryTitleLabel") : getStringByKey("PPUnitsImperialGroupEntryTitleLabel");
        unitsValueRow.setValue(systemUnitsNameValue);
    }

    /**
     * Serializes the carbs state into the JSON that fillUnitDependedData parses. exchanges_value
     * falls back to 1 when no value object exists, and the property reaches the database only
     * through saveData.
     */
    private void saveCarbsUnits() {
        final JsonObject obj = new JsonObject();
        obj.addProperty("exchanges_value", mCarbsUnitExchangeValuesObject != null ? mCarbsUnitExchangeValuesObject.getValueInSystemUnits() : 1);
        obj.addProperty("value", mIsCarbsInUnits ? "units" : "exchanges");
        obj.addProperty("units", mIsCarbsUnitsValueMetric ? "metric" : "imperial");
        mCarbsUnitsProperty.setValue(obj.toString());
    }

    /**
     * The list order must match readData: index 0 is the mg/dL label stored as "mgdl", and index 1
     * is the SI label stored as "mmoll". Saving writes the property at once and refreshes the
     * correction factor view, which takes the glucose unit property.
     */
    private void showBloodGlucoseUnitsActionSheet(Object anchor) {
        final ArrayList<String> values = new ArrayList<>();
        values.add(getStringByKey("SettingsDiabetesProfileGroupImperialTitle"));
        values.add(getStringByKey("SettingsDiabetesProfileGroupSiTitle"));
        ChooseActionSheet.OnSaveListener saveListener = new ChooseActionSheet.OnSaveListener() {
            @Override
            public void onSave(int index) {
                switch (index) {
                    case 0:
                        isBGUnitMGDL = true;
                        break;
                    case 1:
                        isBGUnitMGDL = false;
                        break;
                }
                saveBloodGlucoseUnit();
                try {
                    mCorrectionFactorView.fillBgUnitDependedData(mBgUnitProperty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Guards the label lookup. For an index outside the list the flag keeps its old
                // value, and the property is still rewritten from it.
                if (index >= 0 && index < values.size()) {
                    mBloodGlucose.setValue(values.get(index));
                }
            }
        };
        showChooseActionSheet(getStringByKey("DPBloodGlucose"), values, isBGUnitMGDL ? 0 : 1, saveListener, mBloodGlucose, anchor);

    }

    /**
     * Does nothing when no glucose unit was stored, because readData never creates a default event
     * for it.
     */
    private void saveBloodGlucoseUnit() {
        if (mBgUnitProperty != null) {
            mBgUnitProperty.setValue(isBGUnitMGDL ? "mgdl" : "mmoll");
        }
    }

    private void saveSystemUnit(boolean isMetric) {
        if (systemUnitsProperty != null) {
            systemUnitsProperty.setValue(isMetric ? "metric" : "imperial");
        }
    }

    private void showRangeActionSheet(final String title, final ValueObject upper, final ValueObject low, final TwoRulesActionSheet.OnSaveListener onSaveListener, View clickedView, Object anchor) {
        Rect rect = new Rect();
        mScroll.getDrawingRect(rect);
        final int visibleDistance = rect.bottom - getBottomDistance(mDiabetesProfileRoot, clickedView);

        final TwoRulesActionSheet actionSheet = (TwoRulesActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.TWO_RULES);
        showActionSheet(actionSheet, anchor, new BaseActionSheet.InitializeListener<TwoRulesActionSheet>() {
            @Override
            public void onReadyToInit(final TwoRulesActionSheet twoRulesActionSheet) {
                mSaveActionSheetTask = new Runnable() {
                    @Override
                    public void run() {
                        twoRulesActionSheet.save();
                    }
                };
                if (low == null || upper == null) {
                    return;
                }
                twoRulesActionSheet.init(title, upper.getClone(), low.getClone());
                twoRulesActionSheet.setShowAndHideListener(new BaseActionSheet.ShowAndHideListener() {
                    @Override
                    public void onShown(int shownHeight) {
                        mScroll.smoothScrollBy(0, shownHeight - visibleDistance);
                    }

                    @Override
                    public void onHidden(int hiddenHeight) {
                    }
                });
                twoRulesActionSheet.setOnSaveListener(onSaveListener);
            }
        });
    }

    /**
     * Returns the bottom edge of bottomView in parent's coordinates: its height plus the top
     * offsets of it and of each ancestor below parent. For example, a 50 px row at top 200 inside
     * a layout at top 30 gives 50 + 200 + 30 = 280. It returns 0 when parent is null or the chain
     * leaves ViewGroups before reaching parent.
     */
    public static int getBottomDistance(ViewGroup parent, View bottomView) {
        int bottomDistance = bottomView.getHeight();
        if (parent == null || bottomView.getParent() == null || !(bottomView.getParent() instanceof ViewGroup)) {
            DarioUtils.log("wrong view hierarchy");
            return 0;
        }

        View currentView = bottomView;
        // sum the tops of all views up to the given parent
        while (currentView != parent) {
            bottomDistance += currentView.getTop();
            currentView = (View) currentView.getParent();
            if (currentView == null || !(currentView instanceof ViewGroup)) {
                DarioUtils.log("wrong view hierarchy");
                return 0;
            }
        }
        return bottomDistance;
    }

    /**
     * Opens the month-year sheet for the clinical data control. With no value it starts at the
     * current time in seconds, and the caller's listener receives the result.
     */
    @Override
    public void showDateActionSheet(String title, Long valueSec, View anchor, ViewGroup haveDatesAfterSec, DiagnosedSinceActionSheet.OnSaveListener onSave) {
        final DiagnosedSinceActionSheet actionSheet = (DiagnosedSinceActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.DIAGNOSED_DATE);
        actionSheet.init(title, valueSec == null ? System.currentTimeMillis() / 1000 : valueSec, 0);
        mSaveActionSheetTask = new Runnable() {
            @Override
            public void run() {
                actionSheet.save();
            }
        };
        actionSheet.setOnSaveListener(onSave);
        showActionSheet(actionSheet, anchor, null);
    }

    /**
     * Initializes the day sheet once it is ready, passing the year and a zero-based day of the
     * year of valueTime, or of now when it is null; 1 February, for example, gives day 31. The
     * pending save is set only after init.
     */
    @Override
    public void showDayPickActionSheet(View clickedView, final String title, final Long valueTime, final DateActionSheet.OnCloseListener saveListener) {
        final DateActionSheet actionSheet = (DateActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.DATE);
        mContainerActivity.showActionSheet(actionSheet, clickedView, new BaseActionSheet.InitializeListener<DateActionSheet>() {
            @Override
            public void onReadyToInit(DateActionSheet baseActionSheet) {
                Calendar calendar = Calendar.getInstance();
                if (valueTime != null) {
                    calendar.setTimeInMillis(valueTime);
                }
                baseActionSheet.init(title, System.currentTimeMillis(), calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR) - 1);
                baseActionSheet.setSaveListener(saveListener);
                mSaveActionSheetTask = new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.save();
                    }
                };
            }
        });
    }

    /**
     * The diagnosis property stores epoch seconds as text, and with no value the sheet starts at
     * now. The gap between the row's bottom and the visible bottom is measured before the sheet
     * opens, so onShown can scroll the row just above the sheet. With a 400 px sheet and 150 px of
     * room below the row it scrolls 250 px, and a negative difference scrolls back up.
     */
    private void showDiagnosedSinceActionSheet(Object anchor) {
        final DiagnosedSinceActionSheet actionSheet = (DiagnosedSinceActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.DIAGNOSED_DATE);
        long dateSeconds = mDiabetesDiagnosedDateProperty==null || mDiabetesDiagnosedDateProperty.getValue() == null ?
                System.currentTimeMillis() / 1000 : Long.parseLong(mDiabetesDiagnosedDateProperty.getValue().toString());
        Rect rect = new Rect();
        mScroll.getDrawingRect(rect);
        final int visibleDistance = rect.bottom - getBottomDistance(mDiabetesProfileRoot, mDiagnosedSince);
        actionSheet.init(mRes.getString("DPDiagnosedSince"), dateSeconds, 0);
        actionSheet.setShowAndHideListener(new BaseActionSheet.ShowAndHideListener() {
            @Override
            public void onShown(int shownHeight) {
                mScroll.smoothScrollBy(0, shownHeight - visibleDistance);
            }

            @Override
            public void onHidden(int hiddenHeight) {

            }
        });
        mSaveActionSheetTask = new Runnable() {
            @Override
            public void run() {
                actionSheet.save();
            }
        };
        actionSheet.setOnSaveListener(new DiagnosedSinceActionSheet.OnSaveListener() {
            @Override
            public void onSave(int month, int year) {
                // The sheet's month is zero-based while saveDiabetesDiagnosedDateProperty takes it
                // one-based. The label is formatted from a GMT calendar set to the chosen month
                // and year.
                saveDiabetesDiagnosedDateProperty(month + 1, year);
                Calendar calendar = PeriodUtils.getGmtCalendar();
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
                DarioDateFormatter format = new DarioDateFormatter("MMM yyyy");
                mDiagnosedSince.setValue(format.format(calendar.getTime()));
            }
        });
        showActionSheet(actionSheet, anchor, null);
    }


    /**
     * Clears the row first so a missing value leaves it empty. It then converts the stored seconds
     * to milliseconds and formats month and year in the default time zone.
     */
    private void fillDiabetesDiagnosedDateLabel() {
        mDiagnosedSince.setValue(null);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
        if (mDiabetesDiagnosedDateProperty != null && mDiabetesDiagnosedDateProperty.getValue() != null) {
            long sec = Long.parseLong(mDiabetesDiagnosedDateProperty.getValue().toString());
            calendar.setTimeInMillis(sec * 1000);
            mDiagnosedSince.setValue(format.format(calendar.getTime()));
        }
    }

    /**
     * Day 0 with the one-based month rolls back to the last day of the chosen month under the
     * lenient Calendar. Picking March (sheet month 2) calls set(year, 3, 0), which resolves to 31
     * March at the current time of day. The result is stored as whole epoch seconds, and the event
     * is created if none was stored.
     */
    private void saveDiabetesDiagnosedDateProperty(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 0);
        String value = Long.toString(calendar.getTimeInMillis() / 1000);
        if (mDiabetesDiagnosedDateProperty == null) {
            mDiabetesDiagnosedDateProperty = DarioEventFactory.getNewStaticDataChangeEvent("idis", value, null, null);
        } else {
            mDiabetesDiagnosedDateProperty.setValue(value);
        }
    }


    /**
     * Finds the three unit rows and hides their images; the cell width is not used here.
     */
    private void initUnits(int cell_item_width) {
        mUnits = (FontTextView) mRootView.findViewById(R.id.diabet_profile_units_title);
        mBloodGlucose = (DiabetesSettingsTextValueRow) mRootView.findViewById(R.id.blood_glucose_cell);
        mBloodGlucose.setImageVisibility(View.GONE);
        mCarbs = (DiabetesSettingsTextValueRow) mRootView.findViewById(R.id.carbs_cell);
        mCarbs.setImageVisibility(View.GONE);
        unitsValueRow = (DiabetesSettingsTextValueRow) mRootView.findViewById(R.id.diabetes_profile_units_cell);
        unitsValueRow.setImageVisibility(View.GONE);
    }

    /**
     * Preselects the entry whose display text equals the row's current text, or index 0 when none
     * matches, for example when the row is empty. Saving writes the key at that index to the type
     * property and the display text to the row, each only when the index fits its list.
     */
    private void initDiabetesTypeRow(int cell_item_width) {
        mDiabetesType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int defIndex = 0;
                for (; defIndex < mDiabetesTypesValues.size(); defIndex++) {
                    String s = mDiabetesTypesValues.get(defIndex);
                    if (s.equals(mDiabetesType.getValue())) {
                        break;
                    }
                }
                if (defIndex == mDiabetesTypesValues.size()) {
                    defIndex = 0;
                }
                ChooseActionSheet.OnSaveListener listener = new ChooseActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(int index) {
                        if (index >= 0) {
                            if (index < mDiabetesTypesKeys.size()) {
                                mTypeProperty.setValue(mDiabetesTypesKeys.get(index));
                            }
                            if (index < mDiabetesTypesValues.size()) {
                                mDiabetesType.setValue(mDiabetesTypesValues.get(index));
                            }
                        }
                    }
                };
                String type = mRes.getString("DPDiabetesType");
                showChooseActionSheet(type, mDiabetesTypesValues, defIndex, listener, mDiabetesType, v);

            }
        });
    }

    /**
     * Shows the display text for the stored type key. A missing or empty value, or type keys not
     * loaded yet, clear the row. A stored key that is not in the list returns without touching the
     * row.
     */
    private void setDiabetesType() {
        if (mTypeProperty != null && mTypeProperty.getValue() != null && !mTypeProperty.getValue().equals("") && mDiabetesTypesKeys != null) {
            String key = mTypeProperty.getValue().toString();
            for (int i = 0; i < mDiabetesTypesKeys.size(); i++) {
                if (mDiabetesTypesKeys.get(i).equals(key)) {
                    mDiabetesType.setValue(mDiabetesTypesValues.get(i));
                    return;
                }
            }
            return;
        }
        mDiabetesType.setValue(null);
    }

    /**
     * Pairs with connect in initInsulinClearanceStuff and is called from onDestroyView.
     */
    private void releaseInsulinClearanceStuff() {
        mInsulinClearanceDurationValueViewModel.disconnect();
    }

    /**
     * The presenter receives this fragment as its chooser, a model over the database, the
     * caregiver row, the resources and the shared scheduler provider. A click on the row's image
     * starts editing through the presenter.
     */
    private void initCaregiverStuff(int cell_item_width) {
        mCaregiverView = (DiabetesSettingsCaregiverView) mRootView.findViewById(R.id.caregiver_cell);
        mCaregiverUnitTitle = (FontTextView) mRootView.findViewById(R.id.caregiver_title);
        mCaregiverPresenter = new CaregivePresenter(this, new CaregiverModel(getDBAdapter()), mCaregiverView, mRes, SchedulerProvider.getInstance());
        mCaregiverView.setOnImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaregiverPresenter.onEditButtonClicked();
            }
        });
    }

    /**
     * Where the insulin calculator is not allowed, it creates a row that is never added to the
     * layout and a stub view model, so later calls on both still have objects. Otherwise the row
     * is inserted, its image opens an info popup, and the view model reports the default clearance
     * and the supported options through the interface. connect runs last, after the interface and
     * the click handling are in place.
     */
    private void initInsulinClearanceStuff(int cell_item_width, int bolus_medication_cell_index, ViewGroup root_container) {
        if (!InsulinUtils.isInsulinCalculatorAllowedInCountry()) {
            mInsulinClearanceView = new DiabetesSettingsTextValueRow(getContext(), null);
            mInsulinClearanceDurationValueViewModel = InsulinClearanceDurationViewModel.getViewModelStub();
            return;
        }

        mInsulinClearanceView = new DiabetesSettingsTextValueRow(getContext(), null);
        // An index of 0 or less becomes -1, which ViewGroup.addView treats as appending at the
        // end.
        root_container.addView(mInsulinClearanceView, bolus_medication_cell_index <= 0 ? -1 : bolus_medication_cell_index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.diabetes_profile_item_cell_height)));
        mInsulinClearanceView.setImageResource(R.drawable.diabetes_info);
        mInsulinClearanceView.setOnImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(mRes.getString("IPDiabetesProfileDIATitle"), mRes.getString("IPDiabetesProfileDIAMessage"), mRes.getString("IPCloseButtonTitle"));
            }
        });
        mInsulinClearanceDurationValueViewModel = new InsulinClearanceDurationViewModel(mRes, new InsulinClearanceDurationViewlInterface() {
            @Override
            public void setDefaultClearanceInHours(String clearance) {
                mInsulinClearanceView.setValue(clearance);
            }

            @Override
            public void setInsulinClearanceSupportedValues(List<String> supportedValues) {
                mInsulinClearancesOptions = supportedValues;
            }
        }, new SchedulerProvider());
        mInsulinClearanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing unless the view model allows editing. Otherwise a warning
                // alert is shown and the option sheet opens right after it, preselecting the
                // position of the current text in the options, or -1 when it is absent.
                if (!mInsulinClearanceDurationValueViewModel.isEditable()) {
                    return;
                }
                mContainerActivity.showWarningAlert(getStringByKey("QDEWarningTitle"),
                        getStringByKey("DPICAlertMessage"),
                        getStringByKey("DPICAlertApprove"));

                ChooseActionSheet.OnSaveListener listener = new ChooseActionSheet.OnSaveListener() {
                    @Override
                    public void onSave(int index) {
                        mInsulinClearanceView.setValue(mInsulinClearancesOptions.get(index));
                    }
                };
                showChooseActionSheet(mRes.getString("DPCDIA"), mInsulinClearancesOptions, mInsulinClearancesOptions.indexOf(mInsulinClearanceView.getValue()), listener, mInsulinClearanceView, v);
            }
        });
        mInsulinClearanceDurationValueViewModel.connect();

    }

    /**
     * Finds the profile rows, hides their images, and gives each one two empty-row texts, one for
     * edit mode and one for viewing; the clinical control gets the same pair. The correction
     * factor view sits inside the insulin management row that the tool updater hides.
     */
    private void initDiabetesProfile(int cell_item_width) {
        mDiabetesProfile = (FontTextView) mRootView.findViewById(R.id.ftvDiabetesProfile);
        String EMPTY_DEFAULT_STRING_FOR_EDIT_MODE = mRes.getString("SettingsDiabetesProfileSelectLabelInEditMode");
        String EMPTY_DEFAULT_STRING_FOR_NON_EDIT_MODE = getResources().getString(R.string.personal_profile_empty_row);

        mInsulinManagementRowView = mRootView.findViewById(R.id.diabetes_profile_insulin_management_row);
        mCorrectionFactorView = (CorrectionFactorView) mInsulinManagementRowView.findViewById(R.id.correction_factor_view);

        mDiabetesType = (DiabetesSettingsTextValueRow) mRootView.findViewById(R.id.type_cell);
        mDiabetesType.setImageVisibility(View.GONE);
        mDiabetesType.setStateEmptyStrings(EMPTY_DEFAULT_STRING_FOR_EDIT_MODE, EMPTY_DEFAULT_STRING_FOR_NON_EDIT_MODE);

        mDiagnosedSince = (DiabetesSettingsTextValueRow) mRootView.findViewById(R.id.since_cell);
        mDiagnosedSince.setImageVisibility(View.GONE);
        mDiagnosedSince.setStateEmptyStrings(EMPTY_DEFAULT_STRING_FOR_EDIT_MODE, EMPTY_DEFAULT_STRING_FOR_NON_EDIT_MODE);

        mInsulinTreatment = (DiabetesSettingsTextValueRow) mRootView.findViewById(R.id.insulin_treatment_cell);
        mInsulinTreatment.setImageVisibility(View.GONE);
        mInsulinTreatment.setStateEmptyStrings(EMPTY_DEFAULT_STRING_FOR_EDIT_MODE, EMPTY_DEFAULT_STRING_FOR_NON_EDIT_MODE);

        mBolusMedication = (DiabetesSettingsTextValueRow) mRootView.findViewById(R.id.bolus_medication_cell);
        mBolusMedication.setImageVisibility(View.GONE);
        mBolusMedication.setStateEmptyStrings(EMPTY_DEFAULT_STRING_FOR_EDIT_MODE, EMPTY_DEFAULT_STRING_FOR_NON_EDIT_MODE);

        mBasalMedication = (DiabetesSettingsTextValueRow) mRootView.findViewById(R.id.basal_medication_cell);
        mBasalMedication.setImageVisibility(View.GONE);
        mBasalMedication.setStateEmptyStrings(EMPTY_DEFAULT_STRING_FOR_EDIT_MODE, EMPTY_DEFAULT_STRING_FOR_NON_EDIT_MODE);

        reportedHbA1CDataDiabetesControl.setStateEmptyStrings(EMPTY_DEFAULT_STRING_FOR_EDIT_MODE, EMPTY_DEFAULT_STRING_FOR_NON_EDIT_MODE);
    }

    /**
     * Shorthand for a plain list without a free-text entry.
     */
    public void showChooseActionSheet(final String topTextForActionSheet, final List<String> values, final int selectedIndex, final ChooseActionSheet.OnSaveListener listener, View buttonPressed, Object anchor) {
        showChooseActionSheet(topTextForActionSheet, values, selectedIndex, listener, buttonPressed, false, null, anchor);
    }

    /**
     * Measures the clicked row's gap to the visible bottom, fetches the shared choose sheet, and
     * initializes it only once the activity reports it ready. A null list hides the sheet at once.
     * With withPopUp, the last position and otherValue are passed along for the free-text entry.
     * onShown scrolls the clicked row above the sheet, and any earlier selection listener is
     * cleared.
     */
    public void showChooseActionSheet(final String topTextForActionSheet, final List<String> values, final int selectedIndex, final ChooseActionSheet.OnSaveListener listener, View clickedView, final boolean withPopUp, final String otherValue, Object anchor) {
        Rect rect = new Rect();
        mScroll.getDrawingRect(rect);
        final int visibleDistance = rect.bottom - getBottomDistance(mDiabetesProfileRoot, clickedView);
        mChooseActionSheet = (ChooseActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.CHOOSE);
        showActionSheet(mChooseActionSheet, anchor, new BaseActionSheet.InitializeListener() {
            @Override
            public void onReadyToInit(BaseCustomPopup actionsSheet) {
                mSaveActionSheetTask = new Runnable() {
                    @Override
                    public void run() {
                        mChooseActionSheet.save();
                    }
                };
                if (values == null) {
                    mChooseActionSheet.hide();
                    return;
                }
                if (!withPopUp) {
                    mChooseActionSheet.init(topTextForActionSheet,
                            values,
                            selectedIndex);
                } else {
                    mChooseActionSheet.init(topTextForActionSheet,
                            values,
                            selectedIndex,
                            values.size() - 1,
                            otherValue,
                            topTextForActionSheet);
                }
                mChooseActionSheet.setOnSaveListener(listener);
                mChooseActionSheet.setShowAndHideListener(new BaseActionSheet.ShowAndHideListener() {
                    @Override
                    public void onShown(int shownHeight) {
                        mScroll.smoothScrollBy(0, shownHeight - visibleDistance);
                    }

                    @Override
                    public void onHidden(int hiddenHeight) {
                    }
                });
                mChooseActionSheet.setOnSelectedListener(null);
            }
        });
    }

    /**
     * Loads the options lazily if localization has not done so yet, and returns without a sheet
     * when there are none. Saving stores the key, shows its text, and then rechecks the medication
     * rows, which are cleared when the new treatment does not allow medication.
     */
    private void showInsulinTreatmentActionSheet(Object anchor) {
        if (mInsulinTreatmentOptions == null) {
            mInsulinTreatmentOptions = mRes.getOptions("property_sitr");
        }
        if (mInsulinTreatmentOptions == null) {
            return;
        }
        // A single snapshot of the keys keeps labels and keys aligned by index; the preselected
        // index stays -1 when the current key is not among them.
        final Object[] values = mInsulinTreatmentOptions.keySet().toArray();
        ArrayList<String> options = new ArrayList<String>();
        int selected_index = -1;
        for (int i = 0; i < values.length; i++) {
            String key = (String) values[i];
            if (key.equals(mInsulinTreatmentKey)) {
                selected_index = i;
            }
            options.add((String) mInsulinTreatmentOptions.get(key));
        }
        showChooseActionSheet(mRes.getString("DPInsulinTreatment"), options, selected_index, new ChooseActionSheet.OnSaveListener() {
            @Override
            public void onSave(int index) {
                if (index >= 0 && index < values.length) {
                    mInsulinTreatmentKey = (String) values[index];
                    mInsulinTreatmentProperty.setValue(values[index]);

                    mInsulinTreatment.setValue((String) mInsulinTreatmentOptions.get(mInsulinTreatmentKey));
                    cleanupMedicationIfNeeded();
                }
            }
        }, mInsulinTreatment, anchor);

    }

    /**
     * True only for a non-empty treatment key other than "no" in any letter case; a null or empty
     * key disallows medication.
     */
    private boolean isMedicationAllowed() {
        boolean allowed = false;
        if (mInsulinTreatmentKey != null && !mInsulinTreatmentKey.isEmpty()) {
            allowed = true;
        }
        //noinspection SimplifiableConditionalExpression
        allowed = allowed ? !mInsulinTreatmentKey.equalsIgnoreCase("no") : allowed;
        return allowed;
    }

    /**
     * Order matters: the rows are enabled or disabled first, then each medication key is
     * rechecked, which clears both key and property when the treatment no longer allows
     * medication.
     */
    private void cleanupMedicationIfNeeded() {
        updateMedicationavAilability();

        updateBasalMedicationFromKey();
        updateBolusMedicationFromKey();
    }

    /**
     * Rebuilds the basal row from mBasalMedicationKey and returns whether it now shows a value. A
     * null key changes nothing, and when medication is not allowed the key and property value
     * become null. Otherwise "other" shows the remembered custom name, a list key shows its
     * display text, and any other key is parsed as the JSON written on save. For {"name":"X"} the
     * name X is kept, the key becomes "other" and X is shown; text that is not JSON is printed and
     * leaves the row empty.
     */
    private boolean updateBasalMedicationFromKey() {
        if (mBasalMedicationKey == null) {
            return false;
        }
        mBasalMedication.setValue(null);
        if (!isMedicationAllowed()) {
            mBasalMedicationKey = null;
            mBasalMedicationProperty.setValue(null);
            return false;
        }
        if (mBasalMedicationKey.equals("other") && mBasalMedicationOtherName != null && !mBasalMedicationOtherName.isEmpty()) {
            mBasalMedication.setValue(mBasalMedicationOtherName);
            return true;
        } else {
            int index_of_kv = mBasalMedicationKeys.indexOf(mBasalMedicationKey);
            if (index_of_kv >= 0 && index_of_kv < mBasalMedicationKeys.size()) {
                mBasalMedication.setValue(mBasalMedicationValues.get(index_of_kv));
                return true;
            } else {
                try {
                    JSONObject jObj = new JSONObject(mBasalMedicationKey);
                    mBasalMedicationOtherName = (String) jObj.get("name");
                    if (mBasalMedicationOtherName == null || mBasalMedicationOtherName.isEmpty()) {
                        return false;
                    }
                    mBasalMedicationKey = "other";
                    mBasalMedication.setValue(mBasalMedicationOtherName);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Same steps as updateBasalMedicationFromKey, applied to the bolus row, key, lists and
     * property.
     */
    private boolean updateBolusMedicationFromKey() {
        if (mBolusMedicationKey == null) {
            return false;
        }
        mBolusMedication.setValue(null);
        if (!isMedicationAllowed()) {
            mBolusMedicationKey = null;
            mBolusMedicationProperty.setValue(null);
            return false;
        }

        if (mBolusMedicationKey.equals("other") && mBolusMedicationOtherName != null && !mBolusMedicationOtherName.isEmpty()) {
            mBolusMedication.setValue(mBolusMedicationOtherName);
            return true;
        } else {
            int index_of_kv = mBolusMedicationKeys.indexOf(mBolusMedicationKey);
            if (index_of_kv >= 0 && index_of_kv < mBolusMedicationKeys.size()) {
                mBolusMedication.setValue(mBolusMedicationValues.get(index_of_kv));
                return true;
            } else {
                try {
                    JSONObject jObj = new JSONObject(mBolusMedicationKey);
                    mBolusMedicationOtherName = (String) jObj.get("name");
                    if (mBolusMedicationOtherName == null || mBolusMedicationOtherName.isEmpty()) {
                        return false;
                    }
                    mBolusMedicationKey = "other";
                    mBolusMedication.setValue(mBolusMedicationOtherName);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Enables both medication rows only when the treatment allows medication.
     * toggleControlsEnabled calls it after enabling every row, so this narrower rule wins in edit
     * mode.
     */
    private void updateMedicationavAilability() {
        boolean allowed = isMedicationAllowed();
        mBolusMedication.setEnabled(allowed);
        mBasalMedication.setEnabled(allowed);
    }

    /**
     * Uses the free-text sheet variant with the last custom name prefilled. Choosing "other"
     * stores {"name": text} only when the typed text is not blank; a blank entry leaves the row
     * and property as they were while the key becomes "other". A list entry stores its key and
     * shows the display text at the same index.
     */
    private void showBolusMedicationActionSheet(Object anchor) {
        int index_of_selected_item = mBolusMedicationKeys.indexOf(mBolusMedicationKey);
        showChooseActionSheet(mRes.getString("DPBolusMedication"), mBolusMedicationValues, index_of_selected_item, new ChooseActionSheet.OnSaveListener() {
            @Override
            public void onSave(int index) {
                if (index >= 0 && index < mBolusMedicationKeys.size()) {
                    mBolusMedicationKey = mBolusMedicationKeys.get(index);
                    if (mBolusMedicationKey.equals("other")) {
                        mBolusMedicationOtherName = mChooseActionSheet.getItemWithPopUpString();
                        if (mBolusMedicationOtherName != null && !mBolusMedicationOtherName.trim().isEmpty()) {
                            mBolusMedication.setValue(mBolusMedicationOtherName);
                            JsonObject jObj = new JsonObject();
                            jObj.addProperty("name", mBolusMedicationOtherName);
                            mBolusMedicationProperty.setValue(jObj.toString());
                        }
                    } else {
                        mBolusMedication.setValue(mBolusMedicationValues.get(index));
                        mBolusMedicationProperty.setValue(mBolusMedicationKeys.get(index));
                    }
                }
            }
        }, mBolusMedication, true, mBolusMedicationOtherName, anchor);

    }

    /**
     * Same as the bolus sheet, but loads the basal keys lazily when localization has not done so
     * yet, and returns when they are still missing.
     */
    private void showBasalMedicationActionSheet(Object anchor) {
        if (mBasalMedicationKeys == null) {
            mBasalMedicationKeys = mRes.getStringArray("property_sbsm");
        }
        if (mBasalMedicationKeys == null) {
            return;
        }
        int index_of_selected_item = mBasalMedicationKeys.indexOf(mBasalMedicationKey);
        showChooseActionSheet(mRes.getString("DPBasalMedication"), mBasalMedicationValues, index_of_selected_item, new ChooseActionSheet.OnSaveListener() {
            @Override
            public void onSave(int index) {
                if (index >= 0 && index < mBasalMedicationKeys.size()) {
                    mBasalMedicationKey = mBasalMedicationKeys.get(index);
                    if (mBasalMedicationKey.equals("other")) {
                        mBasalMedicationOtherName = mChooseActionSheet.getItemWithPopUpString();
                        if (mBasalMedicationOtherName != null && !mBasalMedicationOtherName.trim().isEmpty()) {
                            mBasalMedication.setValue(mBasalMedicationOtherName);
                            JsonObject jObj = new JsonObject();
                            jObj.addProperty("name", mBasalMedicationOtherName);
                            mBasalMedicationProperty.setValue(jObj.toString());
                        }
                    } else {
                        mBasalMedication.setValue(mBasalMedicationValues.get(index));
                        mBasalMedicationProperty.setValue(mBasalMedicationKeys.get(index));
                    }
                }
            }
        }, mBasalMedication, true, mBasalMedicationOtherName, anchor);
    }

    /**
     * Stores the value in system units as float text, so 7.5 becomes "7.5". It sets the property
     * to null when the object or its value is null.
     */
    public static void saveNullableProperty(ValueObject valueObject, DarioEventStaticDataChange property) {
        Number valueInSystemUnits = valueObject == null ? null : valueObject.getValueInSystemUnits();
        if (valueInSystemUnits != null) {
            property.setValue(String.valueOf(valueInSystemUnits.floatValue()));
        } else {
            property.setValue(null);
        }
    }

    /**
     * Ignores a null value. The sheet edits a clone, so the caller's object changes only through
     * onSaveListener. The show and hide listener reshapes the scroll view so the clicked row ends
     * up above the sheet.
     */
    @Override
    public void showSingleRuleActionSheet(String title, ValueObject valueObject, int minValue, int maxValue, Float stepForSliderValue, boolean editable, SingleRuleActionSheet.OnSaveListener onSaveListener, View clickedView, Object anchor) {
        if (valueObject == null) {
            return;
        }
        final Rect scrollViewRect = new Rect();
        mScroll.getDrawingRect(scrollViewRect);
        final int visibleDistance = scrollViewRect.bottom - getBottomDistance(mDiabetesProfileRoot, clickedView);
        final SingleRuleActionSheet actionSheet = (SingleRuleActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.SINGLE_RULE);
        actionSheet.init(title, valueObject.getClone(), minValue, maxValue, stepForSliderValue, editable);
        mSaveActionSheetTask = new Runnable() {
            @Override
            public void run() {
                actionSheet.save();
            }
        };
        actionSheet.setOnSaveListener(onSaveListener);

        actionSheet.setShowAndHideListener(new BaseActionSheet.ShowAndHideListener() {
            int translateHeight = -1;

            @Override
            public void onShown(int shownHeight) {
                int windowHeight = scrollViewRect.bottom;
                int screenHeight = windowHeight + shownHeight;
                // This works out to the sheet height plus the row's bottom minus the content's
                // bottom: with a 400 px sheet, a row bottom at 900 and content ending at 1000, it
                // is 300. A positive value means scrolling alone cannot lift the row above the
                // sheet, so a bottom margin of the sheet height minus the visible gap extends the
                // scroll range; otherwise a plain scroll is enough.
                translateHeight = screenHeight - visibleDistance - mDiabetesProfileRoot.getBottom();
                if (translateHeight > 0) {
                    translateHeight = shownHeight - visibleDistance;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mScroll.getLayoutParams();
                    layoutParams.bottomMargin = translateHeight;
                    mScroll.requestLayout();
                    // Posting waits for the relayout with the new margin, so the full scroll can
                    // reach the extended end.
                    mScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    mScroll.smoothScrollBy(0, shownHeight - visibleDistance);
                }
            }

            @Override
            public void onHidden(int hiddenHeight) {
                // Acts only when a margin was added. The margin is removed and the root view
                // slides from translateHeight above back into place over 250 ms, which softens the
                // jump, and the animation is cleared at its end.
                if (translateHeight > 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mScroll.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    mScroll.requestLayout();
                    TranslateAnimation animation = new TranslateAnimation(0f, 0f, -translateHeight, 0f);
                    animation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mRootView.clearAnimation();
                        }
                    });
                    animation.setFillAfter(true);
                    animation.setDuration(250);
                    mRootView.startAnimation(animation);
                }
            }
        });
        showActionSheet(actionSheet, anchor, null);
    }

    /**
     * Does nothing unless this fragment is the selected tab. It reloads the localized lists and
     * then the row titles. Medication display lists are built per key from the matching
     * GlobalInsulinList entry's localization text, and keys without an entry add nothing.
     */
    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        if (!isCurrentFragmentSelected()) {
            return;
        }

        // Type keys and display values come from the application's resources rather than the ones
        // passed in; setDiabetesType and the type sheet pair them by index.
        mDiabetesTypesKeys = ((Dario) getActivity().getApplicationContext()).getDarioResources().getStringArray("diabeteDatabaseValues");
        mDiabetesTypesValues = ((Dario) getActivity().getApplicationContext()).getDarioResources().getStringArray("diabeteDisplayValues");
        mInsulinTreatmentOptions = resources.getOptions("property_sitr");

        LinkedHashMap<String, Object> medicine_options = resources.getOptions("GlobalInsulinList");
        mBasalMedicationKeys = resources.getStringArray("property_sbsm");
        mBolusMedicationKeys = resources.getStringArray("property_sblm");
        mBasalMedicationValues = new ArrayList<>();
        mBolusMedicationValues = new ArrayList<>();

        for (String key : mBolusMedicationKeys) {
            Map<String, String> value = (Map<String, String>) medicine_options.get(key);
            if(value != null) {
                mBolusMedicationValues.add(value.get("localization"));
            }
        }
        for (String key : mBasalMedicationKeys) {
            Map<String, String> value = (Map<String, String>) medicine_options.get(key);
            if(value != null) {
                mBasalMedicationValues.add(value.get("localization"));
            }
        }

        mUnits.setText(resources.getString("DPUnits"));
        mBloodGlucose.setInfo(mRes.getString("DPBloodGlucose"));
        mCarbs.setInfo(mRes.getString("DPCarbsUnits"));
        unitsValueRow.setInfo(mRes.getString("DPUnits"));
        mDiabetesProfile.setText(resources.getString("DPDiabetesProfile"));
        mDiabetesType.setInfo(mRes.getString("DPDiabetesType"));
        mDiagnosedSince.setInfo(mRes.getString("DPDiagnosedSince"));
        mInsulinTreatment.setInfo(mRes.getString("DPInsulinTreatment"));
        mBolusMedication.setInfo(mRes.getString("DPBolusMedication"));
        mBasalMedication.setInfo(mRes.getString("DPBasalMedication"));

        // Also runs on the detached row and the stub view model when the calculator is not
        // allowed.
        mInsulinClearanceView.setInfo(mRes.getString("DPDIAName"));
        mInsulinClearanceDurationValueViewModel.applyLocalization(mRes);

        mCaregiverUnitTitle.setText(mRes.getString("DPCaregiverInformation"));
        mCaregiverPresenter.applyLocalization(resources);
        mCorrectionFactorView.applyLocalization(resources, reason);
        reportedHbA1CDataDiabetesControl.applyLocalization(resources, reason);
    }

    /**
     * Last value passed to toggleControlsEnabled; onPostCloseMenu uses it to decide whether the
     * menu may slide.
     */
    private boolean mIsEditing;

    /**
     * Enters or leaves edit mode. Menu sliding is blocked while editing, and the glucose unit
     * stays locked when the DisableBGUnitsChangingSetting string is "1". The clearance row follows
     * only when its view model is editable. Medication rows are enabled with the rest, narrowed by
     * the treatment rule while editing, and then both are rebuilt from their keys. Any open sheet
     * is hidden at the end.
     */
    @Override
    public void toggleControlsEnabled(boolean enable) {
        mIsEditing = enable;
        if (mContainerActivity != null && mContainerActivity.getBaseLayout() != null) {
            mContainerActivity.getBaseLayout().setSlideAllowed(!enable);
        }
        mBloodGlucose.setEnabled(enable && !("1".equals(getStringByKey("DisableBGUnitsChangingSetting"))));
        mCarbs.setEnabled(enable);
        unitsValueRow.setEnabled(enable);
        mDiagnosedSince.setEnabled(enable);
        mDiabetesType.setEnabled(enable);
        if (mInsulinClearanceDurationValueViewModel.isEditable()) {
            mInsulinClearanceView.setEnabled(enable);
        }
        mCaregiverView.setEnabled(enable);
        if (enable) {
            mCaregiverPresenter.enterEditMode();
        }

        mCorrectionFactorView.setEnabled(enable);
        mInsulinTreatment.setEnabled(enable);
        mBolusMedication.setEnabled(enable);
        mBasalMedication.setEnabled(enable);
        if(mIsEditing) {
            updateMedicationavAilability();
        }
        updateBasalMedicationFromKey();
        updateBolusMedicationFromKey();
        mCorrectionFactorView.toggleControlsEnabled(enable);
        reportedHbA1CDataDiabetesControl.setEditable(enable);
        mContainerActivity.hideActionSheet();
    }

    /**
     * Runs the open sheet's save first so a choice still on screen is included, then saveData
     * writes everything, and the correction factor view saves after that.
     */
    @Override
    public void editableSave() {
        if (mSaveActionSheetTask != null) {
            mSaveActionSheetTask.run();
        }
        saveData();
        mCorrectionFactorView.editableSave();
    }

    /**
     * Discards edits by reloading from the database and restoring the default clearance and the
     * caregiver state. Errors are logged with their cause and do not stop the base cancel or the
     * correction factor reset.
     */
    @Override
    public void onEditableCancel() {
        try {
            readData();
            resetInsulinClearanceViewData();
            mCaregiverPresenter.cancel();
        } catch (Exception e) {
            DarioUtils.logException("exception in onEditableCancel: ", e.getCause());
        }
        super.onEditableCancel();
        mCorrectionFactorView.onEditableCancel();
    }
    /**
     * Copies the screen state into the property objects and the helpers' own stores on the calling
     * thread, before saveData's background task reads those properties.
     */
    private void saveValues() {
        saveBloodGlucoseUnit();
        saveCarbsUnits();
        saveInsulinClearance();
        mCaregiverPresenter.save();
        mCorrectionFactorView.saveValues();
        reportedHbA1CDataDiabetesControl.saveValuesToProperties();
    }

    private void saveInsulinClearance() {
        mInsulinClearanceDurationValueViewModel.saveDefaultClearance(mInsulinClearanceView.getValue());
    }

    /**
     * Sets the checkValuesNeeded preference, then writes on the thread pool. Properties that have
     * values are gathered in this order, and the medication properties are included even when
     * null. The insulin calculator alert flag, set to false, is added, and everything goes to the
     * database in one setStaticData call before the glucose unit is copied to the last-login
     * preference. Failures are only logged, and the task always returns true.
     */
    public void saveData() {
        saveValues();
        PreferencesUtils.setSharedPreference(mContainerActivity, "checkValuesNeeded", "true");
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    DBAdapter db = getDBAdapter();
                    LinkedList<DarioEventStaticDataChange> list = new LinkedList<DarioEventStaticDataChange>();
                    appendEvent(list, mBgUnitProperty, "set");
                    appendEvent(list, mCarbsUnitsProperty, "set");
                    appendEvent(list, systemUnitsProperty, "set");
                    appendEvent(list, mTypeProperty, "set");
                    mCorrectionFactorView.saveData(list, mContainerActivity);

                    reportedHbA1CDataDiabetesControl.saveData(list);

                    appendEvent(list, mDiabetesDiagnosedDateProperty, "set");
                    appendEvent(list, mInsulinTreatmentProperty, "set");
                    // appendNullableEvent keeps a medication property whose value was cleared, so
                    // the empty value is written too.
                    appendNullableEvent(list, mBolusMedicationProperty, "set");
                    appendNullableEvent(list, mBasalMedicationProperty, "set");
                    // The flag property is read from the database inside the task, its alert flag
                    // is set to false, and it is added only if it then has a value.
                    DarioEventStaticDataChange flagProperty = FlagPropertyUtils.getFlagProperty(db);
                    FlagPropertyUtils.setInsulinCalculatorAlertShownFlagValue(flagProperty, false);

                    if (flagProperty != null && flagProperty.getValue() != null) {
                        list.add(flagProperty);
                    }
                    db.setStaticData(list.toArray(new DarioEventStaticDataChange[list.size()]));
                    mApp.getPreferences().setBloodGlucoseUnitsFromLastLogin(mBgUnitProperty);
                } catch (Exception e) {
                    DarioUtils.log(e.getMessage());
                }
                return true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A property with a null value is added without touching preferences; every other case goes
     * through appendEvent, which skips null properties.
     */
    private void appendNullableEvent(LinkedList<DarioEventStaticDataChange> list, DarioEventStaticDataChange property, String action_type) {
        if (property != null && property.getValue() == null) {
            list.add(property);
        } else {
            appendEvent(list, property, action_type);
        }
    }

    private void appendEvent(LinkedList<DarioEventStaticDataChange> list, DarioEventStaticDataChange event, String action_type) {
        appendEvent(mContainerActivity, list, event, action_type);
    }

    /**
     * Adds only events that exist and carry a value, and records action_type, such as "set", in
     * shared preferences under the event's property ID.
     */
    public static void appendEvent(Context context, LinkedList<DarioEventStaticDataChange> list, DarioEventStaticDataChange event, String action_type) {
        if (event != null && event.getValue() != null) {
            list.add(event);
            PreferencesUtils.setSharedPreference(context, event.getPropertyID(), action_type);
        }
    }

    /**
     * After the menu closes, sliding is allowed again only outside edit mode.
     */
    @Override
    protected void onPostCloseMenu() {
        if (mContainerActivity != null && mContainerActivity.getBaseLayout() != null) {
            mContainerActivity.getBaseLayout().setSlideAllowed(!mIsEditing);
        }
    }


    private void showActionSheet(BaseActionSheet actionSheet, Object anchor, BaseActionSheet.InitializeListener listener) {
        mContainerActivity.showActionSheet(actionSheet, anchor, listener);
    }

    /**
     * Opens the system contact picker filtered to the email content type; the result comes back in
     * onActivityResult under CODE_PICK_CAREGIVER_FROM_CONTACTS.
     */
    @Override
    public void chooseCaregiverInAnotherActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        startActivityForResult(intent, CODE_PICK_CAREGIVER_FROM_CONTACTS);
    }

    @Override
    public boolean isHideable() {
        return true;
    }
}
