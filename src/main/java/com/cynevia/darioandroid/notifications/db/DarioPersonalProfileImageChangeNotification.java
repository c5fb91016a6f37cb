/*
 * Profile-image change notification that holds the bitmap weakly, so the notification does not
 * keep the image alive.
 */
package com.cynevia.darioandroid.notifications.db;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class DarioPersonalProfileImageChangeNotification extends DarioNotificationDb {
    private WeakReference<Bitmap> mBitmap;

    public DarioPersonalProfileImageChangeNotification(Bitmap bitmap) {
        super();
        mBitmap = new WeakReference<>(bitmap);
    }

    /**
     * Returns null once the bitmap has been garbage-collected.
     */
    public Bitmap getBitmap() {
        return mBitmap == null ? null : mBitmap.get();
    }
}
