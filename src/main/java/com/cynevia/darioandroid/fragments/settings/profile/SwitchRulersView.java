/*
 * Holds two horizontal rulers inflated from one layout and switches which is shown. Callers set
 * the left and right adapters first. showLeftRule or showRightRule then makes that wheel visible,
 * hides and stops the other, attaches the adapter if the wheel has none, and scrolls to the value
 * object's current value or to the first valid item. A changing listener added here goes on both
 * wheels, and the scroll-to-min and scroll-to-max helpers move every wheel that has an adapter.
 */
package com.cynevia.darioandroid.fragments.settings.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.DoubleValueObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;

public class SwitchRulersView extends FrameLayout {

    protected AbstractWheel mRightRule;
    protected AbstractWheel mLeftRule;

    protected FloatRuleAdapter mAdapterLeft;
    protected FloatRuleAdapter mAdapterRight;

    public SwitchRulersView(Context context) {
        super(context);
        init(context);
    }

    public SwitchRulersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchRulersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.double_horizontal_rulers, this);
        mLeftRule = (AbstractWheel) findViewById(R.id.left_rule);
        mRightRule = (AbstractWheel) findViewById(R.id.right_rule);
    }


    public void showLeftRule(ValueObject mainVal) {
        showRule(mainVal, mLeftRule, mRightRule, mAdapterLeft);
    }

    public void showRightRule(ValueObject mainVal) {
        showRule(mainVal, mRightRule, mLeftRule, mAdapterRight);
    }

    private void showRule(ValueObject mainVal,
                          AbstractWheel shownWheel,
                          AbstractWheel hiddenWheel,
                          FloatRuleAdapter adapterToAtach) {


        // Does nothing when the wheel is already visible, so repeated calls neither reset the
        // position nor re-read the value.
        if (shownWheel.getVisibility() != View.VISIBLE) {
            shownWheel.setVisibility(View.VISIBLE);
            hiddenWheel.setVisibility(View.GONE);
            hiddenWheel.stopScrolling();
            // The adapter is attached only the first time; a later setAdapterLeft or
            // setAdapterRight does not replace one already on the wheel. The matching adapter must
            // be set before this wheel is first shown, because it is also used below to convert
            // the value.
            if (shownWheel.getViewAdapter() == null) {
                shownWheel.setViewAdapter(adapterToAtach);
            }


            Float val;
            Float minimum;
            if (mainVal instanceof DoubleValueObject) {
                final DoubleValueObject dialValueObject = (DoubleValueObject) mainVal;
                ValueObject mainValObj = dialValueObject.getMainValueObject();
                ValueObject secondVal = dialValueObject.getSecondaryValue();

                Number tmpVal = mainValObj.getValueInUserUnits();
                Number tmpValSecond = secondVal.getValueInUserUnits();

                // Combines both parts into one ruler position using the adapter's step: a main
                // value of 5 with a secondary of 6 and a step of 1/12 gives 5.5.
                if(tmpVal != null && tmpValSecond != null) {
                    val = mainValObj.getValueInUserUnits().floatValue() +
                            secondVal.getValueInUserUnits().floatValue() *
                                    adapterToAtach.getSimpleStep();
                }
                else {
                    minimum = (float) adapterToAtach.getFirstValidItem();
                    val = null;
                }
            } else {
                Number tmpVal = mainVal.getValueInUserUnits();

                if(tmpVal != null) {
                    val = tmpVal.floatValue();
                }
                else {
                    minimum = (float) adapterToAtach.getFirstValidItem();
                    val = null;
                }
            }
            // When either part of the value is missing, the wheel lands on the first valid item
            // instead of on an index converted from a value.
            shownWheel.setCurrentItem(val != null ? adapterToAtach.convertValueToIndex(val)
                    : adapterToAtach.getFirstValidItem());
        }
    }

    public void setAdapterLeft(FloatRuleAdapter adapterLeft) {
        mAdapterLeft = adapterLeft;
    }

    public void setAdapterRight(FloatRuleAdapter adapterRight) {
        mAdapterRight = adapterRight;
    }

    public boolean isLeftAdapterEmpty() {
        return mAdapterLeft == null;
    }

    public boolean isRightAdapterEmpty() {
        return mAdapterRight == null;
    }

    /**
     * The same listener goes on both wheels, so it hears changes from whichever wheel is shown.
     */
    public void addChangingListener(OnWheelChangedListener listener){
        mLeftRule.addChangingListener(listener);
        mRightRule.addChangingListener(listener);
    }

    /**
     * Moves both wheels, visible or not, to their adapter's first valid item and skips any side
     * with no adapter; invalidate forces a redraw.
     */
    public void scrollToMinValue() {
        if(!isLeftAdapterEmpty()) {
            mLeftRule.setCurrentItem(mAdapterLeft.getFirstValidItem());
            mLeftRule.invalidate();
        }
        if(!isRightAdapterEmpty()) {
            mRightRule.setCurrentItem(mAdapterRight.getFirstValidItem());
            mRightRule.invalidate();
        }
    }
    /**
     * Same as scrollToMinValue, but targets each adapter's last valid item.
     */
    public void scrollToMaxValue() {
        if(!isLeftAdapterEmpty()) {
            mLeftRule.setCurrentItem(mAdapterLeft.getLastValidItem());
            mLeftRule.invalidate();
        }
        if(!isRightAdapterEmpty()) {
            mRightRule.setCurrentItem(mAdapterRight.getLastValidItem());
            mRightRule.invalidate();
        }
    }
}
