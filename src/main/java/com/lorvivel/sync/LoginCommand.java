/*
 * Sends a phone login request and turns the server's reply into broadcasts and stored account
 * settings. The identity is phone-only or a phone plus an identifying token. It comes from Intent
 * extras or from the JSON written by putParams. executeOnline posts it synchronously, checks the
 * reply with isSuccessResponse, and passes a parsed UserLoginResponse to handleAuthResponse. That
 * method picks a broadcast from the login state. PhoneConfirmationCommand reuses
 * handleAuthResponse.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.object.LoginState;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCommand extends ServiceCommand {

    /**
     * Stays null when neither extra is present in the Intent constructor, or when the JSON
     * constructor gets null.
     */
    private PhoneAuthBody identity;

    public LoginCommand(Context context, Intent intent) {
        super(context, intent);

        // A non-empty token takes precedence and is paired with the phone number. The phone-only
        // form is used only when the token is empty and the number is not.
        if (!TextUtils.isEmpty(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"))) {
            identity = new PhoneAuthBody(
                    intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"),
                    intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
        } else if (!TextUtils.isEmpty(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"))) {
            identity = new PhoneAuthBody(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
        }
    }

    public LoginCommand(Context context, JSONObject json) {
        super(context, json);

        if (json == null) {
            identity = null;
        } else if (json.has("identifyingToken")) {
            identity = new PhoneAuthBody(json.optString("identifyingToken"),
                    json.optString("phone"));
        } else {
            identity = new PhoneAuthBody(json.optString("phone"));
        }
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public void clearPending() {

    }

    @Override
    public void executeOnline() {
        RequestParams req = new RequestParams(
                context, ServerConfig.getApiUrl(context), com.android.volley.Request.Method.POST, null);
        // A null reply and a non-success status are both logged as FAILED and broadcast as a failed
        // authentication. Nothing is stored as pending here.
        JSONObject response = new PhoneAuthenticationRequest(req, identity).executeSync();
        // A null reply and a non-success status take the same failure branch.
        if (response != null && isSuccessResponse(response)) {
            UserLoginResponse loginResponse = UserLoginResponse.parse(response);
            logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND,  Logger.Type.CALLBACK, "LoginCommand", "executeOnline()", "SUCCESS");
            handleAuthResponse(loginResponse);
        } else {
            logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,  Logger.Type.CALLBACK, "LoginCommand", "executeOnline()", "FAILED");
            context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED"));
        }
    }

    protected final void handleAuthResponse(BaseResponseData response) {
        UserLoginResponse data = (UserLoginResponse) response;
        // Only Normal stores account data. IdentifyPhone and PhoneConfirmation only broadcast the
        // token the next step needs. Any other state does nothing.
        if (data.loginState == LoginState.Normal) {

            String strDate = data.createdAt;// "2013-04-24T21:14:08Z";

            SimpleDateFormat dateFormat;

            // The pattern cut to 21 characters is the full pattern without its trailing Z. A value
            // ending in Z has that letter stripped and is read with no zone field, so the time is
            // taken in the default time zone.
            if (strDate.endsWith("Z")) {
                strDate = strDate.substring(0, strDate.length() - 1);
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ".substring(0, 21));
            } else {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            }

            Date convertedDate = null;
            try {
                convertedDate = dateFormat.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If parsing fails, the created time is left unset, but the email, name, access token
            // and id below are still stored and the completion broadcast is still sent.
            if (convertedDate != null) {
                settings.setUserCreatedTime(convertedDate.getTime());
                convertedDate.getTime();
            }
            settings.setUserEmail(data.email);
            settings.setUserName(data.name);
            settings.setAccessToken(data.accessToken);
            settings.setLorvivelId(data.lorvivelId);

            Intent intent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE");
            intent.putExtra(Consts.EXTRA_SOURCE, "native");
            context.sendBroadcast(intent);

        } else if (data.loginState == LoginState.IdentifyPhone) {
            Intent in = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE");
            in.putExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN", data.identifyingToken);
            context.sendBroadcast(in);
        } else if (data.loginState == LoginState.PhoneConfirmation) {
            Intent intent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION");
            intent.putExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", data.phoneConfirmationToken);
            context.sendBroadcast(intent);
        }
    }

    @Override
    protected void putParams(JSONObject jsonObject) throws JSONException {
        jsonObject.put("phone", identity.phone);
        jsonObject.put("identifyingToken", identity.identifyingToken);
    }

    @Override
    public boolean allowsRetry() {
        return true;
    }
}
