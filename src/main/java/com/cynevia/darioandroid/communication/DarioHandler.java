/*
 * Android Handler that routes background request results to success, error or progress callbacks
 * on its looper's thread. Requests post messages using the what codes defined here. An optional
 * progress dialog is updated on progress messages and cancelled on any other message. Subclasses
 * override the empty success hooks and the logging error hook.
 */
package com.cynevia.darioandroid.communication;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public abstract class DarioHandler extends Handler implements IResultHandler
{
    public static final int ERROR_RESULT = 1;
    public static final int SUCCESS_RESULT = 2;
    public static final int PROGRESS = 3;
    public static final String TAG = "DarioHandler";
    private ProgressDialog mDialog;

    public DarioHandler()
    {

    }

    public DarioHandler(ProgressDialog dialog)
    {
        mDialog = dialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Every message except progress, including success and error, cancels the dialog before dispatch.
        if (mDialog != null && msg.what != PROGRESS) mDialog.cancel();

        switch (msg.what)
        {
            // Both success hooks run, the no-argument one first, so a subclass may override
            // either.
            case SUCCESS_RESULT:
                handleSuccess();
                handleSuccess(msg.obj);
                break;

            case ERROR_RESULT:
                // msg.obj must be a Throwable or null for this cast to succeed.
                handleError((Throwable) msg.obj);
                break;

            case PROGRESS:
                // The progress value travels in arg1, not in obj.
                if (mDialog != null) mDialog.setProgress(msg.arg1);
                break;
        }
    }

    @Override
    public void handleSuccess()
    {

    }

    public void handleSuccess(Object msg)
    {

    }

    @Override
    public void handleError(Throwable msg)
    {
        // The default error handling only prints the stack trace, and a null error is ignored.
        if (msg != null) msg.printStackTrace();
    }
}
