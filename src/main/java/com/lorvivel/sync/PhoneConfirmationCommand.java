/*
 * Sends the phone confirmation step of login and shares LoginCommand's reply handling. The
 * constructor also runs LoginCommand's Intent parsing of phone extras. executeOnline posts the
 * request code and confirmation token synchronously and passes a successful reply to
 * handleAuthResponse. That call may store the account or broadcast the next step, in the same way
 * as a login reply.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;

import org.json.JSONObject;

public final class PhoneConfirmationCommand extends LoginCommand {

    private String confirmationToken;
    private AuthorizationTokenBody request;

    public PhoneConfirmationCommand(Context context, Intent intent) {
        super(context, intent);
        request = new AuthorizationTokenBody(intent.getStringExtra("com.lorvivel.android.EXTRA_REQUEST_CODE"), DeviceNetworkUtils.isWeavePackage(context));
        confirmationToken = intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN");
    }

    @Override
    public void executeOnline() {
        RequestParams req = new RequestParams(
                context, ServerConfig.getApiUrl(context), com.android.volley.Request.Method.POST, null);
        // A null reply or a non-success status broadcasts authentication failure. Nothing is
        // stored as pending.
        JSONObject response = new PhoneConfirmationV1Request(req, request, confirmationToken).executeSync();
        if (response != null && isSuccessResponse(response)) {
            UserLoginResponse loginResponse = UserLoginResponse.parse(response);
            logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "PhoneConfirmationCommand", "executeOnline()", "SUCCESS");
            handleAuthResponse(loginResponse);
        } else {
            logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,  Logger.Type.CALLBACK, "PhoneConfirmationCommand", "executeOnline()", "FAILED");
            context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED"));
        }
    }

}
