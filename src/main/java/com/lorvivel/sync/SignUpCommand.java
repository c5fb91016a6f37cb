package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Signs a new user up with a phone number (EXTRA_PHONE_NUMBER) through the users route, from this
 * device. The server answers a sign-up as it answers a login, with the next phone step, so the
 * reply and a failure are handled as a LoginCommand's.
 */
public final class SignUpCommand extends LoginCommand {

    private final String phone;

    public SignUpCommand(Context context, Intent intent) {
        super(context, intent);
        phone = intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER");
    }

    public SignUpCommand(Context context, JSONObject json) {
        super(context, json);
        phone = json == null ? null : json.optString("phone");
    }

    @Override
    public void executeOnline() {
        PhoneRegistrationBody body = new PhoneRegistrationBody(phone, null);
        body.phoneNode = DeviceNetworkUtils.buildDeviceInfo(context);
        JSONObject response = new UserRegistrationRequest(new RequestParams(context, ServerConfig.getApiUrl(context),
                com.android.volley.Request.Method.POST, null), body).executeSync();
        if (response != null && isSuccessResponse(response)) {
            handleAuthResponse(UserLoginResponse.parse(response));
        } else {
            context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED"));
        }
    }
}
