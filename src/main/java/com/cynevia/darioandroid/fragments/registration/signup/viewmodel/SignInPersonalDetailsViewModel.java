package com.cynevia.darioandroid.fragments.registration.signup.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginData;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginMethods;
import com.cynevia.darioandroid.utils.DarioUtils;

/**
 * Collects name, phone, region, diabetes type, email and password for the second sign-up page, and
 * onCreateButtonClicked packs them into LoginData for the paging listener. The email and password
 * go through the same validation handler as the first page, but this model only stores and reads
 * them back.
 */
public class SignInPersonalDetailsViewModel extends AbstractSignInViewModel
{
    /**
     * Declared as MutableLiveData, though the instance is validated; its flag is never changed
     * here, so it stays true.
     */
    private MutableLiveData<String> mUserName = new ValidatedMutableLiveData<>();
    private String phoneNumber;
    private RegionInfo regionInfo;

    private String diabetesTypeInDataBaseFormat;
    private final EmailPasswordValidationHandler emailPasswordHandler = new EmailPasswordValidationHandler();

    public MutableLiveData<String> getUserName()
    {
        return mUserName;
    }

    public void setUserName(String userName)
    {
        mUserName.setValue(userName);
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Requires setRegionInfo to have been called, because regionInfo is dereferenced without a
     * check.
     */
    public String getFullPhoneNumber()
    {
        return regionInfo.getPhonePrefix() + phoneNumber;
    }

    public void onCreateButtonClicked()
    {
        // An empty or null phone is sent as "" and never parsed.
        String phoneNumber = TextUtils.isEmpty(this.phoneNumber) ? "" : formatPhoneNumber(this.phoneNumber);
        LoginData loginData =
                LoginData.builder().setMethod(LoginMethods.EMAIL_LOGIN)
                        .setEmail(getEmailAddress())
                        .setPassword(getPassword())
                        .setName(getUserName().getValue())
                        .setDiabetesType(diabetesTypeInDataBaseFormat)
                        .setPhoneNumber(phoneNumber).build();
        // With no listener attached, the built data is dropped.
        if (mSignUpPagingHandler != null)
        {
            mSignUpPagingHandler.goToCreateAccount(loginData);
        }
    }

    /**
     * Prepends the region prefix, then parses with the region key. For prefix "+1", phone
     * "2025550123" and key "US", INTERNATIONAL format gives "+1 202-555-0123".
     */
    private String formatPhoneNumber(String phone)
    {
        String prefix = null;
        if (regionInfo != null)
        {
            prefix = regionInfo.getPhonePrefix();
        }
        if (prefix != null)
        {
            phone = prefix + phone;
        }

        String formatted = phone;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try
        {
            Phonenumber.PhoneNumber phn = phoneUtil.parse(phone, regionInfo.getRegionKey());
            formatted = phoneUtil.format(phn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
        catch (NumberParseException npe)
        {
            // On a parse failure the prefixed, unformatted string is returned.
            DarioUtils.logE("problem while formatting PhoneNumber " + phone);
        }
        return formatted;
    }

    public void setRegionInfo(RegionInfo regionInfo)
    {
        this.regionInfo = regionInfo;
    }

    public RegionInfo getRegionInfo()
    {
        return regionInfo;
    }

    public void setEmailAddress(String email)
    {
        emailPasswordHandler.setEmail(email);
    }

    public String getEmailAddress()
    {
        return emailPasswordHandler.getEmail().getValue();
    }

    public void setPassword(String password)
    {
        emailPasswordHandler.setPassword(password);
    }

    public String getPassword()
    {
        return emailPasswordHandler.getPassword().getValue();
    }

    public void setDiabetesTypeInDataBaseFormat(String diabetesTypeInDataBaseFormat)
    {
        this.diabetesTypeInDataBaseFormat = diabetesTypeInDataBaseFormat;
    }
}
