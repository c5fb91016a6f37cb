/*
 * Asks the server whether this app's version code is accepted and stores the resulting minimum
 * version in the settings. A "failure" status stores the minimumVersion of the first error; any
 * other status stores the app's own version code. In both cases a user-data broadcast follows.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetVersionStatusCommand extends ServiceCommand {
    public GetVersionStatusCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public GetVersionStatusCommand(Context context, JSONObject json) {
        super(context, json);
    }

    @Override
    protected final void putParams(JSONObject jsonObject) throws JSONException {
    }

    @Override
    public final boolean requiresNetwork() {
        return true;
    }

    @Override
    public final boolean isLocal() {
        return false;
    }

    @Override
    public final void executeOnline() {
        String builder = new StringBuilder().append(ServerConfig.getApiUrl(getContext())).append("api/validate?version=number&platform=android").toString();
        int appVersionCode = DeviceNetworkUtils.getAppVersionCode(this.context);
        // The placeholder "number" is replaced by the version code, so code 42 yields
        // "api/validate?version=42&platform=android"; 0 is Volley's GET method.
        JsonRequest.RequestSpecBuilder request = new JsonRequest.RequestSpecBuilder(builder.replace("number", String.valueOf(appVersionCode)), 0);
        JSONObject executeBlocking = NetworkRequestWrapper.executeBlocking(getContext().getApplicationContext(), request.build());
        if (executeBlocking != null) {
            Logger.log(this.context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetVersionStatusCommand", "executeOnline()", "SUCCESS");
            try {
                if (executeBlocking.getString("status").equalsIgnoreCase("failure")) {
                    // Only the first element of "errors" is read; -1 marks a missing field and
                    // leaves the stored minimum unchanged.
                    int optInt = executeBlocking.getJSONArray("errors").getJSONObject(0).optInt("minimumVersion", -1);
                    if (optInt != -1) {
                        this.settings.setMinimumVersionNumber(optInt);
                    }
                } else {
                    this.settings.setMinimumVersionNumber(appVersionCode);
                }
            } catch (Exception e) {
                Logger.logException(this.context, Logger.Level.ERROR, Logger.Category.COMMAND, "GetVersionStatusCommand", "executeOnline()", e);
                e.printStackTrace();
            }
            this.context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_USER_DATA_UPDATED"));
            return;
        }
        // Without a response nothing is stored and no broadcast is sent.
        Logger.log(this.context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "GetVersionStatusCommand", "executeOnline()", "FAILED");
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }

    @Override
    public final void clearPending() {
    }
}
