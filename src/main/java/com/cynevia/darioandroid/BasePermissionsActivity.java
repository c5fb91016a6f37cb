package com.cynevia.darioandroid;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.cynevia.darioandroid.utils.permission.IPermissionsChecker;
import com.cynevia.darioandroid.utils.permission.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's main activities: asks for runtime permissions and runs a task once they are
 * granted.
 */
public abstract class BasePermissionsActivity extends BaseActivity implements IPermissionsChecker {

	private static final int REQUEST_PERMISSIONS = 4876;
	private static final int REQUEST_TASK_PERMISSIONS = 4877;

	private final SparseArray<SuccessCallback> callbacks = new SparseArray<>();
	private int nextTaskRequestCode = REQUEST_TASK_PERMISSIONS;

	@Override
	public void requestMandatoryPermissions() {
		requestPermissionsIfNecessary(android.Manifest.permission.RECORD_AUDIO);
	}

	@Override
	public void requestPermissionsIfNecessary(String... permissions) {
		List<String> missing = getMissingPermissions(permissions);
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
		}
	}

	public boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void performTaskOnPermissionsGranted(SuccessCallback taskToPerform, String... permissions) {
		List<String> missing = getMissingPermissions(permissions);
		if (missing.isEmpty()) {
			if (taskToPerform != null) {
				taskToPerform.onResult(true);
			}
			return;
		}
		int requestCode = nextTaskRequestCode++;
		if (taskToPerform != null) {
			callbacks.put(requestCode, taskToPerform);
		}
		ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		SuccessCallback callback = callbacks.get(requestCode);
		if (callback == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		callbacks.remove(requestCode);
		// A cancelled request (empty results) counts as not granted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		callback.onResult(granted);
	}

	private List<String> getMissingPermissions(String... permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (!hasPermission(permission)) {
				missing.add(permission);
			}
		}
		return missing;
	}
}
