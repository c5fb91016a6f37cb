/*
 * Inner value row holding two InsulinValueView cells, bolus and basal, each with its own
 * description text. It keeps their visibility and the parent row's slide permission in step with
 * whether they hold values. Values come in through setBolusValue and setBasalValue, which both go
 * through applyValue. The minus button clears both values through those same setters, then
 * notifies the after-minus listener and closes the slide. The base class's single-value hooks are
 * overridden as no-ops or fixed answers, since this row shows values only through the two cells.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueViewRow;

public class DataEntryInsulinValueViewRow extends DataEntryValueViewRow {

    private InsulinValueView mBolusValueView;
    private InsulinValueView mBasalValueView;

    /**
     * Bolus reuses the base class's mValueDescription, so only basal needs its own description
     * view.
     */
    private TextView mBasalValueDescription;

    public DataEntryInsulinValueViewRow(Context context) {
        super(context);
    }

    public DataEntryInsulinValueViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after super.init so the lookups use the base row's mRootLayout. All three ids must
     * exist in the layout returned by getLayout.
     */
    @Override
    protected void init() {
        super.init();
        mBolusValueView = (InsulinValueView) mRootLayout.findViewById(R.id.entry_insulin_bolus_value_view);
        mBasalValueView = (InsulinValueView) mRootLayout.findViewById(R.id.entry_insulin_basal_value_view);
        mBasalValueDescription = (FontTextView) mRootLayout.findViewById(R.id.basal_value_description);
    }

    @Override
    protected OnClickListener initMinusOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value objects themselves are kept and only their system-unit value is
                // nulled. Each is then re-applied through its setter so visibility and slide
                // permission are recomputed.
                ValueObject bolusValue = getBolusValueObject();
                if (bolusValue != null) bolusValue.setValueInSystemUnits(null);
                // If both cells end up empty, the basal call below sees the bolus already empty
                // and turns sliding off.
                setBolusValue(bolusValue);

                ValueObject basalValue = getBasalValueObject();
                if (basalValue != null) basalValue.setValueInSystemUnits(null);
                setBasalValue(basalValue);

                clear();
                // The listener and the slide owner are both optional, and each is called only when
                // set.
                if (mAfterMinusClickListener != null) {
                    mAfterMinusClickListener.afterMinusClick();
                }

                if (mLeftSlidableItemView != null) {
                    mLeftSlidableItemView.closeSlide();
                }
            }
        };
    }

    /**
     * Left empty: values reach the screen only through setBolusValue and setBasalValue.
     */
    @Override
    protected void setValue(DarioInputValueView valueObjectView, TextView valueDescription, ValueObject valueObject) {

    }

    @Override
    protected boolean isDisableValueView() {
        return true;
    }

    @Override
    public void showValueObjectView(boolean v) {
        //ignore for this class
    }

    /**
     * Empty means the object is missing or has no user-unit number; a value of zero is not empty.
     */
    public boolean isValueEmpty(ValueObject valueObject) {
        return valueObject == null || valueObject.getValueInUserUnits() == null;
    }

    public boolean isEmpty() {
        return isBolusEmpty() && isBasalEmpty();
    }

    public boolean isBolusEmpty() {
        return isValueEmpty(mBolusValueView.getValueObject());
    }

    public boolean isBasalEmpty() {
        return isValueEmpty(mBasalValueView.getValueObject());
    }

    /**
     * Shows or hides one cell with its description and decides whether the parent row may slide,
     * with oldValueObject being the other cell's value. For an empty new value, both views become
     * INVISIBLE, keeping their space. Sliding is turned off only if the other cell is empty too;
     * otherwise the slide setting is left as it was. For a non-empty value, both views show and
     * sliding follows this value alone.
     */
    private void applyValue(InsulinValueView insulinValueView, TextView valueDescription, ValueObject setValueObject, ValueObject oldValueObject) {
        if (isValueEmpty(setValueObject)) {
            valueDescription.setVisibility(INVISIBLE);
            insulinValueView.setVisibility(INVISIBLE);
            if (isValueEmpty(oldValueObject) && mLeftSlidableItemView != null) {
                mLeftSlidableItemView.setAllowSlide(false);
            }


        } else {
            valueDescription.setVisibility(VISIBLE);
            insulinValueView.setVisibility(VISIBLE);
            if (mLeftSlidableItemView != null) {
                // Only the new value counts here. For example, a bolus of 0 disables sliding even
                // when basal holds 5, while a bolus of 3 enables it.
                mLeftSlidableItemView.setAllowSlide(setValueObject.getValueInUserUnits().floatValue() > 0 ? true : false);
            }
        }
        // Stored even when empty or null, so the getters report exactly what was last set.
        insulinValueView.setValueObject(setValueObject);
    }

    public void setBolusValue(ValueObject valueObject) {
        // Bolus pairs with the shared mValueDescription and treats the basal cell as the other
        // value.
        applyValue(mBolusValueView, mValueDescription, valueObject, mBasalValueView.getValueObject());
    }

    public void setBasalValue(ValueObject valueObject) {
        // Basal pairs with its own description and treats the bolus cell as the other value.
        applyValue(mBasalValueView, mBasalValueDescription, valueObject, mBolusValueView.getValueObject());
    }

    public void setBolusValueDescription(String description) {
        mValueDescription.setText(description);
    }

    public void setBasalValueDescription(String description) {
        mBasalValueDescription.setText(description);
    }

    public ValueObject getBasalValueObject() {
        return mBasalValueView.getValueObject();
    }

    public ValueObject getBolusValueObject() {
        return mBolusValueView.getValueObject();
    }

    public void updateBasalValueObjectFromText(String text) {
        mBasalValueView.updateValueObjectFromText(text);
    }

    public void updateBolusValueObjectFromText(String text) {
        mBolusValueView.updateValueObjectFromText(text);
    }

    @Override
    public void setTextSizes(float onTextSize, float offTextSize) {
        //ignore for this class
    }

    @Override
    public void setStateTextColors(int activeTextColor, int inactiveTextColor) {
        //ignore for this class
    }

    @Override
    public void clear() {

    }

    @Override
    protected int getLayout() {
        return R.layout.data_entry_insulin_value_row;
    }
}
