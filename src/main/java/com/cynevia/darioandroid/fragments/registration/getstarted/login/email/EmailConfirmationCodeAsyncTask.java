/*
 * Requests an email confirmation code in the background. doInBackground calls the HTTP API with an
 * email and a phone. onPostExecute then sends an HTTP 200 response to onSuccess with its code and
 * anything else to onError, both implemented by subclasses.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.email;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.response.data.EmailConfirmationResponse;

import java.net.HttpURLConnection;

public abstract class EmailConfirmationCodeAsyncTask extends AsyncTask<String, Void, EmailConfirmationResponse> {

    @Override
    protected EmailConfirmationResponse doInBackground(String... args) {
        DarioHttpApi api = new DarioHttpApi(Dario.getInstance());
        EmailConfirmationResponse reponse;
        try {
            // start must be given email then phone. Fewer arguments throw here, and the catch
            // wraps that failure into a response built from the exception message.
            String email = args[0];
            String phone = args[1];
            reponse = api.sendEmailVerificationCode(email, phone);
        } catch (Exception e) {
            reponse = new EmailConfirmationResponse(e.getMessage());
        }
        return reponse;
    }

    @Override
    protected void onPostExecute(EmailConfirmationResponse response) {
        if (response != null && response.getStatus() == HttpURLConnection.HTTP_OK) {
            onSuccess(response.getCode());
        } else {
            onError(response);
        }
    }

    public abstract void onSuccess(String code);

    public abstract void onError(@Nullable EmailConfirmationResponse response);

    public EmailConfirmationCodeAsyncTask start(String... args) {
        // The thread-pool executor lets this run alongside other AsyncTasks instead of queuing
        // behind them serially.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        return this;
    }
}
