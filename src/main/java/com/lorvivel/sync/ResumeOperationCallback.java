/*
 * Receives the result of the resume request sent by DeviceAuthenticationFragment. On success it
 * stores the returned OAuth URL, sets the state to loading and loads the page. On error it shows a
 * toast and dismisses the dialog.
 */
package com.lorvivel.sync;

import android.widget.Toast;

import com.lorvivel.standalonesdk.R;

final class ResumeOperationCallback implements PickerApiClient.OperationCallback {
    final DeviceAuthenticationFragment fragment;

    ResumeOperationCallback(DeviceAuthenticationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ResponseParser response) {
        // A response that is not a success is ignored. The fragment stays in its initial state
        // with the random progress still running.
        if (response.isSuccess()) {
            // The cast assumes that a successful resume response is always an OAuthUrlParser.
            OAuthUrlParser parser = (OAuthUrlParser) response;
            fragment.resumeUrl = parser.oauthUrl;
            // loading state
            fragment.state = 1;
            fragment.loadAuthenticationPage();
        }
    }

    @Override
    public void onError(Exception error) {
        // failed state
        fragment.state = 2;
        Toast.makeText(
                fragment.getActivity(),
                fragment.getString(R.string.lorvivel_sdk_message_error_resume_authentication),
                Toast.LENGTH_LONG).show();
        // The dismissal leaves authenticated false, so onDestroy may queue command 4.
        fragment.dismissDialog();
    }
}
