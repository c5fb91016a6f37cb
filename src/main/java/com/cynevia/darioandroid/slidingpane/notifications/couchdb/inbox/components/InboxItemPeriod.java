/*
 * Parses an item's valid from/to timestamps, given as UTC strings, checks whether a moment lies
 * inside that window, and renders a display date for the DEFAULT or PROMO styles. The rendered
 * text is cached together with the display type it was built for, so repeated calls with the same
 * type skip formatting.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components;

import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class InboxItemPeriod {

    private static final String DATE_FORMAT_OUTPUT = "dd MMM yyyy";

    /**
     * The pattern treats Z as a literal, so the static block below sets UTC to make the parsed
     * instants UTC.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static final String FROM_KEY = "from";
    public static final String TO_KEY = "to";



    private InboxTimeString mFrom;
    private InboxTimeString mTo;

    private String mDateText;
    private InboxItemStyle.Display mDateDisplayType;

    public InboxItemPeriod(Map<String, Object> period) {
        // Either bound can be empty or unparsable; InboxTimeString then substitutes the
        // construction moment.
        mFrom = new InboxTimeString(NotificationHelper.getValue("",period,FROM_KEY));
        mTo = new InboxTimeString(NotificationHelper.getValue("",period,TO_KEY));
    }

    /**
     * mDateDisplayType starts null, so the first call always formats. The output pattern uses the
     * default locale and gives day, short month and four-digit year. If formatting throws
     * IllegalArgumentException, the raw stored string is shown instead. Display values other than
     * DEFAULT and PROMO give empty text.
     */
    public String getDateText(InboxItemStyle.Display dateDisplayType) {
        if (mDateDisplayType != dateDisplayType) {
            mDateDisplayType = dateDisplayType;
            switch ((dateDisplayType)) {
                case DEFAULT:
                    try {
                        SimpleDateFormat displayFormat = new SimpleDateFormat(DATE_FORMAT_OUTPUT);
                        mDateText = displayFormat.format(mFrom.date);
                    } catch (IllegalArgumentException e) {
                        mDateText = mFrom.dateString;
                    }
                    break;
                case PROMO:
                    String validToText = DarioResources.getLocalizedString("InboxValidToTitle");
                    try {
                        SimpleDateFormat displayFormat = new SimpleDateFormat(DATE_FORMAT_OUTPUT);
                        mDateText = displayFormat.format(mTo.date);
                    } catch (IllegalArgumentException e) {
                        mDateText = mTo.dateString;
                    }
                    mDateText = validToText + " " + mDateText;
                    break;
                default:
                    mDateText = "";
            }
        }
        return mDateText;

    }


    /**
     * Both ends are inclusive. Because an unparsable bound becomes the moment of parsing, an item
     * with no "to" value has an upper bound fixed at construction, so a check made later returns
     * false.
     */
    public boolean isInTimeInterval(Date date) {
        return date.compareTo(mFrom.date) >= 0 && date.compareTo(mTo.date) <= 0;
    }

    private static class InboxTimeString {
        /**
         * Keeps the raw input so getDateText can show it when formatting fails.
         */
        String dateString;
        Date date;

        private InboxTimeString(String dateString) {
            this.dateString = dateString;
            try {
                date = DATE_FORMAT.parse(this.dateString);
            } catch (ParseException pe) {
                // unparsable time falls back to the current moment
                date = new Date();
            }
        }
    }
}
