/*
 * Shows a profile photo slot that switches between an upload button when no image is set and the
 * image plus an update button when one is. setPhotoBitmap is the one place that changes the image.
 * It saves the old bitmap for resetPhoto, swaps the button visibility and plays an animation. It
 * also schedules scaleImage 200 ms later to fit the image to the view height. The mode hooks from
 * the base class only change clickability and the update button, based on mIsImageSelected, which
 * setPhotoBitmap keeps current.
 */
package com.cynevia.darioandroid.fragments.settings.profile.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.EditProfileView;

public class ChoosePhotoView extends EditProfileView {

    private View mUploadPhotoBtn, mUpdatePhotoBtn;
    private ImageView mPhotoImageView, mUploadPhotoIcon;

    /**
     * mBitmap is the bitmap last passed to setPhotoBitmap, and mPreviousBitmap is the one before
     * it, which gives resetPhoto a single step of undo.
     */
    private Bitmap mBitmap, mPreviousBitmap;
    /**
     * Size from the first measure pass that produced a non-zero width. Later passes, including
     * those after scaleImage resizes the image view, leave it unchanged.
     */
    private int mMeasuredWidth, mMeasuredHeight;
    /**
     * True while a non-null bitmap is shown. It decides whether edit mode reveals the update
     * button and whether getPhotoBitmap returns anything.
     */
    private boolean mIsImageSelected;

