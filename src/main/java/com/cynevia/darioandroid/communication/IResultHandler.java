/*
 * Minimal result callback with a no-argument success hook and an error hook.
 */
package com.cynevia.darioandroid.communication;

public interface IResultHandler
{
    public void handleSuccess();

    public void handleError(Throwable t);
}
