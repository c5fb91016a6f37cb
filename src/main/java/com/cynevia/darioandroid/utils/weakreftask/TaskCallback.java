package com.cynevia.darioandroid.utils.weakreftask;

/**
 * Callback methods for {@link WeakRefAsyncTask}.
 *
 * @param <Params> The type of the parameters sent to the task upon execution.
 * @param <Result> The type of the result from the background operation.
 */
public interface TaskCallback<Params, Result> {
    /**
     * Runs on the background thread and returns a Result when done.
     *
     * @param params Optional list of parameters for the task.
     * @return The result of the operation.
     */
    Result performTask(Params... params);

    /**
     * Runs on the UI thread after the background work is complete.
     *
     * @param result The result of the operation computed in {@link WeakRefAsyncTask#doInBackground(Object[])}.
     */
    void onResult(Result result);
}
