package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Signs a new user up with a phone number (EXTRA_PHONE_NUMBER). The server answers a sign-up as
 * it answers a login, with the next phone step or the session, so it runs as a LoginCommand.
 */
public final class SignUpCommand extends LoginCommand {

    public SignUpCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SignUpCommand(Context context, JSONObject json) {
        super(context, json);
    }
}
