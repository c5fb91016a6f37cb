/*
 * Background thread base for HTTP work that reports to a DarioHandler. run calls the subclass's
 * doHttpRequest with the stored Bundle, then posts the subclass-set result as a success message or
 * any thrown exception as an error message. The shouldContinue flag lets a run be abandoned
 * silently.
 */
package com.cynevia.darioandroid.communication;

import android.os.Bundle;
import android.os.Message;

import com.cynevia.darioandroid.utils.DarioUtils;

public abstract class DarioHttpRequest extends Thread
{
    /**
     * Subclasses set this inside doHttpRequest, and it is sent as the success message's obj.
     */
    protected Object result;
    protected boolean shouldContinue = true;
    private Bundle args;
    private DarioHandler mHandler;
    private static final String LOG_TAG = "DarioHttpRequest";

    public DarioHttpRequest(DarioHandler handler, Bundle data)
    {
        mHandler = handler;
        args = data;
    }


    @Override
    public void run()
    {
        try
        {
            // The flag is checked before and after the request. Clearing it while the request runs
            // suppresses the success message, but the request itself still completes.
            if (!shouldContinue) return;
            doHttpRequest(args);
            if (!shouldContinue) return;
            if (mHandler != null)
                mHandler.sendMessage(Message.obtain(mHandler, DarioHandler.SUCCESS_RESULT, result));
        }
        catch (Exception e)
        {
            // Without a handler, errors are only logged, so the caller gets no notification.
            if (mHandler != null)
                mHandler.sendMessage(Message.obtain(mHandler, DarioHandler.ERROR_RESULT, e));
            else
                DarioUtils.logException("", e);
        }
    }

    /**
     * Method to be implemented by any child.
     * This is where the work should be done.
     */
    protected abstract void doHttpRequest(Bundle data) throws Exception;

    /**
     * Thread safe method, to facilitate common operations.
     */
    public synchronized boolean shouldContinue()
    {
        return shouldContinue;
    }


}
