/*
 * Runs a single queued command. An intent, either delivered to this IntentService or rebuilt by
 * CommandWorker, is turned into a ServiceCommand by CommandFactory, then executed online or parked
 * as pending. enqueueWork forwards only the intent's extras to WorkRequestHelper, so the extras
 * must carry everything CommandFactory needs.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.CommandFactory;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.ServiceCommand;
import com.lorvivel.sync.WorkRequestHelper;

public class CommandService extends IntentService {
    public CommandService() {
        super("CommandService");
    }

    public static void enqueueWork(Context context, Intent work) {
        Bundle data = work.getExtras();
        // An intent without extras is dropped and no work is queued.
        if (data != null) {
            WorkRequestHelper.enqueueWork(context.getApplicationContext(), CommandService.class, CommandWorker.class, data);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Thread.currentThread().setName("CommandServiceThread");
        handleWork(getApplicationContext(), intent);
    }

    /**
     * Shared by the IntentService path and CommandWorker; it runs synchronously on the caller's
     * thread.
     */
    public static void handleWork(Context context, Intent intent) {
        try {
            ServiceCommand command = CommandFactory.createFromIntent(context.getApplicationContext(), intent);
            if (command != null) {
                // Retry-capable commands go online directly, with no network check and no
                // pending-queue handling.
                if (command.allowsRetry()) {
                    command.executeOnline();
                } else {
                    // Local commands have their pending entry cleared before the network decision.
                    if (command.isLocal()) {
                        command.clearPending();
                    }

                    // A non-retry command that needs no network reaches no execute call in this
                    // method.
                    if (command.requiresNetwork()) {
                        if (DeviceNetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                            command.executeOnline();
                        } else {
                            command.addToPendingCommands("No internet connection detected, not sending " + command.command);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every exception is logged and swallowed, so callers cannot tell success from
            // failure.
            Logger.getInstance(context.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.SERVICE, "CommandService", "handleWork()", e);
        }
    }
}
