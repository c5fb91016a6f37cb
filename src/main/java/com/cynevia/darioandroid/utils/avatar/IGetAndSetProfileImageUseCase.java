/*
 * Contract for observing the profile bitmap and saving a new one; the shown implementation treats
 * a null bitmap as removal.
 */
package com.cynevia.darioandroid.utils.avatar;

import android.content.Context;
import android.graphics.Bitmap;

import rx.Observable;

public interface IGetAndSetProfileImageUseCase {

    Observable<Bitmap> registerForUserProfileImageBitmapUpdate(Context context);

    void saveUserProfileImageBitmap(Context context, Bitmap bitmap);
}
