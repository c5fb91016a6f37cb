package com.lorvivel.sync;

import com.lorvivel.core.engagement.LorvivelEngagementType;

/**
 * The type Session engagement.
 */
public final class SessionEngagement extends FeatureEngagement {

	{
		// Runs after FeatureEngagement's initializer, so sessions keep type SESSION.
		sessionId = "app_session";
		engagementType = LorvivelEngagementType.SESSION;
	}

	/**
	 * Instantiates a new Session engagement.
	 */
	public SessionEngagement() {
	}

	/**
	 * Instantiates a new Session engagement.
	 *
	 * @param isSessionStart the is session start
	 */
	public SessionEngagement(final boolean isSessionStart) {
		// The no-argument constructor leaves action null. Only this constructor sets session_start
		// or session_end.
		this();
		if (isSessionStart) {
			action = "session_start";
		} else {
			action = "session_end";
		}
	}

}
