/*
 * Shows and edits an insulin profile section: a correction factor and a carbs/insulin ratio for
 * each of four slots picked by four option buttons, plus one total daily dose. The constructor
 * inflates the layout and, outside the layout preview, wires listeners. Callers must run readData
 * before the fill methods, and the fill methods before any action sheet opens, because each step
 * reads fields the one before it set. Edits go into ValueObject fields through
 * DiabetesProfileFragment's single-rule action sheet. saveValues hands those objects back with
 * their properties, and saveData appends properties that have values to a caller's list.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A FrameLayout whose only child is the layout inflated from getLayout().
 */
public class CorrectionFactorView extends FrameLayout {

	/**
	 * Correction factor values for slots one to four; the option button selected at the time picks
	 * which one is shown and edited.
	 */
	private ValueObject mValueObjectCF1;
	private ValueObject mValueObjectCF2;
	private ValueObject mValueObjectCF3;
	private ValueObject mValueObjectCF4;
	/**
	 * Carbs/insulin ratio values for slots one to four, chosen by the selected option button in
	 * the same way as the correction factors.
	 */
	private ValueObject mValueObjectCIR1;
	private ValueObject mValueObjectCIR2;
	private ValueObject mValueObjectCIR3;
	private ValueObject mValueObjectCIR4;
	/**
	 * The total daily dose is not split by slot, so one value object serves every option button.
	 */
	private ValueObject mValueObjectDose;

	private ValueViewRow mCorrectionFactor;
	private ValueViewRow mRatio;
	private ValueViewRow mTotalDailyDose;
	private FontTextView mInsulinManagement;

	private DarioResources mRes;
	protected LayoutInflater mInflater;
	protected ViewGroup mRootLayout;

	/**
	 * Static data keyed by property ID. The first readData fills it; later calls replace every
	 * entry except "ftdd", so the dose keeps the property object from the first read.
	 */
	private HashMap<String, DarioEventStaticDataChange> mTransitProps;

	/**
	 * These two base properties are never shown or saved here; readData only uses their values to
	 * fill slot properties whose value is null.
	 */
	private DarioEventStaticDataChange mCorrectionFactorProperty; // fcrf
	private DarioEventStaticDataChange mCarbsInsulinRatioProperty; // fcir

	private DarioEventStaticDataChange mCorrectionFactorProperty1; // fcr1
	private DarioEventStaticDataChange mCarbsInsulinRatioProperty1; // fci1

	private DarioEventStaticDataChange mCorrectionFactorProperty2; // fcr2
	private DarioEventStaticDataChange mCarbsInsulinRatioProperty2; // fci2

	private DarioEventStaticDataChange mCorrectionFactorProperty3; // fcr3
	private DarioEventStaticDataChange mCarbsInsulinRatioProperty3; // fci3

	private DarioEventStaticDataChange mCorrectionFactorProperty4; // fcr4
	private DarioEventStaticDataChange mCarbsInsulinRatioProperty4; // fci4

	private DarioEventStaticDataChange mTotalDailyDoseProperty; // ftdd

	private Button optionButton1;
	private Button optionButton2;
	private Button optionButton3;
	private Button optionButton4;

	private DiabetesProfileFragment diabetesProfileFragment;

	private Button[] options;

	/**
	 * Set while the insulin management warning must come before a correction factor or ratio edit.
	 * Accepting the warning clears it; editableSave and onEditableCancel set it again.
	 */
	private boolean mShouldShowInsulinManagementWarning = true;

	public CorrectionFactorView(Context context) {
		this(context, null);
	}

	public CorrectionFactorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CorrectionFactorView(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);

		mRes = ((Dario) context.getApplicationContext()).getDarioResources();

		mInflater = LayoutInflater.from(context);

		mRootLayout = (ViewGroup) mInflater.inflate(getLayout(), null);

		optionButton1 = (Button) mRootLayout.findViewById(R.id.optionButton1);
		// Slot one starts selected so the getCurrent methods have a selection and do not throw on
		// the first fill.
		optionButton1.setSelected(true);

