/*
 * Dagger factory for the IChatLoginManager binding of ChatObjectProvider. It keeps the module and
 * one provider per dependency; each get() takes a value from every provider and passes them to
 * provideChatClientManager. The factory keeps no instance itself, so the singleton scope declared
 * on the module method is not applied inside this class.
 */
package com.cynevia.darioandroid.fragments.chat;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioAccessTokenFetcher;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioTokenStorageManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ChatObjectProvider_ProvideChatClientManagerFactory implements Factory<IChatLoginManager> {
	/**
	 * The module whose provide method is called again on every get().
	 */
	private final ChatObjectProvider module;
	private final Provider<Dario> contextProvider;
	private final Provider<TwilioAccessTokenFetcher> tokenFetcherProvider;
	private final Provider<TwilioTokenStorageManager> twilioTokenStorageManagerProvider;
	private final Provider<ChatConnectionHandler> chatConnectionHandlerProvider;
	private final Provider<UserStateHolder> userStateHolderProvider;
	
	/**
	 * Stores the module and providers unchanged; no provider is read until get().
	 */
	public ChatObjectProvider_ProvideChatClientManagerFactory(ChatObjectProvider module,
	                                                          Provider<Dario> contextProvider,
	                                                          Provider<TwilioAccessTokenFetcher> tokenFetcherProvider,
	                                                          Provider<TwilioTokenStorageManager> twilioTokenStorageManagerProvider,
	                                                          Provider<ChatConnectionHandler> chatConnectionHandlerProvider,
	                                                          Provider<UserStateHolder> userStateHolderProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
		this.tokenFetcherProvider = tokenFetcherProvider;
		this.twilioTokenStorageManagerProvider = twilioTokenStorageManagerProvider;
		this.chatConnectionHandlerProvider = chatConnectionHandlerProvider;
		this.userStateHolderProvider = userStateHolderProvider;
	}
	
	@Override
	public IChatLoginManager get() {
		// Providers are read in the module method's parameter order; a null result throws a
		// NullPointerException with the given message instead of being returned.
		return Preconditions.checkNotNull(
				module.provideChatClientManager(contextProvider.get(),
						tokenFetcherProvider.get(),
						twilioTokenStorageManagerProvider.get(),
						chatConnectionHandlerProvider.get(),
						userStateHolderProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method");
	}
	
	/**
	 * Static entry point that forwards to the constructor with the same argument order.
	 */
	public static Factory<IChatLoginManager> create(ChatObjectProvider module,
	                                                Provider<Dario> contextProvider,
	                                                Provider<TwilioAccessTokenFetcher> tokenFetcherProvider,
	                                                Provider<TwilioTokenStorageManager> twilioTokenStorageManagerProvider,
	                                                Provider<ChatConnectionHandler> chatConnectionHandlerProvider,
	                                                Provider<UserStateHolder> userStateHolderProvider) {
		return new ChatObjectProvider_ProvideChatClientManagerFactory(module, contextProvider, tokenFetcherProvider,
				twilioTokenStorageManagerProvider,
				chatConnectionHandlerProvider,
				userStateHolderProvider);
	}
	
}
