/*
 * Action sheet for choosing how carbs are counted: grams, ounces or exchanges. Choosing exchanges
 * reveals an input value view with a ruler and a grams/ounces switcher that sets the basis of the
 * exchange value. Two exchange value objects, one per basis, share a system-unit value that is
 * copied between them whenever the basis or the selected unit changes. init must be called first;
 * it picks the starting unit through onClick, and the close button calls save, which hides the
 * sheet and passes the unit kind, the value object for the current basis and the metric flag to
 * OnSaveListener. Each ruler's adapter is built on first display only.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ButtonSwitcher;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;

public class CarbsUnitsActionSheet extends BaseActionSheet implements View.OnClickListener {
    /**
     * Receives the result of save: whether grams or ounces (rather than exchanges) was chosen, the
     * exchange value object for the current basis, and whether that basis is metric.
     */
    public interface OnSaveListener{
        public void onSave(boolean isWeightSelected,ValueObject value, boolean isMetric);
    }
    /**
     * Row identifiers; getNumber indexes the titles list passed to init, so that list needs at
     * least three entries in GRAMS, OZ, EXCHANGES order. GRAMS and OZ print as "g" and "oz", while
     * EXCHANGES keeps its enum name.
     */
    public enum Units {
        GRAMS(0){
            @Override
            public String toString() {
                return "g";
            }
        },
        OZ(1){
            @Override
            public String toString() {
                return "oz";
            }
        },
        EXCHANGES(2);

        private final int mNumber;

        private Units(int number) {
            mNumber = number;
        }

        public int getNumber() {
            return mNumber;
        }
    }

    private DarioInputValueView mExchangesInputValueView;
    private AbstractWheel mGramsRule;
    private AbstractWheel mOzRule;
    private ButtonSwitcher mUnitsSwitcher;
    private View mGrams;
    private View mOz;
    private View mExchanges;
    /**
     * Null until init's first onClick; save dereferences it, so init must run before save.
     */
    private Units mCurrentSelectedItem;
    private int mNormalColor;
    private int mDimedColor;
    /**
     * True when grams is the basis; set by the switcher and by choosing GRAMS or OZ, and read by
     * save to pick the value object it reports.
     */
    private boolean mIsMetric;
    /**
     * Exchange value objects for the grams and ounce bases; only one is shown at a time, and the
     * other is brought up to date by copying system units before it is shown or when exchanges is
     * left.
     */
    private ValueObject mGramsValueObject;
    private ValueObject mOzValueObject;
    private OnSaveListener mListener;

    public CarbsUnitsActionSheet(Context context) {
        super(context);
        mContent = (RelativeLayout) mInflater.inflate(R.layout.carbs_units_action_sheet, null);
        super.addContent();
    }

    /**
     * INVISIBLE keeps the exchange controls' space in the layout while hiding them.
     */
    private void hideExchangeContent(){
        mExchanges.findViewById(R.id.description).setVisibility(INVISIBLE);
        mExchangesInputValueView.setVisibility(INVISIBLE);
        mContent.findViewById(R.id.rule_layout).setVisibility(INVISIBLE);
        mUnitsSwitcher.setVisibility(INVISIBLE);

    }

    /**
     * Shows the value object for the current basis, then the matching ruler; setValueObject runs
     * first so the ruler is positioned from, and on first build clamps, the object now shown.
     */
    private void showExchangeContent(){
        mExchanges.findViewById(R.id.description).setVisibility(VISIBLE);
        mExchangesInputValueView.setVisibility(VISIBLE);
        mContent.findViewById(R.id.rule_layout).setVisibility(VISIBLE);
        mUnitsSwitcher.setVisibility(VISIBLE);
        if(mIsMetric) {
            mExchangesInputValueView.setValueObject(mGramsValueObject);
            showGramsRule();
        }else {
            mExchangesInputValueView.setValueObject(mOzValueObject);
            showOzRule();
        }
    }
    public static final float GRAMS_IN_ONE_OZ = 28.349524f;
    public void init(String title, ArrayList<String> titles, boolean isWeightSelected, boolean isMetric, ValueObject object){
        // Reset so the initial onClick below is not ignored as a repeat of the current selection.
        mCurrentSelectedItem = null;
        mIsMetric = isMetric;
        // Both basis objects start from the same system-unit value, taken from the passed object.
        mGramsValueObject = ValueFactory.newObjectForCarbsExchangesWithInitialSIValue(mResources, true, object.getValueInSystemUnits());
        mOzValueObject = ValueFactory.newObjectForCarbsExchangesWithInitialSIValue(mResources, false, object.getValueInSystemUnits());
        mNormalColor = getResources().getColor(R.color.dario_t6);
        mDimedColor = getResources().getColor(R.color.dario_t1);
        // The switcher must be looked up here, before initRuleAndButtons wires it and
        // hideExchangeContent hides it.
        mUnitsSwitcher = (ButtonSwitcher)mContent.findViewById(R.id.exchange_units_buttons_switcher);
        mGrams = mContent.findViewById(R.id.grams);
        mOz = mContent.findViewById(R.id.oz);
        mExchanges = mContent.findViewById(R.id.exchanges);
        mExchangesInputValueView = (DarioInputValueView)mContent.findViewById(R.id.input_value);
        String end = " " + mResources.getString("DPCarbsUnitsOfCarbsLabel");
        mExchangesInputValueView.setTypeDescription(end);
        mExchangesInputValueView.setValueObject(mIsMetric ? mGramsValueObject : mOzValueObject);

        initRuleAndButtons();
        ((TextView)mContent.findViewById(R.id.title)).setText(title);

        mGrams.setTag(Units.GRAMS);
        mOz.setTag(Units.OZ);
        mExchanges.setTag(Units.EXCHANGES);

        mGrams.findViewById(R.id.icon).setVisibility(GONE);
        mOz.findViewById(R.id.icon).setVisibility(GONE);
        mExchanges.findViewById(R.id.icon).setVisibility(GONE);
        // Exchange controls start hidden; onClick(mExchanges) below reveals them if exchanges is
        // the starting unit.
        hideExchangeContent();

        ((TextView)mGrams.findViewById(R.id.text)).setText(titles.get(Units.GRAMS.getNumber()));
        ((TextView)mOz.findViewById(R.id.text)).setText(titles.get(Units.OZ.getNumber()));
        ((TextView)mExchanges.findViewById(R.id.text)).setText(titles.get(Units.EXCHANGES.getNumber()));

        ((TextView)mGrams.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t6));
        ((TextView)mOz.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t6));
        ((TextView)mExchanges.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t6));

        mGrams.setOnClickListener(this);
        mOz.setOnClickListener(this);
        mExchanges.setOnClickListener(this);

        // A weight selection maps to grams or ounces by isMetric; for example, isWeightSelected
        // true with isMetric false opens on OZ. Otherwise the sheet opens on EXCHANGES.
        Units currentSelectedUnit = isWeightSelected ? (isMetric ? Units.GRAMS : Units.OZ) : Units.EXCHANGES;

        switch (currentSelectedUnit){
            case GRAMS:
                onClick(mGrams);
                break;
            case OZ:
                onClick(mOz);
                break;
            case EXCHANGES:
                onClick(mExchanges);
                break;
        }
        mContent.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

    }

    private void initRuleAndButtons(){
        mGramsRule = (AbstractWheel) mContent.findViewById(R.id.grams_rule) ;
        mOzRule = (AbstractWheel) mContent.findViewById(R.id.oz_rule);
        // The left control switches to grams: the ounce object takes whatever the input view
        // holds, its system value is copied into the grams object, and the grams ruler is shown.
        // The right control mirrors this, and a repeat click on the active side does nothing.
        mUnitsSwitcher.setControlsListeners(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mIsMetric) {
                    mIsMetric = true;
                    mOzValueObject = mExchangesInputValueView.getValueObject();
                    mGramsValueObject.setValueInSystemUnits(mOzValueObject.getValueInSystemUnits());
                    mExchangesInputValueView.setValueObject(mGramsValueObject);
                    showGramsRule();
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsMetric) {
                    mIsMetric = false;
                    mGramsValueObject = mExchangesInputValueView.getValueObject();
                    mOzValueObject.setValueInSystemUnits(mGramsValueObject.getValueInSystemUnits());
                    mExchangesInputValueView.setValueObject(mOzValueObject);
                    showOzRule();
                }
            }
        });
        mUnitsSwitcher.setLeftControlChecked(mIsMetric);
        mUnitsSwitcher.setControlsText(mResources.getString("DPCarbsUnitsGramsLabel"), mResources.getString("DPCarbsUnitsOzLabel"));
    }

    private FloatRuleAdapter getInitializedAdapter( float min, float max, float step){
        final int textWidth = Math.round(MathUtils.convertDpToPixel(12.0f, getContext()));
        final int textHeight = Math.round(MathUtils.convertDpToPixel(23.0f, getContext()));

        float multiplier = 0.5f; //the rule extends past min and max by half of the valid range on each side
        // Example: min 5 and max 15 give a difference of 5, so the ruler runs from 0 to 20 and
        // only marks 5 to 15 are drawn in the normal colour.
        float difference = (max - min) * multiplier;
        int minValue = Math.round(min - difference);
        int maxValue = Math.round(max + difference);
        // Uses a middle step of 10, and a step count of 1 on the grams basis or 10 on the ounce
        // basis. mIsMetric is read once, when the adapter is built, and so is the item width below
        // (60dp for grams, 12dp for ounces).
        FloatRuleAdapter adapter = new FloatRuleAdapter(getContext(),minValue,maxValue, textWidth, textHeight, textHeight, step,10, mIsMetric ? 1 : 10, false){
            float width = mIsMetric ? 60f : 12f;

            @Override
            protected void customizeItem(TextView textView,View itemView, int index) {
                if(index > mLastValidItem || index < mFirstValidItem){
                    textView.setTextColor(mDimedColor);
                    itemView.setBackgroundColor(mDimedColor);
                }else{
                    textView.setTextColor(mNormalColor);
                    itemView.setBackgroundColor(mNormalColor);
                }
            }

            @Override
            protected void customizeView(View view) {

                view.getLayoutParams().width = Math.round(MathUtils.convertDpToPixel(width, CarbsUnitsActionSheet.this.getContext()));
                view.requestLayout();
            }
        };
        adapter.setFirstValidValue(min);
        adapter.setLastValidValue(max);
        return adapter;
    }

    /**
     * Checks the grams side, swaps which ruler is visible, builds the grams adapter on first use
     * only, and moves the wheel to the grams value in user units.
     */
    private void showGramsRule(){
        mUnitsSwitcher.setLeftControlChecked(true);
        mGramsRule.setVisibility(VISIBLE);
        mOzRule.setVisibility(GONE);
        FloatRuleAdapter adapter;
        if(mGramsRule.getViewAdapter() == null)
            adapter = initRuleAdapter(mGramsRule, mGramsValueObject);
        else adapter = (FloatRuleAdapter)mGramsRule.getViewAdapter();
        mGramsRule.setCurrentItem(adapter.convertValueToIndex(mGramsValueObject.getValueInUserUnits().floatValue()));
    }

    /**
     * Ounce counterpart of showGramsRule, working on the right control, mOzRule and
     * mOzValueObject.
     */
    private void showOzRule(){
        mUnitsSwitcher.setRightControlChecked(true);
        mGramsRule.setVisibility(GONE);
        mOzRule.setVisibility(VISIBLE);
        FloatRuleAdapter adapter;
        if(mOzRule.getViewAdapter() == null)
            adapter = initRuleAdapter(mOzRule, mOzValueObject);
        else adapter = (FloatRuleAdapter) mOzRule.getViewAdapter();
        mOzRule.setCurrentItem(adapter.convertValueToIndex(mOzValueObject.getValueInUserUnits().floatValue()));
    }

    private FloatRuleAdapter initRuleAdapter(AbstractWheel rule, ValueObject object) {
        DarioFormatter formatter = object.getNumberFormatterForUserUnits();

        float minValue;
        float maxValue;
        if(mIsMetric) {
            minValue = formatter.getMinimum();
            maxValue = formatter.getMaximum();
        } else{
            minValue = MathUtils.floor(formatter.getMinimum(), 1);
            maxValue = MathUtils.ceil(formatter.getMaximum(), 1);
            formatter.setMinimum(minValue);
            formatter.setMaximum(maxValue);
        }
        // The step is 10 to the power of minus the fraction digit count, so 2 digits give 0.01 and
        // 0 digits give 1. This cast requires the formatter to be a DarioDecimalFormatter.
        int maximumFractionDigits = ((DarioDecimalFormatter)formatter).getMaximumFractionDigits();
        float step = 1f;
        for(int i = 0; i < maximumFractionDigits; i++){
            step /= 10f;
        }

        final FloatRuleAdapter ruleAdapter = getInitializedAdapter(minValue, maxValue, step);


        rule.setViewAdapter(ruleAdapter);
        // Registered once per ruler because the adapter is only built once; each wheel move writes
        // the mark's text into the input view.
        rule.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                mExchangesInputValueView.updateValueObjectFromText(ruleAdapter.getTextValue(newValue));
            }
        });

        // Only the lower bound is enforced here: a shown value below the minimum is raised to it.
        if(mExchangesInputValueView.getValueObject().getValueInUserUnits().floatValue() < minValue)
            mExchangesInputValueView.getValueObject().setValueInUserUnits(minValue);
        return ruleAdapter;
    }

    @Override
    public void onClick(View view) {
        // Rows carry their Units as view tags set in init; tapping the row that is already
        // selected does nothing.
        Units itemTouchedUnit = (Units) view.getTag();
        if(itemTouchedUnit.equals(mCurrentSelectedItem))
            return;

        if(mCurrentSelectedItem != null){
            View previousItem = null;
            switch (mCurrentSelectedItem){
                case GRAMS:
                    previousItem = mGrams;
                    break;
                case OZ:
                    previousItem = mOz;
                    break;
                // Leaving exchanges hides its controls and copies the active basis's system value
                // into the other object so both agree.
                case EXCHANGES:
                    hideExchangeContent();
                    previousItem = mExchanges;
                    if(mIsMetric)
                        mOzValueObject.setValueInSystemUnits(mGramsValueObject.getValueInSystemUnits());
                    else
                        mGramsValueObject.setValueInSystemUnits(mOzValueObject.getValueInSystemUnits());
                    break;
            }
            if(previousItem != null) {
                previousItem.findViewById(R.id.icon).setVisibility(GONE);
                ((FontTextView) previousItem.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t6));
            }
        }

        mCurrentSelectedItem = itemTouchedUnit;
        // The new row gets its icon and the highlight colour dario_t7.
        view.findViewById(R.id.icon).setVisibility(VISIBLE);
        ((FontTextView)view.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t7));

        if(itemTouchedUnit.equals(Units.EXCHANGES)){
            showExchangeContent();
        }else {
            // Picking grams or ounces also sets the basis, so the next visit to exchanges, and
            // save, use the matching value object.
            mIsMetric = itemTouchedUnit.equals(Units.GRAMS);
        }

    }

    public void setOnSaveListener(OnSaveListener listener){
        this.mListener = listener;
    }

    @Override
    public void save() {
        // Hides first, then copies the input view's system value into the object for the current
        // basis and reports it; for example, on the ounce basis mOzValueObject is refreshed and
        // sent, with isWeightSelected false while exchanges is selected.
        hide();
        if(mListener != null){
            ValueObject currentValue = mExchangesInputValueView.getValueObject();
            ValueObject saveObject;
            if(mIsMetric) {
                mGramsValueObject.setValueInSystemUnits(currentValue.getValueInSystemUnits());
                saveObject = mGramsValueObject;
            } else {
                mOzValueObject.setValueInSystemUnits(currentValue.getValueInSystemUnits());
                saveObject = mOzValueObject;
            }
            mListener.onSave(!mCurrentSelectedItem.equals(Units.EXCHANGES), saveObject, mIsMetric);
        }
    }
}
