/*
 * Hooks an ImageLoadTask calls when its download ends and a drawable exists.
 */
package com.cynevia.darioandroid.utils.imageloader;

import android.graphics.drawable.Drawable;

public interface LoadTaskCallback {

    void onLoadFinish(String key);

    void onDrawableReady(String key, Drawable drawable);
}
