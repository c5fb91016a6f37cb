/*
 * Loads one category's messages into a tab view, then keeps that list current by applying live
 * add, delete and change events from the interactor. onStart and onStop bracket this work. The
 * started flag drops a load that returns after onStop, and the live subscription made after the
 * first load is ended on stop.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.presenter;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.InboxTabCategory;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMsgHolder;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class InboxTabPresenter implements inboxTabMvpContract.InboxTabPresenter {

	private final inboxTabMvpContract.inboxTabInteractor mInboxTabDataModel;
	private InboxTabCategory mTabCategory;
	private final inboxTabMvpContract.InboxTabMainView mTabView;
	private Subscription subscription;
	/**
	 * Set in onStart and cleared in onStop. It is checked when the asynchronous load returns, so a
	 * result that arrives after onStop never touches the view.
	 */
	private boolean mStarted;

	public InboxTabPresenter(InboxTabCategory tabCategory, inboxTabMvpContract.InboxTabMainView tabView, inboxTabMvpContract.inboxTabInteractor interactor) {
		mInboxTabDataModel = interactor;
		mTabCategory = tabCategory;
		mTabView = tabView;
	}

	@Override
	public void onStart() {
		mStarted = true;
		mInboxTabDataModel.getAllMessagesOfUsersForCategory(mTabCategory, new Callback<List<InboxMessageEntity>>() {
			@Override
			public void onStarted() {

			}

			@Override
			public void onFinished(List<InboxMessageEntity> data) {
				if (!mStarted) {
					return;
				}
				// The full list is shown first; live updates are subscribed only afterwards, so
				// they apply on top of it.
				mTabView.initList(data);
				// If a live subscription is still active, for example after a second onStart
				// without onStop, the list is refreshed but no second subscription is made.
				if (subscription != null && !subscription.isUnsubscribed()) {
					return;
				}
				subscription = mInboxTabDataModel.registerForMessageUpdatesCategory(mTabCategory).subscribe(new Action1<InboxMsgHolder>() {
					@Override
					public void call(InboxMsgHolder msgHolder) {
						InboxMessageEntity msg = msgHolder.entity;
						// Events that lack an id or a category are dropped before they reach the
						// view.
						if (msg.id == null || msg.id.isEmpty() || msg.category == null) {
							return;
						}
						// Each database action maps to one list operation on the view: ADDED
						// inserts, DELETED removes and CHANGED updates.
						switch (msgHolder.actionINDB) {
							case ADDED:
								mTabView.addItemToList(msg);
								break;
							case DELETED:
								mTabView.removeItemFromList(msg);
								break;
							case CHANGED:
								mTabView.updateItemInList(msg);
								break;
						}
					}
				});
			}

			@Override
			public void onError(String error) {

			}
		});
	}

	@Override
	public void onStop() {
		mStarted = false;
		// After unsubscribing, the field keeps the ended subscription, and the isUnsubscribed
		// check in onFinished lets the next start create a new one.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}
}
