/*
 * Holds one simulated event's name, delay, start time and optional callback. The event simulator's
 * success and error callbacks read these fields directly.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.service.SimulateEventCallBack;

public final class SimulateEventCommand {
	
	public long delaySeconds;
	public long startTime;
	public String eventName;
	/**
	 * May be null; both callbacks check for null before reporting.
	 */
	SimulateEventCallBack callback;
	public SimulateEventCommand(long delaySeconds, long startTime, String eventName, SimulateEventCallBack callback) {
		this.delaySeconds = delaySeconds;
		this.startTime = startTime;
		this.eventName = eventName;
		this.callback = callback;
	}
	
}
