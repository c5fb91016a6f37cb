/*
 * Accumulates the properties of an inbox item document in one map through chained calls. The
 * constructor seeds type, creation and modification timestamps, a schema version of 2 and the
 * database author. Each putX call wraps its argument in nested maps or names and routes through
 * put, which overwrites any earlier value for that key. build returns the builder's own map rather
 * than a new one.
 */
package com.cynevia.darioandroid.slidingpane.notifications.utils.generator;

import com.cynevia.darioandroid.couchdb.CDBDatabase;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemPeriod;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemReadMode;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemStatus;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemStyle;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class InboxItemPropertiesBuilder {
    /**
     * Later writes to a key replace earlier ones, including the seeded keys, e.g. put("version",
     * 3) replaces the 2.
     */
    private Map<String, Object> mMap;


    public InboxItemPropertiesBuilder() {
        Calendar now = Calendar.getInstance();
        mMap = new HashMap<String, Object>();
        mMap.put("type", "inboxitem");
        // Both timestamps come from the same Calendar value, so they are equal when the builder is
        // created.
        mMap.put("createdAt", InboxItemPeriod.DATE_FORMAT.format(now.getTime()));
        mMap.put("modifiedAt", InboxItemPeriod.DATE_FORMAT.format(now.getTime()));
        // Integer schema version, separate from the "appVersion" min/max range set by putVersion.
        mMap.put("version", 2);
        mMap.put("author", CDBDatabase.getInstance().getAuthor());
    }

    public InboxItemPropertiesBuilder putVersion(String minVersion, String maxVersion) {
        Map<String, String> mapVersion = new HashMap<String, String>(2, 1f);
        mapVersion.put("min", minVersion);
        mapVersion.put("max", maxVersion);
        return put("appVersion", mapVersion);
    }

    public InboxItemPropertiesBuilder putPush(String pushText) {
        return put("push", getTextMap(pushText));
    }


    /**
     * Display and icon are stored as their name strings under "style", not as enum values.
     */
    public InboxItemPropertiesBuilder putStyle(InboxItemStyle.Display display, InboxItemStyle.Icon icon) {
        Map<String, String> mapStyle = new HashMap<String, String>(2, 1f);
        mapStyle.put("display", display.getName());
        mapStyle.put("icon", icon.getName());
        return put("style", mapStyle);
    }

    public InboxItemPropertiesBuilder putTitle(String title) {
        return put("title", getTextMap(title));
    }

    public InboxItemPropertiesBuilder putAbstract(String abstractText) {
        return put("abstract", getTextMap(abstractText));
    }

    public InboxItemPropertiesBuilder putBody(String body) {
        return put("body", getTextMap(body));
    }

    /**
     * Stored under "valid" as plain "from"/"to" strings; the order of start and end is not
     * checked.
     */
    public InboxItemPropertiesBuilder putTimeInterval(String start, String end) {

        Map<String, String> mapInterval = new HashMap<String, String>(2, 1f);
        mapInterval.put("from", start);
        mapInterval.put("to", end);
        return put("valid", mapInterval);
    }

    public InboxItemPropertiesBuilder putStatus(InboxItemStatus status) {
        // Status and read mode are stored by name string, under "status" and "read_mode".
        return put("status", status.getStatusName());
    }

    public InboxItemPropertiesBuilder putReadMode(InboxItemReadMode readMode) {
        return put("read_mode", readMode.getReadModeName());
    }

    public InboxItemPropertiesBuilder putPriority(int priority) {
        return put("priority", priority);
    }

    public InboxItemPropertiesBuilder putActions(Object actions) {
        return put("actions", actions);
    }

    /**
     * Generic setter every typed method uses; returns this so calls can be chained.
     */
    public InboxItemPropertiesBuilder put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }

    /**
     * Produces {"text": {"*": "empty " + text, "en": text, "fr": "FR " + text}}, e.g. "hi" gives
     * "*" = "empty hi" and "fr" = "FR hi".
     */
    private static Map<String, Object> getTextMap(String text) {
        Map<String, Object> res = new HashMap<String, Object>(1, 1f);
        Map<String, String> map = new HashMap<String, String>(3, 1f);
        map.put("*", "empty " + text);
        map.put("en", text);
        map.put("fr", "FR " + text);
        res.put("text", map);
        return res;
    }

    /**
     * Returns the builder's own map, so put calls after build change the map already handed out.
     */
    public Map<String, Object> build() {
        return mMap;
    }
}
