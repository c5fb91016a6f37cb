/*
 * A Twilio chat StatusListener built with a success text and an error text, both kept in final
 * fields.
 */
package com.cynevia.darioandroid.fragments.chat;

import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

public class ToastStatusListener extends StatusListener {
	
	private final String okText;
	private final String errorText;
	
	public ToastStatusListener(String okText, String errorText) {
		
		this.okText = okText;
		this.errorText = errorText;
	}
	
	@Override
	public void onSuccess() {
		
	}
	
	@Override
	public void onError(ErrorInfo errorInfo) {
		
	}
}
