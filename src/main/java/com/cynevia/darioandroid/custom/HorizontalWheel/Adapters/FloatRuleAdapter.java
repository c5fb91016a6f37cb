/*
 * Supplies ruler tick views for a horizontal wheel: index i stands for minValue + i * simpleStep.
 * getItem sizes each tick line by whether the index is a multiple of mainStepCount or
 * middleStepCount, and labels main ticks only. Recycled views carry a ViewHolder tag, so child
 * lookups happen once per inflation. A first/last valid item range, set by index or by value,
 * limits getTextValue and is exposed through ValidItemsGetter. Subclasses hook customizeView on
 * inflation and customizeItem on every bind.
 */
package com.cynevia.darioandroid.custom.HorizontalWheel.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class FloatRuleAdapter extends AbstractWheelAdapter implements ValidItemsGetter {

    /**
     * While false, labels for negative values are left blank instead of shown.
     */
    private static final boolean WITH_NEGATIVE_VALUES = false;

    private final LayoutInflater mInflater;
    private int mMinValue;
    private int mMaxValue;
    private int mSimpleLineHeight;
    private int mMiddleLineHeight;
    private int mMainLineHeight;
    private float mSimpleStep;
    private int mMiddleStepCount;
    private int mMainStepCount;
    protected int mFirstValidItem;
    protected int mLastValidItem;

    private boolean isUpsideDown;


    public FloatRuleAdapter(Context context, int minValue, int maxValue, int simpleLineHeight, int middleLineHeight,
            int mainLineHeight, float simpleStep, int middleStepCount, int mainStepCount) {
        this(context, minValue, maxValue, simpleLineHeight, middleLineHeight, mainLineHeight, simpleStep,
                middleStepCount, mainStepCount, false);
    }


    public FloatRuleAdapter(Context context, int minValue, int maxValue, int simpleLineHeight, int middleLineHeight,
            int mainLineHeight, float simpleStep, int middleStepCount, int mainStepCount, boolean isUpsideDown) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mSimpleLineHeight = simpleLineHeight;
        mMiddleLineHeight = middleLineHeight;
        mMainLineHeight = mainLineHeight;
        mSimpleStep = simpleStep;
        mMiddleStepCount = middleStepCount;
        mMainStepCount = mainStepCount;
        mFirstValidItem = 0;
        // Must run after min, max and step are set, since getItemsCount reads them; this starts
        // one past the last index, whereas setLastValidValue yields at most count - 1.
        mLastValidItem = getItemsCount();
        this.isUpsideDown = isUpsideDown;
    }


    @Override
    public int getFirstValidItem() {
        return mFirstValidItem;
    }


    @Override
    public int getLastValidItem() {
        return mLastValidItem;
    }


    @Override
    public int getItemsCount() {
        // Example: min 0, max 10, step 0.5 gives 20 + 1 = 21 items. The cast truncates, so min 0,
        // max 10, step 3 gives 4 items (0, 3, 6, 9).
        int value = (int) ((mMaxValue - mMinValue) / mSimpleStep);
        return value + 1;
    }


    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView;
        View lineView;
        RelativeLayout result;
        // A recycled view must be a RelativeLayout inflated here, because its tag is read back as
        // a ViewHolder.
        if (convertView == null) {
            result = (RelativeLayout) mInflater.inflate(isUpsideDown ? R.layout.rule_single_view_upside_down
                    : R.layout.rule_single_view, parent, false);
            textView = (TextView) result.findViewById(R.id.text);
            lineView = result.findViewById(R.id.line);
            result.setTag(new ViewHolder(textView, lineView));
            customizeView(result);
        } else {
            result = (RelativeLayout) convertView;
            ViewHolder holder = (ViewHolder) result.getTag();
            textView = holder.text;
            lineView = holder.line;
        }

        parent.setClipChildren(false);
        // The main check comes first, so an index that is a multiple of both counts gets the main
        // height: with counts 10 and 5, index 20 is main, 15 middle and 7 simple. Both counts must
        // be nonzero or the modulo throws.
        if (index % mMainStepCount == 0) {
            textView.setVisibility(View.VISIBLE);
            // Labels are rounded to whole numbers, e.g. min 0, step 0.5, index 10 shows 5.
            int value = Math.round(convertIndexToValue(index));
            if (WITH_NEGATIVE_VALUES || value >= 0) {
                textView.setText(value + "");
            } else {
                textView.setText("");
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            params.height = mMainLineHeight;
            // Changing params.height alone does not re-measure the line, so a layout pass is
            // requested.
            lineView.requestLayout();
        } else if (index % mMiddleStepCount == 0) {
            textView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            params.height = mMiddleLineHeight;
            lineView.requestLayout();
        } else {
            textView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            params.height = mSimpleLineHeight;
            lineView.requestLayout();
        }
        customizeItem(textView, lineView, index);
        return result;
    }

    protected void customizeItem(TextView textView, View lineView, int index) {

    }

    protected void customizeView(View result) {

    }


    public void setLastValidItem(int lastValidItem) {
        mLastValidItem = lastValidItem;
    }


    public void setFirstValidItem(int firstValidItem) {
        mFirstValidItem = firstValidItem;
    }


    public void setLastValidValue(float curValue) {
        // Example: min 0, max 10, step 0.5 (21 items) and value 8 give round(2 / 0.5) = 4, so last
        // = 20 - 4 = 16. Values above max clamp to the final index 20.
        mLastValidItem = getItemsCount() - 1 - Math.max(Math.round((mMaxValue - curValue) / mSimpleStep), 0);
    }


    public void setFirstValidValue(float curValue) {
        // Example: value 2.5 with min 0 and step 0.5 gives index 5; values below min clamp to 0.
        mFirstValidItem = Math.max(Math.round((curValue - mMinValue) / mSimpleStep), 0);
    }


    public float convertIndexToValue(int index) {
        return convertIndexToValue(index, mMinValue, mSimpleStep);
    }


    public int convertValueToIndex(float value) {
        // Inverse of convertIndexToValue, rounded to the nearest index and not clamped to the item
        // range.
        return Math.round((value - mMinValue) / mSimpleStep);
    }


    public void invalidate() {
        notifyDataChangedEvent();
    }


    /**
     * Uses the default locale, so the decimal separator can vary.
     */
    public String getTextValue(int index) {
        // The index is clamped into the valid item range before formatting.
        return String.format("%.1f", convertIndexToValue(Math.max(Math.min(index, mLastValidItem), mFirstValidItem)));
    }


    public float getSimpleStep() {
        return mSimpleStep;
    }

    /**
     * Both the public overload and the tick labels go through this, so an override changes both.
     */
    protected float convertIndexToValue(int index, int baseMin, float step) {
        return baseMin + index * step;
    }

    /**
     * Holds the label and tick line found once in an inflated item.
     */
    private static class ViewHolder {

        public View line;
        public TextView text;


        public ViewHolder(TextView view, View line) {
            this.line = line;
            this.text = view;
        }
    }
}
