/*
 * Generic callback pair: onSuccess takes a T result, onError a U error.
 */
package com.cynevia.darioandroid.fragments.chat;

public interface TaskCompletionListener<T, U> {
	void onSuccess(T o);
	
	void onError(U o);
}
