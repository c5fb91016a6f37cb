/*
 * Registers this device's push registration id with the server. It uses a blocking PUT and records
 * the id as synced only when a reply comes back. Inputs come from Intent extras or from the JSON
 * that putParams writes. executeOnline stops early without a session, or when the requesting
 * package is not this app. Otherwise it builds the body with buildRegistrationJson and sends it. A
 * failed send is stored as pending.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendPushRegistrationIdCommand extends ServiceCommand {

    private String registrationId;
    private String registeredPackage;

    /**
     * registeredPackage names the app that asked for the registration. executeOnline proceeds
     * only when it equals this app's package.
     */
    public SendPushRegistrationIdCommand(Context context, Intent intent) {
        super(context, intent);

        registrationId = intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID");
        registeredPackage = intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP");
    }

    public SendPushRegistrationIdCommand(Context context, JSONObject json) {
        super(context, json);

        registrationId = json.optString("registrationId");
        // optString gives an empty string for a missing key, and an empty package never equals the
        // app's package, so the package check below stops the send.
        registeredPackage = json.optString("registeredApplicationPackage");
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
    public void clearPending() {
    }

    @Override
    public final void executeOnline() {
        // Returns without sending or storing, so the registration is lost for this run.
        if (!BroadcastHelper.hasActiveSession(context)) {
            String name = this.getClass().getSimpleName();
            return;
        }

        // A null registeredPackage also fails this check, so the command proceeds only when the
        // stored package is exactly this app's package.
        if (!context.getPackageName().equals(registeredPackage)) {
            String name = this.getClass().getSimpleName();
            final StringBuilder str = new StringBuilder()
                    .append("Trying to register device with fcm, with an app(")
                    .append(registeredPackage).append(") that didn't requested it")
                    .append(", will not run on this application's context(")
                    .append(context.getPackageName()).append(")");
            return;
        }

        String deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        ServiceController serviceController = ServiceController.getInstance();
        String appName = serviceController.getAppName(context);
        // Spaces are escaped by hand, for example an app name of "My App" is sent as "My%20App".
        // Other characters are sent as they are.
        String application = appName.replace(" ", "%20");
        final String url = ServerConfig.getApiUrl(getContext()) + "api/users/register_device";
        JSONObject jsonObject = buildRegistrationJson("android", deviceIdentifier,
                registrationId, application);
        try {
            // Writes device_type again with the same value that buildRegistrationJson already set.
            jsonObject.putOpt("device_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final StringBuilder str = new StringBuilder()
                .append("syncSource: ").append(syncSource.name())
                .append(" is registrationId valid ? ").append(!TextUtils.isEmpty(registrationId));
        this.logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,  Logger.Type.DEFAULT, "SendPushRegistrationIdCommand", "executeOnline()", str.toString());
        JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.PUT);
        builder.setTimeoutMs(retryCount).setSyncSource(syncSource).disableCache().
                setShouldCache(true).setParams(jsonObject);

        Object response = NetworkRequestWrapper.executeBlocking(context.getApplicationContext(), builder.build());

        // A non-null reply counts as success, whatever its content. Only then is the id saved, so
        // a failed send leaves it not marked as synced.
        if (response != null) {
            this.logger.log(Logger.Level.INFO, Logger.Category.COMMAND,  Logger.Type.CALLBACK, "SendPushRegistrationIdCommand", "executeOnline()", "SUCCESS");
            GcmRegistrar.saveSyncedRegistrationId(context, registrationId);
        } else {
            addFailedRequest(url, Request.Method.PUT);
            this.logger.log(Logger.Level.ERROR, Logger.Category.COMMAND,  Logger.Type.CALLBACK, "SendPushRegistrationIdCommand", "executeOnline()", "FAILED");
        }
    }

    /**
     * A filled form, holding all information required by the server as a register device request params.
     * <br>
     *
     * @return Returns a filled {@link JSONObject} form, with all the information that is needed for send a registration request.
     */
    private static JSONObject buildRegistrationJson(
            @NonNull String accountType,
            @NonNull String deviceIdentifier,
            @NonNull String registrationId,
            @NonNull String application) {
        JSONObject jsonObject = new JSONObject();

        try {
            // putOpt skips the key when the value is null. A null registrationId therefore sends a
            // body with no registration_code field, and there is no exception.
            jsonObject.putOpt("device_type", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.putOpt("device_identifier", deviceIdentifier);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        try {
            jsonObject.putOpt("registration_code", registrationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.putOpt("application", application);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void putParams(JSONObject jsonObject) throws JSONException {
        jsonObject.put("registrationId", registrationId);
        jsonObject.put("registeredApplicationPackage", registeredPackage);
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }
}
