package com.cynevia.darioandroid.amazonaws;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the images of user files (food photos, the profile picture) by their reference: from the
 * local file registered for it, or else downloaded from its URL in the file bucket and kept in
 * the app's files. Each queue runs its loads one after another.
 */
public class ImageLoader {

    public static final int FASTEST_QUEUE = 0;

    public interface ImageLoaderCallback {
        void OnDownload(String id, ImageView imageView, Bitmap bitmap);
    }

    private static ImageLoader instance;

    private final Dario app;
    private final Map<String, String> localFiles = new ConcurrentHashMap<>();
    private final Map<Integer, ExecutorService> queues = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Dario app) {
        this.app = app;
    }

    public static synchronized ImageLoader initialize(Dario app) {
        if (instance == null) {
            instance = new ImageLoader(app);
        }
        return instance;
    }

    /** Registers the local copy of a reference, so it is not downloaded again. */
    public void addExistingFile(String reference, String localPath) {
        localFiles.put(reference, localPath);
    }

    /**
     * Loads the image in the background, scaled down to at most maxBytes of pixels, sets it on the
     * image view (when one is given) and reports it, null when it cannot be had, on the main
     * thread.
     */
    public void loadImage(final String reference, final ImageView imageView, final ImageLoaderCallback callback,
                          int queue, final int maxBytes, final String id) {
        ExecutorService executor = queues.get(queue);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            queues.put(queue, executor);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(reference, maxBytes);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (callback != null) {
                            callback.OnDownload(id, imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String reference, int maxBytes) {
        String localPath = localFiles.get(reference);
        if ((localPath == null || !new File(localPath).exists()) && reference.startsWith("http")) {
            File file = new File(app.getFilesDir(), "images/" + Integer.toHexString(reference.hashCode()));
            try {
                file.getParentFile().mkdirs();
                InputStream in = new URL(reference).openStream();
                try {
                    FileUtils.copy(in, file);
                } finally {
                    in.close();
                }
                localPath = file.getAbsolutePath();
                addExistingFile(reference, localPath);
            } catch (IOException e) {
                DarioUtils.logException("image download failed: " + reference, e);
                return null;
            }
        }
        if (localPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        options.inSampleSize = 1;
        while ((long) options.outWidth * options.outHeight * 4 / ((long) options.inSampleSize * options.inSampleSize) > maxBytes) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(localPath, options);
    }
}
