/*
 * Turns Couchbase Lite query results into InboxItem objects and reports them through three
 * abstract callbacks. completed logs any error, then for a non-empty result builds an item from
 * each row and keeps only those NotificationHelper reports as actual. It calls onItemLoadComplete
 * for the first occurrence of each item and onAllItemsLoadComplete with the kept list. Rows whose
 * item equals one already kept are handed to resolveLocalConflicts afterwards. An empty or missing
 * result ends in onNothingLoaded.
 */
package com.cynevia.darioandroid.slidingpane.notifications.utils.other;

import android.util.Log;

import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class InboxItemLoadCompleteListener implements Query.QueryCompleteListener {
    @Override
    public void completed(QueryEnumerator queryEnumerator, Throwable throwable) {
        // The error is only logged; rows still present in the enumerator are processed as usual.
        if (throwable != null) {
            Log.d("INBOX", "ERROR = " + throwable.getMessage());
            DarioUtils.logE(throwable.getMessage());
        }
        if (queryEnumerator != null && queryEnumerator.getCount() > 0) {
            List<InboxItem> localItems = new ArrayList<InboxItem>(queryEnumerator.getCount());
            List<Document> conflicts = new ArrayList<Document>();
            while (queryEnumerator.hasNext()) {
                QueryRow row = queryEnumerator.next();
                Document doc = row.getDocument();
                // The row value is cast to a map, which throws ClassCastException if it is some
                // other type.
                InboxItem item = new InboxItem((Map<String, Object>) row.getValue(), doc);
                if (NotificationHelper.isInboxItemActual(item)) {
                    // Duplicates are found with InboxItem.equals; contains scans the whole list,
                    // so each row costs time linear in the items kept so far.
                    if (!localItems.contains(item)) {
                        onItemLoadComplete(item);
                        localItems.add(item);
                    } else {
                        conflicts.add(doc);
                    }
                }
            }
            // Called even when every row was filtered out, with an empty list; onNothingLoaded is
            // not used in that case.
            onAllItemsLoadComplete(localItems);
            if (!conflicts.isEmpty()) {
                NotificationHelper.resolveLocalConflicts(conflicts);
            }
            // Returning here keeps onNothingLoaded for the case where the query gave no rows.
            return;
        }
        onNothingLoaded();
    }

    public abstract void onItemLoadComplete(InboxItem item);

    public abstract void onAllItemsLoadComplete(List<InboxItem> items);

    public abstract void onNothingLoaded();
}