    public ChoosePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.personal_profile_choose_photo_view, this);

        mUploadPhotoBtn = findViewById(R.id.upload_photo_btn);
        mUpdatePhotoBtn = findViewById(R.id.update_photo_btn);
        mPhotoImageView = (ImageView) findViewById(R.id.photo);
        mUploadPhotoIcon = (ImageView) findViewById(R.id.upload_photo_icon);
        // FIT_XY stretches the drawable to the view bounds, which scaleImage sets to the scaled
        // bitmap's size, so the image is drawn without distortion.
        mPhotoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero means nothing is recorded yet, so a pass that measures width 0 is retried on the
        // next one.
        if (mMeasuredWidth == 0) {
            mMeasuredWidth = getMeasuredWidth();
            mMeasuredHeight = getMeasuredHeight();
        }
    }

    public int getRealWidth(){
        return mMeasuredWidth;
    }

    public int getRealHeight(){
        return mMeasuredHeight;
    }

    @Override
    protected void onDefaultModeSelected() {
        mUploadPhotoBtn.setClickable(false);
        mUpdatePhotoBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onEditModeSelected() {
        mUploadPhotoBtn.setClickable(true);
        // Without a selected image the update button stays hidden, even in edit mode.
        if(mIsImageSelected) mUpdatePhotoBtn.setVisibility(View.VISIBLE);
    }

    public void setUploadPhotoText(String text){
        // The label is a child of the upload button's layout, so the lookup is scoped to that
        // button.
        TextView textView = (TextView) mUploadPhotoBtn.findViewById(R.id.upload_photo_text);
        textView.setText(text);
    }

    public void setUploadPhotoIconSrc(int resId){
        mUploadPhotoIcon.setImageResource(resId);
    }

    public void setOnUploadPhotoClickListener(OnClickListener listener){
        mUploadPhotoBtn.setOnClickListener(listener);
    }

    public void setOnUpdatePhotoClickListener(OnClickListener listener){
        mUpdatePhotoBtn.setOnClickListener(listener);
    }

    /**
     * Set only around the sameAs comparison. A call that arrives while it is set is dropped, not
     * queued.
     */
    private volatile boolean mIsComparing = false;

    public void setPhotoBitmap_checkDifference(Bitmap bitmap){
        if(mIsComparing) return;

        if(mBitmap == null){
            setPhotoBitmap(bitmap);
        }else {
            mIsComparing = true;
            // sameAs compares dimensions, config and pixels and returns false for a null argument,
            // so passing null while a photo is set still clears it.
            if (!mBitmap.sameAs(bitmap)) setPhotoBitmap(bitmap);
            mIsComparing = false;
        }
    }

    public void resetPhoto(){
        // setPhotoBitmap moves the current bitmap into mPreviousBitmap, so calling this twice in a
        // row swaps back and forth between the same two bitmaps.
        setPhotoBitmap(mPreviousBitmap);
    }

    public void setPhotoBitmap(Bitmap bitmap){
        // Saved before the null check, so even a null call that changes nothing on screen shifts
        // the undo slot.
        mPreviousBitmap = mBitmap;
        mBitmap = bitmap;
        // A null bitmap while the image is already hidden changes no view; only the mode is
        // re-applied below.
        if(mBitmap == null){
            if(mPhotoImageView.getVisibility() == VISIBLE) { // the image was showing, null was set
                mIsImageSelected = false;
                mUploadPhotoBtn.setVisibility(View.VISIBLE);
                mUpdatePhotoBtn.setVisibility(View.INVISIBLE);
                mPhotoImageView.setImageResource(0);
                mPhotoImageView.setVisibility(View.INVISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                mPhotoImageView.startAnimation(anim);
            }
        }else {
            mIsImageSelected = true;
            mUploadPhotoBtn.setVisibility(View.INVISIBLE);
            mUpdatePhotoBtn.setVisibility(View.VISIBLE);
            mPhotoImageView.setImageBitmap(mBitmap);
            mPhotoImageView.setVisibility(View.VISIBLE);

            // scaleImage reads the image view's width and height, so it runs 200 ms later through
            // a Handler on the calling thread's looper instead of right after setImageBitmap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleImage();
                }
            }, 200);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.personal_profile_update_photo_animation);
            mPhotoImageView.startAnimation(anim);
        }
        // Re-applies the base class's current mode after the visibility changes above.
        setMode(mCurrentMode);
    }

    /**
     * Scales the shown bitmap so its height equals the view height, keeping the aspect ratio. It
     * crops from the left edge when the result is wider than the view. For example, 400x300 in a
     * 150 px high, 180 px wide view gives scale 0.5, then 200x150, cropped to 180x150. Layout
     * params get the cropped 180x150.
     */
    public void scaleImage() {
        if(mPhotoImageView==null) return;
        Drawable drawing = mPhotoImageView.getDrawable();
        if (drawing == null) {
            Log.e("Dario", "drawing=null");
            return;
        }

        // The cast expects a BitmapDrawable, which holds after setImageBitmap or after an earlier
        // scaleImage.
        Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

        final int height0, width0;
        width0 = bitmap.getWidth();
        height0 = bitmap.getHeight();
        // Also guards the division below against a zero height.
        if(width0==0 || height0 ==0){
            Log.e("Dario", "empty bitmap");
            return;
        }

        // Get current dimensions AND the desired bounding box
        int width = width0;
        int height = height0;
        // Only the view height sets the scale; the width is handled afterwards by cropping.
        int bounding = mPhotoImageView.getHeight();

        // Scale so that the image height matches the view height
        float scale = ((float) bounding) / height;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);


        // Create a new bitmap and convert it to a format understood by the ImageView
        Log.e("Dario", "scale = "+Float.toString(scale));
        // The whole source bitmap is resampled, with filtering turned on.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = scaledBitmap.getWidth(); // re-use
        height = scaledBitmap.getHeight(); // re-use

        if(mPhotoImageView.getWidth()<width){// crop bitmap
            width = mPhotoImageView.getWidth();
            // Keeps the columns from x=0, so a wide image loses its right side.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap,0,0,width,height);
        }
        drawing = new BitmapDrawable(scaledBitmap);
        mPhotoImageView.setImageDrawable(drawing);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPhotoImageView.getLayoutParams();
        // The view is sized to the final bitmap, so with FIT_XY it is drawn at 1:1.
        layoutParams.width = width;
        layoutParams.height = height;
        mPhotoImageView.setLayoutParams(layoutParams);
    }

    public Bitmap getPhotoBitmap(){
        // Returns the drawable's bitmap. Once scaleImage has run, this is the scaled and cropped
        // copy, not the bitmap passed to setPhotoBitmap.
        return mIsImageSelected? ((BitmapDrawable)mPhotoImageView.getDrawable()).getBitmap() : null;
    }

}
