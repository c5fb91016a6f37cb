/*
 * Holds a list of subscriptions next to the raw reply kept by the base class; the constructor
 * leaves the list null.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

public final class AppSubscriptionsResponse extends BaseResponseData {

	public ArrayList<AppSubscription> subscriptions;

	public AppSubscriptionsResponse(final Object rawData) {
		super(rawData);
	}

}
