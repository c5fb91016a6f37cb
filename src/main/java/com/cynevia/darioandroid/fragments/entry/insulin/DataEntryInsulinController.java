/*
 * Drives the insulin row of a data-entry screen: a dropdown row holding a bolus value and a basal
 * value, two ruler wheels (bolus on the left, basal on the right) and a two-button switcher that
 * picks which one is edited. Selection goes through the injected view model: cell clicks and
 * switcher clicks set an insulin type, and the one subscription made in the constructor reacts by
 * showing the matching ruler, updating cell states, the bolus-on-board view, the calculator button
 * and the switcher. The constructor order matters, because init needs the loaded bolus-on-board
 * amount and the subscriber uses the rulers and switcher that init creates. updateLabels must run
 * before completeInsulinSwitcher, which reads the insulin list it loads, and check wires each
 * ruler so that moving it writes back into the row.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.WheelViewAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueViewRow;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.entry.DataEntryFragment;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.InsulinUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class DataEntryInsulinController {

    /**
     * Switcher indices: 0 is the bolus button and 1 the basal button, matching the order in which
     * completeInsulinSwitcher adds names and images.
     */
    private static final int BOLUS_MEDICATION_CASE = 0;
    private static final int BASAL_MEDICATION_CASE = 1;

    /**
     * Source of the bolus-on-board amount, read once by loadBolusOnBoard during construction.
     */
    @Inject
    InsulinClearanceDurationModel mInsulinClearanceDurationModel;

    /**
     * Holds the selected insulin type; setInsulinType publishes to the observable that
     * initActionsOnInsulinTypeSelection subscribes to, so every type change goes through this
     * model.
     */
    @Inject
    DataEntryInsulinViewModel mDataEntryInsulinViewModel;

    private DataEntryInsulinDropdownView mInsulinDropdownRow;
    private SwitchRulersInsulinView mRulersView;
    private MultiButtonSwitcher mInsulinButtonSwitcher;
    private View mBolusOnBoardView;

    private DataEntryControlProvider mControlProvider;

    /**
     * Cached at construction and not refreshed later in this class, so the shown amount and
     * getBolusOnBoardValue reflect the moment the controller was built.
     */
    private float mBolusOnBoardValue;
    private View mInsulinDelimiterLineView;
    private DataEntryInsulinRow mInsulinRow;
    private InsulinCellViewHolder mBolusViewHolder;
    private InsulinCellViewHolder mBasalViewHolder;
    /**
     * Either a key into mGlobalInsulinList or a JSON string with a "name" field;
     * completeInsulinSwitcher tries both to label the switcher buttons.
     */
    private String mBolusMedication;
    private String mBasalMedication;
    /**
     * Only one type subscription is kept; it is replaced, not added to, when re-initialised.
     */
    private Subscription mSubscription;
    /**
     * Starts as NONE, so the calculator button stays hidden until setMealReference passes BEFORE.
     */
    private MealReference mMealReference = MealReference.NONE;

    /**
     * Null until updateLabels runs; completeInsulinSwitcher dereferences it without a null check,
     * so updateLabels must be called first.
     */
    private Map<String, Object> mGlobalInsulinList;

    public DataEntryInsulinController(View mParentView, DataEntryControlProvider controlProvider) {

        // Injection has to come first: loadBolusOnBoard and the type subscription use the injected
        // models.
        DaggerDataEntryInsulinControllerComponent.builder()
                .darioAppGlobalComponents(Dario.getInstance().getAppComponent())
                .build()
                .inject(this);


        mControlProvider = controlProvider;
        mInsulinRow = (DataEntryInsulinRow) mParentView.findViewById(R.id.insulin_cell);
        mInsulinDropdownRow = new DataEntryInsulinDropdownView(mParentView.getContext());
        mInsulinDropdownRow.initSlidableView(mInsulinRow);
        mInsulinDropdownRow.setImageResource(R.drawable.insulin);
        initViewHolders();
        // Loaded before init because init formats mBolusOnBoardValue into the bolus-on-board text.
        loadBolusOnBoard();
        init(mParentView.getContext());
        // Must follow init: the subscriber calls mRulersView and mInsulinButtonSwitcher, which
        // init creates.
        initActionsOnInsulinTypeSelection();
    }

    /**
     * Binds the bolus and basal cells of the dropdown row to view holders and makes tapping either
     * cell select its insulin type. The click listeners read mInsulinButtonSwitcher, which does
     * not exist yet here but is created by init before any click can arrive.
     */
    private void initViewHolders() {
        View insulinView = mInsulinDropdownRow.getInsulinRow();
        mBolusViewHolder = new InsulinCellViewHolder((InsulinValueView) insulinView.findViewById(R.id.entry_insulin_bolus_value_view),
                (TextView) insulinView.findViewById(R.id.value_description),
                (ImageView) insulinView.findViewById(R.id.data_entry_insulin_bolus_icon));
        mBasalViewHolder = new InsulinCellViewHolder((InsulinValueView) insulinView.findViewById(R.id.entry_insulin_basal_value_view),
                (TextView) insulinView.findViewById(R.id.basal_value_description),
                (ImageView) insulinView.findViewById(R.id.data_entry_insulin_basal_icon));
        mInsulinDelimiterLineView = insulinView.findViewById(R.id.data_entry_insulin_delimiter);

        insulinView.findViewById(R.id.entry_insulin_bolus_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the cell that is already selected does nothing; otherwise the change
                // goes through the view model so the subscriber updates ruler, states and switcher
                // together.
                if (mInsulinButtonSwitcher.getSelectedViewNumber() != BOLUS_MEDICATION_CASE) {
                    mDataEntryInsulinViewModel.setInsulinType(DataEntryInsulinViewModel.InsulinTypeState.BOLUS);
                }
            }
        });
        insulinView.findViewById(R.id.entry_insulin_basal_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInsulinButtonSwitcher.getSelectedViewNumber() != BASAL_MEDICATION_CASE) {
                    mDataEntryInsulinViewModel.setInsulinType(DataEntryInsulinViewModel.InsulinTypeState.BASAL);
                }
            }
        });
    }

    private void initActionsOnInsulinTypeSelection() {
        // Dropping an earlier live subscription keeps a single subscriber reacting to type
        // changes.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mSubscription = mDataEntryInsulinViewModel.getInsulinTypeAsObservable()
                .subscribe(new Action1<DataEntryInsulinViewModel.InsulinTypeState>() {
                    @Override
                    public void call(DataEntryInsulinViewModel.InsulinTypeState type) {
                        // Any type other than BOLUS is handled as basal.
                        if (type == DataEntryInsulinViewModel.InsulinTypeState.BOLUS) {
                            checkInsulinCalculatorAvailability("sblm");
                            // Passing false lets the bolus-on-board view show when the dropdown is
                            // open and the calculator is allowed in the country; the basal branch
                            // passes true, which always hides it.
                            updateBolusOnBoardVisibility(false);
                            mRulersView.showLeftRule(mInsulinDropdownRow.getBolusValueObject());
                            updateInsulinTypeViewsState(InsulinCellViewHolder.State.EDIT,
                                    InsulinCellViewHolder.State.INACTIVE);
                            // The switcher is only moved when it is out of step, e.g. when the
                            // type came from a cell tap rather than from the switcher itself.
                            if (mInsulinButtonSwitcher.getSelectedViewNumber() != BOLUS_MEDICATION_CASE) {
                                mInsulinButtonSwitcher.setSelectedViewNumber(BOLUS_MEDICATION_CASE);
                            }
                        } else {
                            checkInsulinCalculatorAvailability("sbsm");
                            updateBolusOnBoardVisibility(true);
                            mRulersView.showRightRule(mInsulinDropdownRow.getBasalValueObject());
                            updateInsulinTypeViewsState(InsulinCellViewHolder.State.INACTIVE,
                                    InsulinCellViewHolder.State.EDIT);
                            if (mInsulinButtonSwitcher.getSelectedViewNumber() != BASAL_MEDICATION_CASE) {
                                mInsulinButtonSwitcher.setSelectedViewNumber(BASAL_MEDICATION_CASE);
                            }
                        }
                    }
                });
    }

    /**
     * Ensures both value objects exist (null SI value, i.e. an empty entry), builds the rulers and
     * switcher, adds them to the dropdown, and installs the hide listener that normalises values
     * when the dropdown closes.
     */
    private void init(Context context) {

        ValueObject bolusValueObject = mInsulinDropdownRow.getBolusValueObject();

        if (bolusValueObject == null) {
            bolusValueObject = ValueFactory.newObjectForUnitsWithInitialSIValue(Dario.getInstance().getDarioResources(), null);
            mInsulinDropdownRow.setBolusValue(bolusValueObject);
        }

        ValueObject basalValueObject = mInsulinDropdownRow.getBasalValueObject();
        if (basalValueObject == null) {
            basalValueObject = ValueFactory.newObjectForUnitsWithInitialSIValue(Dario.getInstance().getDarioResources(), null);
            mInsulinDropdownRow.setBasalValue(basalValueObject);
        }
        mRulersView = new SwitchRulersInsulinView(context);
        // Ruler adapters are only installed when a provider exists and the side has none yet; the
        // casts below and in checkBolus/checkBasal assume the provider installs a
        // FloatRuleAdapter.
        if (mControlProvider != null) {
            if (mRulersView.isLeftAdapterEmpty()) {
                mControlProvider.setAdapterToRule(mRulersView.getBolusRuler(), bolusValueObject);
                mRulersView.setAdapterLeft((FloatRuleAdapter) mRulersView.getBolusRuler().getViewAdapter());
            }
            if (mRulersView.isRightAdapterEmpty()) {
                mControlProvider.setAdapterToRule(mRulersView.getBasalRuler(), basalValueObject);
                mRulersView.setAdapterRight((FloatRuleAdapter) mRulersView.getBasalRuler().getViewAdapter());
            }
        }

        mBolusOnBoardView = mInsulinDropdownRow.getInsulinRow().findViewById(R.id.bolus_on_board_view);
        TextView valueTextView = (TextView) mBolusOnBoardView.findViewById(R.id.bolus_on_board_value);
        // Formatted with the bolus value's user-unit formatter so the on-board amount matches the
        // units shown on the bolus ruler.
        valueTextView.setText(bolusValueObject.getNumberFormatterForUserUnits().format(mBolusOnBoardValue));

        mInsulinButtonSwitcher = new MultiButtonSwitcher(context);
        // Two buttons matching BOLUS_MEDICATION_CASE and BASAL_MEDICATION_CASE; non-deselectable
        // so one of them stays selected.
        mInsulinButtonSwitcher.setButtonsCount(2);
        mInsulinButtonSwitcher.setIsDeselectable(false);

        mInsulinDropdownRow.addViewToDropDownContainer(mRulersView);
        mInsulinDropdownRow.addViewToDropDownContainer(mInsulinButtonSwitcher);
        DataEntryFragment.setAntiSlidableOnTouchListener(mInsulinDropdownRow, mInsulinRow);
        mInsulinDropdownRow.setDropDownHideListener(
                new TextRowWithDropDown.IDropDownHideListener() {
                    @Override
                    public void handleDropDownHideAction() {
                        // true always hides the bolus-on-board view once the dropdown closes.
                        updateBolusOnBoardVisibility(true);
                        // Zero values are reset to empty when the dropdown closes
                        ValueObject bolus = mInsulinDropdownRow.getBolusValueObject();
                        // The null test on the system value comes first so floatValue is never
                        // called on null. checkBolus later turns such a null back into 0 when the
                        // rulers are rewired.
                        if (bolus != null && bolus.getValueInSystemUnits() != null && bolus.getValueInSystemUnits().floatValue() == 0) {
                            bolus.setValueInSystemUnits(null);
                            mInsulinDropdownRow.setBolusValue(bolus);
                        }
                        ValueObject basal = mInsulinDropdownRow.getBasalValueObject();
                        if (basal != null && basal.getValueInSystemUnits() != null && basal.getValueInSystemUnits().floatValue() == 0) {
                            basal.setValueInSystemUnits(null);
                            mInsulinDropdownRow.setBasalValue(basal);
                        }
                        // When the container already reports hidden, updateInsulinTypeViewsState
                        // ignores these DEFAULT arguments and picks EMPTY or DEFAULT from each
                        // value's emptiness.
                        updateInsulinTypeViewsState(InsulinCellViewHolder.State.DEFAULT, InsulinCellViewHolder.State.DEFAULT);
                    }
                }
        );
        mInsulinDropdownRow.setShowInfoButton(true);
        mInsulinDropdownRow.hideRightImage();
    }

    /**
     * Shows the bolus-on-board view only when manualCheck is false, the dropdown is open and the
     * calculator is allowed in the country. Example: false, open, allowed gives VISIBLE; true with
     * anything else gives GONE.
     */
    private void updateBolusOnBoardVisibility(boolean manualCheck) {
        if (manualCheck ||
                !mInsulinDropdownRow.isDropdownContainerShown() ||
                !InsulinUtils.isInsulinCalculatorAllowedInCountry()) {
            mBolusOnBoardView.setVisibility(View.GONE);
        } else {
            mBolusOnBoardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the caller's listener: the caller's action runs first (a null listener is skipped),
     * then this controller refreshes the on-board view and the cell states.
     */
    public void setDropDownShownListener(final TextRowWithDropDown.IDropDownShownListener listener) {
        mInsulinDropdownRow.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                if (listener != null) {
                    listener.handleDropDownShownAction();
                }
                updateBolusOnBoardVisibility(false);
                // Cell states follow the switcher's current index, so the cell being edited is
                // highlighted each time the dropdown opens.
                if (mInsulinButtonSwitcher.getSelectedViewNumber() == BOLUS_MEDICATION_CASE) {
                    updateInsulinTypeViewsState(InsulinCellViewHolder.State.EDIT,
                            InsulinCellViewHolder.State.INACTIVE);
                } else {
                    updateInsulinTypeViewsState(InsulinCellViewHolder.State.INACTIVE,
                            InsulinCellViewHolder.State.EDIT);
                }
            }
        });
    }

    public void setInfoButtonOnClickListener(View.OnClickListener clickListener) {
        mInsulinDropdownRow.setInfoButtonOnClickListener(clickListener);
    }

    public void setAfterMinusClickListener(DataEntryValueViewRow.AfterMinusClickListener onminusclick) {
        mInsulinDropdownRow.setAfterMinusClickListener(onminusclick);
    }

    public boolean isEmpty() {
        return mInsulinDropdownRow.isEmpty();
    }

    public boolean isNull() {
        return mInsulinDropdownRow.isNull();
    }

    public boolean isBolusEmpty() {
        return mInsulinDropdownRow.isBolusEmpty();
    }

    public boolean isBasalEmpty() {
        return mInsulinDropdownRow.isBasalEmpty();
    }

    /**
     * Sets only the bolus value; basal has its own setter.
     */
    public void setValue(ValueObject bolus) {
        mInsulinDropdownRow.setBolusValue(bolus);
    }

    public void setBasalValue(ValueObject basal) {
        mInsulinDropdownRow.setBasalValue(basal);
    }

    /**
     * 1 is BASAL_MEDICATION_CASE.
     */
    public boolean isBasalSelected() {
        return mInsulinButtonSwitcher.getSelectedViewNumber() == 1;
    }

    public void hideDropDown() {
        mInsulinDropdownRow.hideDropDown();
    }

    private void loadBolusOnBoard() {
        mBolusOnBoardValue = mInsulinClearanceDurationModel.getBoBLeftInSystem();
    }

    public DataEntryInsulinRow getInsulinRow() {
        return mInsulinRow;
    }

    public ValueObject getBolusValueObject() {
        return mInsulinDropdownRow.getBolusValueObject();
    }

    public ValueObject getBasalValueObject() {
        return mInsulinDropdownRow.getBasalValueObject();
    }

    public float getBolusOnBoardValue() {
        return mBolusOnBoardValue;
    }

    public void setRightImageOnClickListener(View.OnClickListener clickListener) {
        mInsulinDropdownRow.setRightImageOnClickListener(clickListener);
    }

    /**
     * Runs bolus then basal; each call replaces that ruler's change listener, so repeated calls do
     * not pile up listeners.
     */
    public void check(final DataEntryFragment.DataChecker dataChecker) {
        checkBolus(dataChecker);
        checkBasal(dataChecker);
    }

    /**
     * Unlike init, a missing object or null value becomes 0 here, because the ruler needs a number
     * to turn into a wheel index.
     */
    private void checkBolus(final DataEntryFragment.DataChecker dataChecker) {
        ValueObject bolusValueObject = mInsulinDropdownRow.getBolusValueObject();
        if (bolusValueObject == null) {
            bolusValueObject = ValueFactory.newObjectForUnitsWithInitialSIValue(Dario.getInstance().getDarioResources(), 0);
            mInsulinDropdownRow.setBolusValue(bolusValueObject);
        }
        if (bolusValueObject.getValueInSystemUnits() == null) {
            bolusValueObject.setValueInSystemUnits(0);
            mInsulinDropdownRow.setBolusValue(bolusValueObject);
        }
        AbstractWheel mBolusRule = mRulersView.getBolusRuler();
        // The wheel is positioned before its listeners are replaced, so the new listener is not
        // told about this initial move.
        mBolusRule.setCurrentItem(((FloatRuleAdapter) mBolusRule.getViewAdapter()).convertValueToIndex(bolusValueObject.getValueInUserUnits().floatValue()));
        mBolusRule.removeAllChangingListeners();
        mBolusRule.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                WheelViewAdapter mRulerAdapter = wheel.getViewAdapter();
                if (mRulerAdapter != null && mRulerAdapter instanceof FloatRuleAdapter) {
                    Float value = ((FloatRuleAdapter) mRulerAdapter).convertIndexToValue(newValue);
                    // The Float is passed as text, e.g. 2.5f becomes "2.5", and the row parses it
                    // back into the bolus value before dataChecker re-checks the insulin entry.
                    mInsulinDropdownRow.updateBolusValueObjectFromText(value + "");
                    dataChecker.checkInsulin();
                }
            }
        });
    }

    /**
     * Same flow as checkBolus, applied to the basal value and the basal ruler.
     */
    private void checkBasal(final DataEntryFragment.DataChecker dataChecker) {
        ValueObject basalValueObject = mInsulinDropdownRow.getBasalValueObject();
        if (basalValueObject == null) {
            basalValueObject = ValueFactory.newObjectForUnitsWithInitialSIValue(Dario.getInstance().getDarioResources(), 0);
            mInsulinDropdownRow.setBasalValue(basalValueObject);
        }
        if (basalValueObject.getValueInSystemUnits() == null) {
            basalValueObject.setValueInSystemUnits(0);
            mInsulinDropdownRow.setBasalValue(basalValueObject);
        }
        AbstractWheel basalWheel = mRulersView.getBasalRuler();
        basalWheel.setCurrentItem(((FloatRuleAdapter) basalWheel.getViewAdapter()).convertValueToIndex(basalValueObject.getValueInUserUnits().floatValue()));
        basalWheel.removeAllChangingListeners();
        basalWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                WheelViewAdapter mRulerAdapter = wheel.getViewAdapter();
                if (mRulerAdapter != null && mRulerAdapter instanceof FloatRuleAdapter) {
                    Float value = ((FloatRuleAdapter) mRulerAdapter).convertIndexToValue(newValue);
                    mInsulinDropdownRow.updateBasalValueObjectFromText(value + "");
                    dataChecker.checkInsulin();
                }
            }
        });
    }

    /**
     * Variant that derives the setting name from the switcher's current index; used when the meal
     * reference changes. An index other than 0 or 1 hides the calculator button.
     */
    private void checkInsulinCalculatorAvailability() {
        if (mMealReference == MealReference.BEFORE) {
            int selectedNumber = mInsulinButtonSwitcher.getSelectedViewNumber();
            if (selectedNumber == BOLUS_MEDICATION_CASE) {
                updateInsulinCalculatorButtonVisibility("sblm");
            } else if (selectedNumber == BASAL_MEDICATION_CASE) {
                updateInsulinCalculatorButtonVisibility("sbsm");
            } else {
                mInsulinDropdownRow.hideRightImage();
            }
        } else {
            mInsulinDropdownRow.hideRightImage();
        }
    }

    /**
     * The calculator button can only appear for a meal reference of BEFORE; the setting name is
     * passed on unchanged to the country/setting check.
     */
    private void checkInsulinCalculatorAvailability(String settingName) {
        if (mMealReference == MealReference.BEFORE) {
            updateInsulinCalculatorButtonVisibility(settingName);
        } else {
            mInsulinDropdownRow.hideRightImage();
        }
    }

    private void updateInsulinCalculatorButtonVisibility(String settingName) {
        if (InsulinUtils.isInsulinCalculatorAllowed(settingName)) {
            mInsulinDropdownRow.showRightImage();
        } else {
            mInsulinDropdownRow.hideRightImage();
        }
    }

    /**
     * Loads the insulin option map that completeInsulinSwitcher needs, and sets the row title and
     * the bolus-on-board unit and title texts from the resource strings.
     */
    public void updateLabels(DarioResources DR) {
        mGlobalInsulinList = DR.getOptions("GlobalInsulinList");
        mInsulinDropdownRow.setInfoLabelText(DR.getString("QDEInsulinTitle"));
        ((TextView) mBolusOnBoardView.findViewById(R.id.bolus_on_board_units)).setText(DR.getString("VFUnitsTypeTitleLabel"));
        ((TextView) mBolusOnBoardView.findViewById(R.id.bolus_on_board_title)).setText(
                String.format(mBolusOnBoardView.getResources().getString(R.string.qde_insulin_bolus_on_board_title), DR.getString("QDEBoBText")));
    }

    /**
     * The entry counts as valid when at least one of bolus or basal passes
     * DataEntryFragment.isRowEnabled.
     */
    public boolean isValid() {
        return isBolusValid() || isBasalValid();
    }

    public boolean isBolusValid() {
        return DataEntryFragment.isRowEnabled(mInsulinDropdownRow.getBolusValueObject());
    }

    public boolean isBasalValid() {
        return DataEntryFragment.isRowEnabled(mInsulinDropdownRow.getBasalValueObject());
    }

    public void setBolusMedication(String selectedMedication) {
        mBolusMedication = selectedMedication;
    }

    public void setBasalMedication(String selectedMedication) {
        mBasalMedication = selectedMedication;
    }

    public String getBasalMedication() {
        return mBasalMedication;
    }

    public String getBolusMedication() {
        return mBolusMedication;
    }

    /**
     * Labels each switcher button in this order: the "localization" entry of the medication's map
     * in mGlobalInsulinList, else the "name" field of the medication parsed as JSON, else the
     * upper-cased generic title. Example: a bolus medication of {"name":"X"} that is not a map key
     * yields a button named "X". It then hooks the buttons to the view model and clicks the
     * initial one.
     */
    public void completeInsulinSwitcher() {
        DarioResources DR = Dario.getInstance().getDarioResources();
        String bolus = DR.getString("QDEBolusTitle").toUpperCase();
        String basel = DR.getString("QDEBasalTitle").toUpperCase();

        ArrayList<String> insulinButtons = new ArrayList<>();

        Map<String, String> bolusMedication = (Map<String, String>) mGlobalInsulinList.get(mBolusMedication);
        String bolusMedicationString = null;
        if (bolusMedication != null) {
            bolusMedicationString = bolusMedication.get("localization");
        }
        // Refreshes the calculator button for the bolus setting before the switcher is rebuilt.
        checkInsulinCalculatorAvailability("sblm");
        if ((bolusMedicationString == null) || bolusMedicationString.isEmpty()) {
            // Custom medications are stored as JSON with a "name" field
            try {
                // A null medication is replaced by "", which fails to parse and lands in the
                // catch, giving the generic title; the field stays "" afterwards.
                if (mBolusMedication == null) mBolusMedication = "";
                JSONObject bolusDictionary = new JSONObject(mBolusMedication);
                // A JSON object without "name" also throws JSONException, so it falls back to the
                // generic title.
                String bolusName = (String) bolusDictionary.get("name");
                insulinButtons.add(bolusName);
                mInsulinDropdownRow.setBolusValueDescription(bolusName);
            } catch (JSONException e) {
                insulinButtons.add(bolus);
                mInsulinDropdownRow.setBolusValueDescription(bolus);
            }
        } else {
            insulinButtons.add(bolusMedicationString);
        }

        Map<String, String> basalMedication = (Map<String, String>) mGlobalInsulinList.get(mBasalMedication);
        String basalMedicationString = null;
        if (basalMedication != null) {
            basalMedicationString = basalMedication.get("localization");
        }
        if ((basalMedicationString == null) || basalMedicationString.isEmpty()) {

            try {
                if (mBasalMedication == null) mBasalMedication = "";
                JSONObject basaltDictionary = new JSONObject(mBasalMedication);
                insulinButtons.add((String) basaltDictionary.get("name"));
            } catch (JSONException e) {
                insulinButtons.add(basel);
            }

        } else {
            insulinButtons.add(basalMedicationString);
        }
        // The list always holds exactly two names, bolus at index 0 and basal at index 1, matching
        // the two images and the index constants.
        mInsulinButtonSwitcher.setButtonNames(insulinButtons);
        mInsulinButtonSwitcher.setButtonImages(new int[] {
                R.drawable.entry_tab_bolus,
                R.drawable.entry_tab_basel
        });
        // These overwrite any description set in the bolus branch above, so both cells show the
        // final button names.
        mInsulinDropdownRow.setBolusValueDescription(insulinButtons.get(0));
        mInsulinDropdownRow.setBasalValueDescription(insulinButtons.get(1));

        mInsulinButtonSwitcher.setOnMultiButtonClickListener(new MultiButtonSwitcher.OnMultiButtonSelectListener() {
            @Override
            public void onMultiButtonSelect(int number) {
                if (number == BOLUS_MEDICATION_CASE) {
                    mDataEntryInsulinViewModel.setInsulinType(DataEntryInsulinViewModel.InsulinTypeState.BOLUS);
                } else if (number == BASAL_MEDICATION_CASE) {
                    mDataEntryInsulinViewModel.setInsulinType(DataEntryInsulinViewModel.InsulinTypeState.BASAL);
                }
            }

            @Override
            public void onMultiButtonDeselect() {

            }
        });

        // Basal starts selected only when bolus is invalid and basal is valid. Example: bolus null
        // and basal 10 selects basal; both valid, or both invalid, selects bolus.
        if (!isBolusValid() && isBasalValid()) {
            mInsulinButtonSwitcher.clickButton(BASAL_MEDICATION_CASE);
        } else {
            mInsulinButtonSwitcher.clickButton(BOLUS_MEDICATION_CASE);
        }
    }

    /**
     * While the dropdown is open the given states are applied and the delimiter is shown (200 ms).
     * When it is closed the arguments are ignored: each cell becomes EMPTY or DEFAULT from its
     * value, and the delimiter (50 ms) shows unless both are empty.
     */
    private void updateInsulinTypeViewsState(InsulinCellViewHolder.State bolusState,
                                             InsulinCellViewHolder.State basalState) {
        if (mInsulinDropdownRow.isDropdownContainerShown()) {
            mBolusViewHolder.setState(bolusState);
            mBasalViewHolder.setState(basalState);
            DarioAnimationUtils.changeViewVisibilityState(mInsulinDelimiterLineView, true,
                    200);
        } else {
            boolean isBolusEmpty = isBolusEmpty();
            boolean isBasalEmpty = isBasalEmpty();
            mBolusViewHolder.setState(isBolusEmpty ? InsulinCellViewHolder.State.EMPTY
                    : InsulinCellViewHolder.State.DEFAULT);
            mBasalViewHolder.setState(isBasalEmpty ? InsulinCellViewHolder.State.EMPTY
                    : InsulinCellViewHolder.State.DEFAULT);
            DarioAnimationUtils.changeViewVisibilityState(mInsulinDelimiterLineView, !(isBolusEmpty && isBasalEmpty),
                    50);
        }
    }

    public void setDefaultOutputViewStates() {
        updateInsulinTypeViewsState(InsulinCellViewHolder.State.DEFAULT, InsulinCellViewHolder.State.DEFAULT);
    }

    public void setBasalSelected(boolean selected) {
        // Selects through the switcher's click, so it follows the same path as a user tapping the
        // button.
        mInsulinButtonSwitcher.clickButton(selected ? BASAL_MEDICATION_CASE : BOLUS_MEDICATION_CASE);
    }

    public void setMealReference(MealReference mealReference) {
        // The calculator button is re-evaluated immediately, because its visibility depends on the
        // meal reference.
        mMealReference = mealReference;
        checkInsulinCalculatorAvailability();
    }

    /**
     * Supplied by the screen: setAdapterToRule must install a FloatRuleAdapter on the given ruler
     * for the value, since init and the check methods cast the wheel adapter to that type.
     */
    public interface DataEntryControlProvider {
        void setAdapterToRule(AbstractWheel ruler, ValueObject value);

        DBAdapter getDbAdapter();
    }
}
