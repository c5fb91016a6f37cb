/*
 * Dagger module that wires the inbox tab's data and domain layers in UserScope. A Firebase-backed
 * InboxMessageDataModel is built from the FirebaseDatabaseManager, and that model is handed to an
 * InboxMessageInteractor exposed as the tab's interactor contract.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMessageInteractor;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;

import dagger.Provides;

@dagger.Module
public class InboxObjectProvider {


    @Provides
    @UserScope
    InboxMessageDataModel providesInAppMessageDataModel(FirebaseDatabaseManager fbManager) {
        return new InboxMessageFirebaseDataModelImpl(fbManager);
    }

    @Provides
    @UserScope
    inboxTabMvpContract.inboxTabInteractor providesInAppMessageInteractor(InboxMessageDataModel fbInboxManager) {
        return new InboxMessageInteractor(fbInboxManager);
    }

}
