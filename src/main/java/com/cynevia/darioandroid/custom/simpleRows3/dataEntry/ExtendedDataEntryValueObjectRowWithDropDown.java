/*
 * Drop-down data-entry row whose inner row is an ExtendedDataEntryValueViewRow, exposing that
 * row's extended value, extended mode and photo methods. getValueViewRow stores the row both in
 * its own field and in the inherited mDataEntryValueViewRow, so inherited methods and the
 * delegates here act on one object. Opening the drop-down bypasses the parent's info-button step,
 * so this class never makes the info button visible.
 */
package com.cynevia.darioandroid.custom.simpleRows3.dataEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.cynevia.darioandroid.custom.simpleRows3.ValueViewRow;

public class ExtendedDataEntryValueObjectRowWithDropDown extends DataEntryValueObjectRowWithDropDown {

    protected ExtendedDataEntryValueViewRow mExtendedDataEntryValueViewRow;

    public ExtendedDataEntryValueObjectRowWithDropDown(Context context) {
        this(context, null);
    }

    public ExtendedDataEntryValueObjectRowWithDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ValueViewRow getValueViewRow(Context context) {
        mExtendedDataEntryValueViewRow = getExtendedDataEntryValueViewRow(context);
        // Sharing the object keeps inherited code such as hideDropDown, setShowInfoButton and
        // clear working on the extended row.
        mDataEntryValueViewRow = mExtendedDataEntryValueViewRow;
        mExtendedDataEntryValueViewRow.setAfterMinusClickListener(new DataEntryValueViewRow.AfterMinusClickListener() {
            @Override
            public void afterMinusClick() {
                // As in the parent, the drop-down collapses before mAfterMinusClickListener hears
                // of the minus click.
                hideDropDown();
                if (mAfterMinusClickListener != null) {
                    mAfterMinusClickListener.afterMinusClick();
                }
            }
        });
        return mExtendedDataEntryValueViewRow;
    }

    /**
     * Subclasses override this to supply a further row type.
     */
    protected ExtendedDataEntryValueViewRow getExtendedDataEntryValueViewRow(Context context) {
        return new ExtendedDataEntryValueViewRow(context);
    }

    @Override
    public void hideDropDown() {
        super.hideDropDown();
        mValueViewRow.showSeparator();
        mValueViewRow.setStateTextColors(mIdleColor, mIdleColor);
    }

    @Override
    protected void showDropDown() {
        // Goes straight to the drop-down logic above DataEntryValueObjectRowWithDropDown, so
        // mShowInfoButton has no effect here.
        super.superShowDropDown();

        mValueViewRow.hideSeparator();
        mValueViewRow.setStateTextColors(mEditingColor, mEditingColor);
    }

    public void setExtendedValue(float value) {
        mExtendedDataEntryValueViewRow.setExtendedValue(value);
    }

    public float getExtendedValue() {
        return mExtendedDataEntryValueViewRow.getExtendedValue();
    }

    public void setIsExtendedMode(boolean is) {
        mExtendedDataEntryValueViewRow.setIsExtendedMode(is);
    }

    public void turnOnPhoto() {
        mExtendedDataEntryValueViewRow.turnOnPhoto();
    }

    public void setUploadPhotoListener(OnClickListener onClickListener) {
        mExtendedDataEntryValueViewRow.setUploadPhotoListener(onClickListener);
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        mExtendedDataEntryValueViewRow.setPhoto(bitmap);
    }

    public Bitmap getPhotoBitmap() {
        return mExtendedDataEntryValueViewRow.getPhotoBitmap();
    }

    /**
     * Forwards to the inner row's clear hook, which the minus click also calls on its own.
     */
    public void clear() {
        mDataEntryValueViewRow.clear();
    }
}
