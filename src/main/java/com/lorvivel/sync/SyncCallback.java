package com.lorvivel.sync;

import java.util.List;

/**
 * Callback interface for retrieving analytics engagement synchronization events
 */
public interface SyncCallback {

	/**
	 * Called with the engagements that are about to be synced.
	 *
	 * @param engagements The list of engagements about to be synced.
	 */
	public void onSyncStarted(final List<EngagementRecord> engagements);

	/**
	 * Called when syncEngagements succeeded
	 *
	 * @param engagements The list of engagements that were successfully synced.
	 */
	void onSyncSucceeded(final List<EngagementRecord> engagements);

	/**
	 * Called when failed to sync engagements
	 */
	void onSyncFailed();
}
