package com.cynevia.darioandroid.inapp.popup;

import com.cynevia.darioandroid.inapp.popup.tool.InAppCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each popup event first to the added callbacks, in the order they were added, and then
 * to the callback given at construction, which always goes last.
 */
public class InAppPopupCallbackComposite implements InAppCallback {

	List<InAppCallback> callbackList = new ArrayList<>();
	private final InAppCallback mCallback;

	public InAppPopupCallbackComposite(InAppCallback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onHidden(InAppPopup popupView) {
		for(InAppCallback call : callbackList) {
			call.onHidden(popupView);
		}
		mCallback.onHidden(popupView);
	}

	@Override
	public void onActionClicked() {
		for(InAppCallback call : callbackList) {
			call.onActionClicked();
		}
		mCallback.onActionClicked();
	}

	public void addCallbacks(InAppCallback callback){
		// Duplicates are found with equals(), so adding the same callback again changes nothing.
		if(!callbackList.contains(callback)) {
			callbackList.add(callback);
		}
	}

}
