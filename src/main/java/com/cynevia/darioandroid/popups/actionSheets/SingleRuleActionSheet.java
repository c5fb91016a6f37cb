/*
 * Shows one horizontal ruler wheel bound to an input value view, for editing a single value whose
 * range and precision come from the value object's number formatter. init sets the title and
 * replaces an empty or zero value with the minimum. It then builds a FloatRuleAdapter over padded
 * limits and keeps the input view in step with the wheel. The close button calls save, which
 * reports the value object to OnSaveListener while the sheet is visible and then hides it.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.HorizontalWheel.WheelHorizontalViewWithReinitableAdapter;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.popups.RulerValueChangeListener;
import com.cynevia.darioandroid.utils.MathUtils;

public class SingleRuleActionSheet extends BaseActionSheet {
    /**
     * Padding, in user units, added on each side of the valid range before the ruler limits are
     * rounded.
     */
    private static final int VISIBLE_ITEMS_AFTER_EDGE_COUNT = 50;

    private RulerValueChangeListener mValueChangeListener;
    private FloatRuleAdapter mAdapter;
    private DarioInputValueView mInputValueView;

    private int mNormalColor;
    private int mDimmedColor;

    private OnSaveListener mListener;

    public SingleRuleActionSheet(Context context) {
        super(context);
        mContent = (RelativeLayout) mInflater.inflate(R.layout.single_rule_action_sheet, null);
        super.addContent();
    }

    public void init(String title, ValueObject valueObject, int stuckPos, int stuckDiv) {
        // Uses the step derived from the formatter's fraction digits and the normal item width.
        init(title, valueObject, stuckPos, stuckDiv, null, false);
    }


    /**
     * A non-null step replaces the derived step; doubleStep doubles each item's width; stuckPos
     * and stuckDiv go straight to the adapter.
     */
    public void init(String title, ValueObject valueObject, int stuckPos, int stuckDiv, Float step, boolean doubleStep) {
        int lineHeight = Math.round(MathUtils.convertDpToPixel(12, getContext()));
        int middleHeight = Math.round(MathUtils.convertDpToPixel(23, getContext()));

        mNormalColor = getResources().getColor(R.color.dario_t6);
        mDimmedColor = getResources().getColor(R.color.dario_t1);

        FontTextView titleView = (FontTextView) mContent.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setAutoResize(true);

        WheelHorizontalViewWithReinitableAdapter ruleView = (WheelHorizontalViewWithReinitableAdapter) mContent.findViewById(R.id.single_rule_wheel);
        ruleView.setWheelLayoutId(R.layout.single_rule_wheel);
        mInputValueView = (DarioInputValueView) this.mContent.findViewById(R.id.input_value);

        float lower = valueObject.getNumberFormatterForUserUnits().getMinimum();
        float upper = valueObject.getNumberFormatterForUserUnits().getMaximum();

        Number value = valueObject.getValueInUserUnits();
        // A null or zero value is replaced by the minimum and written back, so an exact 0 starts
        // the wheel at the lowest valid value.
        if (value == null || value.floatValue() == 0) {
            value = lower;
            valueObject.setValueInUserUnits(lower);
        }

        mInputValueView.setValueObject(valueObject);

        // Step from the formatter's fraction digits: 0 digits gives 1, 1 gives 0.1, 2 gives 0.01.
        float step1 = 1;
        int profDigitsCount1 = ((DarioDecimalFormatter) valueObject.getNumberFormatterForUserUnits()).getMaximumFractionDigits();
        for (int i = 0; i < profDigitsCount1; i++)
            step1 /= 10f;

        // For lower 40: 40 - 50 is -10, and -10 - (0 + 10) gives -20. For lower 72: 22 rounds down
        // to 20. For upper 300: 350, and 350 % 10 is 0, so it stays 350.
        int lowerLimit = Math.round(lower - VISIBLE_ITEMS_AFTER_EDGE_COUNT);
        int upperLimit = Math.round(upper + VISIBLE_ITEMS_AFTER_EDGE_COUNT);

        if (lowerLimit > 0)
            lowerLimit -= lowerLimit % 10;
        else
            lowerLimit -= lowerLimit % 10 + 10;

        upperLimit += upperLimit % 10;

        final float finalStep = step != null ? step : step1;
        mAdapter = new FloatRuleAdapter(getContext(), lowerLimit, upperLimit, lineHeight, middleHeight, middleHeight, finalStep, stuckPos, stuckDiv) {
            @Override
            protected void customizeItem(TextView textView, View numericLine, int position) {
                if (position <= mLastValidItem && position >= mFirstValidItem) {
                    textView.setTextColor(mNormalColor);
                    numericLine.setBackgroundColor(mNormalColor);
                } else {
                    textView.setTextColor(mDimmedColor);
                    numericLine.setBackgroundColor(mDimmedColor);

                }
            }

            @Override
            protected void customizeView(View itemsLayout) {
                ViewGroup.LayoutParams layoutParams = itemsLayout.getLayoutParams();

                // The width is 54 dp shared across stuckDiv marks, so 5 gives 10.8 dp. For 10 the
                // divisor is 10 / 1.2, which gives 6.48 dp instead of 5.4. doubleStep then doubles
                // the pixel width.
                layoutParams.width = (int) MathUtils.convertDpToPixel(54f / stuckDiv, SingleRuleActionSheet.this.getContext());

                if (stuckDiv == 10)
                    layoutParams.width = (int) MathUtils.convertDpToPixel((float) (54 / (stuckDiv / 1.2)), SingleRuleActionSheet.this.getContext());
                if (doubleStep)
                    layoutParams.width = layoutParams.width * 2;
                itemsLayout.requestLayout();
            }
        };
        mAdapter.setFirstValidValue(lower);
        mAdapter.setLastValidValue(upper);
        ruleView.setViewAdapter(mAdapter);
        ruleView.setCurrentItem(mAdapter.convertValueToIndex(value.floatValue()));
        ruleView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The listener gets the wheel index, not the value; the value is read from the
                // input view's object.
                String valueInString = mAdapter.getTextValue(newValue);
                mInputValueView.updateValueObjectFromText(valueInString);
                if (mValueChangeListener != null)
                    mValueChangeListener.onValueChange(newValue, mInputValueView.getValueObject());

            }
        });

        mContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void save() {
        // Reports only when a listener is set and the sheet is visible; it hides in either case.
        if (mListener != null && isVisible()) {
            mListener.onSave(mInputValueView.getValueObject());
        }
        hide();
    }

    public void setOnSaveListener(OnSaveListener listener) {
        mListener = listener;
    }

    public void setRulerValueChangeListener(RulerValueChangeListener mRulerValueChangeListener) {
        this.mValueChangeListener = mRulerValueChangeListener;
    }


    @Override
    protected int getScrollHeight() {
        // Reads the container's current height, which is 0 until the view has been laid out.
        return findViewById(R.id.single_rule_sheet_container).getHeight();
    }

    public void setCloseTitle(String title) {
        TextView close = (TextView) mContent.findViewById(R.id.close);
        close.setText(title);
    }

    /**
     * Gets the input view's value object when save runs while the sheet is visible.
     */
    public interface OnSaveListener {
        void onSave(ValueObject valueObject);
    }
}
