/*
 * A Dagger module that binds both in-app use case interfaces to their implementations in the user
 * scope. Each implementation is built from the inbox message data model, the application object
 * and the pop-up policy manager.
 */
package com.cynevia.darioandroid.inapp;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageDataModel;

import dagger.Module;
import dagger.Provides;

@Module
public class InappObjectProvider {

    @UserScope
    @Provides
    IOpenDeepLinkOnDemandUseCase providesOpenDeepLinkOnDemandUseCase(final InboxMessageDataModel inAppMessageDataModel, final Dario applicationContext,final InappPopUpPolicyManager inappPopUpPolicyManager) {
        return new OpenDeepLinkOnDemandUseCase(inAppMessageDataModel,applicationContext,inappPopUpPolicyManager);
    }

    @UserScope
    @Provides
    IOpenInAppMessages providesOpenInAppMessagesUseCase(final InboxMessageDataModel inAppMessageDataModel, final Dario applicationContext,final InappPopUpPolicyManager inappPopUpPolicyManager) {
        return new OpenInAppMessagesUseCase(inAppMessageDataModel,applicationContext,inappPopUpPolicyManager);
    }
}
