/*
 * Contract for running activation for one meter and for cancelling a running attempt; results come
 * back through the callback passed to execute.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.glucometer.GlucometerMetaDataHolderInterface;

public interface UserActivationUseCase {
    void execute(Callback userActivationResponseCallback, GlucometerMetaDataHolderInterface gmdhi);

    void stop();
}
