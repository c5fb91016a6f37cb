/*
 * Adds data-entry behaviour to ValueViewRow: a description text, a right image, an info button,
 * and a minus image that is created in code rather than taken from the layout. Setting a value
 * shows or hides the value view and description depending on whether the value has user units.
 * Once a LeftSlidableItemView is connected, sliding is allowed only for a value that exists and is
 * non-zero. Clicking minus nulls the value, reapplies it through setValue, calls the clear hook,
 * notifies the listener and closes the slide, in that order.
 */
package com.cynevia.darioandroid.custom.simpleRows3.dataEntry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.ValueViewRow;

public class DataEntryValueViewRow extends ValueViewRow {

    protected FontTextView mValueDescription;

    protected ImageView mMinus;

    protected ImageView mRightImage;
    protected ImageView mInfoButton;

    public DataEntryValueViewRow(Context context) {
        this(context, null);
    }

    public DataEntryValueViewRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataEntryValueViewRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ValueViewRow has already inflated getLayout() here, so mRootLayout holds the data-entry
        // layout.
        init();
    }

    protected void init() {
        mRightImage = (ImageView) mRootLayout.findViewById(R.id.right_image);
        // The minus image is not in the inflated layout. It appears only through getMinus, which
        // initSlidableView passes to LeftSlidableItemView as the view revealed by sliding.
        mMinus = new ImageView(getContext());
        mMinus.setImageResource(R.drawable.data_entry_delete_btn);

        // The info button is null-checked wherever it is used, so layouts without info_button
        // still work.
        mInfoButton = (ImageView) mRootLayout.findViewById(R.id.info_button);

        mValueDescription = (FontTextView) mRootLayout.findViewById(R.id.value_description);

        mMinus.setOnClickListener(initMinusOnClickListener());
    }

    protected LeftSlidableItemView mLeftSlidableItemView;

    /**
     * setValue runs before clear, so subclasses clear a row that already shows no value. The slide
     * closes last. getValueObject must return an object here, because setValueInSystemUnits is
     * called on it directly.
     */
    protected OnClickListener initMinusOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueObject valueObject = getValueObject();
                valueObject.setValueInSystemUnits(null);
                setValue(valueObject);
                clear();
                if (mAfterMinusClickListener != null) {
                    mAfterMinusClickListener.afterMinusClick();
                }
                if (mLeftSlidableItemView != null) {
                    mLeftSlidableItemView.closeSlide();
                }
            }
        };
    }

    public void clear(){
        //need for subclasses
    }

    /**
     * Only this overload applies the visibility and slide rules. The inherited
     * setValue(ValueObject, boolean) skips them.
     */
    @Override
    public void setValue(ValueObject valueObject) {
        setValue(mValueView, mValueDescription, valueObject);
    }

    /**
     * A missing value or one without user units hides the value view and description and blocks
     * sliding. Otherwise both are shown, and sliding is allowed unless the system-unit value is
     * exactly 0: 0 blocks it, 0.5 allows it. The description parameter shadows the field, so
     * callers can pass another text view.
     */
    protected void setValue(DarioInputValueView valueView, TextView mValueDescription, ValueObject valueObject) {
        if (valueObject == null || valueObject.getValueInUserUnits() == null) {
            if (mValueDescription != null) {
                mValueDescription.setVisibility(GONE);
            }
            valueView.setVisibility(GONE);
            if (mLeftSlidableItemView != null) {
                mLeftSlidableItemView.setAllowSlide(false);
            }
        } else {
            if (mValueDescription != null) {
                mValueDescription.setVisibility(VISIBLE);
            }
            valueView.setVisibility(VISIBLE);
            if (mLeftSlidableItemView != null) {
                if (valueObject.getValueInSystemUnits().floatValue() == 0f) {
                    mLeftSlidableItemView.setAllowSlide(false);
                } else {
                    mLeftSlidableItemView.setAllowSlide(true);
                }
            }
        }
        baseSetValue(valueView, valueObject);
    }

    /**
     * Final, so a subclass that overrides setValue can still reach ValueViewRow's version, which
     * sets the object and updates the font size.
     */
    protected final void baseSetValue(DarioInputValueView valueView, ValueObject valueObject) {
        super.setValue(valueView, valueObject);
    }

    @Override
    protected int getLayout() {
        return R.layout.data_entry_value_row_item_layout3version;
    }

    protected AfterMinusClickListener mAfterMinusClickListener;

    public void setAfterMinusClickListener(AfterMinusClickListener mAfterMinusClickListener) {
        this.mAfterMinusClickListener = mAfterMinusClickListener;
    }

    public interface AfterMinusClickListener {

        void afterMinusClick();
    }

    public void setValueDescription(String description) {
        mValueDescription.setText(description);
    }

    public void setRightImageOnClickListener(OnClickListener onClickListener) {
        mRightImage.setOnClickListener(onClickListener);
    }

    public void showRightImage() {
        mRightImage.setVisibility(VISIBLE);
    }

    public void hideRightImage() {
        mRightImage.setVisibility(GONE);
    }

    public View getMinus() {
        return mMinus;
    }

    /**
     * Without this link, setValue cannot change slide permission and the minus click cannot close
     * the slide.
     */
    public void connect(LeftSlidableItemView leftSlidableItemView) {
        mLeftSlidableItemView = leftSlidableItemView;
    }

    public void setInfoButtonOnClickListener(OnClickListener onClickListener) {
        if (mInfoButton != null) {
            mInfoButton.setOnClickListener(onClickListener);
        }
    }

    public void setInfoButtonVisibility(int visibility) {
        if (mInfoButton != null) {
            mInfoButton.setVisibility(visibility);
        }
    }
}
