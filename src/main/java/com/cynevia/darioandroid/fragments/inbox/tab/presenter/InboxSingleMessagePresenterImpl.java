/*
 * Turns taps on a single inbox message into calls on the shared inbox interactor. Reads, clicks
 * and deletes are recorded there. The "more" action opens the detail fragment in the main
 * activity, and a link tap opens the URL through the held context. The context is held weakly, so
 * once it is gone, link taps still mark the message but open nothing.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.presenter;

import android.content.Context;
import android.os.Bundle;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.tab.view.InboxDetailedFragment;
import com.cynevia.darioandroid.uri.utils.UriUtils;

import java.lang.ref.WeakReference;

public class InboxSingleMessagePresenterImpl implements inboxTabMvpContract.InboxSingleMessagePresenter {

	private final inboxTabMvpContract.inboxTabInteractor mInboxTabDataModel;
	/**
	 * Weak so this presenter does not keep the context alive after its screen.
	 */
	private final WeakReference<Context> mContextRef;

	public InboxSingleMessagePresenterImpl(Context context, inboxTabMvpContract.inboxTabInteractor dataModel) {
		mInboxTabDataModel = dataModel;
		mContextRef = new WeakReference<>(context);
	}

	@Override
	public void moreButtonClicked(String messageId) {
		// Marks the message read first, then loads it. The detail screen opens only when both the
		// entity and the main activity exist; otherwise the tap only marks it read.
		mInboxTabDataModel.markMessageAsRead(messageId);
		InboxMessageEntity entity = mInboxTabDataModel.getMessageOfId(messageId);
		TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
		if (entity != null && activity != null) {
			// The entity is formatted and serialized into a bundle under the detail fragment's key
			// before the switch.
			Bundle bundle = InboxDetailedFragment.putMsgInBundle(new FormatterInboxMessageEntity(entity));
			activity.switchMenuFragment(InboxDetailedFragment.TAG, false, bundle);
		}
	}

	@Override
	public void itemDeleteClicked(String messageId) {
		mInboxTabDataModel.deleteItem(messageId);
	}

	@Override
	public void messageClicked(String msgId) {
		mInboxTabDataModel.markMessageAsRead(msgId);
	}

	@Override
	public void linkButtonClicked(String msgId, String url) {
		// A link tap counts as both a read and a click.
		mInboxTabDataModel.markMessageAsRead(msgId);
		mInboxTabDataModel.markMessageAsClicked(msgId);
		// If the context has been collected, the read and click marks above still happen but no
		// URL opens.
		if (mContextRef.get() != null) {
			UriUtils.openUri(mContextRef.get(), url);
		}
	}
}
