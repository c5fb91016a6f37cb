/*
 * Dagger module that binds IChatLoginManager to a ChatClientManager built from the app context,
 * the access token fetcher, the token storage manager, the connection handler and the user state
 * holder. With @Singleton, one component builds it once and shares it.
 */
package com.cynevia.darioandroid.fragments.chat;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioAccessTokenFetcher;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioTokenStorageManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ChatObjectProvider {
	
	@Provides
	@Singleton
	IChatLoginManager provideChatClientManager(Dario context,
	                                           TwilioAccessTokenFetcher twilioAccessTokenFetcher,
	                                           TwilioTokenStorageManager twilioTokenStorageManager,
	                                           ChatConnectionHandler chatConnectionHandler,
	                                           UserStateHolder userStateHolder
	) {
		// The same ChatConnectionHandler that watches the client's state is handed to the manager
		// here.
		return new ChatClientManager(context, twilioAccessTokenFetcher, twilioTokenStorageManager, chatConnectionHandler, userStateHolder);
	}
}
