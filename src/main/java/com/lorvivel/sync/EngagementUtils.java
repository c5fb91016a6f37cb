package com.lorvivel.sync;

/**
 * The type Engagement utils.
 */
public final class EngagementUtils {

}
