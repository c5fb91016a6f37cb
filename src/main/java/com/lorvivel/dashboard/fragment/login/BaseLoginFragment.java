/*
 * Base for login-flow fragments, holding a LoginView presenter that supplies the current mode and
 * the authorized app. Subclasses report loading and readiness. Phone numbers go to CommandService
 * either directly as command 1 or as a command-2 intent the caller starts. The presenter must be
 * set before getScreenName or loadAppIcon is called, and loadAppIcon also needs the fragment's
 * view.
 */
package com.lorvivel.dashboard.fragment.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.LoginView;

public abstract class BaseLoginFragment extends Fragment {

    public enum Mode {
        Init,
        Welcome,
        LoginPhone,
        CreateAccount,
        ConfirmPhone,
        SDKPermissionsScreen,
        SDKSuccess,
        SDKChangePhone
    }

    public LoginView loginPresenter;

    public abstract void setLoading(boolean loading);

    public abstract boolean canProceed();

    /**
     * The default handling only clears the loading state; subclasses extend this to read the
     * intent.
     */
    public void handleIntent(Intent intent) {
        setLoading(false);
    }

    public void onReset() {

    }

    /**
     * Starts CommandService right away with command 1 and the number, without checking whether it
     * is empty.
     */
    public final void sendPhoneNumber(String phoneNumber) {
        Intent i = new Intent(getActivity(), CommandService.class);
        i.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phoneNumber);
        i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 1);
        getActivity().startService(i);
    }

    /**
     * Builds but does not start a command-2 intent; an empty or null number clears loading and
     * returns null, so callers must check the result.
     */
    public final Intent createPhoneIntent(String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) {
            setLoading(false);
            return null;
        }

        Intent i = new Intent(getActivity(), CommandService.class);
        i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 2);
        i.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phoneNumber);
        return i;

    }

    /**
     * Only LoginPhone counts as signing in; every other mode reports the sign-up screen name.
     */
    public final String getScreenName() {
        if (loginPresenter.getMode() == Mode.LoginPhone) {
            return "Sign in Screen";
        } else {
            return "Sign up Screen";
        }
    }

    /**
     * Loads the authorized app's image URL into the app_icon view.
     */
    public void loadAppIcon() {
        final CircleImageView appIconImageView = (CircleImageView) getView().findViewById(R.id.app_icon);
        DeviceNetworkUtils.loadImage(appIconImageView, loginPresenter.getAuthorizedApp().mImageUrl);
    }

}
