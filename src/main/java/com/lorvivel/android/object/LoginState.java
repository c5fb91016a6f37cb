package com.lorvivel.android.object;

/**
 * The next step a login response asks for.
 */
public enum LoginState {
    NotDefined,
    Normal,
    IdentifyPhone,
    PhoneConfirmation
}
