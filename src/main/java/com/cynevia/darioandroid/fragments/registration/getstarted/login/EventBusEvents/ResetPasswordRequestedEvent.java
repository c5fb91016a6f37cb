/*
 * Stateless marker type with no fields; only its class identity carries meaning.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents;

public final class ResetPasswordRequestedEvent {
}
