/*
 * RecyclerView adapter for one inbox tab. Messages live in a container keyed by id, and the
 * container's key list fixes display order with the most recently added first. initItemsInList
 * replaces the whole set, while add, remove and update handle single live events and notify the
 * RecyclerView of only the affected position. Each bound row gets formatted values, its read state
 * and a swipe binding keyed by message id. Every view holder gets its own single-message presenter
 * over the shared interactor.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.inbox.InboxTabCategory;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.tab.presenter.FormatterInboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.presenter.InboxSingleMessagePresenterImpl;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InboxListOfMessagesAdapter extends RecyclerView.Adapter<InboxMessageViewHolder> {

	/**
	 * Tracks swipe open or closed state per message id, so a recycled row shows the state of the
	 * message it now holds.
	 */
	private final ViewBinderHelper binderHelper = new ViewBinderHelper();
	private MessagesContainer messages;
	private final InboxTabCategory mCategory;
	private final inboxTabMvpContract.inboxTabInteractor inboxTabModel;

	public InboxListOfMessagesAdapter(InboxTabCategory category, inboxTabMvpContract.inboxTabInteractor model) {
		messages = new MessagesContainer();
		mCategory = category;
		inboxTabModel = model;
	}

	@Override
	public InboxMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		// Notifications use their own row layout; every other category shares the message layout.
		if (mCategory == InboxTabCategory.NOTIFICATIONS) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_fragment_recycle_view_notifications_item, parent, false);
		} else {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_fragment_recycle_view_messages_item, parent, false);
		}
		return new InboxMessageViewHolder(v, new InboxSingleMessagePresenterImpl(parent.getContext(), inboxTabModel));
	}


	@Override
	public void onBindViewHolder(InboxMessageViewHolder holder, int position) {
		// Positions outside the current container are ignored, so a stale position left bound
		// after the list changed does nothing.
		if (messages == null || position < 0 || position >= messages.size()) {
			return;
		}
		// The raw entity goes to the unread check, while the formatted copy feeds the text fields.
		InboxMessageEntity osoForInbox = messages.get(position);
		FormatterInboxMessageEntity formatedInboxMessage = new FormatterInboxMessageEntity(messages.get(position));
		holder.setBody(formatedInboxMessage.getBody());
		holder.setLink(formatedInboxMessage.getLinkURL(), formatedInboxMessage.getLinkURLText());
		holder.setTitle(formatedInboxMessage.getTitle());
		holder.setDate(formatedInboxMessage.getDate());
		holder.setIcon(formatedInboxMessage.getIconResource());
		holder.setId(formatedInboxMessage.getId());
		holder.setShortText(formatedInboxMessage.getShortText());

		boolean isMessageUnread = InboxUtils.isMessageUnread(osoForInbox);

		holder.setMarkAsRead(!isMessageUnread);
		// Binding by id lets the helper restore this row's swipe state when the holder is reused
		// for another message.
		binderHelper.bind(holder.swipeLayout, formatedInboxMessage.getId());
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	public void addItemToList(InboxMessageEntity msg) {
		// Ids already present are ignored, so a repeated ADDED event does not insert twice.
		if (messages.containsKey(msg.id)) {
			return;
		}
		messages.addItem(msg);
		// New ids are put at the front of the key list, so this index is 0 for a fresh message.
		int index = messages.getIndexOf(msg.id);
		this.notifyItemInserted(index);
	}

	public void removeItemFromList(InboxMessageEntity msg) {
		if (!messages.containsKey(msg.id)) {
			return;
		}
		// The index is read before removal, because afterwards the id is no longer in the list.
		int index = messages.getIndexOf(msg.id);
		messages.removeItem(msg.id);
		this.notifyItemRemoved(index);
	}

	public void updateItemInList(InboxMessageEntity msg) {
		InboxMessageEntity sameMsg = messages.get(msg.id);
		// Unknown ids are ignored rather than added, and a message equal to the stored one, by the
		// entity's equals, causes no redraw.
		if (sameMsg == null || sameMsg.equals(msg)) {
			return;
		}
		messages.updateItem(msg);
		int index = messages.getIndexOf(msg.id);
		this.notifyItemChanged(index);
	}

	/**
	 * No notify call is made here, so the rows on screen change only when the RecyclerView is told
	 * separately.
	 */
	public void initItemsInList(List<InboxMessageEntity> messages) {
		this.messages = new MessagesContainer();
		// Each addItem inserts at the front, so the input order ends up reversed: [a, b, c] is
		// shown as c, b, a. A repeated id keeps its first position but takes the later entity's
		// data.
		for (InboxMessageEntity msg : messages) {
			this.messages.addItem(msg);
		}
	}

	/**
	 * The map holds each message by id and the list holds display order. addItem and removeItem
	 * keep the two in step.
	 */
	private static class MessagesContainer {
		private ConcurrentHashMap<String, InboxMessageEntity> keyToMessagesMap;
		private java.util.ArrayList<String> messagesKeys;

		private MessagesContainer() {
			keyToMessagesMap = new ConcurrentHashMap<>();
			messagesKeys = new ArrayList<>();
		}

		synchronized void addItem(InboxMessageEntity msg) {
			keyToMessagesMap.put(msg.id, msg);
			// contains scans the list, so each add costs time in proportion to the list's size.
			if (!messagesKeys.contains(msg.id)) {
				messagesKeys.add(0, msg.id);
			}
		}

		synchronized void updateItem(InboxMessageEntity msg) {
			if (messagesKeys.contains(msg.id)) {
				// replace only changes an existing map entry; it never adds one.
				keyToMessagesMap.replace(msg.id, msg);
			}
		}

		synchronized int getIndexOf(String key) {
			if (messagesKeys.contains(key)) {
				return messagesKeys.indexOf(key);
			}
			// Returns -1 when the key is absent.
			return -1;
		}

		synchronized void removeItem(String key) {
			// The null check comes before the lookup because ConcurrentHashMap does not accept
			// null keys.
			if (key == null || !keyToMessagesMap.containsKey(key)) return;
			messagesKeys.remove(key);
			keyToMessagesMap.remove(key);
		}

		public InboxMessageEntity get(int position) {
			return keyToMessagesMap.get(messagesKeys.get(position));
		}

		public InboxMessageEntity get(String msg_id) {
			return keyToMessagesMap.get(msg_id);
		}

		public int size() {
			return messagesKeys.size();
		}

		public boolean containsKey(String key) {
			// Presence is tested through the map alone, by whether it holds a non-null value for
			// the key.
			return keyToMessagesMap.get(key) != null;
		}


	}
}
