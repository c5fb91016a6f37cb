/*
 * Builds an Awareness fence that triggers on entering a 50-metre circle at the node's coordinates.
 * Its key is the id, an underscore and the fence type.
 */
package com.lorvivel.sync;

import com.google.android.gms.awareness.fence.LocationFence;
import com.lorvivel.android.geofence.LorvivelFence;

public final class EnteringLocationFence extends LorvivelFence {

	public EnteringLocationFence(final Node node) {
		super(node);
		fenceType = LorvivelFenceType.ENTERING;
		fenceKey = id + "_" + fenceType;
		awarenessFence = LocationFence.entering(latitude, longitude, 50);
	}
}
