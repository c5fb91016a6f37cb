package com.lorvivel.sync;

import android.support.annotation.NonNull;

import com.lorvivel.core.environment.LorvivelEnvironmentType;

/**
 * The type Environment route.
 */
public final class EnvironmentRoute {

	/**
	 * The Environment type.
	 */
	public LorvivelEnvironmentType environmentType;
	/**
	 * The Input.
	 */
	public String input;
	/**
	 * The Api.
	 */
	public String api;
	/**
	 * The Secure.
	 */
	public boolean secure = true;

	/**
	 * Instantiates a new Environment route.
	 *
	 * @param api             the api
	 * @param input           the input
	 * @param environmentType the environment type
	 * @param secure          the secure
	 */
	public EnvironmentRoute(@NonNull final String api, @NonNull final String input, @NonNull final LorvivelEnvironmentType environmentType, final boolean secure) {
		// This is the only constructor and it always assigns secure, so the field's default of
		// true is never observed.
		this.environmentType = environmentType;
		this.input = input;
		this.api = api;
		this.secure = secure;
	}
}
