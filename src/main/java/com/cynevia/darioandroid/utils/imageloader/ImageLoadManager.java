/*
 * Loads drawables by URL through one shared instance that keeps a 30-entry least-recently-used
 * cache and at most one in-flight ImageLoadTask per URL. loadImage answers from the cache when it
 * can; otherwise it joins or starts the task for that URL and attaches the caller's callback. A
 * completed task removes itself from the task map and caches a non-null drawable before callbacks
 * run. The static clear cancels everything and discards the instance.
 */
package com.cynevia.darioandroid.utils.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageLoadManager {

    public static final String TAG = "IMAGE_LOAD";

    private static ImageLoadManager instance;

    private Map<String, ImageLoadTask> imageLoadTasks = new HashMap<>();
    private Map<String, Drawable> imageCache = getLruCacheMap(30);

    /**
     * Created along with the instance, so it posts to the Looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();

    private ImageLoadManager() {
    }

    public static ImageLoadManager getInstance() {
        if (instance == null) {
            instance = new ImageLoadManager();
        }
        return instance;
    }

    public <T> ImageLoadTask loadImage(@NonNull String url, LoadImageCallback<T> callback) {
        Log.d(TAG, "~~~~~ loadImage: " + url + " ~~~ loading tasks size: " + imageLoadTasks.size());

        Drawable cachedImage = imageCache.get(url);
        // A hit returns null and starts no task; the callback gets the image inline or on a later
        // handler turn, as the callback chooses.
        if (cachedImage != null) {
            if (callback != null) {
                Log.d(TAG, "loadImage: getImageFromCache " + url + "; size = " + imageCache.size());
                if (callback.isSynchronousIfCachedImageAvailable()) {
                    callback.onResult(cachedImage);
                } else {
                    handler.post(() -> {
                        callback.onResult(cachedImage);
                    });
                }

            }
            return null;
        } else if (callback != null) {
            callback.onCachedImageIsEmpty();
        }

        ImageLoadTask task = imageLoadTasks.get(url);
        if (task == null) {
            Log.d(TAG, "create new task");
            task = new ImageLoadTask(url);
            // Registered before load, so a second request for the same URL during the download
            // joins this task instead of downloading again.
            imageLoadTasks.put(url, task);
            task.load(new LoadTaskCallback() {
                @Override
                public void onLoadFinish(String key) {
                    imageLoadTasks.remove(key);
                    Log.d(TAG, "imageLoaded: " + key + " tasks size: " + imageLoadTasks.size());
                }

                @Override
                public void onDrawableReady(String key, Drawable drawable) {
                    Log.d(TAG, "onDrawableReady: " + key);
                    if (drawable != null) {
                        Log.d(TAG, "put image to cache: " + imageCache.size());
                        imageCache.put(key, drawable);
                    }
                }
            });
        } else {
            Log.d(TAG, "task already exits. add callbacks");
        }

        task.addCallback(callback);
        return task;
    }

    public void removeCallbacksFromTask(@NonNull String url) {
        ImageLoadTask task = imageLoadTasks.get(url);
        if (task != null) {
            task.removeCallbacks();
        }
    }

    public void removeCallbackFromTask(@NonNull String url, ResultParamCallback<Drawable, ?> callback) {
        ImageLoadTask task = imageLoadTasks.get(url);
        if (task != null) {
            task.removeCallback(callback);
        }
    }

    public void clearTasks() {
        for (ImageLoadTask task : imageLoadTasks.values()) {
            task.clear();
        }
        imageLoadTasks = new HashMap<>();
    }

    public static void clear() {
        if (instance != null) {
            instance.imageCache.clear();
            instance.clearTasks();
            instance = null;
        }
    }

    /**
     * Access-ordered LinkedHashMap: every get moves its entry to the end. After a put that makes
     * the size exceed maxSize, the least recently used entry is dropped; for 30 the initial
     * capacity is 30*4/3 = 40.
     */
    public static <K, V> Map<K, V> getLruCacheMap(final int maxSize) {
        return new LinkedHashMap<K, V>(maxSize * 4 / 3, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }
}
