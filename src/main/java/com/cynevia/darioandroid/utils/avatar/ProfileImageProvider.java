/*
 * Dagger module that binds the profile image gateway to the Firebase-backed implementation, one
 * per user scope, and wraps it in a use case.
 */
package com.cynevia.darioandroid.utils.avatar;

import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;

import dagger.Provides;

@dagger.Module
public class ProfileImageProvider {

    @Provides
    IGetAndSetProfileImageUseCase providesIGetAndSetProfileImageUseCase(IAddAndGetProfileImageGateway providedAddAndGetProfileImageGateway) {
        // Unscoped, so each injection builds a separate use case with its own subject and
        // subscriber count, all sharing the user-scoped gateway.
        return new AddAndGetProfileImageUseCaseImpl(providedAddAndGetProfileImageGateway);
    }

    @Provides
    @UserScope
    IAddAndGetProfileImageGateway providesIAddAndGetProfileImageGateway(FirebaseDatabaseManager firebaseDatabaseManager) {
        IAddAndGetProfileImageGateway addAndGetProfileImageGateway;
        addAndGetProfileImageGateway = new AddAndGetProfileImageGatewayFromFirebase(firebaseDatabaseManager);
        return addAndGetProfileImageGateway;
    }
}
