package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

/**
 * PermissionStatusUpdater marks which permissions are currently active.<br/>
 * 
 * 
 */
public final class PermissionStatusUpdater {

	private Context context;

	/**
	 * Constructs a new PermissionStatusUpdater with the given parameters.
	 * @param context - used to look up the stored event definitions.
	 */
	public PermissionStatusUpdater(Context context) { 
		this.context = context;
	}

	/**
	 * markActivePermissions: given a list of permissions, set the 'mIsActive' flag of each permission to whether an event definition with its name exists.
	 * @param allPermissions - the permissions to mark
	 * @return the list of permissions with the 'mIsActive' flag
	 */
	public final ArrayList<Permission> markActivePermissions(ArrayList<Permission> allPermissions) {
		// Null or empty input is returned as is, not as a new list.
		if (allPermissions == null || allPermissions.isEmpty()) {
			return allPermissions;
		}
		
		ArrayList<Permission> finalArray = new ArrayList<Permission>();

		// The flag is set on the caller's objects, so the input list changes too; the returned
		// list holds the same objects in the same order.
		for (int i=0;i<allPermissions.size();i++){
			try {
				EventDefinition event = EventDefinitionTableHandler.getInstance().getEventDefinitionByName(this.context,allPermissions.get(i).getName());
				allPermissions.get(i).mIsActive = event!=null;
			}catch (Exception e){
				e.printStackTrace();
				allPermissions.get(i).mIsActive = false;
			}
			finalArray.add(allPermissions.get(i));
		}
		return finalArray;
	}
}
