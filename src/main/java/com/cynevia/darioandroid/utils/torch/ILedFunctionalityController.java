/*
 * Operations of a flashlight toggle: showing and hiding it, observer registration, torch on and
 * off, and pausing.
 */
package com.cynevia.darioandroid.utils.torch;

import java.io.IOException;

public interface ILedFunctionalityController {

	void show();

	void hide();

	void registerObservers();

	void unregisterObservers();

	boolean turnFlashlightOn() throws IOException;

	void turnFlashlightOff();

	void pause();

}
