/*
 * A ValueObjectRowWithDropDown whose value row is an InsulinCalculatorValueViewRow with a minus
 * button. The getValueViewRow hook creates that row and wires its minus click to close the
 * drop-down before calling any listener set on this row. Opening the drop-down hides the value
 * row's separator, and closing it shows the separator again. initSlidableView hooks everything
 * into a LeftSlidableItemView: the minus button becomes the hidden slide-out view, and revealing
 * it closes the drop-down.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.DataEntryValueViewRow;

public class InsulinCalculatorValueObjectRowWithDropDown extends ValueObjectRowWithDropDown
{

    /**
     * Uses DataEntryValueViewRow's listener type, which differs from the inner row's own
     * interface; the adapter in getValueViewRow bridges the two.
     */
    protected  DataEntryValueViewRow.AfterMinusClickListener mAfterMinusClickListener;
    /**
     * Assigned only inside getValueViewRow, so setAddText, initSlidableView and hideImage need
     * that hook to have run first.
     */
    InsulinCalculatorValueViewRow mInsulinCalculatorValueViewRow;

    public InsulinCalculatorValueObjectRowWithDropDown(Context context)
    {
        this(context, null);
    }

    public InsulinCalculatorValueObjectRowWithDropDown(Context context,
                                                       AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InsulinCalculatorValueObjectRowWithDropDown(Context context,
                                                AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected ValueViewRow getValueViewRow(Context context){
        mInsulinCalculatorValueViewRow = new InsulinCalculatorValueViewRow(context);
        // The field mAfterMinusClickListener is read at click time, so a listener set after
        // construction still takes effect.
        mInsulinCalculatorValueViewRow.setAfterMinusClickListener(new InsulinCalculatorValueViewRow.AfterMinusClickListener()
        {
            @Override
            public void afterMinusClick()
            {
                hideDropDown();
                if(mAfterMinusClickListener!=null)
                    mAfterMinusClickListener.afterMinusClick();
            }
        });
        return mInsulinCalculatorValueViewRow;
    }

    public void setAddText(String text){
        mInsulinCalculatorValueViewRow.setAddText(text);
    }

    @Override
    public void hideDropDown()
    {
        super.hideDropDown();
        // The separator reappears whenever the drop-down closes, including after a minus click or
        // a slide.
        mValueViewRow.showSeparator();
    }

    @Override
    protected void showDropDown()
    {
        super.showDropDown();
        mValueViewRow.hideSeparator();
    }

    @Override
    protected int getValueViewRowHeightInDp(){
        // Overrides the parent's height hook, returning 61 dp for this value row.
        return 61;
    }

    public void setAfterMinusClickListener(DataEntryValueViewRow.AfterMinusClickListener afterMinusClickListener)
    {
        this.mAfterMinusClickListener = afterMinusClickListener;
    }


    public void initSlidableView(LeftSlidableItemView leftSlidableItemView)
    {
        leftSlidableItemView.setMainView(this);
        // connect() gives the inner row the slide view, so its setValue can switch sliding on or
        // off and its minus click can close the slide.
        mInsulinCalculatorValueViewRow.connect(leftSlidableItemView);
        leftSlidableItemView.setHidedView(mInsulinCalculatorValueViewRow.getMinus());
        leftSlidableItemView.setOnSlideListener(new LeftSlidableItemView.OnSlideListener()
        {
            @Override
            public void onSlide(boolean showHidden)
            {
                // Only revealing the hidden minus view closes the drop-down; sliding back leaves
                // the drop-down as it is.
                if(showHidden)
                    hideDropDown();
            }
        });
    }

    public void hideImage()
    {
        mInsulinCalculatorValueViewRow.hideImage();
    }
}
