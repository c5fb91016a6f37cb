/*
 * Downloads the device list from "api/devices.json" and replaces the local device table with it.
 * Every entry is parsed before the table is cleared, so a missing "devices" array or a malformed
 * entry leaves the old rows in place. A null response records the failed request and logs an
 * error. Unlike the event-definition command, this command allows retry.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.device.Device;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncKnownDevicesCommand extends ServiceCommand {
    public SyncKnownDevicesCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncKnownDevicesCommand(Context context, JSONObject params) {
        super(context, params);
    }

    @Override
    public final void executeOnline() {
        String url = ServerConfig.getApiUrl(this.getContext()) + "api/devices.json";
        JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
        builder.setSyncSource(this.syncSource);
        JSONObject response = NetworkRequestWrapper.executeBlocking(this.context.getApplicationContext(), builder.build());
        if (response != null) {
            Logger.log(this.context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                    "SyncKnownDevicesCommand", "executeOnline()", "response:" + response);
            this.saveDevices(response);
        } else {
            this.addFailedRequest(url, Request.Method.GET);
            Logger.log(this.context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                    "SyncKnownDevicesCommand", "executeOnline()", "FAILED");
        }
    }

    private void saveDevices(JSONObject response) {
        ArrayList<Device> knownDevices = new ArrayList<>();
        try {
            // getJSONArray throws when "devices" is absent. The catch below handles that before
            // the table is touched.
            JSONArray jArray = response.getJSONArray("devices");

            for (int i = 0; i < jArray.length(); i++) {
                Device device = Device.fromJson(jArray.getJSONObject(i));
                knownDevices.add(device);
            }

            // Clearing happens only after all entries have parsed. If an insert then throws, the
            // table keeps only the devices inserted before the failure.
            DeviceTableHandler.getInstance().clearTable(this.context);

            for (Device device : knownDevices) {
                DeviceTableHandler.getInstance();
                DeviceTableHandler.insertDevice(this.context, device);
            }

        } catch (Exception e) {
            Logger.getInstance(this.context).logException(Logger.Level.ERROR, Logger.Category.COMMAND,
                    "SyncKnownDevicesCommand", "executeOnline()", e);
        }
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
    public final void clearPending() {
    }

    @Override
    protected final void putParams(JSONObject params) throws JSONException {
    }

    @Override
    public final boolean allowsRetry() {
        return true;
    }
}
