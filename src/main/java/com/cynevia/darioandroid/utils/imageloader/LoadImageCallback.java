/*
 * Image callback with two package-only hooks: a no-op on cache miss and asynchronous delivery of
 * cached images by default.
 */
package com.cynevia.darioandroid.utils.imageloader;

import android.graphics.drawable.Drawable;

public abstract class LoadImageCallback<T> extends ResultParamCallback<Drawable, T> {

    protected LoadImageCallback(T param) {
        super(param);
    }

    void onCachedImageIsEmpty() {

    }

    boolean isSynchronousIfCachedImageAvailable() {
        return false;
    }

}
