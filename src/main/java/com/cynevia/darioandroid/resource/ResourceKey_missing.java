package com.cynevia.darioandroid.resource;

/**
 * Localization keys in use together with their default values.
 */

public final class ResourceKey_missing {

	/**
	 * The constant holds the default text, including the leading '!'.
	 */
	public static final String ChatWithCoach = "!Chat with Coach";
}
