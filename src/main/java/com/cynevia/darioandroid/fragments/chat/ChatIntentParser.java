package com.cynevia.darioandroid.fragments.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * We Use 'lsi-dario://main/chat?extra_channel_sid=' as the uri for intent.
 */

public class ChatIntentParser {
	
	
	/**
	 * Check if in the current intent channel sid exist
	 * and return it , if not return null.
	 *
	 * @return - channel sid if exist or null
	 */
	@Nullable
	public static String getChannelFromIntentIfExist(@Nullable Bundle data) {
		if (data == null) {
			return null;
		}
		// Reads a bundle extra with the same key name as the URI query parameter.
		return data.getString("extra_channel_sid");
	}
	
	
	/**
	 * Set channel sid to chat
	 */
	public static Intent setIntentForChannel(@NonNull Intent intent, @NonNull String channelSid) {
		// An empty sid gives the bare chat URI with no query. Any other sid is appended unencoded.
		intent.setData(Uri.parse("".contentEquals(channelSid) ? "lsi-dario://main/chat" : ("lsi-dario://main/chat?extra_channel_sid=" + channelSid)));
		return intent;
	}
}
