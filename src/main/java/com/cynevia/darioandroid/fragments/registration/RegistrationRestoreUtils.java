/*
 * Keeps one interrupted registration in the app preferences as Gson JSON of a RegisterInfo, so
 * that LoginActivity can resend it on a later launch. Writing null clears it. Reading returns null
 * for malformed JSON, and a session counts as usable only when both email and password are
 * non-empty.
 */
package com.cynevia.darioandroid.fragments.registration;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.RegisterInfo;

public class RegistrationRestoreUtils {
    public static boolean isInterruptedRegistrationSessionExist() {
        return Dario.getInstance().getPreferences().isInterruptedRegistrationSessionExist();
    }

    /**
     * Returns false when nothing is stored, when the JSON cannot be parsed, or when email or
     * password is empty.
     */
    public static boolean isValidInterruptedRegistrationSessionExist() {
        return isRegistrationInfoValid(getInterruptedRegistrationSession());
    }

    public static void setInterruptedRegistrationSession(RegisterInfo registerInfo) {
        // A null RegisterInfo stores a null string, which is how swapToWelcomeActivity clears the
        // session.
        String registerInfoJson = null;
        if (registerInfo != null) {
            registerInfoJson = new GsonBuilder().create().toJson(registerInfo);
        }
        Dario.getInstance().getPreferences().setInterruptedRegistrationSession(registerInfoJson);
    }

    public static RegisterInfo getInterruptedRegistrationSession() {
        String registerInfoJson = Dario.getInstance().getPreferences().getInterruptedRegistrationSession();
        try {
            return new GsonBuilder().create().fromJson(registerInfoJson, RegisterInfo.class);
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    public static boolean isRegistrationInfoValid(RegisterInfo registerInfo) {
        return registerInfo != null &&
                !TextUtils.isEmpty(registerInfo.getEmail()) &&
                !TextUtils.isEmpty(registerInfo.getPassword());
    }
}
