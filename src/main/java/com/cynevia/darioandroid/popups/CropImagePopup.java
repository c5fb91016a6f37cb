/*
 * Popup that shows a photo in a fixed-ratio crop view and passes the cropped bitmap to a listener.
 * setCropImage creates the crop view and stores the listener, so it must run before done is
 * tapped. Done delivers the crop and cancel does not, and both end in hide, which drops the
 * listener.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.ImageUtils;

public class CropImagePopup extends InfoDarioPopup{

    public interface CropImageListener{
        public void imageCropped(Bitmap bitmap);
    }

    CropImageView cropImageView;
    CropImageListener listener;
    ViewGroup cropContainer;

    public CropImagePopup(Context context) {
        super(context);
        // Removing the padding lets the crop area fill the content container.
        mContentContainer.setPadding(0, 0, 0, 0);
        cropContainer = (ViewGroup)mContent.findViewById(R.id.crop_container);
    }






    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setCropImage(int w, int h, String photoPath, CropImageListener listener) {
        // Any previous crop view is replaced, so repeated calls don't stack views in the
        // container.
        if(cropImageView != null){
            cropContainer.removeView(cropImageView);
        }
       cropImageView = new CropImageView(getContext());
        cropContainer.addView(cropImageView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        ExifInterface exifInterface = null;
        // EXIF data is read only when a path is given. If reading fails, the value stays null and
        // the bitmap is still set.
        if(photoPath!=null){
            try {
                exifInterface = new ExifInterface(photoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(photoPath, w, h);
        cropImageView.setImageBitmap(bitmap,exifInterface);


        // Locks the crop frame to the w:h ratio, so 400 by 300 gives a 4:3 frame.
        cropImageView.setAspectRatio(w, h);

        cropImageView.setFixedAspectRatio(true);
        cropImageView.invalidate();

        this.listener = listener;

    }


    @Override
    protected void init() {
        mContent.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mContent.findViewById(R.id.done_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener!=null){
                    // A failed crop is logged and reported as null, so the listener is called once
                    // either way.
                    try{
                    listener.imageCropped(cropImageView.getCroppedImage());}
                    catch (Exception e){DarioUtils.log(e.getMessage());
                        listener.imageCropped(null);}
                }

                hide();
            }
        });

    }

    @Override
    public void hide() {
        super.hide();
        // The listener is cleared after super.hide has notified the hide listeners, so a later tap
        // can't reach a caller from an earlier setCropImage.
        listener = null;

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.crop_image_layout;
    }
}
