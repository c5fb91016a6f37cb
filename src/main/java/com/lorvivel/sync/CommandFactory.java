/*
 * Maps the integer command code carried in a service Intent to a new command object, built with
 * that command's Intent constructor. The caller gets either a ready ServiceCommand or null and is
 * left to run or store it. The factory keeps no state, and each call builds a new object.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

public final class CommandFactory {

    /**
     * Returns null when the Intent is null or when its code has no case below, so callers must
     * check for null before running the result.
     */
    public static ServiceCommand createFromIntent(final Context context, final Intent extras) {
        ServiceCommand command = null;

        if (extras == null) {
            return null;
        }

        // A missing extra reads as -1, which matches no case and leaves command null. The same key
        // is read again by the ServiceCommand constructor to set the command field. For example,
        // an Intent with code 57 builds a CancelPendingIntentCommand, and one with code 28 builds
        // a PerformPendingCommandsCommand. A new code needs its own case here, or its commands are
        // silently dropped.
        switch (extras.getIntExtra(
                "com.lorvivel.android.EXTRA_COMMAND", -1)) {

            case 1:
                command = new LoginCommand(context, extras);
                break;

            case 5:
                command = new PhoneConfirmationCommand(context, extras);
                break;

            case 20:
                command = new DeleteNodeCommand(context, extras);
                break;

            case 2:
                command = new SignUpCommand(context, extras);
                break;

            case 60:
                command = new SyncSensorsCommand(context, extras);
                break;

            case 12:
                command = new NoOpSyncCommand(context, extras);
                break;

            case 56:
                command = new EmptyCommand(context, extras);
                break;

            case 7:
                command = new SyncBleCommand(context, extras);
                break;

            case 8:
                command = new SyncChannelsCommand(context, extras);
                break;

            case 24:
                command = new SyncUserNodesCommand(context, extras);
                break;

            case 25:
                command = new SyncKnownDevicesCommand(context, extras);
                break;

            case 13:
                command = new SyncCapabilitiesCommand(context, extras);
                break;

            case 50:
                command = new SubscribeApplicationToEventCommand(context, extras);
                break;

            case 3:
                command = new GetLabelsCommand(context, extras);
                break;

            case 18:
                command = new UpdateLabelsCommand(context, extras);
                break;

            case 55:
                command = new SyncEventDefinitionsCommand(context, extras);
                break;

            case 26:
                command = new PostEventCommand(context, extras);
                break;

            case 51:
                command = new SyncAuthorizedAppsCommand(context, extras);
                break;

            case 27:
                command = new SendPushRegistrationIdCommand(context, extras);
                break;

            case 63:
                command = new SetExternalIdCommand(context, extras);
                break;

            case 4:
                command = new DeviceStateSyncCommand(context, extras);
                break;

            case 45:
                command = new GetVersionStatusCommand(context, extras);
                break;

            case 43:
                command = new GeneralCommands(context, extras);
                break;

            case 28:
                command = new PerformPendingCommandsCommand(context, extras);
                break;

            case 47:
                command = new SyncRatLogsCommand(context, extras);
                break;

            case 57:
                command = new CancelPendingIntentCommand(context, extras);
                break;

            case 62:
                command = new SendDebugLogsCommand(context, extras);
                break;

            case 44:
                command = new SyncVisibleDevicesCommand(context, extras);
                break;

            case 38:
                command = new SyncBluetoothGattCommand(context, extras);
                break;
        }
        return command;
    }
}
