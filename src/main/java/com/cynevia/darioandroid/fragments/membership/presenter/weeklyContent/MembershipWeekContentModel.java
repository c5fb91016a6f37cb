/*
 * Loads inbox messages of type "20" for the current user and turns them into one WeeklyContext for
 * the membership screen. The first message after sorting supplies the body, title and image URL.
 * The context also carries the number of messages that are delivered, unread and not deleted.
 * clear() raises a flag that drops any result arriving later.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyContent;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxMessageUtils;
import com.cynevia.darioandroid.fragments.membership.model.IMembershipModel;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class MembershipWeekContentModel implements IMembershipModel<WeeklyContext> {

    /**
     * Set by clear() and checked on each result; nothing resets it, so a cleared model delivers no
     * further results.
     */
    AtomicBoolean imDead = new AtomicBoolean(false);
    private final inboxTabMvpContract.inboxTabInteractor model;

    public MembershipWeekContentModel(UserStateHolder holder) {
        model = holder.getUserComponent().getInboxModel();
    }

    @Override
    public void getData(Callback<WeeklyContext> callback) {
        // onStarted is reported before the inbox request is made, even if the request later fails.
        callback.onStarted();

        model.getAllMessagesOfUsersForType("20", new Callback <List<InboxMessageEntity>>() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(List<InboxMessageEntity> items) {
                if (imDead.get()) {
                    return;
                }

                // A null or empty list is reported as a null result, which the control treats as
                // nothing to show.
                if (items == null || items.isEmpty()){
                    callback.onFinished(null);
                }else{
                    InboxMessageUtils.sortInboxMessagesByDateBottomToTop(items);
                    int unreadCount = getUnreadMessagesCount(items);
                    InboxMessageEntity lastU = items.get(0);
                    WeeklyContext context = new WeeklyContext(lastU, lastU.text, lastU.subject, lastU.image, unreadCount);
                    callback.onFinished(context);
                }
            }

            // Errors are not forwarded, so in that case the caller receives no onFinished.
            @Override
            public void onError(String error) {

            }
        });
    }

    private int getUnreadMessagesCount(List<InboxMessageEntity> items) {
        int count = 0;
        InboxMessageEntity itm;
        if(items.size() > 0){
            for(int i= 0; i<items.size(); i++){
                itm = items.get(i);
                // For example, a read message, an undelivered one and a delivered unread one count
                // 0, 0 and 1, a total of 1.
                count += itm.read == null && itm.delivered != null  && itm.deleted == null ? 1 : 0 ;
            }
        }
        return count;
    }

    @Override
    public void clear() {
        imDead.set(true);
    }
}
