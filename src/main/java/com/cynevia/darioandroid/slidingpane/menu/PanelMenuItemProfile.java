/*
 * Menu entry that holds a circular profile picture, built when setProfileBitmap is called and
 * returned by getProfileBitmap.
 */
package com.cynevia.darioandroid.slidingpane.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.List;

public class PanelMenuItemProfile extends PanelMenuItem {

    private Bitmap mProfileImageBitmap;

    public PanelMenuItemProfile(int iconResource, String title, String tag, List<PanelMenuSubItem> subItems) {
        super(iconResource, title, tag, subItems);
    }

    public PanelMenuItemProfile(int iconResource, String title, String tag) {
        super(iconResource, title, tag);
    }

    /**
     * width is the side length in pixels of the square result, and null clears the stored picture.
     */
    public void setProfileBitmap(Bitmap profileBitmap, int width) {
        if (profileBitmap == null) {
            this.mProfileImageBitmap = null;
        } else {
            // This ratio scales the source height to width while keeping the aspect ratio. For
            // example, a 400x200 image with width 100 gives ratio 2 and a 200x100 scaled bitmap.
            float profileImageRatio = (float)profileBitmap.getHeight() / width;
            Bitmap scaledBitmap =
                    Bitmap.createScaledBitmap(
                            profileBitmap,
                            (int)(profileBitmap.getWidth() / profileImageRatio),
                            width,
                            true);
            this.mProfileImageBitmap =
                    Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mProfileImageBitmap);

            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Filling with fully transparent pixels keeps everything outside the circle
            // see-through.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(width / 2, width / 2, width / 2, paint);

            // SRC_IN keeps the photo only where the opaque circle was drawn, which masks it to a
            // disc.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            final Rect dstRect = new Rect(0, 0, width, width);
            // The source rectangle is the horizontally centred width-by-width square of the scaled
            // image. In the 200x100 example it spans x from 50 to 150.
            canvas.drawBitmap(
                    scaledBitmap,
                    new Rect(
                            (scaledBitmap.getWidth() - width) / 2,
                            0,
                            (scaledBitmap.getWidth() + width) / 2,
                            width),
                    dstRect,
                    paint);
        }
    }

    @Override
    protected Bitmap getProfileBitmap() {
        return mProfileImageBitmap;
    }
}
