/*
 * A RelativeLayout row that shows either a single value or a range of two values, next to an info
 * title and a colored left line. setValues picks the mode from the array length. One element uses
 * only the right DarioInputValueView, and two elements use the left view, the separator and the
 * right view. The same array is stored and returned, and getValueObjects writes the views' current
 * ValueObjects back into it. setEnabled and setTextForEmptyValue use its length to decide which
 * views to update.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;

public class RangeValueObjectColoredRow extends RelativeLayout
{
    private TextView mInfo;
    private DarioInputValueView mRightValueView;
    private DarioInputValueView mLeftValueView;
    private TextView mSeparator;
    private LayoutInflater mInflater;
    private View mColoredLine;
    private String mTextForEmptyValue;
    private ValueObject[] mValueObjects;

    public RangeValueObjectColoredRow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RangeValueObjectColoredRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children become children of this row, so
        // findViewById below finds them.
        mInflater.inflate(R.layout.range_value_object_colored_row_layout, this, true);
        setBackgroundResource(R.drawable.text_value_row_selector);

        mInfo = (TextView) findViewById(R.id.info_title);
        mColoredLine = findViewById(R.id.left_color_line);
        mSeparator = (TextView) findViewById(R.id.separator);
        mLeftValueView = (DarioInputValueView) findViewById(R.id.left_value_view);
        mRightValueView = (DarioInputValueView) findViewById(R.id.right_value_view);
        mLeftValueView.setNeedMinWidth(false);
        mRightValueView.setNeedMinWidth(false);
    }

    /**
     * Lengths other than 1 or 2 recolor only the separator. For example, with one value the right
     * view and the hidden separator both get the new color.
     */
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        int color;
        if(enabled)
            color = getResources().getColor(R.color.dario_t3);
        else
            color = getResources().getColor(R.color.dario_t2);
        // Before setValues has been called, only the enabled state changes.
        if(mValueObjects==null)
            return;
        if(mValueObjects.length==1)
        mRightValueView.setTextColor(color);
        if(mValueObjects.length==2){
            mLeftValueView.setTextColor(color);
            mRightValueView.setTextColor(color);
        }
        mSeparator.setTextColor(color);
    }

    public void setColor(int color)
    {
        mColoredLine.setBackgroundColor(color);
    }

    public void setValues(ValueObject[] valueObjects, boolean includeValueInSystemUnits)
    {
        mValueObjects = valueObjects;
        // A null array throws NullPointerException here. Lengths other than 1 or 2 still replace
        // mValueObjects but leave every view unchanged.
        if(valueObjects.length==1){
            mLeftValueView.setVisibility(GONE);
            mSeparator.setVisibility(GONE);
            // The empty-value text is applied before the value object, so the view already has it
            // when the value arrives.
            if(mTextForEmptyValue!=null)
                mRightValueView.setTextForEmptyValue(mTextForEmptyValue);
            mRightValueView.setValueObject(valueObjects[0], includeValueInSystemUnits);
        }
        // Index 0 goes to the left view and index 1 to the right. For example, {low, high}
        // displays low, the separator, then high.
        if(valueObjects.length==2){
            if(mTextForEmptyValue!=null){
                mLeftValueView.setTextForEmptyValue(mTextForEmptyValue);
                mRightValueView.setTextForEmptyValue(mTextForEmptyValue);
            }
            mLeftValueView.setValueObject(valueObjects[0], includeValueInSystemUnits);
            mLeftValueView.setVisibility(VISIBLE);
            mSeparator.setVisibility(VISIBLE);
            mRightValueView.setValueObject(valueObjects[1], includeValueInSystemUnits);
        }

    }

    /**
     * Defaults includeValueInSystemUnits to true.
     */
    public void setValues(ValueObject[] valueObjects)
    {
        setValues(valueObjects, true);
    }

    public void setInfo(String info)
    {
        mInfo.setText(info);
    }

    /**
     * Overwrites the stored array's entries in place, so the array the caller passed to setValues
     * changes too. Throws NullPointerException if setValues was never called.
     */
    public ValueObject[] getValueObjects(){
        if(mValueObjects.length==1)
            mValueObjects[0] = mRightValueView.getValueObject();
        if(mValueObjects.length==2){
            mValueObjects[0] = mLeftValueView.getValueObject();
            mValueObjects[1] = mRightValueView.getValueObject();
        }
        return mValueObjects;
    }

    public void setTextForEmptyValue(String textForEmptyValue)
    {
        // Stored so that later setValues calls apply it as well; if values are already shown, it
        // is also pushed to the visible views now.
        mTextForEmptyValue = textForEmptyValue;
        if(mValueObjects==null)
            return;
        if(mValueObjects.length==1)
            mRightValueView.setTextForEmptyValue(mTextForEmptyValue);
        if(mValueObjects.length==2){
            mLeftValueView.setTextForEmptyValue(mTextForEmptyValue);
            mRightValueView.setTextForEmptyValue(mTextForEmptyValue);
        }
    }
}
