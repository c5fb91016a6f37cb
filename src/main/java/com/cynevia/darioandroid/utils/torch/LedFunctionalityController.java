/*
 * Drives the device torch from a checkbox. Each time the box is toggled, the listener set in the
 * constructor asks for camera permission and then turns the torch on or off; if turn-on fails the
 * box is unchecked, and if permission is denied the box is hidden. On Android M and later the
 * torch is switched through CameraManager on the first listed camera ID. On earlier releases a
 * Camera is opened and kept in mCamera in torch mode with its preview running until turn-off
 * releases it. hide, pause and the screen-change observer all turn the torch off by unchecking the
 * box, which goes through that listener.
 */
package com.cynevia.darioandroid.utils.torch;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.measurement.eventBusEvents.FlashLightOnEvent;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.general.DarioNotificationScreenChange;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.permission.IPermissionsChecker;
import com.cynevia.darioandroid.utils.permission.SuccessCallback;

@SuppressWarnings("deprecation") public class LedFunctionalityController implements ILedFunctionalityController {

	private static final String TAG = "LedFunctionalityController";
	private CheckBox mLedStateSwitchButton;
	private IPermissionsChecker permissionChecker;
	private STATE state;
	private CameraManager camManager;
	private Camera mCamera;
	private Camera.Parameters parameters;

	@Override
	public boolean turnFlashlightOn() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				camManager = (CameraManager) mLedStateSwitchButton.getContext()
						.getSystemService(Context.CAMERA_SERVICE);
				if (camManager != null) {
					// Uses the first camera ID that the system lists.
					String cameraId = camManager.getCameraIdList()[0];
					camManager.setTorchMode(cameraId, true);
				}
			} catch (CameraAccessException e) {
				Log.e(TAG, e.toString());
				return false;
			}
		} else {
			try {
				// Camera.open throws a RuntimeException when the camera cannot be opened, and so
				// can the parameter calls. The catch releases any camera already opened, so a
				// partial setup is not left holding it.
				mCamera = Camera.open();
				parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
				// The preview started here is stopped again in turnFlashlightOff, just before the
				// camera is released.
				mCamera.startPreview();
			} catch (RuntimeException e) {
				Log.e(TAG, e.toString());
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
				return false;
			}
		}
		state = STATE.ON;
		DarioEventBus.getInstance().post(new FlashLightOnEvent());
		return true;
	}

	@Override
	public void turnFlashlightOff() {
		// On Android M and later the same first camera ID is switched off. An access error is only
		// printed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			try {
				camManager = (CameraManager) mLedStateSwitchButton.getContext()
					.getSystemService(Context.CAMERA_SERVICE);
			if (camManager != null) {
				String cameraId = camManager.getCameraIdList()[0];
				camManager.setTorchMode(cameraId, false);
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		}else{
			// On older releases mCamera is set only after a successful turnFlashlightOn; otherwise
			// there is nothing to release here.
			// Afterwards mCamera is null, so the next turn-on opens the camera again.
			if (mCamera != null) {
				parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			state = STATE.OFF;
		}
		
	}

	public LedFunctionalityController(CheckBox ledStateSwitchButton, IPermissionsChecker permissionsChecker) {
		mLedStateSwitchButton = ledStateSwitchButton;
		// Removes any listener already on the checkbox, so that only the listener set below reacts
		// to toggles.
		mLedStateSwitchButton.setOnCheckedChangeListener(null);
		permissionChecker = permissionsChecker;
		// The initial state follows the checkbox as it is when the controller is built.
		state = mLedStateSwitchButton.isChecked() ? STATE.ON : STATE.OFF;
		// isChecked is captured from the toggle event and is used once the permission callback
		// runs.
		mLedStateSwitchButton.setOnCheckedChangeListener((buttonView, isChecked) -> requestPermission(isGranted -> {
			if (!isGranted) {
				// When permission is denied, the checkbox is removed from the layout and takes up
				// no space.
				mLedStateSwitchButton.setVisibility(View.GONE);
			} else {
				if (isChecked) {
					// Unchecking the box after a failed turn-on fires this listener again with
					// isChecked false. That passes another permission check and then calls
					// turnFlashlightOff.
					if (!turnFlashlightOn()) {
						mLedStateSwitchButton.setChecked(false);
					}
				} else {
					turnFlashlightOff();
				}
			}
		}));
	}

	private void requestPermission(SuccessCallback success) {
		// All torch toggles require the CAMERA permission.
		permissionChecker.performTaskOnPermissionsGranted(success, Manifest.permission.CAMERA);
	}

	@Override public void show() {
		// Animates the checkbox to visible over 250 ms.
		DarioAnimationUtils.changeViewVisibilityState(mLedStateSwitchButton, true, 250);
	}

	@Override public void hide() {
		// Unchecking before hiding turns the torch off through the listener whenever the box was
		// checked.
		mLedStateSwitchButton.setChecked(false);
		DarioAnimationUtils.changeViewVisibilityState(mLedStateSwitchButton, false, 250);
	}

	@Override
	public void pause() {
		// Pausing turns the torch off only by unchecking the box, so nothing happens if it is
		// already unchecked.
		mLedStateSwitchButton.setChecked(false);
	}

	@Override public void registerObservers() {
		Dario.getNotificationManager().registerObserver(mScreenChangeNotificationObserver);
	}

	@Override public void unregisterObservers() {
		// Removes the screen-change observers whose owner is this controller, which matches the
		// owner given when mScreenChangeNotificationObserver was created.
		Dario.getNotificationManager()
				.removeObserversForOwner(LedFunctionalityController.this, DarioNotificationScreenChange.class);
	}

	private DarioNotificationObserver<DarioNotificationScreenChange> mScreenChangeNotificationObserver
			= new DarioNotificationObserver<DarioNotificationScreenChange>(
					LedFunctionalityController.this, DarioNotificationScreenChange.class) {
		@Override public void onNotify(DarioNotificationScreenChange notification) {
			// When the notification says the user left the measurement screen, the box is
			// unchecked, which turns the torch off.
			if (MeasurementFragment.TAG.equals(notification.getFromScreenTag())) {
				mLedStateSwitchButton.setChecked(false);
			}
		}
	};

	/**
	 * Records whether the torch was last turned on or off.
	 */
	private enum STATE {ON, OFF}
}
