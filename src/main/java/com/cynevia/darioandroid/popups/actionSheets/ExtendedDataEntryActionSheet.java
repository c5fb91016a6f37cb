/*
 * Abstract base for data-entry action sheets that holds one EventsListener, set through
 * setListener and kept protected so subclasses can call onClose or onValueChange.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;

import com.cynevia.darioandroid.fragments.entry.ExtendedItem;

public abstract class ExtendedDataEntryActionSheet extends BaseActionSheet {

	public ExtendedDataEntryActionSheet(Context context) {
		super(context);
	}

	public static interface EventsListener{
		void onClose(ExtendedItem view);
		void onValueChange();
	}

    public void setListener(EventsListener listener) {
        this.mListener = listener;
    }

    protected EventsListener mListener;
}
