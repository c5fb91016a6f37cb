/*
 * Turns a stored inbox message into values ready for display, all computed once at construction.
 * It copies the text fields, maps the type name to an icon resource and renders the added time as
 * a label. Because it is Serializable, a whole instance can go into a Bundle and be handed to the
 * detail screen.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.presenter;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageType;
import com.cynevia.darioandroid.utils.TimeUtils;

import java.io.Serializable;

import org.joda.time.DateTime;

public class FormatterInboxMessageEntity implements Serializable {

	private final String title;
	private final String body;
	private final String shortText;
	private final String date;
	private final int iconResource;
	private final String linkURL;
	private final String linkURLText;
	private final String imageURL;
	private final String id;

	/**
	 * Every field is read from the entity here and nowhere else, so assigning new values to the
	 * entity's fields later does not change this object.
	 */
	public FormatterInboxMessageEntity(InboxMessageEntity msg) {
        title = msg.subject;
        shortText = msg.text;
        // A null added time gives an empty string instead of a date.
        date = dateInUnixTimeToFormattedDate(msg.added);
        iconResource = InboxMessageType.getResourceOfType(msg.typeName);
        linkURL = msg.link;
        linkURLText = msg.link_text;
        imageURL = msg.image;
        id = msg.id;
        body = msg.body;
    }

    public String getLinkURLText() {
        return linkURLText;
    }

    public String getBody() {
	    return body;
    }

    public String getTitle() {
        return title;
    }

    public String getShortText() {
        return shortText;
    }

    public String getDate() {
        return date;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getId() {
        return id;
    }

    /**
     * Takes seconds since the Unix epoch and multiplies by 1000 for the millisecond-based DateTime
     * constructor, so 1500000000 becomes 1500000000000. The result is a localized string looked up
     * by key when TimeUtils reports today or yesterday. Any other day uses the pattern "dd MMM,
     * yyyy": two-digit day, short month name and four-digit year.
     */
    public static String dateInUnixTimeToFormattedDate(Long unixEpochSeconds) {
		if (unixEpochSeconds == null) {
			return "";
		}

		DateTime dateTime = new DateTime(1000 * unixEpochSeconds);
		if (TimeUtils.isToday(dateTime)) {
			return Dario.getRes().getString("IMToday");
		} else if (TimeUtils.isYesterday(dateTime)) {
			return Dario.getRes().getString("IMYesterday");
		}
		return TimeUtils.getFormatterDateTimeFromEpochTime(dateTime.getMillis(), "dd MMM, yyyy");
	}
}
