/*
 * Turns inbox messages of one type into in-app actions while running. execute() registers an
 * observer for InAppActionDarioNotification and subscribes to new messages of type "90". Each
 * delivered message is deleted and marked read, then either dropped as expired or converted to a
 * DarioUri and passed to the URI manager. finish() undoes both steps, cancelling the subscription
 * and removing this owner's observers, so execute() and finish() are meant to be called in pairs.
 */
package com.cynevia.darioandroid.inapp;

import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageDataModel;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMessageFilterUtils;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMsgHolder;
import com.cynevia.darioandroid.inapp.popup.notification.InAppActionDarioNotification;
import com.cynevia.darioandroid.inapp.popup.tool.InAppUtils;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.utils.DarioUtils;

import javax.inject.Inject;

import rx.Subscription;
import rx.functions.Action1;

public class OpenInAppMessagesUseCase implements IOpenInAppMessages {
    private final InboxMessageDataModel mInboxMessageFirebaseDataModelImpl;
    private final Dario mApplicationContext;
    private final InappPopUpPolicyManager inappPopUpPolicyManager;
    /**
     * Current message stream; replaced on each execute() and cancelled by finish().
     */
    private Subscription subscription;

    @Inject
    public OpenInAppMessagesUseCase(InboxMessageDataModel mInboxMessageFirebaseDataModelImpl, Dario mApplicationContext, InappPopUpPolicyManager inappPopUpPolicyManager) {
        this.mInboxMessageFirebaseDataModelImpl = mInboxMessageFirebaseDataModelImpl;
        this.mApplicationContext = mApplicationContext;
        this.inappPopUpPolicyManager = inappPopUpPolicyManager;
    }

    /**
     * Registered with this use case as owner, so finish() can remove it by owner and class. When a
     * popup's action is clicked, InAppPopupsController broadcasts this notification and the
     * message is marked as clicked.
     */
    private DarioNotificationObserver inAppActionObserver = new DarioNotificationObserver<InAppActionDarioNotification>(this, InAppActionDarioNotification.class) {
        @Override
        public void onNotify(InAppActionDarioNotification entity) {
            mInboxMessageFirebaseDataModelImpl.markMessageAsClicked(entity.getFirebaseMessageId());
        }
    };

    @Override
    public void execute() {
        Dario.getNotificationManager().registerObserver(inAppActionObserver);
        // Cancels any earlier stream first, so calling execute() twice leaves only one
        // subscription delivering messages.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = mInboxMessageFirebaseDataModelImpl.getMessageUpdatedFromUserForType("90")
                .filter(InboxMessageFilterUtils.onlyNewMessages())
                .subscribe(new Action1<InboxMsgHolder>() {
            @Override
            public void call(InboxMsgHolder msg) {
                // Without an application object the message is left untouched: it is neither
                // deleted nor marked read.
                if (mApplicationContext == null) {
                    return;
                }
                InboxMessageEntity firebaseMessage = msg.entity;
                // The message is deleted and marked read before the expiry check, so it is used up
                // whether or not it is shown.
                mInboxMessageFirebaseDataModelImpl.deleteItem(firebaseMessage);
                mInboxMessageFirebaseDataModelImpl.markMessageAsRead(firebaseMessage);
                // A null policy manager skips the expiry check, so every message goes on to open
                // its link. The check is based on the message's added value.
                if (inappPopUpPolicyManager != null && inappPopUpPolicyManager.isMessageExpired(firebaseMessage.added)) {
                    Log.d("InApp", "inAppMsg was not shown: it's expired");
                } else {
                    DarioUri darioUri = InAppUtils.createDarioUriFromInboxEntity(firebaseMessage);
                    Dario.getUriManager().performAction(darioUri);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Stream errors are only logged. After an error the subscription is over, and
                // nothing more arrives until execute() runs again.
                DarioUtils.logException("exception when trying to fetch deep link ", throwable);

            }
        });

    }

    @Override
    public void finish() {
        Log.d("InApp", "OpenInAppMessagesUseCase: finish");
        // The guard makes finish() harmless before execute() or when called twice.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        Dario.getNotificationManager().removeObserversForOwner(this, InAppActionDarioNotification.class);
    }
}
