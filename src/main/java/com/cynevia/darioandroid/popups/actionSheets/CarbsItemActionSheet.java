/*
 * Bottom action sheet for editing the amount of one carbs item: a horizontal ruler wheel drives a
 * DarioInputValueView, and a list shows the item's serving names. init must run before the sheet
 * is shown; it builds the value object, then the servings list, then the ruler adapter, and wires
 * the wheel and the close button. Wheel moves and closing copy the shown value and the checked
 * list position back into the CarbsItem through handleRulerValueChange, then notify mListener.
 * Weight and volume servings of a CustomCarbsItem get unit-aware value objects and ruler settings;
 * every other item uses a plain decimal value labelled with its serving name.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.fragments.entry.CarbsItem;
import com.cynevia.darioandroid.fragments.entry.CustomCarbsItem;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitInfo;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitsHelper;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.Map;

public class CarbsItemActionSheet extends ExtendedDataEntryActionSheet{

    private ListView mServingsList;
    private FloatRuleAdapter mAdapter;
    private CarbsItem mCarbsItem;
    /**
     * Upper end of the ruler when no ServingUnitInfo applies; the ruler then runs from 0 to 10 in
     * steps of 1.
     */
    private static final int MAGIC_MAX_SERVING_COUNTER = 10;
    /**
     * Text and tick colour for ruler marks inside the valid range; mDimedColor is used for marks
     * outside it.
     */
    private int mNormalColor;
    private int mDimedColor;
    private DarioInputValueView mInputValueView;

    public CarbsItemActionSheet(Context context) {
        super(context);
        mContent = (RelativeLayout) mInflater.inflate(R.layout.carbs_item_action_sheet, null);
        super.addContent();
    }

    /**
     * handleRulerValueChange casts the servings list adapter, so initServingsList has to run
     * before any wheel change or close click reaches it; init does this before it wires those
     * listeners.
     */
    public void init(CarbsItem carbsItem){
        this.mCarbsItem = carbsItem;
        mNormalColor = getResources().getColor(R.color.dario_t6);
        mDimedColor = getResources().getColor(R.color.dario_t1);

        ((TextView)mContent.findViewById(R.id.title)).setText(mResources.getString("SPMainServingsTitle").toUpperCase());
        AbstractWheel rule = (AbstractWheel) mContent.findViewById(R.id.rule) ;
        mInputValueView = (DarioInputValueView)mContent.findViewById(R.id.input_value);
        ValueObject valueObject = null;
        // The item's stored amount seeds both the input view and the starting ruler position.
        Number value = carbsItem.currentServingValue;
        String label = null;
        ServingUnitInfo servingUnitInfo = null;
        // Only a CustomCarbsItem whose current serving id is exactly "weight" or "volume" gets a
        // unit label, a unit-aware value object and a ServingUnitInfo; any other id leaves all
        // three null and falls through to the plain path below.
        if(carbsItem instanceof CustomCarbsItem){
            CustomCarbsItem customCarbsItem = (CustomCarbsItem)carbsItem;
            if(customCarbsItem.currentServing != null) {
                CustomCarbsItem.ServingDetails servingDetails =((CustomCarbsItem)carbsItem).currentServing;
                if ("weight".equals(servingDetails.serving_id)) {
                    servingUnitInfo = ServingUnitsHelper.getWeightInfo();
                    label = servingUnitInfo.getUnit();
                    valueObject = ValueFactory.newObjectForWeightMilligrams(mResources, value);
                }else if("volume".equals(servingDetails.serving_id)){
                    servingUnitInfo = ServingUnitsHelper.getVolumeInfo();
                    label = servingUnitInfo.getUnit();
                    valueObject = ValueFactory.newObjectForVolumeWithInitialSIValue(mResources, value);
                }
            }
        }

        // Plain path: the amount is stored as-is in system units and formatted with
        // DarioDecimalFormatter.
        if (valueObject == null) {
            valueObject = new ValueObject();
            valueObject.setNumberFormatterForUserUnits(new DarioDecimalFormatter());
            valueObject.setValueInSystemUnits(value);
        }

        // A unit label takes precedence; otherwise the serving name labels the value.
        valueObject.setLabelForUserUnits(label == null ? carbsItem.getServingName() : label);

        mInputValueView.setValueObject(valueObject);
        initServingsList();
        initializeRuleAdapter(servingUnitInfo);
        rule.setViewAdapter(mAdapter);
        // Converts the stored amount to a ruler index so the wheel opens on the current value.
        rule.setCurrentItem(mAdapter.convertValueToIndex(value.floatValue()));

        rule.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The ruler's text for the new index is parsed into the input view, so the value
                // object follows the wheel; the item is only written back, and onValueChange only
                // sent, when a listener is set.
                String text = mAdapter.getTextValue(newValue);
                mInputValueView.updateValueObjectFromText(text);
                if(mListener != null) {
                    handleRulerValueChange();
                    mListener.onValueChange();
                }
            }
        });


        mContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CarbsItemActionSheet.super.hide() skips this class's hide() override, which
                // would send onClose a second time; the value is written back before the single
                // onClose below.
                CarbsItemActionSheet.super.hide();
                if (mListener!=null) {
                    handleRulerValueChange();
                    mListener.onClose(mCarbsItem);}
            }
        });
    }

    /**
     * Writes the input view's system-unit value, as a float, into the item and applies the serving
     * at the list's checked position; for example, checked position 2 passes index 2 to
     * updateServingFromPosition. Depends on mServingsList holding a
     * ServingActionSheet.ServingsListAdapter.
     */
    private void handleRulerValueChange() {
        mCarbsItem.currentServingValue = mInputValueView.getValueObject().getValueInSystemUnits().floatValue();
        int checkedPosition = ((ServingActionSheet.ServingsListAdapter)mServingsList.getAdapter()).getCheckedPosition();
        mCarbsItem.updateServingFromPosition(checkedPosition);
    }

    private void initializeRuleAdapter(ServingUnitInfo servingUnitInfo) {
        final int textWidth = Math.round(MathUtils.convertDpToPixel(12.0f, getContext()));
        final int textHeight = Math.round(MathUtils.convertDpToPixel(23.0f, getContext()));

        // Defaults give a 0 to 10 ruler with step 1 when no ServingUnitInfo is supplied; a unit's
        // maximum, if present, is rounded to an int, so 250.6 becomes 251.
        float step = 1;
        int stepCount = 1;
        int middleStep = 1;
        int maxValue = MAGIC_MAX_SERVING_COUNTER;
        if(servingUnitInfo != null) {
            step = servingUnitInfo.getStep();
            stepCount = servingUnitInfo.getStepCount();
            middleStep = servingUnitInfo.getMiddleStep();
            if(servingUnitInfo.getMaxValue() != null)
                maxValue = Math.round(servingUnitInfo.getMaxValue().floatValue());
        }
        mAdapter = new FloatRuleAdapter(getContext(),0,maxValue, textWidth, textHeight, textHeight, step,middleStep, stepCount){
            // Every item view is forced to the action_sheet_item_size width.
            private final int itemSize = CarbsItemActionSheet.this.getResources().getDimensionPixelSize(R.dimen.action_sheet_item_size);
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
                view.getLayoutParams().width = itemSize;
                view.requestLayout();
            }
        };

        // The valid span runs from one step up to maxValue, leaving the ruler's 0 minimum outside
        // it; for example, step 1 and max 10 give valid marks 1 to 10.
        mAdapter.setFirstValidValue(step);
        mAdapter.setLastValidValue(maxValue);
    }

    private void initServingsList() {
        mServingsList = (ListView) mContent.findViewById(R.id.servings_list_view);

        final ArrayList<String> servingsNamesList = new ArrayList<String>();

        // Without a search response the list holds one entry: for a custom item, the "title" from
        // the servingList options for its serving id, or else the serving name when that title is
        // missing or empty.
        if(mCarbsItem.response == null){
            String label = null;
            if(mCarbsItem instanceof CustomCarbsItem){
                CustomCarbsItem customCarbsItem = (CustomCarbsItem)mCarbsItem;
                if(customCarbsItem.currentServing != null) {
                    String serving_id = customCarbsItem.currentServing.serving_id;
                    Map<String, String> item = (Map<String, String>) mResources.getOptions("servingList").get(serving_id);
                    if(item != null)
                        label = item.get("title");
                }
            }

            if(label == null || label.isEmpty())
                label = mCarbsItem.getServingName();

            servingsNamesList.add(label);}
        else
        for(FatsecretSearchBaseResponse.ServingJson servingJson: mCarbsItem.getServings()){
            servingsNamesList.add(servingJson.measurement_description == null ? "" : servingJson.measurement_description);
        }

        final ServingActionSheet.ServingsListAdapter adapter = new ServingActionSheet.ServingsListAdapter(getContext(), servingsNamesList);
        mServingsList.setAdapter(adapter);
        int checkedPosition = 0;
        // The current serving is checked if it is found in getServings(); otherwise, including
        // when that list is null, position 0 is checked.
        if(mCarbsItem.getServings() != null && mCarbsItem.getServings().contains(mCarbsItem.currentServing))
            checkedPosition = mCarbsItem.getServings().indexOf(mCarbsItem.currentServing);
        adapter.setCheckedPosition(checkedPosition);

        // Selection only opens up with more than one name. A click moves the check and relabels
        // the value object, but the item's serving changes only later, in handleRulerValueChange.
        if(servingsNamesList.size() > 1) {
            mServingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    adapter.setCheckedPosition(position);
                    mServingsList.setItemChecked(position, true);
                    ValueObject valueObject = mInputValueView.getValueObject();
                    valueObject.setLabelForUserUnits(servingsNamesList.get(position));
                    mInputValueView.setValueObject(valueObject);
                }
            });
        }
    }

    @Override
    public void hide() {
        // Hide paths other than the close button report onClose here without writing the ruler
        // value back into the item.
        if(mListener != null)
            mListener.onClose(mCarbsItem);
        super.hide();
    }

    @Override
    protected int getScrollHeight() {
        // Uses the sheet container's current laid-out height, which is 0 before the first layout
        // pass.
        return findViewById(R.id.sheet_container).getHeight();
    }
}
