/*
 * Fills the local Couchbase Lite database with randomly generated inbox item documents.
 * generateCustomEvents starts one background thread that calls createDocument for indices 0 to
 * count-1 in order. Each call picks a random date, priority, read mode, style, version range and
 * action set, assembles them through InboxItemPropertiesBuilder, and passes the document and map
 * to NotificationHelper.saveAsync. Document IDs are a fixed prefix plus the index, so a second run
 * with the same count targets the same IDs.
 */
package com.cynevia.darioandroid.slidingpane.notifications.utils.generator;

import android.util.Log;

import com.couchbase.lite.Document;
import com.cynevia.darioandroid.couchdb.CDBDatabase;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemPeriod;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemReadMode;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemStatus;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemStyle;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;
import com.cynevia.darioandroid.uri.utils.UriConstants;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class InboxItemGenerator {
    public static final int ITEMS_COUNT = 30;
    public static final boolean SHOULD_GENERATE_ITEMS = false;

    /**
     * Creates the documents one after another on a single new thread, so the caller returns at
     * once; a count of zero or less creates nothing.
     */
    public static void generateCustomEvents(final int count) {
        Log.d("INBOX", "generateCustomEvents " + count);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    createDocument(i);
                }
            }
        }.start();
    }

    public static void createDocument(int index) {
        // The ID depends only on the index, so index 3 gives the same ID on every run.
        String id = "thereisnospoonn" + index;
        Document doc = new Document(CDBDatabase.getInstance().getDatabase(), id);
        Calendar now = Calendar.getInstance();

        // Year is 2015 to 2017, month 0 to 11 and day 0 to 29; the default lenient Calendar turns
        // day 0 into the last day of the previous month.
        now.set(Calendar.YEAR, (int) (2015 + Math.random() * 3));
        now.set(Calendar.MONTH, (int) (Math.random() * 12));
        now.set(Calendar.DAY_OF_MONTH, (int) (Math.random() * 30));

        // Priority falls in 0 to index-1, and is always 0 for index 0 or 1 because Math.random()
        // is below 1.
        int priority = 0 + (int) (Math.random() * index);
        InboxItemReadMode readMode = InboxItemReadMode.values()[(int) (Math.random() * InboxItemReadMode.values().length)];
        // AUTOMATIC is swapped for MANUAL, so generated items never carry automatic read mode.
        if (readMode == InboxItemReadMode.AUTOMATIC) {
            readMode = InboxItemReadMode.MANUAL;
        }
        String abstractContent = "abstract" + index + "; readMode: " + readMode.getReadModeName();
        abstractContent = abstractContent + generateRandomString();

        String title = "title" + index + " p:" + priority;
        String body = "";
        if (Math.random() > 0.5) {
            body = "body" + index + "; readMode: " + readMode.getReadModeName();
        }
        // The random string is always appended, so the body has at least its length prefix even
        // when the 50% branch above is skipped.
        body = body + generateRandomString();
        NotificationHelper.saveAsync(doc, new InboxItemPropertiesBuilder()
                .putAbstract(abstractContent)
                .putTitle(title)
                .putBody(body)
                .putPriority(priority)
                .putStatus(InboxItemStatus.NEW)
                .putTimeInterval("2013-12-18T09:56:14.776Z", InboxItemPeriod.DATE_FORMAT.format(now.getTime()))
                .putReadMode(readMode)
                .putStyle(Math.random() > 0.5 ? InboxItemStyle.Display.PROMO : InboxItemStyle.Display.DEFAULT, InboxItemStyle.Icon.values()[(int) (Math.random() * InboxItemStyle.Icon.values().length)])
                .putVersion(Math.random() > 0.6f ? "2.6.2" : "2.6.3", "2.6.5")
                .putPush("push" + index)
                .putActions(createActions(index))
                .build()
        );
    }

    // Builds a random number of action options; an empty map when there are none.
    private static Object createActions(final int index) {
        // optionsCount is 0 to 3; at 0 the result has no "options" key at all.
        int optionsCount = (int) (Math.random() * 4);
        if (optionsCount == 0) {
            return new HashMap<String, Object>();
        }
        Map<String, Object> actions = new HashMap<String, Object>(1, 1f);
        Map<String, Object>[] options = new Map[optionsCount];
        // The array is stored before it is filled; the map holds the same array, so the entries
        // set below appear in it.
        actions.put("options", options);
        for (int i = 0; i < options.length; i++) {
            options[i] = new HashMap<String, Object>(3, 1f);
            options[i].put("@key", Math.random() > 0.5 ? "+read" : "actionKey");
            // A final copy of the loop counter is needed for the anonymous map initializers to
            // capture.
            final int finalI = i;
            // Double-brace initialization fills anonymous HashMap subclasses with "en", "fr" and
            // "*" texts, each prefixed with the option number, e.g. "1 EnglishActionTitle".
            options[i].put("text", new HashMap<String, String>(3, 1f) {
                {
                    put("en", finalI + " EnglishActionTitle");
                    put("fr", finalI + " FrenchActionTitle");
                    put("*", finalI + " BlablaBla action");
                }
            });
            options[i].put("action", new HashMap<String, String>(2, 1f) {
                {
                    // The "en" action is a URI in the app's scheme whose query carries a title
                    // with the item index, a body and an ok label.
                    put("en", UriConstants.URI_SCHEME + "@alert/wtf?title=inboxtitle " + index + "&body=inboxbody&ok=inboxOk");
                    put("*", finalI + " BlablaBla action");
                }
            });
        }
        return actions;
    }

    private static String generateRandomString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Length is 0 to 999 with about 30% chance, otherwise 0 to 74.
        int count = Math.random() > 0.7 ? new Random().nextInt(1000) : new Random().nextInt(75);
        for (int i = 0; i < count; i++) {
            stringBuilder.append(rndChar());
        }
        // The text is prefixed with its own length, e.g. "3: aBc".
        return "" + count + ": " + stringBuilder.toString();
    }

    private static char rndChar() {
        // rnd is 0 to 51: values below 26 give uppercase, the rest lowercase; rnd 30 gives 'a' + 4
        // = 'e'.
        int rnd = (int) (Math.random() * 52);
        char base = (rnd < 26) ? 'A' : 'a';
        return (char) (base + rnd % 26);
    }

}
