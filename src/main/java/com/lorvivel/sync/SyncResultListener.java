package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.List;

/**
 * The type Sync result listener.
 */
public final class SyncResultListener implements ResponseListener {
	final SyncCallback callback;
	final Context context;
	final List engagements;
	final EngagementManager manager;

	/**
	 * Instantiates a new Sync result listener.
	 *
	 * @param engagementManager the engagement manager
	 * @param callback          the callback
	 * @param engagements       the engagements
	 * @param context           the context
	 */
	public SyncResultListener(final EngagementManager engagementManager, final SyncCallback callback, final List engagements, final Context context) {
		manager = engagementManager;
		this.callback = callback;
		this.engagements = engagements;
		this.context = context;
	}

	@Override
	public final void onResultSuccess(final BaseResponseData result, final Object additionalData) {
		// A null callback is allowed. Success reports the same list given to the constructor, and
		// additionalData is ignored.
		if (callback != null) {
			callback.onSyncSucceeded(engagements);
		}
	}

	@Override
	public final void onResultError(final String errorMessage, final Object additionalData) {
		// Failures are logged even without a callback, and onSyncFailed carries no list.
		Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC, "LorvivelEngagementsCore",
				"syncEngagements:execute:onResultError", errorMessage);

		if (callback != null) {
			callback.onSyncFailed();
		}
	}
}
