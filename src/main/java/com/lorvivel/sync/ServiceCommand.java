/*
 * Base for all service commands: holds the shared context, preferences, logger and image manager,
 * and the command's code, creation time, retry count and force flag. Commands are built from an
 * Intent or restored from the JSON that toJson writes. toJson writes the common keys, and each
 * subclass adds its own through putParams. Failed commands go to the pending table through
 * addToPendingCommands or addFailedRequest. PerformPendingCommandsCommand and PostEventCommand
 * replay them from there.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of the commands that are built from a service intent or restored from their stored JSON.
 */
public abstract class ServiceCommand {
    protected SyncSource syncSource = SyncSource.ServiceCommandSync;
    protected ImageRequestManager storage;
    /**
     * Read from the same extra that CommandFactory switches on. It stays 0 when the Intent has no
     * extras, as with the empty Intent used by the JSON constructor.
     */
    public int command;
    protected Logger logger;
    protected int retryCount;
    protected Context context;
    protected int chunkNumber = 1;
    protected LorvivelPreferences settings;
    /**
     * Written by toJson and restored by the JSON constructor, so it survives storage.
     * PostEventCommand uses it to find the stored row.
     */
    public long creationTime;
    protected boolean forceSync;
    /**
     * Always the construction time of this object, even for a restored command, because the JSON
     * constructor goes through the Intent constructor. equals compares only this field.
     */
    private long createdAt;

    public ServiceCommand(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        if (intent.getExtras() != null) {
            command = intent.getExtras().getInt("com.lorvivel.android.EXTRA_COMMAND");
            forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
        }
        chunkNumber = intent.getIntExtra("chunk_number", 1);
        createdAt = System.currentTimeMillis();
        settings = LorvivelPreferences.getInstance(this.context);
        storage = ImageRequestManager.getInstance(this.context);
        logger = Logger.getInstance(this.context.getApplicationContext());
        creationTime = System.currentTimeMillis();
        retryCount = 0;
        // Renames the calling thread after the command class, so the name stays on that thread
        // after this call.
        Thread.currentThread().setName(getClass().getSimpleName());
    }

    public ServiceCommand(Context context, JSONObject json) {
        this(context, new Intent());
        // A missing or non-integer command key throws before the other fields are read, so
        // creationTime, retryCount and forceSync keep the values from the Intent constructor.
        try {
            command = json.getInt("command");
            creationTime = json.optLong("creationTime");
            retryCount = json.optInt("retry");
            forceSync = json.optBoolean("forceSync");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Thread.currentThread().setName(getClass().getSimpleName());
    }

    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", command);
            jsonObject.put("creationTime", creationTime);
            jsonObject.put("retry", retryCount);
            // The subclass fields are added last, so a subclass key with the same name as a common
            // key replaces it.
            putParams(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public final Context getContext() {
        return this.context;
    }

    public abstract boolean requiresNetwork();

    public abstract boolean isLocal();

    public abstract void clearPending();

    public abstract void executeOnline();

    protected abstract void putParams(JSONObject jsonObject) throws JSONException;

    public abstract boolean allowsRetry();

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return  false;
        }

        if (o instanceof ServiceCommand) {
            // Two commands are equal only when built in the same millisecond, so a command
            // restored from JSON never equals the object that stored it.
            return ((ServiceCommand) o).createdAt ==  createdAt;
        }
        return false;
    }

    public static boolean isSuccessResponse(JSONObject response) {
        // status_code takes precedence. For example, 201 is a success, and 204 is a failure even
        // if status says success. A status_code that is not an integer also fails.
        if (response.has("status_code")) {
            int statusCode;
            try {
                statusCode = response.getInt("status_code");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return statusCode == 200 || statusCode == 201;
        }

        if (response.has("status")) {
            try {
                return response.getString("status").equalsIgnoreCase("success");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        // A reply with neither key counts as a failure.
        return false;
    }

    /**
     * Stores this command as a pending command.
     *
     * @param reason
     */
    public final void addToPendingCommands(final String reason) {
        PendingCommandTableHandler.getInstance();
        PendingCommandTableHandler.addPendingCommand(this);

        logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,  Logger.Type.PENDING_COMMAND, "ServiceCommand", "addToPendingCommands()", "Reason = " + reason);
    }

    protected final void addFailedRequest(String url, int method) {
        // The count is raised before the command is stored, so the stored JSON carries the new
        // retry value.
        retryCount++;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("URL = ").append(url);
        stringBuffer.append(" METHOD = ").append(method);
        stringBuffer.append("Request failed");

        logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,  Logger.Type.PENDING_COMMAND, "ServiceCommand", "addToPendingCommands()", stringBuffer.toString());
        PendingCommandTableHandler.getInstance();
        PendingCommandTableHandler.addPendingCommand(this);
    }
}
