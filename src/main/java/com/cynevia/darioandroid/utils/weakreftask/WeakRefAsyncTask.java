package com.cynevia.darioandroid.utils.weakreftask;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An implementation of {@link AsyncTask} that uses {@link WeakReference}
 * along with {@link TaskCallback} to avoid Activity and Fragment lifecycle-based memory leaks.
 *
 * @param <Param>  The type of the parameters sent to the task upon execution.
 * @param <Result> The type of the result from the background operation.
 */
public class WeakRefAsyncTask<Param, Result> extends AsyncTask<Param, Void, Result> {
    /**
     * Weak, so a pending task does not keep the callback (often an Activity or Fragment) alive.
     * The caller must keep its own strong reference, or the work is skipped.
     */
    private WeakReference<TaskCallback<Param, Result>> callbackRef;

    public WeakRefAsyncTask() {
    }

    public WeakRefAsyncTask(TaskCallback<Param, Result> callback) {
        setCallback(callback);
    }

    @SafeVarargs @Override
    protected final Result doInBackground(Param... params) {
        // With no callback, or one already collected, nothing runs and the result is null.
        if (callbackRef != null) {
            TaskCallback<Param, Result> cb = callbackRef.get();
            if (cb != null) {
                return cb.performTask(params);
            }
        }

        return null;
    }

    @Override protected void onPostExecute(final Result result) {
        if (callbackRef != null) {
            TaskCallback<Param, Result> cb = callbackRef.get();
            if (cb != null) {
                cb.onResult(result);
                // The reference is dropped after delivery, so each result reaches the callback at
                // most once.
                callbackRef.clear();
            }
            callbackRef = null;
        }
    }

    public void setCallback(TaskCallback<Param, Result> callback) {
        if (callback == null) {
            if (callbackRef != null) {
                callbackRef.clear();
                callbackRef = null;
            }
        } else {
            callbackRef = new WeakReference<>(callback);
        }
    }

    /**
     * Cancels the task and releases all references to the {@link TaskCallback}.
     */
    public void clear() {
        // A cancelled AsyncTask does not call onPostExecute, so the callback gets no result.
        cancel(true);
        setCallback(null);
    }
}
