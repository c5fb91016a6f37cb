/*
 * Wraps one DownloadImageTask for a single URL and fans its result out to every attached callback.
 * load creates the download and its completion handler. On completion the handler first tells the
 * owner the task is done, then converts a non-null bitmap to a BitmapDrawable, hands it to the
 * owner and notifies the callbacks. Each callback receives at most one result, because the list is
 * emptied after notifying.
 */
package com.cynevia.darioandroid.utils.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.ResultCallback;
import com.cynevia.darioandroid.belnovel.tool.DownloadImageTask;

import java.util.ArrayList;
import java.util.List;

public class ImageLoadTask {

    private String key;
    private DownloadImageTask downloadImageTask;
    private ResultCallback<Bitmap> loadCallback;
    private List<ResultParamCallback<Drawable, ?>> callbacks = new ArrayList<>();

    ImageLoadTask(String url) {
        this.key = url;
    }

    void load(LoadTaskCallback loadTaskCallback) {
        Log.d(ImageLoadManager.TAG, "load create new download task: " + key);
        downloadImageTask = new DownloadImageTask(key);
        loadCallback = bitmap -> {
            // Once this runs, the owner forgets this task, so later requests for the URL start
            // fresh or hit the cache.
            loadCallback = null;
            if (loadTaskCallback != null) {
                loadTaskCallback.onLoadFinish(key);
            }

            if (bitmap == null) {
                // A failed download reaches callbacks as null and is not handed to the owner for
                // caching.
                notifyObservers(null);
            } else {
                Drawable drawable = convertToDrawable(bitmap);
                if (loadTaskCallback != null) {
                    loadTaskCallback.onDrawableReady(key, drawable);
                }

                notifyObservers(drawable);
            }
        };
        downloadImageTask.setCallback(loadCallback);
    }

    private Drawable convertToDrawable(Bitmap value) {
        return new BitmapDrawable(Dario.getInstance().getResources(), value);
    }

    void addCallback(ResultParamCallback<Drawable, ?> callback) {
        if (callback != null && callbacks != null) {
            callbacks.add(callback);
            Log.d(ImageLoadManager.TAG, "addCallback " + callbacks.size());
        }
    }

    public void removeCallback(ResultParamCallback<Drawable, ?> callback) {
        if (callback != null && callbacks != null) {
            boolean result = callbacks.remove(callback);
            Log.d(ImageLoadManager.TAG, "removeCallback " + result);
        }
    }

    public void removeCallbacks() {
        Log.d(ImageLoadManager.TAG, "remove callbacks");
        this.callbacks = new ArrayList<>();
    }

    /**
     * callbacks becomes null, which addCallback and removeCallback check for, so both turn into
     * no-ops afterwards.
     */
    void clear() {
        Log.d(ImageLoadManager.TAG, "clear task");
        this.callbacks = null;
        if (downloadImageTask != null) {
            downloadImageTask.cancel(true);
            downloadImageTask = null;
        }
    }

    private void notifyObservers(Drawable value) {
        Log.d(ImageLoadManager.TAG, "notify observers: " + key + "; " + callbacks.size());
        for (ResultParamCallback callback : callbacks) {
            Log.d(ImageLoadManager.TAG, "notify observer " + callback.getClass().getName() + "result: " + value);
            callback.onResult(value);
        }
        // Replacing the list drops every callback once all have run, so none is called twice.
        removeCallbacks();
    }
}
