/*
 * Keeps service commands awaiting network delivery as JSON text in a single column and rebuilds
 * them as objects. addPendingCommand serializes a command with toJson and inserts it. It first
 * reads the stored list so that only one command of each type other than 26 is queued.
 * getPendingCommands reads every row in id order and picks a ServiceCommand subclass from the
 * JSON's "command" number, so the add path depends on the read path for its duplicate check.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table representing all pending commands
 *
 */
public final class PendingCommandTableHandler extends BaseTableHandler {


	/**
	 * Created lazily on the first getInstance call; the static methods below do not use it.
	 */
	private static PendingCommandTableHandler instance;

	public static PendingCommandTableHandler getInstance() {
		if (instance == null)
			instance = new PendingCommandTableHandler();
		return instance;
	}

	@Override
	protected final String getTableName() {
		// The static methods below repeat this literal, so renaming the table means changing all
		// three places.
		return "table_network_pending_commands";
	}

	/**
	 * Add a pending command to table
	 * @param serviceCommand - the command to store
	 */
	public static void addPendingCommand(ServiceCommand serviceCommand) {
		// Always insert post event commands (type 26); any other command is skipped if one of the same type is already pending
		if (serviceCommand.command != 26){
			// The duplicate check decodes every stored row. Rows whose type has no case in
			// getPendingCommands are never returned, so they never block an insert.
			ArrayList<ServiceCommand> arr = getPendingCommands(serviceCommand.getContext());
			for (int i=0;i<arr.size();i++){
				// Example: with a type 1 command already stored, adding another type 1 returns
				// here without inserting.
				if (serviceCommand.command == arr.get(i).command){
					return ;
				}
			}
		}
		
		JSONObject json = serviceCommand.toJson();
		ContentValues values = new ContentValues();
		// getPendingCommands chooses the class from the "command" key inside this JSON, so a row
		// whose JSON lacks a known key is dropped when read.
		values.put("column_json_bundle", json.toString());
		DatabaseHelper.getInstance(serviceCommand.getContext()).insert("table_network_pending_commands",values);

	}

	/**
	 * Get pending commands from table
	 * @param context - used to get data from table
	 * @return - arraylist with commands (arraylist is empty if there are no pending commands)
	 */
	public static ArrayList<ServiceCommand> getPendingCommands(Context context) {
		ArrayList<ServiceCommand> arr = new ArrayList<ServiceCommand>();
		
		// Rows come back in ascending id order, and the list keeps that order.
		Cursor cursor = DatabaseHelper.getInstance(context).query("table_network_pending_commands", 
				new String[]{"column_json_bundle"}, 
				null, null, null, 
				"id ASC", null);
		if (cursor != null){
			try{
				// On an empty result moveToFirst finds no row and isAfterLast is true, so the loop
				// is skipped and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()){
					try {
						// Unparsable JSON throws JSONException, which is caught for this row only,
						// so the loop moves on to the next row.
						JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("column_json_bundle")));
						ServiceCommand command = null;
						// A missing "command" key gives -1. That value, like any number without a
						// case, leaves command null, so the row is skipped.
						switch (json.optInt("command", -1)) {
						case 1:
							command = new LoginCommand(context, json);
							break;
						case 2:
							command = new SignUpCommand(context, json);
							break;
						case 24:
							command = new SyncUserNodesCommand(context, json);
							break;
						case 20:
							command = new DeleteNodeCommand(context, json);
							break;
						case 7:
							command = new SyncBleCommand(context, json);
							break;
						case 8:
							command = new SyncChannelsCommand(context, json);
							break;
						case 13:
							command = new SyncCapabilitiesCommand(context, json);
							break;
						case 25:
							command = new SyncKnownDevicesCommand(context, json);
							break;
						case 27:
							command = new SendPushRegistrationIdCommand(context, json);
							break;
						case 44:
							command = new SyncVisibleDevicesCommand(context, json);
							break;
						case 43:
							command = new GeneralCommands(context, json);
							break;
						case 55:
							command = new SyncEventDefinitionsCommand(context, json);
							break;
						case 26:
							command = new PostEventCommand(context, json);
							break;
						case 50:
							command = new SubscribeApplicationToEventCommand(context, json);
							break;
						case 38:
							command = new SyncBluetoothGattCommand(context, json);
							break;
						case 56:
							command = new EmptyCommand(context, json);
							break;
						case 57:
							command = new CancelPendingIntentCommand(context, json);
							break;
						case 47:
							command = new SyncRatLogsCommand(context, json);
							break;
						case 62:
							command = new SendDebugLogsCommand(context, json);
							break;
						case 3:
							command = new GetLabelsCommand(context, json);
							break;
						case 18:
							command = new UpdateLabelsCommand(context, json);
							break;
						case 12:
							command = new NoOpSyncCommand(context, json);
							break;
						case 45:
							command = new GetVersionStatusCommand(context,json);
							break;
						case 63:
							command = new SetExternalIdCommand(context, json);
							break;
						case 51:
							command = new SyncAuthorizedAppsCommand(context, json);
							break;
						case 60:
							command = new SyncSensorsCommand(context, json);
							break;
						case 4:
							command = new DeviceStateSyncCommand(context, json);
							break;
						default:
							break;
						}

						if (command != null){
							arr.add(command);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			finally{
				// Runs on every path so the cursor is released even after an exception.
				cursor.close();
			}
		}
		return arr;
	}

}
