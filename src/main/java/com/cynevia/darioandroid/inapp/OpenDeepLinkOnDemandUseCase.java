/*
 * Listens for inbox messages of type "99" reported by the data model and keeps those that were
 * just added, are not deleted and carry a link. Each matching message is deleted from the inbox
 * first. It is then marked read and its link opened, but only if the current screen allows pop-ups
 * and the message has not expired. execute replaces any earlier subscription and finish ends it,
 * so each instance runs at most one listener at a time.
 */
package com.cynevia.darioandroid.inapp;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageDataModel;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMsgHolder;
import com.cynevia.darioandroid.uri.utils.UriUtils;
import com.cynevia.darioandroid.utils.DarioUtils;

import javax.inject.Inject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

class OpenDeepLinkOnDemandUseCase implements IOpenDeepLinkOnDemandUseCase {
    private final InboxMessageDataModel mInboxMessageFirebaseDataModelImpl;
    private final Dario mApplicationContext;
    private final InappPopUpPolicyManager mInappPopUpPolicyManager;
    /**
     * The live subscription from the last execute call; it is null before the first call.
     */
    private Subscription subscription;

    @Inject
    OpenDeepLinkOnDemandUseCase(final InboxMessageDataModel inboxMessageFirebaseDataModelImpl,
                                final Dario applicationContext,
                                final InappPopUpPolicyManager inappPopUpPolicyManager) {
        this.mInboxMessageFirebaseDataModelImpl = inboxMessageFirebaseDataModelImpl;
        this.mApplicationContext = applicationContext;
        this.mInappPopUpPolicyManager = inappPopUpPolicyManager;
    }

    @Override
    public void execute() {

        // Ending the previous subscription keeps a repeated execute from running two listeners
        // that would open the same link twice.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = mInboxMessageFirebaseDataModelImpl.getMessageUpdatedFromUserForType("99")
                .filter(new Func1<InboxMsgHolder, Boolean>() {
                    @Override
                    public Boolean call(InboxMsgHolder newMessage) {
                        final boolean addedItem = newMessage.actionINDB == InboxMsgHolder.ACTION_IN_DB.ADDED;
                        final boolean hasValicType = newMessage.entity.type != null;
                        // A deleted value that is null or ≤ 0 counts as not deleted, so 0 passes
                        // and 1 is filtered out.
                        final boolean deletedPropertyIsNull = (newMessage.entity.deleted == null || newMessage.entity.deleted <= 0);
                        final boolean linkFieldIsNotNull = newMessage.entity.link != null;
                        return addedItem && hasValicType && deletedPropertyIsNull && linkFieldIsNotNull;
                    }
                })
                .subscribe(new Action1<InboxMsgHolder>() {
                    @Override
                    public void call(InboxMsgHolder newMessage) {
                        if (mApplicationContext == null) {
                            return;
                        }
                        InboxMessageEntity entity = newMessage.entity;
                        // Deletion comes before the screen and expiry checks, so a message that
                        // those checks block is still removed and is never opened later.
                        mInboxMessageFirebaseDataModelImpl.deleteItem(entity);

                        boolean allowPopup = mInappPopUpPolicyManager.isPopUpAllowedOnCurrentScreen();
                        // The entity's added time is what gets checked for expiry; a null added
                        // time never expires.
                        if (!allowPopup || mInappPopUpPolicyManager.isMessageExpired(entity.added)) {
                            return;
                        }

                        mInboxMessageFirebaseDataModelImpl.markMessageAsRead(entity);
                        // The link is opened with the application object as context.
                        UriUtils.openUri(mApplicationContext, newMessage.entity.link);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged. After an error RxJava ends the subscription, so
                        // no further messages arrive until execute is called again.
                        DarioUtils.logException("exception when trying to fetch deep link ", throwable);
                    }
                });
    }


    @Override
    public void finish() {
        // Calling finish before execute, or calling it twice, does nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
