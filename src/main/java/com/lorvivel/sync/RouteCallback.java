package com.lorvivel.sync;

/**
 * The interface Route callback.
 */
public interface RouteCallback {
	/**
	 * On route received.
	 *
	 * @param environmentRoute the environment route
	 */
	void onRouteReceived(EnvironmentRoute environmentRoute);

	/**
	 * On route failed.
	 *
	 * @param errorCode the error code
	 * @param error     the error
	 */
	void onRouteFailed(int errorCode, String error);
}
