/*
 * Builds, in code, the full view of one inbox message for the detail screen. It inflates the item
 * layout into itself and fills title, icon, date, body, link and image from a formatted message,
 * each only when that value is present. A tapped link goes back through the single-message
 * presenter, which marks the message and opens the URL. The remaining constructors call only the
 * superclass and leave the view unfilled.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.tab.presenter.FormatterInboxMessageEntity;
import com.squareup.picasso.Picasso;

public class DetailedView extends LinearLayout {


    /**
     * Makes a horizontal row that matches the parent's width, with a white background and equal
     * padding on all four sides taken from the inbox item dimension.
     */
    private void initProperties() {
        setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setBackgroundColor(getResources().getColor(R.color.white));
        // getDimension returns pixels as a float, and the value is truncated to an int here.
        int padding = (int) getResources().getDimension(R.dimen.inbox_tab_item_padding);
        setPadding(padding, padding, padding, padding);
    }

    public DetailedView(Context context, final inboxTabMvpContract.InboxSingleMessagePresenter presenter, final FormatterInboxMessageEntity message) {
        super(context);

        initProperties();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Because the third argument is true, the layout is attached under this LinearLayout and
        // inflate returns this view, so the lookups below search the inflated content.
        View v = inflater.inflate(R.layout.inbox_fragment_detailed_view_message_item, this, true);
        if (message.getTitle() != null) {
            ((TextView)v.findViewById(R.id.msg_title)).setText(message.getTitle());
        }

        // Only positive resource ids are applied; zero or below leaves the layout's icon as it is.
        if (message.getIconResource() > 0) {
            ((ImageView)v.findViewById(R.id.icon)).setBackgroundResource(message.getIconResource());
        }
        if (message.getDate() != null) {
            ((TextView)v.findViewById(R.id.msg_date)).setText(message.getDate());
        }

        // The body view is made visible only here, so a null body leaves it at the layout's
        // default visibility.
        if (message.getBody() != null) {
            TextView bodyTextView = ((TextView)v.findViewById(R.id.msg_body));
            bodyTextView.setVisibility(VISIBLE);
            bodyTextView.setText(message.getBody());
        }

        if (message.getLinkURL() != null) {
            TextView link_text = ((TextView)v.findViewById(R.id.msg_link));
            // Without link text, the raw URL itself is shown as the label.
            String linkText = message.getLinkURLText();
            if (linkText == null) {
                linkText = message.getLinkURL();
            }
            link_text.setText(linkText);
            link_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this message, so it always reports this message's id
                    // and URL.
                    presenter.linkButtonClicked(message.getId(), message.getLinkURL());
                }
            });
        }
        // A null or empty image URL skips loading. Otherwise Picasso fills the image view
        // asynchronously, and the view is made visible right away.
        if (!TextUtils.isEmpty(message.getImageURL())) {
            ImageView imageView = (ImageView) findViewById(R.id.msg_pic);
            Picasso.with(context).load(message.getImageURL()).into(imageView);
            imageView.setVisibility(VISIBLE);
        }
    }

    /**
     * The constructors below only pass their arguments through to LinearLayout and fill nothing.
     */
    public DetailedView(Context context) {
        super(context);
    }

    public DetailedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetailedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
