/*
 * Extends the drop-down value row with a data-entry row that has a minus button, an info button
 * and a right image, and ties the row's look to the drop-down state. getValueViewRow builds the
 * row through createValueViewRow and hooks its minus click so that clearing a value also collapses
 * the drop-down. Opening the drop-down hides the separator, switches to the editing color and,
 * when enabled, shows the info button. Closing it restores the separator and idle color and hides
 * the info button. initSlidableView links the row to a LeftSlidableItemView that reveals the minus
 * button.
 */
package com.cynevia.darioandroid.custom.simpleRows3.dataEntry;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.simpleRows3.ValueObjectRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.ValueViewRow;

public class DataEntryValueObjectRowWithDropDown<T extends DataEntryValueViewRow> extends ValueObjectRowWithDropDown {

    protected T mDataEntryValueViewRow;

    protected DataEntryValueViewRow.AfterMinusClickListener mAfterMinusClickListener;

    protected int mEditingColor = getResources().getColor(R.color.dario_t3);
    protected int mIdleColor = getResources().getColor(R.color.dario_t7);

    public DataEntryValueObjectRowWithDropDown(Context context) {
        this(context, null);
    }

    public DataEntryValueObjectRowWithDropDown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataEntryValueObjectRowWithDropDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ValueViewRow getValueViewRow(Context context) {
        mDataEntryValueViewRow = createValueViewRow(context);
        // The drop-down is hidden before mAfterMinusClickListener is called, so outside listeners
        // see the row already collapsed.
        mDataEntryValueViewRow.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                hideDropDown();
                if (mAfterMinusClickListener != null) {
                    mAfterMinusClickListener.afterMinusClick();
                }
            }
        });
        return mDataEntryValueViewRow;
    }

    /**
     * The cast to T is unchecked, so a subclass whose T is not DataEntryValueViewRow must override
     * this to build the right type.
     */
    protected T createValueViewRow(Context context) {
        return (T) new DataEntryValueViewRow(context);
    }

    @Override
    public void hideDropDown() {
        super.hideDropDown();
        mValueViewRow.showSeparator();
        // Both state colors get the idle color, so the value text looks the same enabled or
        // disabled while collapsed.
        mValueViewRow.setStateTextColors(mIdleColor, mIdleColor);
        mDataEntryValueViewRow.setInfoButtonVisibility(GONE);
    }

    private boolean mShowInfoButton;

    @Override
    protected void showDropDown() {
        super.showDropDown();
        mValueViewRow.hideSeparator();
        mValueViewRow.setStateTextColors(mEditingColor, mEditingColor);
        if (mShowInfoButton) {
            mDataEntryValueViewRow.setInfoButtonVisibility(VISIBLE);
        }
    }

    /**
     * Lets subclasses open the drop-down with only the parent's behaviour, skipping the separator,
     * color and info-button changes made here.
     */
    protected void superShowDropDown() {
        super.showDropDown();
    }

    public void setValueDescription(String description) {
        mDataEntryValueViewRow.setValueDescription(description);
    }

    public void setRightImageOnClickListener(OnClickListener onClickListener) {
        mDataEntryValueViewRow.setRightImageOnClickListener(onClickListener);
    }

    public void showRightImage() {
        mDataEntryValueViewRow.showRightImage();
    }

    public void hideRightImage() {
        mDataEntryValueViewRow.hideRightImage();
    }

    public void setAfterMinusClickListener(DataEntryValueViewRow.AfterMinusClickListener mAfterMinusClickListener) {
        this.mAfterMinusClickListener = mAfterMinusClickListener;
    }

    /**
     * The minus view becomes the view the slide reveals, and opening the slide collapses the
     * drop-down. Connecting the row lets later setValue calls switch sliding on or off; values set
     * earlier do not.
     */
    public void initSlidableView(LeftSlidableItemView leftSlidableItemView) {
        leftSlidableItemView.setMainView(this);
        mDataEntryValueViewRow.connect(leftSlidableItemView);
        leftSlidableItemView.setHidedView(mDataEntryValueViewRow.getMinus());
        leftSlidableItemView.setOnSlideListener(new LeftSlidableItemView.OnSlideListener() {
            @Override
            public void onSlide(boolean open) {
                if (open) {
                    hideDropDown();
                }
            }
        });
    }

    /**
     * The flag affects only later showDropDown calls. The button's visibility is copied from the
     * drop-down container now, so it follows whether the drop-down is currently open.
     */
    public void setShowInfoButton(boolean showInfoButton) {
        mShowInfoButton = showInfoButton;
        mDataEntryValueViewRow.setInfoButtonVisibility(mDropDownContainer.getVisibility());
    }

    public void setInfoButtonOnClickListener(OnClickListener onClickListener) {
        mDataEntryValueViewRow.setInfoButtonOnClickListener(onClickListener);
    }

    @Override
    protected int getValueViewRowHeightInDp() {
        return 60;
    }
}
