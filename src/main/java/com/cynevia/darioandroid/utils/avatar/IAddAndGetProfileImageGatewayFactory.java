package com.cynevia.darioandroid.utils.avatar;

import com.cynevia.darioandroid.Dario;

public class IAddAndGetProfileImageGatewayFactory {

    /**
     * returns the profile image use case provided by the current user component.
     */
    public static IGetAndSetProfileImageUseCase getNewProfileImageUseCase() {
        // Returns whatever the current user component supplies, so a user component must exist
        // when this is called.
        return Dario.getInstance().getAppComponent().getUserStateManager().getUserComponent().getIGetAndAddProfileImageUseCase();
    }
}
