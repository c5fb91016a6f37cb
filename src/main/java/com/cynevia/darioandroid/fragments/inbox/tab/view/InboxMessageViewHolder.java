/*
 * Holds one inbox row's views and forwards its taps to a single-message presenter. Tapping the row
 * marks it read, the link opens it, the more button opens the detail screen, and delete removes it
 * and closes the swipe. The adapter fills the row through the setters on each bind. id and linkUrl
 * are kept in fields because the listeners read them at tap time, so taps act on the message bound
 * most recently. Any view may be missing from a layout, and most setters skip views that are
 * missing.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.view;

import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;

public class InboxMessageViewHolder extends RecyclerView.ViewHolder {

	private TextView date;
	private TextView link;
	private TextView title;

	private final FrameLayout msg_container;

	private ImageView icon;

	/**
	 * Set by setId on each bind; the listeners read it when tapped, not when they are created.
	 */
	private String id;
	/**
	 * The actual URL, which differs from the shown text when the message has a link label.
	 */
	private String linkUrl;
	private final FrameLayout deleteButton;
	private ImageView moreButton;

	public final mySwipeLayout swipeLayout;

	public InboxMessageViewHolder(View itemView, final inboxTabMvpContract.InboxSingleMessagePresenter inboxMessagePresenter) {
		super(itemView);
		date = (TextView)itemView.findViewById(R.id.msg_date);
		link = (TextView)itemView.findViewById(R.id.msg_link);
		title = (TextView)itemView.findViewById(R.id.msg_title);
		msg_container = (FrameLayout) itemView.findViewById(R.id.msg_container);
		icon = (ImageView)itemView.findViewById(R.id.icon);
		deleteButton = (FrameLayout)itemView.findViewById(R.id.delete_layout);
		moreButton = (ImageView)itemView.findViewById(R.id.more);
		swipeLayout = (mySwipeLayout) itemView.findViewById(R.id.swipe_layout);


		// Listeners are attached once per holder, here, instead of on every bind.
		if (msg_container != null) {
			msg_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					inboxMessagePresenter.messageClicked(id);
				}
			});
		}

		if (link != null) {
			// LinkMovementMethod makes link spans in the text tappable, while the click listener
			// also sends the stored URL to the presenter.
			link.setMovementMethod(LinkMovementMethod.getInstance());
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A row without a URL ignores link taps.
					if (linkUrl == null || linkUrl.isEmpty()) {
						return;
					}
					inboxMessagePresenter.linkButtonClicked(id, linkUrl);
				}
			});
		}
		if (moreButton != null) {
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					inboxMessagePresenter.moreButtonClicked(id);
				}
			});
		}
		if (deleteButton != null) {
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					inboxMessagePresenter.itemDeleteClicked(id);
					// Closes the swipe, with animation, after the delete request is sent.
					swipeLayout.close(true);
				}
			});
		}
	}

	public void setDate(String text_date) {
		setTextViewIfNotNull(text_date, date);
	}

	/**
	 * A null or empty body hides the body view; otherwise the view is shown and filled.
	 */
	public void setBody(String text_body) {
		TextView bodyTextView = (TextView) itemView.findViewById(R.id.msg_body);
		if (text_body == null || text_body.isEmpty()) {
			if (bodyTextView != null) {
				bodyTextView.setVisibility(View.GONE);
			}
		} else {
			if (bodyTextView != null) {
				bodyTextView.setVisibility(View.VISIBLE);
			}
			bodyTextView = (TextView) itemView.findViewById(R.id.msg_body);
			setTextViewIfNotNull(text_body, bodyTextView);
		}
	}

	public void setShortText(String text_body) {
		setTextViewIfNotNull(text_body, (TextView)itemView.findViewById(R.id.msg_short_text));
	}

	public void setTitle(String text_title) {
		setTextViewIfNotNull(text_title, title);
	}

	public void setLink(String text_link, String text_link_text) {
        if (link == null) {
            return;
        }
		// An empty URL clears both the URL and the label, so a recycled row keeps no link from its
		// earlier message.
		if(text_link == null || text_link.isEmpty()) {
			text_link = "";
            text_link_text = "";
		}
		// The URL is always stored for taps, and the label is the link text when one is given. For
		// a URL u with text "Read more" the row shows "Read more"; with null text it shows u.
		if (text_link_text == null || text_link_text.isEmpty()) {
			linkUrl = text_link;
        }
		else  {
			linkUrl = text_link;
			text_link = text_link_text;
		}

        setTextViewIfNotNull(text_link, link);
	}

	public void setIcon(@DrawableRes int resId) {
		// Zero or negative ids are skipped, which leaves whatever icon the reused view already
		// had.
		if (resId <= 0) {
			return;
		}
		icon.setImageResource(resId);
	}

	void setTextViewIfNotNull(String text, TextView view) {
		if (view != null) {
			view.setText(text);
		}
	}


	public void setId(String id) {
		this.id = id;
	}

	public void setMarkAsRead(boolean isRead) {
		// Layouts without a message container get no read styling.
		if (msg_container == null) {
			return;
		}
		// Read rows get a normal title on white; unread rows get a bold title on a light blue
		// background.
		if (isRead) {
			title.setTypeface(null, Typeface.NORMAL);
			msg_container.setBackgroundColor(msg_container.getContext().getResources().getColor(R.color.white));
		} else {
			title.setTypeface(null, Typeface.BOLD);
			msg_container.setBackgroundColor(msg_container.getContext().getResources().getColor(R.color.lightBlueBAckground));
		}
	}
}
