/*
 * Picks the flashlight controller for a torch checkbox. It returns a LedFunctionalityController
 * when the package manager reports a camera flash, and otherwise an implementation whose methods
 * do nothing and whose turnFlashlightOn returns false. Callers can drive the returned
 * ILedFunctionalityController the same way in either case.
 */
package com.cynevia.darioandroid.utils.torch;

import android.content.pm.PackageManager;
import android.widget.CheckBox;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.permission.IPermissionsChecker;

import java.io.IOException;

public class FlashLightControlFactory {

	public static ILedFunctionalityController getLedFunctionalityController(CheckBox checkBoxSwitch,
			IPermissionsChecker permissionChecker) {
		// Camera Flashlight detection
		if (Dario.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			// The constructor attaches the checkbox listener that performs the actual torch
			// toggling.
			return new LedFunctionalityController(checkBoxSwitch, permissionChecker);
		} else {
			// no flash on this device: use a controller that does nothing
			return getDummyLedController();
		}
	}

	public static ILedFunctionalityController getDummyLedController() {
		return new ILedFunctionalityController() {

			@Override
			public void hide() {}

			@Override
			public void show() {}

			@Override
			public void registerObservers() {}

			@Override
			public void unregisterObservers() {}

			@Override
			public boolean turnFlashlightOn() throws IOException {
				// Returning false tells callers that the torch did not come on.
				return false;
			}

			@Override
			public void turnFlashlightOff() {}

			@Override
			public void pause() {}
		};
	}

}
