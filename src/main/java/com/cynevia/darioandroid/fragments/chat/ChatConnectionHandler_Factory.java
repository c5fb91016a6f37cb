/*
 * Dagger factory that creates a new ChatConnectionHandler on every get(), passing it the Context
 * the provider returns at that moment; create only wraps the constructor.
 */
package com.cynevia.darioandroid.fragments.chat;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatConnectionHandler_Factory implements Factory<ChatConnectionHandler> {
	private final Provider<Context> contextProvider;
	
	public ChatConnectionHandler_Factory(Provider<Context> contextProvider) {
		this.contextProvider = contextProvider;
	}
	
	@Override
	public ChatConnectionHandler get() {
		return new ChatConnectionHandler(contextProvider.get());
	}
	
	public static Factory<ChatConnectionHandler> create(
			Provider<Context> contextProvider) {
		return new ChatConnectionHandler_Factory(contextProvider);
	}
}
