/*
 * A TextValueRow that supplies its own layout through getLayout() and adds a units label. The
 * label is looked up in mRootLayout once the parent constructor has returned, and setUnits writes
 * to it.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

public class InsulinCalculatorTextValueRow extends TextValueRow
{
    private FontTextView mUnits;

    public InsulinCalculatorTextValueRow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InsulinCalculatorTextValueRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // init() runs only after super returns, so it relies on mRootLayout already being set. It
        // throws if the layout has no units id.
        init();
    }

    private void init(){
        mUnits = (FontTextView) mRootLayout.findViewById(R.id.units);
    }

    public void setUnits(String value)
    {
        mUnits.setText(value);
    }

    @Override
    protected int getLayout(){
        return R.layout.insulin_calculator_text_item_layout3;
    }
}
