/*
 * Marks a trigger engagement as a push, with "push" as its session id and action.
 */
package com.lorvivel.sync;

import com.lorvivel.core.engagement.LorvivelEngagementType;

/**
 * The type Push engagement.
 */
public final class PushEngagement extends TriggerEngagement {
	{
		engagementType = LorvivelEngagementType.PUSH;
		sessionId = "push";
		action = "push";
	}
}
