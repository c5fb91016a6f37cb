/*
 * Shows a consent screen listing the permissions an app asks for. On view creation it reads the
 * app id and phone number from the arguments and requests the app's public metadata. It stores
 * that metadata in the login presenter as the authorized app, checks the package name and then
 * calls showPermissions. showPermissions displays at most three permissions plus a "+N more" link
 * that reveals the rest, and wires the approve button: with an active session the permissions go
 * to the presenter, otherwise the flow restarts through onReset or clearState. An authentication
 * failure reaching handleIntent in permissions-screen mode also leads to onReset.
 */
package com.lorvivel.sync;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.lorvivel.dashboard.fragment.login.BaseLoginFragment;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public final class PermissionsFragment extends BaseLoginFragment {
    /**
     * Adapter over the permissions list below; every change to that list is followed by
     * notifyDataSetChanged so the view matches.
     */
    private PermissionAdapter permissionAdapter;
    private TextView morePermissionsText;
    private ProgressBar progressBar;
    private String phoneNumber;

    /**
     * Backing list of the list view; it holds either the first three permissions or, after the
     * more link is tapped, all of them.
     */
    ArrayList<Permission> permissions = new ArrayList<>();
    private View approveLayout;
    String appId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a themed context makes the views use LorvivelTheme whatever the host
        // activity's theme is. With a null root, layout params on the layout's root tag are not
        // applied.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), R.style.LorvivelTheme);
        return inflater.cloneInContext(themeWrapper)
                .inflate(R.layout.lorvivel_sdk_permissions_fragment, null);
    }

    @Override
    public boolean canProceed() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.permissions_progress);
        morePermissionsText = (TextView) view.findViewById(R.id.open_more_permissions);
        approveLayout = view.findViewById(R.id.approve_layout);

        ListView permissionsList = (ListView) view.findViewById(R.id.permissions_list);
        permissionAdapter = new PermissionAdapter(getContext(), R.layout.lorvivel_sdk_permission_description_item, permissions);

        permissionsList.setAdapter(permissionAdapter);
        morePermissionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link hides itself, and showPermissions only trims and refills the list while
                // this link is visible.
                morePermissionsText.setVisibility(View.GONE);

                // present all permissions
                permissions.clear();
                permissionAdapter.notifyDataSetChanged();

                permissions.addAll(loginPresenter.getAuthorizedApp().mPermissions);
                permissionAdapter.notifyDataSetChanged();

                CallTracer.trace(); getActivity();
            }
        });

        // Both values come from the arguments bundle, which must be non-null here; the phone
        // number later decides whether approving without a session clears state or restarts phone
        // login.
        appId = getArguments().getString("com.lorvivel.android.EXTRA_APP_ID");
        phoneNumber = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");

        ((TextView) view.findViewById(R.id.authentication_main_button)).setText(
                getContext().getString(R.string.lorvivel_sdk_permissions_approve)
        );

        // The progress bar stays visible until the metadata request answers; both callbacks hide
        // it.
        setLoading(true);
        // load the application metadata and verify the package name before showing the permissions
        new PublicApplicationRequest(new RequestParams(getActivity(), ServerConfig.getApiUrl(getContext()), Request.Method.GET, new ResponseListener() {
            @Override
            public void onResultSuccess(BaseResponseData data, Object o) {
                // The fragment may be detached or its view destroyed before the response arrives;
                // the result is then dropped rather than touching views.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                Logger.log(getContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                        "PermissionsFragment", "getApplicationMetadata()", "SUCCESS");
                setLoading(false);
                // The cast assumes this request always delivers AppDetails.
                AppDetails metadata = (AppDetails) data;
                // From here on the presenter holds the app's name, id, icon URL, package name, key
                // and full permission list; showPermissions and the more link both read from it.
                loginPresenter.setAuthorizedApp(new AuthorizedAppData(metadata.name, appId, metadata.imageUrl,
                        metadata.getAndroidLink(), metadata.getAndroidKey(), metadata.permissions));
                // The running package must match the one returned for this app id;
                // "com.lorvivel.weave" is exempt. On a mismatch, error 6 is reported and the
                // permissions are never shown.
                if (!getActivity().getPackageName().equals(metadata.getAndroidLink())
                        && !"com.lorvivel.weave".equals(getActivity().getPackageName())) {
                    new StringBuilder("Can't authenticate with ExampleCo since the current package name : '")
                            .append(getActivity().getPackageName())
                            .append("' does NOT match the package you've specified on the ExampleCo dev site : '").append(metadata.getAndroidLink())
                            .append("'.    Go to https://dev.exampleco.example/console/apps, to your application, and change 'Application Package Name' under 'TECH INFO' to : '")
                            .append(getActivity().getPackageName()).append("'");
                    loginPresenter.onError(6);
                    return;
                }
                // Passes the full list, which the approve click hands to setPermissions, while
                // only the trimmed list is displayed.
                showPermissions(loginPresenter.getAuthorizedApp().mPermissions);
            }

            @Override
            public void onResultError(String error, Object originalBody) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                Logger.log(getContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                        "PermissionsFragment", "getApplicationMetadata()", "FAILED: " + error);
                setLoading(false);
                // A failed request reports error 2, and only when a presenter is set.
                if (loginPresenter != null) {
                    loginPresenter.onError(2);
                }
            }
        }), appId).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables approve on every resume, because an approve click disables it and nothing
        // else turns it back on.
        approveLayout.setEnabled(true);
    }

    /**
     * permissionList is the complete set sent to the presenter on approval, however many of its
     * entries are displayed.
     */
    public void showPermissions(final ArrayList<Permission> permissionList) {
        loadAppIcon();

        final TextView titleView = (TextView) getView().findViewById(R.id.fragment_present_message_spitter_message_title_view);
        // Title is the app name followed by the "be able to" string.
        String permissionsTitle = this.loginPresenter.getAuthorizedApp().mName + " " + getString(R.string.lorvivel_sdk_permissions_be_able_to);
        titleView.setText(permissionsTitle);


        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start the flow twice; onResume turns it
                // back on.
                approveLayout.setEnabled(false);
                // With an active session the permissions are submitted under a loader; without
                // one, an empty phone number clears the presenter state and a known number goes
                // through onReset.
                if (BroadcastHelper.hasActiveSession(getActivity())){
                    setLoading(true);
                    loginPresenter.setPermissions(permissionList);
                }
                else {

                    if (TextUtils.isEmpty(phoneNumber)) {
                        loginPresenter.clearState();

                    } else {

                        onReset();
                    }
                }
            }
        });

        // Clears what was shown before so repeated calls do not append duplicates.
        if (!permissions.isEmpty()) {
            permissions.clear();
            permissionAdapter.notifyDataSetChanged();
        }

        if (morePermissionsText.getVisibility() == View.VISIBLE) {
            ArrayList<Permission> allPermissions = this.loginPresenter.getAuthorizedApp().mPermissions;

            if (allPermissions != null && !allPermissions.isEmpty()) { // there are permissions
                // Example: with 5 permissions the first 3 are shown and the link reads "+2"
                // followed by the more string; with 3 or fewer all are shown and the link hides.
                if (allPermissions.size() > 3) {
                    // Add the first 3 permissions
                    for (int i = 0; i < 3; i++) {
                        permissions.add(allPermissions.get(i));
                    }

                    int differenceBetweenLists = allPermissions.size() - 3;
                    morePermissionsText.setText("+" + differenceBetweenLists + " " + getString(R.string.lorvivel_sdk_permissions_more));

                } else {
                    permissions.addAll(allPermissions);
                    morePermissionsText.setVisibility(View.GONE);
                }

            } else { // no permissions
                // A null or empty list adds nothing and hides the link.
                morePermissionsText.setVisibility(View.GONE);
            }

        }

        permissionAdapter.notifyDataSetChanged();

        CallTracer.trace(); getContext();
    }

    @Override
    public void onReset() {
        // If createPhoneIntent returns null, nothing else happens.
        final Intent intent = createPhoneIntent(phoneNumber);
        if (intent == null) {
            return;
        }

        // CreateAccount starts the intent as a service with loading on; the permissions-screen and
        // phone-login modes resend the phone number, or clear state if there is none; any other
        // mode does nothing.
        if (loginPresenter.getMode() == Mode.CreateAccount) {

            CallTracer.trace(); getActivity();
            setLoading(true);
            CallTracer.trace(); getActivity();

            // The service start is skipped when the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                getActivity().startService(intent);
            }
        } else if (loginPresenter.getMode() == Mode.SDKPermissionsScreen || loginPresenter.getMode() == Mode.LoginPhone) {

            if (TextUtils.isEmpty(phoneNumber)) {

                loginPresenter.clearState();

            } else {
                setLoading(true);

                CallTracer.trace(); getActivity();
                setLoading(true);
                CallTracer.trace(); getActivity();

                sendPhoneNumber(phoneNumber);
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // An authentication failure on the permissions screen calls isModeSupported with
        // CreateAccount and restarts through onReset; the superclass never sees this intent.
        if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED") && loginPresenter.getMode() == Mode.SDKPermissionsScreen){

            loginPresenter.isModeSupported(Mode.CreateAccount);

            CallTracer.trace(); getActivity();

            onReset();
            return;
        }

        // Every other intent goes to the superclass first, then isModeSupported is called with
        // SDKPermissionsScreen and the presenter state is cleared.
        super.handleIntent(intent);

        loginPresenter.isModeSupported(Mode.SDKPermissionsScreen);

        loginPresenter.clearState();


    }

    @Override
    public void setLoading(boolean loading) {
        // Only the progress bar changes; the approve button is left as it is, so the approve click
        // disables it itself.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
