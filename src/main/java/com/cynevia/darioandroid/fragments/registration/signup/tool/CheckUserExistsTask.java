/*
 * Runs a login request against the auth server off the main thread and reports a boolean, based on
 * the response's error code, through a weakly held callback. execute expects the email first and
 * the password second.
 */
package com.cynevia.darioandroid.fragments.registration.signup.tool;

import android.os.AsyncTask;

import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.response.data.LoginResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class CheckUserExistsTask extends AsyncTask<String, Void, Boolean>
{
    private final DarioHttpApi httpAgent;
    /**
     * Weak, so the callback's owner can be collected while the request runs; each use checks for a
     * cleared reference.
     */
    private WeakReference<Callback> callbackReference;

    public CheckUserExistsTask(DarioHttpApi httpAgent, Callback callback)
    {
        this.httpAgent = httpAgent;
        callbackReference = new WeakReference<>(callback);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        boolean result = true;
        // A missing email or password returns false with no network call.
        String userEmail = params != null && params.length != 0 ? params[0] : null;
        String userPassword = params != null && params.length > 1 ? params[1] : null;

        if (userEmail == null || userPassword == null)
        {
            return false;
        }

        LoginResponse response = null;
        try
        {
            response = httpAgent.getUserAccessTokenFromAuthServer(userEmail, userPassword);
        }
        catch (IOException e)
        {
            if (callbackReference == null || callbackReference.get() == null)
            {
                return false;
            }
            callbackReference.get().onIOError();
            // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so an IO
            // failure never reaches onResult.
            cancel(true);
        }

        // Only error code 5 gives false; success, a null response or any other code leaves true.
        if (response != null && response.getError() != null && response.getError().getCode() == 5)
        {
            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (callbackReference != null && callbackReference.get() != null)
        {
            callbackReference.get().onResult(result);
        }
    }

    public interface Callback
    {
        void onResult(boolean isExist);

        void onIOError();
    }
}
