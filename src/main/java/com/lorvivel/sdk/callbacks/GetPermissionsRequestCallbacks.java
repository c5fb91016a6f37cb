package com.lorvivel.sdk.callbacks;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.lorvivel.sdk.object.Permission;

import java.util.List;

/**
 * Result of fetching an app's permissions.
 */
public interface GetPermissionsRequestCallbacks extends IInterface {

    void onSuccess(List<Permission> permissions) throws RemoteException;

    void onFailure(Bundle bundle, int errorCode) throws RemoteException;
}
