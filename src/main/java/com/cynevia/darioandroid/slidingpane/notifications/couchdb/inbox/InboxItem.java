/*
 * Wraps one inbox notification document. The constructor stores the raw property map and the
 * backing Couchbase Lite document, then init parses every field into typed parts: localized texts,
 * priority, style, validity period, status, read mode, app version range and actions. Screens read
 * those parts for the icon, the date text, whether the item expands and whether it is still in its
 * time window. Marking an item reviewed moves a NEW item to READ, writes the status back into the
 * map and saves it, fires the on-read actions, and updates the attached list view if that view is
 * still reachable.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox;

import com.couchbase.lite.Document;
import com.cynevia.darioandroid.logging.DarioLogUtils;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.CouchDbObject;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemActions;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemAppVersion;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemPeriod;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemReadMode;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemStatus;
import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components.InboxItemStyle;
import com.cynevia.darioandroid.slidingpane.notifications.list.NotificationItemView;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

public class InboxItem extends CouchDbObject {

    public static final String TITLE_KEY = "title";
    public static final String ABSTRACT_KEY = "abstract";
    public static final String BODY_KEY = "body";
    public static final String PUSH_KEY = "push";
    public static final String PRIORITY_KEY = "priority";
    public static final String STYLE_KEY = "style";
    public static final String VALID_TIME_INTERVAL_KEY = "valid";
    public static final String STATUS_KEY = "status";
    public static final String READ_MODE_KEY = "read_mode";
    public static final String APP_VERSION_KEY = "appVersion";
    public static final String ACTIONS_KEY = "actions";


    private String mTitle;
    private String mAbstract;
    private String mBody;
    private String mPush;
    private InboxItemStyle mStyle;
    private int mPriority;
    private InboxItemPeriod mValidTimeInterval;
    private InboxItemStatus mStatus;
    private InboxItemReadMode mReadMode;
    private InboxItemAppVersion mAppVersion;
    private InboxItemActions mActions;

    /**
     * Held weakly so the item does not stop its view from being garbage-collected; it stays null
     * until setItemView is called.
     */
    private WeakReference<NotificationItemView> mItemView;


    /**
     * mProperties must be assigned before init runs, because every parsed field is read from it.
     */
    public InboxItem(Map<String, Object> properties, Document doc) {
        mDocument = doc;
        mProperties = properties;
        init();
    }

    /**
     * It is public and re-reads the locale key on each call, so a second call re-parses all fields
     * against the current property map and locale.
     */
    public void init() {
        String localeKey = NotificationHelper.getLocaleKey();
        mTitle = (String) NotificationHelper.getLocalizedTextValue(mProperties, TITLE_KEY, localeKey);
        mAbstract = (String) NotificationHelper.getLocalizedTextValue(mProperties, ABSTRACT_KEY, localeKey);
        mBody = (String) NotificationHelper.getLocalizedTextValue(mProperties, BODY_KEY, localeKey);
        mPush = (String) NotificationHelper.getLocalizedTextValue(mProperties, PUSH_KEY, localeKey);
        mPriority = NotificationHelper.getValue(0, mProperties, PRIORITY_KEY);
        mStyle = new InboxItemStyle((Map<String, Object>) NotificationHelper.getValue(mProperties, STYLE_KEY));
        mValidTimeInterval = new InboxItemPeriod((Map<String, Object>) NotificationHelper.getValue(mProperties, VALID_TIME_INTERVAL_KEY));
        // getStatus turns any unrecognised status string into NEW, so such a document is treated
        // as unread.
        mStatus = InboxItemStatus.getStatus((String) NotificationHelper.getValue(mProperties, STATUS_KEY));
        mAppVersion = new InboxItemAppVersion((Map<String, Object>) NotificationHelper.getValue(mProperties, APP_VERSION_KEY));
        // Unrecognised read_mode strings become VIEW.
        mReadMode = InboxItemReadMode.getMode((String) NotificationHelper.getValue(mProperties, READ_MODE_KEY));
        mActions = new InboxItemActions((NotificationHelper.getValue(null, mProperties, ACTIONS_KEY)));
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAbstract() {
        return mAbstract;
    }

    public String getBody() {
        return mBody;
    }

    public String getPush() {
        return mPush;
    }

    public int getPriority() {
        return mPriority;
    }

    public InboxItemStatus getStatus() {
        return mStatus;
    }

    public int getIconResourceId() {
        return mStyle.getIconResource();
    }

    /**
     * Only a NEW item changes. Its status is saved as READ before the on-read actions fire, and
     * then the view is marked as viewed. The method returns true only in that case, so a second
     * call does nothing and returns false.
     */
    public boolean setReviewed() {
        if (InboxItemStatus.NEW.equals(mStatus)) {
            setStatus(InboxItemStatus.READ);
            mActions.performFireOnReadActions();
            // The view may never have been set, or its reference may have been cleared or
            // collected, so both are checked before use.
            if (mItemView != null && mItemView.get() != null)
                mItemView.get().setViewedState(true);
            return true;
        }
        return false;
    }

    /**
     * Passing the current status is a no-op with no save. Otherwise the enum's stored name is
     * written under the status key, so the persisted document matches the field.
     */
    public void setStatus(InboxItemStatus status) {
        if (mStatus != status) {
            mStatus = status;
            mProperties.put(STATUS_KEY,mStatus.getStatusName());
            save();
        }
    }

    /**
     * The style's display picks the date. DEFAULT shows the valid-from date and PROMO shows a
     * localized prefix plus the valid-to date. InboxItemPeriod caches the text per display type.
     */
    public String getDateText() {
        return mValidTimeInterval.getDateText(mStyle.getDisplay());
    }

    public InboxItemStyle getStyle() {
        return mStyle;
    }

    public InboxItemActions getActions() {
        return mActions;
    }

    public InboxItemReadMode getReadMode() {
        return mReadMode;
    }

    @Override
    public String toString() {
        return DarioLogUtils.showFieldsInfo(this);
    }

    /**
     * check if item has already been viewed by the user (is not new)
     */
    public boolean isReviewed() {
        return !InboxItemStatus.NEW.equals(mStatus);
    }

    /**
     * is item can be expanded (has expandable area) or not
     */
    public boolean isExpandable() {
        return mBody != null && !mBody.isEmpty();
    }

    /**
     * check if read action needs to be performed on user's item click action
     */
    public boolean isSetReadStateOnItemClick(){
        // A MANUAL item with an empty or null body gives true whatever its actions are. A MANUAL
        // item with a body and two actions gives false. A VIEW or AUTOMATIC item always gives
        // false.
        return  mReadMode == InboxItemReadMode.MANUAL &&  (!isExpandable() || mActions.isEmpty());
    }

    public boolean isTimeActual() {
        // Checks the current moment against both bounds, inclusive at each end; see
        // InboxItemPeriod for how unparsable bounds are handled.
        return mValidTimeInterval.isInTimeInterval(new Date());
    }

    public boolean isRemovable(){
        return true;
    }

    public void setItemView(NotificationItemView itemView){
        // Replaces any earlier reference; the previous view is not told about the change.
        mItemView = new WeakReference<>(itemView);
    }

    /**
     * remove reference to the view from item object
     */
    public void clearViewReference(){
        if (mItemView != null){
            mItemView.clear();
        }
    }

}
