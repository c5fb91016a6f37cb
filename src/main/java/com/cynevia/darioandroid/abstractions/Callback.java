package com.cynevia.darioandroid.abstractions;

/**
 * Basic callback for a task, with start, finish and error notifications
 */
public interface Callback<T> {
    /**
     * Called before the task starts
     */
    void onStarted();

    /**
     * Called when the task finishes
     *
     * @param result result of execution
     */
    void onFinished(T result);

    /**
     * Callback using on error from executed task
     *
     * @param errorText description of error
     */
    void onError(String errorText);
}
