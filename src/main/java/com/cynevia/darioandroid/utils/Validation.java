package com.cynevia.darioandroid.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.cynevia.darioandroid.utils.phone.UserPhoneCheckHelper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Checks of what users type in: email, password, name and phone number.
 */
public class Validation {

    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isEnteredEmailCorrect(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least six characters, no spaces. */
    public static boolean checkEnteredPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH && !password.contains(" ");
    }

    /** Letters, with spaces, hyphens, apostrophes and dots between the words. */
    public static boolean isNameValid(String name) {
        return name != null && name.trim().matches("\\p{L}[\\p{L} .'-]*");
    }

    /** A number in international form, with its country code. */
    public static boolean isPhoneNumberValid(String phone) {
        return isPhoneNumberValid(phone, null);
    }

    /** A number valid in the region (ISO country code), or in international form. */
    public static boolean isPhoneNumberValid(String phone, String regionCode) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(phone, regionCode == null ? null : regionCode.toUpperCase()));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /** An empty number passes where the region does not require one. */
    public static boolean isEnteredPhoneNumberCorrect_CheckMandatory(String phone, String regionCode) {
        if (TextUtils.isEmpty(phone)) {
            return !UserPhoneCheckHelper.isPhoneMandatoryForRegion();
        }
        return isPhoneNumberValid(phone, regionCode);
    }
}
