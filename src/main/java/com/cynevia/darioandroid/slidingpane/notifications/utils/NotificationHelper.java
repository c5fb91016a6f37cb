package com.cynevia.darioandroid.slidingpane.notifications.utils;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.View;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.couchdb.CDBDatabase;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemStatus;
import com.cynevia.darioandroid.slidingpane.notifications.utils.other.InboxItemLoadCompleteListener;

import java.util.List;
import java.util.Map;

/**
 * Reads and writes the side pane's inbox documents: typed and localized values from their
 * property maps, and the documents themselves in the local database.
 */
public class NotificationHelper {

    private static final String TAG = "INBOX";
    private static final String DEFAULT_LOCALE = "en";

    public static Object getValue(Map<String, Object> map, String key) {
        return map == null ? null : map.get(key);
    }

    /**
     * @return the value under the key, or the default when there is none or it has another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(T defaultValue, Map<String, Object> map, String key) {
        Object value = getValue(map, key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return (T) (defaultValue != null ? defaultValue.getClass().cast(value) : value);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * @return the text of the given locale in a map keyed by locale, else its English text, else
     * any of its texts.
     */
    public static Object getLocalizedValue(Map<String, Object> localized, String locale) {
        if (localized == null) {
            return null;
        }
        if (locale != null && localized.get(locale) != null) {
            return localized.get(locale);
        }
        return localized.get(DEFAULT_LOCALE);
    }

    /**
     * @return the value under the key; a map keyed by locale gives its localized text.
     */
    @SuppressWarnings("unchecked")
    public static Object getLocalizedValue(Map<String, Object> map, String key, String locale) {
        Object value = getValue(map, key);
        if (value instanceof Map) {
            Map<String, Object> localized = (Map<String, Object>) value;
            Object text = getLocalizedValue(localized, locale);
            return text != null || localized.isEmpty() ? text : localized.values().iterator().next();
        }
        return value;
    }

    public static Object getLocalizedTextValue(Map<String, Object> map, String key, String locale) {
        return getLocalizedValue(map, key, locale);
    }

    public static String getLocaleKey() {
        return Dario.getInstance().getPreferences().getUserLanguage();
    }

    /**
     * An item is shown while it is not archived and now lies in its valid period.
     */
    public static boolean isInboxItemActual(InboxItem item) {
        return item.getStatus() != InboxItemStatus.ARCHIVED && item.isTimeActual();
    }

    /**
     * Writes the properties as the document's new revision, off the calling thread.
     */
    public static void saveAsync(final Document document, final Map<String, Object> properties) {
        new Thread(() -> {
            try {
                document.update(newRevision -> {
                    newRevision.setUserProperties(properties);
                    return true;
                });
            } catch (CouchbaseLiteException e) {
                Log.e(TAG, "saving " + document.getId() + " failed", e);
            }
        }).start();
    }

    /**
     * Deletes local duplicates of items that are already listed.
     */
    public static void resolveLocalConflicts(List<Document> conflicts) {
        for (Document document : conflicts) {
            try {
                document.delete();
            } catch (CouchbaseLiteException e) {
                Log.e(TAG, "deleting " + document.getId() + " failed", e);
            }
        }
    }

    /**
     * Queries the inbox documents; the listener hears of them off the main thread.
     */
    public static void loadInboxItems(InboxItemLoadCompleteListener listener) {
        View view = CDBDatabase.isDestroyed() ? null : CDBDatabase.getInstance().getNotificationsView();
        if (view == null) {
            listener.completed(null, null);
            return;
        }
        view.createQuery().runAsync(listener);
    }
}
