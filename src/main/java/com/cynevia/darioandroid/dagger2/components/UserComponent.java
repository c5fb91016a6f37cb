/*
 * Declares the per-user Dagger subcomponent, which owns the user-scoped objects for activation,
 * statistics, region lookup, inbox, food items, profile image, phone lock and in-app messages. It
 * is created through the Builder returned by the application component, so it also resolves all
 * application-level bindings.
 */
package com.cynevia.darioandroid.dagger2.components;

import com.cynevia.darioandroid.dagger2.modules.UserModule;
import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.carbs.carbsModuleProvider;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxObjectProvider;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceModule;
import com.cynevia.darioandroid.inapp.IOpenDeepLinkOnDemandUseCase;
import com.cynevia.darioandroid.inapp.IOpenInAppMessages;
import com.cynevia.darioandroid.inapp.InappObjectProvider;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.personalization.lorvivel.LorvivelRepoGateway;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementModule;
import com.cynevia.darioandroid.statistics.TimeBasedStatisticsManager;
import com.cynevia.darioandroid.user.activation.UserActivationRepo;
import com.cynevia.darioandroid.user.activation.UserActivationStateManager;
import com.cynevia.darioandroid.user.activation.UserActivationUseCaseProvider;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockProvider;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockState;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockUseCase;
import com.cynevia.darioandroid.user.repo_gateways.IKnowToGetTheUserRegionGateway;
import com.cynevia.darioandroid.user.repo_gateways.RepoGatewayProvider;
import com.cynevia.darioandroid.utils.avatar.IGetAndSetProfileImageUseCase;
import com.cynevia.darioandroid.utils.avatar.ProfileImageProvider;

import dagger.Subcomponent;

/**
 * Objects bound with UserScope are created once per UserComponent instance, so building a new
 * component gives a new set.
 */
@UserScope
@Subcomponent(modules = {
        UserModule.class,
        UserActivationUseCaseProvider.class,
        TimeBasedMeasurementModule.class,
        InsulinClearanceModule.class,
        RepoGatewayProvider.class,
        ProfileImageProvider.class,
        AndroidPhoneLockProvider.class,
        InboxObjectProvider.class,
        carbsModuleProvider.class,
        InappObjectProvider.class
})
public interface UserComponent {

    UserActivationRepo getUserActivationRepo();

    UserActivationStateManager getUserActivationManager();

    TimeBasedStatisticsManager getTimeBasedStatisticsManager();

    InsulinClearanceDurationModel getInsulinClearanceDurationModel();

    IKnowToGetTheUserRegionGateway getUserRegionRepoGateway();

    UserMetaDataHolder getUserMetaDataHolder();

    DBAdapter getUserDb();

    LorvivelRepoGateway getLorvivelGateway();

    IGetAndSetProfileImageUseCase getIGetAndAddProfileImageUseCase();

    AndroidPhoneLockState getAndroidPhonelockState();

    AndroidPhoneLockUseCase getAndroidPhonelock();

    inboxTabMvpContract.inboxTabInteractor getInboxModel();

    UserMembershipControl getUserMembershipControl();

    IGetAndAddFoodItemsUseCase getIGetAndAddFoodItemsUseCase();

    IOpenDeepLinkOnDemandUseCase getOpenDeepLinkOnDemandUseCase();

    IOpenInAppMessages getInAppMessagesUseCase();


    // Builder used by the parent component to create this subcomponent.
    @Subcomponent.Builder
    interface Builder {

        /**
         * UserModule has no no-argument constructor, so it has to be supplied here before build,
         * or Dagger's build throws IllegalStateException.
         */
        Builder sessionModule(UserModule module);

        UserComponent build();
    }
}
