/*
 * Extends a data-entry value row with an optional photo area and an extended mode that shows two
 * value views. In extended mode, input goes to a secondary view. The main view then shows, in
 * system units, the sum of a stored extended value and the entered value. setIsExtendedMode
 * switches which view the inherited mValueView points at, and setValue and
 * updateValueObjectFromText rebuild the main view's total from that choice. Call setExtendedValue
 * before values arrive, because the sum is taken at that moment. Photo state comes from
 * turnOnPhoto, setPhoto and clearPhoto.
 */
package com.cynevia.darioandroid.custom.simpleRows3.dataEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;

public class ExtendedDataEntryValueViewRow extends DataEntryValueViewRow {

    /**
     * When true, mValueView points at the sub view and the main view shows the summed value; clear
     * resets it to false.
     */
    private boolean mIsExtendedMode;

    /**
     * Offset in system units added to each entered value to form the main view's total;
     * getExtendedValue reports it only in extended mode.
     */
    private float mExtendedValue;
    private ImageView mPhotoImageView;
    private Bitmap mPhotoBitmap;
    private boolean mIsWithPhoto = false;
    private boolean mIsPhotoUploaded;

    /**
     * Field initializers run after the superclass constructor returns, so this keeps the view
     * mValueView held then, even after mValueView is switched to the sub view.
     */
    private DarioInputValueView mMainValueView = mValueView;
    private DarioInputValueView mSubValueView = (DarioInputValueView) findViewById(R.id.sub_value_view);

    private View mPhotoLayout;
    private View mPhotoPlaceholder;

    public ExtendedDataEntryValueViewRow(Context context) {
        this(context, null);
    }

    public ExtendedDataEntryValueViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightImage.setVisibility(VISIBLE);
        mPhotoLayout = findViewById(R.id.photo_layout);
        mPhotoImageView = (ImageView) findViewById(R.id.photo);
        mPhotoPlaceholder = findViewById(R.id.photo_placeholder);
    }


    @Override
    public void setValue(ValueObject valueObject) {
        // The photo area is shown when photos are on and a user-unit value exists; otherwise
        // extended mode still shows it, but with the placeholder hidden.
        if (valueObject != null && valueObject.getValueInUserUnits() != null && mIsWithPhoto)
            mPhotoLayout.setVisibility(VISIBLE);
        else {
            if (mIsExtendedMode) {
                mPhotoLayout.setVisibility(VISIBLE);
                mPhotoPlaceholder.setVisibility(View.GONE);
            } else
                mPhotoLayout.setVisibility(GONE);
        }

        if (valueObject != null && valueObject.getValueInSystemUnits() != null && mIsExtendedMode) {
            ValueObject extendedValueObject = new ValueObject(valueObject.getConvertionCoefficient());
            extendedValueObject.setNumberFormatterForUserUnits(valueObject.getNumberFormatterForUserUnits());
            extendedValueObject.setLabelForUserUnits(valueObject.getLabelForUserUnits());
            // The main view gets a fresh object with the original formatter and label; for
            // example, an extended value of 5 and an entered 3 show as 8.
            float value = mExtendedValue + valueObject.getValueInSystemUnits().floatValue();
            extendedValueObject.setValueInSystemUnits(value);
            mMainValueView.setValueObject(extendedValueObject);
        }
        super.setValue(valueObject);
    }
    public void setExtendedValue(float extendedValue){
        mExtendedValue = extendedValue;
    }

    @Override
    public void clear() {
        mIsExtendedMode = false;
        mSubValueView.setVisibility(GONE);
        // Extended mode is turned off and the main view restored before setValue, so the summing
        // branch is skipped for the cleared value.
        mValueView = mMainValueView;
        ValueObject valueObject = getValueObject();
        // Changes the current value object in place, so getValueObject must return an object here.
        valueObject.setValueInSystemUnits(null);
        setValue(valueObject);
    }

    @Override
    public void updateValueObjectFromText(String text) {
        super.updateValueObjectFromText(text);
        if (mIsExtendedMode){
            ValueObject mainValueObject = mMainValueView.getValueObject();
            // In extended mode mValueView is the sub view, so its parsed value plus the offset
            // becomes the main total; the parsed text must yield a system-unit value.
            float result = mExtendedValue + mValueView.getValueObject().getValueInSystemUnits().floatValue();
            mainValueObject.setValueInSystemUnits(result);
            mMainValueView.setValueObject(mainValueObject);
        }
    }

    /**
     * The main view stays visible in both modes; only the sub view's visibility and the input
     * target change.
     */
    public void setIsExtendedMode(boolean isExtendedMode) {
        mIsExtendedMode = isExtendedMode;

        if (mIsExtendedMode) {
            mValueView = mSubValueView;
            mSubValueView.setVisibility(VISIBLE);
            mMainValueView.setVisibility(VISIBLE);
        } else {
            mValueView = mMainValueView;
            mSubValueView.setVisibility(GONE);
            mMainValueView.setVisibility(VISIBLE);
        }
    }
    /**
     * Lets setValue show the photo area and resets the image to the upload button.
     */
    public void turnOnPhoto() {
        mIsWithPhoto = true;
        clearPhoto();
    }

    public void clearPhoto() {
        mPhotoImageView.setImageResource(R.drawable.data_entry_upload_photo_btn);
        mPhotoPlaceholder.setVisibility(View.GONE);

        mIsPhotoUploaded = false;
    }

    public void setPhoto(Bitmap photo) {
        mPhotoBitmap = photo;
        mPhotoImageView.setImageBitmap(photo);
        mPhotoPlaceholder.setVisibility(View.VISIBLE);

        mIsPhotoUploaded = true;
    }

    public void setUploadPhotoListener(View.OnClickListener onClickListener) {
        mPhotoLayout.setOnClickListener(onClickListener);
    }

    /**
     * Returns null until setPhoto is called and again after clearPhoto, even though the last
     * bitmap is still held.
     */
    public Bitmap getPhotoBitmap() {
        if(!mIsPhotoUploaded){
            return null;
        }
        return mPhotoBitmap;
    }

    @Override
    protected int getLayout() {
        return R.layout.extended_data_entry_value_row_item_layout3version;
    }

    public float getExtendedValue() {
        if (!mIsExtendedMode) {
            return 0;
        }
        return mExtendedValue;
    }

}
