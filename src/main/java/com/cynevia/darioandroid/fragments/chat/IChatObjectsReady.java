package com.cynevia.darioandroid.fragments.chat;

/**
 * Callbacks for notifying the chat objects are ready or released.
 */

public interface IChatObjectsReady {
	
	/**
	 * Called when the chat objects can be used.
	 */
	void onChatObjectsReady();
	
	void onChatObjectsRelease();
	
}
