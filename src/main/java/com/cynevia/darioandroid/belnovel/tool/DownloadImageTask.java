/*
 * Downloads an image from a URL on a background thread and passes the decoded bitmap to a weakly
 * held callback on the main thread. The constructor starts the task at once on the shared thread
 * pool, so setCallback, chained through its generic return, has to be attached before
 * onPostExecute runs. The reference is dropped after one delivery, and cancel clears it before
 * interrupting the task.
 */
package com.cynevia.darioandroid.belnovel.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cynevia.darioandroid.utils.ResultCallback;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private WeakReference<ResultCallback<Bitmap>> callbackReference;

    @SuppressWarnings("unchecked")
    public DownloadImageTask(String imageUrl) {
        // Execution begins inside the constructor, before any callback exists; a download that
        // finishes before setCallback is called delivers nothing.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
    }

    @Override
    protected Bitmap doInBackground(String... param) {
        Bitmap bitmap = null;
        if (param == null || param.length == 0) {
            return bitmap;
        }
        String url = param[0];
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            // decodeStream yields null for data it cannot decode, and any failure is printed and
            // leaves bitmap null, so the callback receives null on every failure path.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callbackReference != null) {
            ResultCallback<Bitmap> callback = callbackReference.get();
            if (callback != null) {
                callback.onResult(bitmap);
                if (callbackReference != null) {
                    callbackReference.clear();
                    callbackReference = null;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends DownloadImageTask> T setCallback(ResultCallback<Bitmap> callback) {
        // Passing null when no reference is held falls to the else branch and wraps null, whose
        // get() returns null, so nothing is delivered either way.
        if (callback == null && callbackReference != null) {
            callbackReference.clear();
            callbackReference = null;
        } else {
            callbackReference = new WeakReference<>(callback);
        }
        return (T) this;
    }

    public void cancel() {
        // The callback is cleared first, then cancellation is requested with thread interruption.
        setCallback(null);
        this.cancel(true);
    }
}
