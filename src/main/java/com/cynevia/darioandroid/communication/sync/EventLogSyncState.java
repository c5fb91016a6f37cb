/*
 * Steps an event log sync can be in, from idle through the pulling, pushing and committing phases.
 */
package com.cynevia.darioandroid.communication.sync;

public enum EventLogSyncState {
	IDLE,
	SYNCING,
	PULLING_INITIAL,
	PULLING_RECEIVE,
	PULLING_SAVE,
	PUSHING_COLLECT,
	PUSHING_SEND,
	COMMITTING
}