		optionButton2 = (Button) mRootLayout.findViewById(R.id.optionButton2);

		optionButton3 = (Button) mRootLayout.findViewById(R.id.optionButton3);

		optionButton4 = (Button) mRootLayout.findViewById(R.id.optionButton4);


		mCorrectionFactor = (ValueViewRow) mRootLayout.findViewById(R.id.correction_factor_cell2);
		addView(mRootLayout);

		// In the layout editor preview the context need not be a BaseActivity, so the fragment
		// lookup and all listener wiring are skipped there.
		if (isInEditMode()) {

		} else {
			// Looked up once by tag; every show...ActionSheet method goes through this reference.
			diabetesProfileFragment = (DiabetesProfileFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag(DiabetesProfileFragment.TAG);
			options = new Button[]{optionButton1, optionButton2, optionButton3, optionButton4};
			for(int i = 0; i < options.length; i++){
				setListener(options[i]);
			}

			// initInsulinManagement must run first: it assigns mRatio and mTotalDailyDose, which
			// the two listener setups that follow dereference.
			initInsulinManagement();
			initInfoListeners();
			setListeners();
		}
	}
	
	/**
	 * Only this view's own flag changes; toggleControlsEnabled is what enables or disables the
	 * three value rows.
	 */
	@Override
	public void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
	}
	
	public void toggleControlsEnabled(boolean isEnabled)
	{
		mCorrectionFactor.setEnabled(isEnabled);
		mRatio.setEnabled(isEnabled);
		mTotalDailyDose.setEnabled(isEnabled);
	}

	/**
	 * Passes each edited value object together with its property to
	 * DiabetesProfileFragment.saveNullableProperty: the dose, then the four correction factors,
	 * then the four ratios. The base "fcrf" and "fcir" properties are not included.
	 */
	public void saveValues() {
		DiabetesProfileFragment.saveNullableProperty(mValueObjectDose, mTotalDailyDoseProperty);
		DiabetesProfileFragment.saveNullableProperty(mValueObjectCF1, mCorrectionFactorProperty1);
		DiabetesProfileFragment.saveNullableProperty(mValueObjectCF2, mCorrectionFactorProperty2);
		DiabetesProfileFragment.saveNullableProperty(mValueObjectCF3, mCorrectionFactorProperty3);
		DiabetesProfileFragment.saveNullableProperty(mValueObjectCF4, mCorrectionFactorProperty4);
		DiabetesProfileFragment.saveNullableProperty(mValueObjectCIR1, mCarbsInsulinRatioProperty1);
		DiabetesProfileFragment.saveNullableProperty(mValueObjectCIR2, mCarbsInsulinRatioProperty2);
		DiabetesProfileFragment.saveNullableProperty(mValueObjectCIR3, mCarbsInsulinRatioProperty3);
		DiabetesProfileFragment.saveNullableProperty(mValueObjectCIR4, mCarbsInsulinRatioProperty4);
	}
	
	/**
	 * Makes the four buttons act like radio buttons and refreshes both per-slot rows after each
	 * tap.
	 */
	private void setListener(Button button){
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps are ignored while the single-rule sheet is visible. Its onSave writes into
				// whichever slot is selected when it saves, so changing the slot mid-edit would
				// send the value to the wrong slot.
				if (((BaseActivity) getContext()).getPopupsController().getActionSheet(DarioActionSheet.SINGLE_RULE).isVisible())
					return;
				
				// For example, tapping button 3 deselects buttons 1, 2 and 4 and selects 3. The
				// rows then show mValueObjectCF3 and mValueObjectCIR3.
				for(int i = 0; i < options.length; i++){
					if(!options[i].equals(v)){
						options[i].setSelected(false);
					}else{
						options[i].setSelected(true);
					}
				}
				
				// The getCurrent methods throw only when no button is selected, and the loop above
				// always leaves one selected.
				try {
					updateCorrectionFactorView();
					updateCorrectionCarbsInsulinRatio();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
	}

	/**
	 * Each row's info image opens a popup with that row's localized title and message. All three
	 * popups share one close-button label read here.
	 */
	private void initInfoListeners() {
		final String mCloseText = mRes.getString("IPCloseButtonTitle");
		mCorrectionFactor.setImageOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v.getContext(), mRes.getString("IPDiabetesProfileCorrectionFactorTitle"),
						mRes.getString("IPDiabetesProfileCorrectionFactorMessage"), mCloseText);
			}
		});

		mRatio.setImageOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v.getContext(), mRes.getString("IPDiabetesProfileInsulinRatioTitle"),
						mRes.getString("IPDiabetesProfileInsulinRatioMessage"), mCloseText);
			}
		});

		mTotalDailyDose.setImageOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v.getContext(), mRes.getString("IPDiabetesProfileDailyDoseTitle"),
						mRes.getString("IPDiabetesProfileDailyDoseMessage"), mCloseText);
			}
		});
	}

	private void showPopup(Context context, String title, String text, String closeText) {
		((BaseActivity) context).getPopupsController().showDefaultPopup(title, text, closeText);
	}


	/**
	 * Needs readData first. The dose is built from the "ftdd" property's number through
	 * ValueFactory and shown in its row.
	 */
	public void fillData() {
		mValueObjectDose = ValueFactory.newObjectForUnitsWithInitialSIValue(mRes, (Number) mTotalDailyDoseProperty.getValue());

		mTotalDailyDose.setValue(mValueObjectDose, true);
	}

	/**
	 * The first call loads the eleven f-prefixed properties. Later calls ask for the correction
	 * factor and ratio keys again, plus six other keys, and overwrite those entries. The dose
	 * entry is left as first loaded, so an unsaved dose property survives a reload.
	 */
	public void readData(DBAdapter adapter) {
		if (mTransitProps == null) {
			mTransitProps = adapter.getStaticData(new String[]{"ftdd", "fcrf", "fcr1", "fcr2", "fcr3", "fcr4",
					"fcir", "fci1", "fci2", "fci3", "fci4"});
		} else {
			// reload everything except the total daily dose
			Map<String, DarioEventStaticDataChange> data = adapter.getStaticData(new String[]{"sunt", //
					"scun", "sglu", "idob", //
					"sblm", "sbsm", //
					"fcrf", "fcr1", "fcr2",
					"fcr3", "fcr4",
					"fcir", "fci1", "fci2",
					"fci3", "fci4"
			});
			mTransitProps.put("sunt", data.get("sunt"));
			mTransitProps.put("scun", data.get("scun"));
			mTransitProps.put("sglu", data.get("sglu"));
			mTransitProps.put("idob", data.get("idob"));
			mTransitProps.put("sblm", data.get("sblm"));
			mTransitProps.put("sbsm", data.get("sbsm"));

			mTransitProps.put("fcir", data.get("fcir"));
			mTransitProps.put("fci1", data.get("fci1"));
			mTransitProps.put("fci2", data.get("fci2"));
			mTransitProps.put("fci3", data.get("fci3"));
			mTransitProps.put("fci4", data.get("fci4"));
			
			mTransitProps.put("fcrf", data.get("fcrf"));
			mTransitProps.put("fcr1", data.get("fcr1"));
			mTransitProps.put("fcr2", data.get("fcr2"));
			mTransitProps.put("fcr3", data.get("fcr3"));
			mTransitProps.put("fcr4", data.get("fcr4"));
		}

		// This always reads the "ftdd" entry stored by the first call, because the reload branch
		// never replaces it.
		mTotalDailyDoseProperty = mTransitProps.get("ftdd");
		
		mCorrectionFactorProperty = mTransitProps.get("fcrf");
		mCorrectionFactorProperty1 = mTransitProps.get("fcr1");
		mCorrectionFactorProperty2 = mTransitProps.get("fcr2");
		mCorrectionFactorProperty3 = mTransitProps.get("fcr3");
		mCorrectionFactorProperty4 = mTransitProps.get("fcr4");
		
		// Fills empty slots from the base value. For example, if "fcr2" has a null value and
		// "fcrf" holds 50, slot two gets 50. Because the property object itself is changed,
		// saveData will later append it as non-null.
		setValueIfNull(mCorrectionFactorProperty1, mCorrectionFactorProperty);
		setValueIfNull(mCorrectionFactorProperty2, mCorrectionFactorProperty);
		setValueIfNull(mCorrectionFactorProperty3, mCorrectionFactorProperty);
		setValueIfNull(mCorrectionFactorProperty4, mCorrectionFactorProperty);
		
		mCarbsInsulinRatioProperty = mTransitProps.get("fcir");
		mCarbsInsulinRatioProperty1 = mTransitProps.get("fci1");
		mCarbsInsulinRatioProperty2 = mTransitProps.get("fci2");
		mCarbsInsulinRatioProperty3 = mTransitProps.get("fci3");
		mCarbsInsulinRatioProperty4 = mTransitProps.get("fci4");
		
		setValueIfNull(mCarbsInsulinRatioProperty1, mCarbsInsulinRatioProperty);
		setValueIfNull(mCarbsInsulinRatioProperty2, mCarbsInsulinRatioProperty);
		setValueIfNull(mCarbsInsulinRatioProperty3, mCarbsInsulinRatioProperty);
		setValueIfNull(mCarbsInsulinRatioProperty4, mCarbsInsulinRatioProperty);
	}
	
	/**
	 * prop is dereferenced without a check, so every slot key must come back from getStaticData.
	 * If parent's value is also null, prop stays null.
	 */
	private void setValueIfNull(DarioEventStaticDataChange prop, DarioEventStaticDataChange parent)
	{
		if(prop.getValue() == null)
		{
			prop.setValue(parent.getValue());
		}
	}

	/**
	 * Gives all three rows the same info image, image size, empty-state strings, colors and text
	 * sizes. It also assigns mRatio and mTotalDailyDose, which the constructor relies on.
	 */
	private void initInsulinManagement() {
		Resources resources = getResources();
		mInsulinManagement = (FontTextView) mRootLayout.findViewById(R.id.ftvInsulinManagement);

		String mInfoLabel = mRes.getString("SettingsDiabetesProfileSelectLabelInEditMode");
		String mEmptyText = resources.getString(R.string.personal_profile_empty_row);

		int mImageSize = (int) resources.getDimension(R.dimen.diabetes_profile_question_image_size);

		float stateEmptyTextSize = resources.getDimension(R.dimen.dario_ts14);
		float stateEmptyHintTextSize = resources.getDimension(R.dimen.dario_ts3);

		int stateEmptyTextColor = resources.getColor(R.color.dario_t2);
		int stateEmptyHintTextColor = resources.getColor(R.color.dario_t3);

		mCorrectionFactor.setImageResource(R.drawable.diabetes_info);
		mCorrectionFactor.setImageSize(mImageSize, mImageSize);
		mCorrectionFactor.setNeedMinWidth(false);
		mCorrectionFactor.setStateEmptyStrings(mInfoLabel, mEmptyText);
		mCorrectionFactor.setStateTextColors(stateEmptyHintTextColor, stateEmptyTextColor);
		mCorrectionFactor.setTextSizes(stateEmptyTextSize, stateEmptyHintTextSize);
		mCorrectionFactor.setResizeEmptyStrings(true);

		mRatio = (ValueViewRow) mRootLayout.findViewById(R.id.ratio_cell2);
		mRatio.setImageResource(R.drawable.diabetes_info);
		mRatio.setImageSize(mImageSize, mImageSize);
		mRatio.setNeedMinWidth(false);
		mRatio.setStateEmptyStrings(mInfoLabel, mEmptyText);
		mRatio.setStateTextColors(stateEmptyHintTextColor, stateEmptyTextColor);
		mRatio.setTextSizes(stateEmptyTextSize, stateEmptyHintTextSize);
		mRatio.setResizeEmptyStrings(true);

		mTotalDailyDose = (ValueViewRow) mRootLayout.findViewById(R.id.total_daily_dose_cell2);
		mTotalDailyDose.setImageResource(R.drawable.diabetes_info);
		mTotalDailyDose.setImageSize(mImageSize, mImageSize);
		mTotalDailyDose.setNeedMinWidth(false);
		mTotalDailyDose.setStateEmptyStrings(mInfoLabel, mEmptyText);
		mTotalDailyDose.setStateTextColors(stateEmptyHintTextColor, stateEmptyTextColor);
		mTotalDailyDose.setTextSizes(stateEmptyTextSize, stateEmptyHintTextSize);
		mTotalDailyDose.setResizeEmptyStrings(true);
	}
	
	/**
	 * Checks buttons 1 to 4 in order, and the first selected one picks the slot. It throws if none
	 * is selected; the button handler and fillUnitDependedData pass that on to their callers.
	 */
	private ValueObject getCurrentCarbsInsulinRatio() throws Exception{
		if(optionButton1.isSelected()){
			return mValueObjectCIR1;
		}else if(optionButton2.isSelected()){
			return mValueObjectCIR2;
		}else if(optionButton3.isSelected()){
			return mValueObjectCIR3;
		}else if(optionButton4.isSelected()){
			return mValueObjectCIR4;
		}else{
			throw new Exception("not selected any button");
		}
	}
	
	/**
	 * Counterpart of getCurrentCarbsInsulinRatio. If no button is selected, the object is dropped
	 * without error.
	 */
	private void setCurrentCarbsInsulinRatio(ValueObject object){
		if(optionButton1.isSelected()){
			mValueObjectCIR1 = object;
		}else if(optionButton2.isSelected()){
			mValueObjectCIR2 = object;
		}else if(optionButton3.isSelected()){
			mValueObjectCIR3 = object;
		}else if(optionButton4.isSelected()){
			mValueObjectCIR4 = object;
		}
	}

	/**
	 * Rebuilds all four ratio objects from the property values, not from the current objects. Any
	 * edit not yet written back through saveValues is replaced. isSiUnits is passed to
	 * ValueFactory to pick the units.
	 */
	public void fillUnitDependedData(boolean isSiUnits) throws Exception {
		mValueObjectCIR1 = ValueFactory.newObjectForCarbsInsulinRatioWithInitialSIValue(mRes, isSiUnits, (Number) mCarbsInsulinRatioProperty1.getValue());
		mValueObjectCIR2 = ValueFactory.newObjectForCarbsInsulinRatioWithInitialSIValue(mRes, isSiUnits, (Number) mCarbsInsulinRatioProperty2.getValue());
		mValueObjectCIR3 = ValueFactory.newObjectForCarbsInsulinRatioWithInitialSIValue(mRes, isSiUnits, (Number) mCarbsInsulinRatioProperty3.getValue());
		mValueObjectCIR4 = ValueFactory.newObjectForCarbsInsulinRatioWithInitialSIValue(mRes, isSiUnits, (Number) mCarbsInsulinRatioProperty4.getValue());

		// get current value from valueObject based on value of unit
		mRatio.setValue(getCurrentCarbsInsulinRatio() , true);
		updateCorrectionCarbsInsulinRatio();
	}

	/**
	 * Same selection order and exception as getCurrentCarbsInsulinRatio, applied to the correction
	 * factor slots.
	 */
	private ValueObject getCurrentCorrectionFactor() throws Exception{
		if(optionButton1.isSelected()){
			return mValueObjectCF1;
		}else if(optionButton2.isSelected()){
			return mValueObjectCF2;
		}else if(optionButton3.isSelected()){
			return mValueObjectCF3;
		}else if(optionButton4.isSelected()){
			return mValueObjectCF4;
		}else{
			throw new Exception("not selected any button");
		}
	}
	
	/**
	 * Stores an edited correction factor in the selected slot. If no button is selected, nothing
	 * is stored.
	 */
	private void setCurrentCorrectionFactor(ValueObject object){
		if(optionButton1.isSelected()){
			mValueObjectCF1 = object;
		}else if(optionButton2.isSelected()){
			mValueObjectCF2 = object;
		}else if(optionButton3.isSelected()){
			mValueObjectCF3 = object;
		}else if(optionButton4.isSelected()){
			mValueObjectCF4 = object;
		}
	}

	/**
	 * Rebuilds all four correction factor objects for the given blood glucose unit property from
	 * the slot property values. The row then shows the selected slot.
	 */
	public void fillBgUnitDependedData(DarioEventStaticDataChange bloodGlucoseUnit) throws Exception {
		mValueObjectCF1 = ValueFactory.newObjectForCorrectionFactor(mRes, bloodGlucoseUnit, (Number) mCorrectionFactorProperty1.getValue());
		mValueObjectCF2 = ValueFactory.newObjectForCorrectionFactor(mRes, bloodGlucoseUnit, (Number) mCorrectionFactorProperty2.getValue());
		mValueObjectCF3 = ValueFactory.newObjectForCorrectionFactor(mRes, bloodGlucoseUnit, (Number) mCorrectionFactorProperty3.getValue());
		mValueObjectCF4 = ValueFactory.newObjectForCorrectionFactor(mRes, bloodGlucoseUnit, (Number) mCorrectionFactorProperty4.getValue());
		updateCorrectionFactorView();
	}
	
	/**
	 * Shows the selected slot's correction factor; it throws if no option button is selected.
	 */
	private void updateCorrectionFactorView() throws Exception{
		mCorrectionFactor.setValue(getCurrentCorrectionFactor(), true);	
	}
	
	private void updateCorrectionCarbsInsulinRatio() throws Exception{
		mRatio.setValue(getCurrentCarbsInsulinRatio(), true);
	}
	
	/**
	 * The correction factor and ratio rows show the warning before their sheet until it is
	 * accepted. After that they open directly until the flag is set again. The dose row never
	 * shows the warning.
	 */
	private void setListeners(){
		mCorrectionFactor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (mShouldShowInsulinManagementWarning) {
					showInsulinManagementWarning((BaseActivity) v.getContext(), new Runnable() {
						@Override
						public void run() {
							try {
								showCorrectionFactorActionSheet(v);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					try {
						showCorrectionFactorActionSheet(v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		mRatio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (mShouldShowInsulinManagementWarning) {
					showInsulinManagementWarning((BaseActivity) v.getContext(), new Runnable() {
						@Override
						public void run() {
							try {
								showRatioActionSheet(v);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					try {
						showRatioActionSheet(v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		mTotalDailyDose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTotalDoseActionSheet(v);
			}
		});
	}

	/**
	 * Opens the single-rule sheet on the current dose. Saving replaces mValueObjectDose and
	 * updates the row, but not the "ftdd" property.
	 */
	public void showTotalDoseActionSheet(Object view) {
		final ValueObject object = mValueObjectDose;
		diabetesProfileFragment.showSingleRuleActionSheet(mRes.getString("DPTotalDailyDose"), object, 10, 10, null, false, new SingleRuleActionSheet.OnSaveListener() {

			@Override
			public void onSave(ValueObject valueObject) {
				mValueObjectDose = valueObject;
				mTotalDailyDose.setValue(valueObject, true);
			}
		}, mTotalDailyDose, view);
	}

	/**
	 * The dialog is dismissed either way. Result code 1 returns without clearing the flag or
	 * running the action; any other code clears the flag and runs approveListener.
	 */
	private void showInsulinManagementWarning(BaseActivity activity, final Runnable approveListener) {
		activity.showAlertInsulinManagementWarning(new IAlertDialogResultListener() {
			@Override
			public void onResult(AlertDialogFragment alert, int resultCode) {
				alert.dismiss();

				if (resultCode == 1) return;
				mShouldShowInsulinManagementWarning = false;
				approveListener.run();
			}
		});
	}

	/**
	 * The sheet opens on the selected slot's value. onSave stores the result through
	 * setCurrentCorrectionFactor, which uses the selection at save time; the option-button guard
	 * keeps that the same slot.
	 */
	public void showCorrectionFactorActionSheet(Object view) throws Exception {
		final ValueObject object = getCurrentCorrectionFactor();
		diabetesProfileFragment.showSingleRuleActionSheet(mRes.getString("DPCorrectionFactor"), object, 10, 10, null, false, new SingleRuleActionSheet.OnSaveListener() {

			@Override
			public void onSave(ValueObject valueObject) {
				setCurrentCorrectionFactor(valueObject);
				mCorrectionFactor.setValue(valueObject, true);
			}
		}, mCorrectionFactor, view);
	}

	/**
	 * Works like the correction factor sheet, but for the selected slot's carbs/insulin ratio.
	 */
	public void showRatioActionSheet(Object view) throws Exception {
		final ValueObject object = getCurrentCarbsInsulinRatio();
		diabetesProfileFragment.showSingleRuleActionSheet(mRes.getString("DPCarbsInsulinRatio"), object, 10, 10, null, false, new SingleRuleActionSheet.OnSaveListener() {

			@Override
			public void onSave(ValueObject valueObject) {
				setCurrentCarbsInsulinRatio(valueObject);
				mRatio.setValue(valueObject, true);
			}
		}, mRatio, view);
	}

	/**
	 * Setting the flag again makes the next correction factor or ratio edit show the warning
	 * again.
	 */
	public void editableSave() {
		mShouldShowInsulinManagementWarning = true;
	}

	public void onEditableCancel() {
		mShouldShowInsulinManagementWarning = true;
	}

	/**
	 * Row labels come from this view's own mRes, but the insulin management heading uses the res
	 * argument.
	 */
	public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
		mCorrectionFactor.setInfoLabel(mRes.getString("DPCorrectionFactor"));
		mRatio.setInfoLabel(mRes.getString("DPCarbsInsulinRatio"));
		mTotalDailyDose.setInfoLabel(mRes.getString("DPTotalDailyDose"));
		mInsulinManagement.setText(res.getString("DPInsulinManagement"));
	}

	/**
	 * Appends the dose first, then the correction factor and ratio of each slot in slot order. For
	 * each appended property, "set" is stored in shared preferences under that property's ID.
	 */
	public void saveData(LinkedList<DarioEventStaticDataChange> list, TabDarioActivity activity) {

		String prop = "set";

		appendEvent(list, mTotalDailyDoseProperty, prop, activity);
		
		appendEvent(list, mCorrectionFactorProperty1, prop, activity);
		appendEvent(list, mCarbsInsulinRatioProperty1, prop, activity);
		
		appendEvent(list, mCorrectionFactorProperty2, prop, activity);
		appendEvent(list, mCarbsInsulinRatioProperty2, prop, activity);
		
		appendEvent(list, mCorrectionFactorProperty3, prop, activity);
		appendEvent(list, mCarbsInsulinRatioProperty3, prop, activity);
		
		appendEvent(list, mCorrectionFactorProperty4, prop, activity);
		appendEvent(list, mCarbsInsulinRatioProperty4, prop, activity);

	}
	
	/**
	 * Skips a property that is missing or whose value is null. Such a property is neither added to
	 * the list nor marked in preferences.
	 */
	private void appendEvent(LinkedList<DarioEventStaticDataChange> list, DarioEventStaticDataChange event, String prop, BaseActivity activity)
	{
		if ((event != null) && (event.getValue() != null)) {
			list.add(event);
			PreferencesUtils.setSharedPreference(activity, event.getPropertyID(), prop);
		}
	}

	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own fields
	 * are initialized.
	 */
	protected int getLayout() {
		return R.layout.correction_factor_view;
	}
}
