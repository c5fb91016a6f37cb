/*
 * Runs an SDK login activity that authenticates a client app against the API, authorizes its
 * permissions and returns the outcome to the caller. Launch extras supply app id, hash key,
 * secret, phone number and an optional external id, and clearState turns them into the first
 * screen. Later screens are added as fragments on one back stack, and the mode field tracks which
 * screen is current. Broadcasts caught by the inner receiver drive the flow: a completion
 * broadcast sends an authenticate request, phone and confirmation broadcasts push the verification
 * screen, and failures go to the current fragment. Successful responses store tokens in
 * LorvivelPreferences, save the app in AuthorizedAppsTable and start CommandService, and the
 * activity ends through finishWithSuccess or finishWithFailure, which both broadcast and set a
 * result before finishing.
 */
package com.lorvivel.dashboard.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.android.volley.Request;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.dashboard.fragment.login.BaseLoginFragment;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.lorvivel.sync.ServerConfig;
import com.lorvivel.sync.ServiceController;
import com.lorvivel.sync.CallTracer;
import com.lorvivel.sync.LocationPrefs;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.LoginView;
import com.lorvivel.sync.PhoneLoginFragment;
import com.lorvivel.sync.PermissionsFragment;
import com.lorvivel.sync.PhoneVerificationFragment;
import com.lorvivel.sync.AppAuthBody;
import com.lorvivel.sync.ApiResponse;
import com.lorvivel.sync.AuthorizedAppsTable;
import com.lorvivel.sync.ResponseListener;
import com.lorvivel.sync.RequestParams;
import com.lorvivel.sync.OAuthAuthenticateRequest;
import com.lorvivel.sync.OAuthAuthorizeRequest;

import java.util.ArrayList;
import java.util.List;

public class AppAuthenticationActivity extends AppCompatActivity implements LoginView {
    protected FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Screen state that back handling and clearState branch on; showFragment and isModeSupported
     * change it, and it starts at Init before any fragment is shown.
     */
    protected BaseLoginFragment.Mode mode = BaseLoginFragment.Mode.Init;
    /**
     * Permissions of the app being authorized. setAuthorizedApp makes this the same list object as
     * authorizedApp.mPermissions, and finishWithSuccess serializes it, so it must be set before
     * success.
     */
    ArrayList<Permission> permissions;
    /**
     * App record being authorized, null until setAuthorizedApp runs. Most response paths
     * dereference it, so it must be set before a completion broadcast or an authorize response
     * arrives.
     */
    AuthorizedAppData authorizedApp;
    // Handles the broadcasts sent during the login and authentication flow.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final AppAuthenticationActivity activity;
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE")) {
                activity = AppAuthenticationActivity.this;
                // The app id comes from authorizedApp, while secret, hash key and external id come
                // from the launch extras. Without a launch bundle the login ends with error 28.
                Bundle extras = activity.getIntent().getExtras();
                if (extras != null) {
                    AppAuthBody authBody = new AppAuthBody(activity.authorizedApp.mAppId, extras.getString("com.lorvivel.android.EXTRA_APP_SECRET"), extras.getString("com.lorvivel.android.EXTRA_APP_HASH_KEY"), "android", Permission.getPermissionArrayForAuthentication(activity.permissions), extras.getString("com.lorvivel.android.EXTRA_EXTERNAL_ID", null));
                    // Authenticate request posted to the configured API URL; its listener either
                    // completes the login or falls back to the authorize request in
                    // setPermissions.
                    new OAuthAuthenticateRequest(new RequestParams(activity, ServerConfig.getApiUrl(activity.getApplicationContext()), Request.Method.POST, new ResponseListener() {
                        @Override
                        public final void onResultSuccess(BaseResponseData data, Object originalBody) {
                            Logger.log(activity.getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AppAuthenticationActivity", "onUserLoggedIn()", "SUCCESS");
                            if (data instanceof ApiResponse) {
                                ApiResponse response = (ApiResponse) data;
                                // A response of another type, or one without data, is ignored and
                                // leaves the current screen in place.
                                if (response.data != null) {
                                    boolean weaveLoggedIn = false;
                                    // Without an SDK token the permissions still have to be authorized.
                                    if (TextUtils.isEmpty(response.data.sdkToken)) {
                                        activity.setPermissions(activity.authorizedApp.mPermissions);
                                        return;
                                    }
                                    // The access token is kept only when the app being authorized
                                    // is this app's own package; the user token is stored in every
                                    // case.
                                    if (!activity.isThirdPartyApp()) {
                                        LorvivelPreferences instance = LorvivelPreferences.getInstance(activity.getApplicationContext());
                                        instance.setAccessToken(response.data.sdkToken);
                                    }
                                    LorvivelPreferences.getInstance(activity.getApplicationContext()).setUserAuthToken(response.data.token);
                                    // Records the approved list on the app record before it is
                                    // saved to AuthorizedAppsTable.
                                    activity.authorizedApp.mPermissions = activity.permissions;
                                    AuthorizedAppsTable.getInstance();
                                    AuthorizedAppsTable.save(activity, activity.authorizedApp);
                                    Intent commandIntent = new Intent(activity, CommandService.class);
                                    commandIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 51);
                                    activity.startService(commandIntent);
                                    if (DeviceNetworkUtils.isWeaveInstalled(activity) && LorvivelPreferences.getInstance(activity).isWeaveLoggedIn()) {
                                        weaveLoggedIn = true;
                                    }
                                    // With Weave installed and logged in, the tokens and app id
                                    // are broadcast to LorvivelReceiver. Only a third-party app
                                    // finishes here; for this app's own package the activity waits
                                    // for an event-definition-done broadcast naming its package.
                                    if (weaveLoggedIn) {
                                        Intent completeIntent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP");
                                        completeIntent.putExtra("com.lorvivel.android.AUTHORIZED_APP", activity.authorizedApp.mPackageName);
                                        completeIntent.putExtra("com.lorvivel.android.EXTRA_TOKEN", response.data.token);
                                        completeIntent.putExtra("com.lorvivel.android.EXTRA_SDK_TOKEN", response.data.sdkToken);
                                        completeIntent.putExtra("com.lorvivel.android.EXTRA_APP_ID", activity.authorizedApp.mAppId);
                                        completeIntent.setPackage(activity.authorizedApp.mPackageName);
                                        completeIntent.setComponent(new ComponentName(activity, LorvivelReceiver.class));
                                        activity.sendBroadcast(completeIntent);
                                        if (activity.isThirdPartyApp()) {
                                            activity.finishWithSuccess();
                                        }
                                    } else if (!StateAlertManager.getInstance().openPermissionDialog(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
                                        activity.registerAppIfNeeded();
                                    }
                                }
                            }
                        }

                        @Override
                        public final void onResultError(String error, Object originalBody) {
                            Logger.log(activity.getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AppAuthenticationActivity", "onUserLoggedIn()", "FAILED: " + error);
                            // On failure, this app's own login retries through the authorize
                            // request, while a third-party login drops the access token and ends
                            // with error 2.
                            if (!activity.isThirdPartyApp()) {
                                activity.setPermissions(activity.authorizedApp.mPermissions);
                                return;
                            }
                            LorvivelPreferences.getInstance(activity.getApplicationContext()).setAccessToken(null);
                            activity.onError(2);
                        }
                    }), authBody).execute();
                    return;
                }
                // No launch bundle means the secret and hash key are unavailable, so the login
                // ends through onError with code 28.
                Logger.getInstance(activity).log(Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AppAuthenticationActivity", "onUserLoggedIn()", "Intent.getExtras return null - no Bundle is associated with this Activity - cannot complete login process.");
                SDKUtils.errorCodeToString(28);
                activity.onError(28);
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE")) {
                Bundle bundle = new Bundle();
                bundle.putString("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN", intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"));
                // The identifying token is passed to showConfirmPhone, which stores it under the
                // confirmation-token key of the new verification screen. hideFragmentProgress
                // first stops the spinner on the current screen, which must be a
                // BaseLoginFragment.
                AppAuthenticationActivity.this.hideFragmentProgress();
                AppAuthenticationActivity.this.showConfirmPhone(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"));
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION")) {
                // If the verification screen is already showing in ConfirmPhone mode, only its
                // token field is updated, so a second verification screen is not pushed. Any other
                // case stops the spinner and pushes a new verification screen.
                if (AppAuthenticationActivity.this.fragmentManager.findFragmentById(R.id.login_activity_fragments_container) instanceof PhoneVerificationFragment) {
                    BaseLoginFragment.Mode mode = AppAuthenticationActivity.this.mode;
                    if (mode == BaseLoginFragment.Mode.ConfirmPhone) {
                        ((PhoneVerificationFragment) AppAuthenticationActivity.this.fragmentManager.findFragmentById(R.id.login_activity_fragments_container)).confirmationToken = intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN");
                        return;
                    }
                }
                AppAuthenticationActivity.this.hideFragmentProgress();
                AppAuthenticationActivity.this.showConfirmPhone(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN"));
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE")) {
                activity = AppAuthenticationActivity.this;
                // Finishes only for the app this activity is authorizing. A broadcast naming
                // another package, or one arriving before authorizedApp is set, is ignored.
                if (activity.authorizedApp != null && activity.authorizedApp.mPackageName.equals(intent.getStringExtra("com.lorvivel.android.EXTRA_PACKAGE"))) {
                    AppAuthenticationActivity.this.finishWithSuccess();
                }
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED")) {
                activity = AppAuthenticationActivity.this;
                // Failure handling is left to the visible fragment; with an empty container the
                // broadcast is dropped.
                BaseLoginFragment fragment = (BaseLoginFragment) activity.fragmentManager.findFragmentById(R.id.login_activity_fragments_container);
                if (fragment != null) {
                    fragment.handleIntent(intent);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvivel_sdk_login_activity);
        if (getIntent() != null) {
            if (!DeviceNetworkUtils.isWeavePackage(this)) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Outside the Weave package the window becomes a bottom-anchored panel at full
                // width and 85% of the screen height; for example, a 2000-pixel-tall screen gives
                // 2000 × 0.85 = 1700 pixels.
                int windowHeight = (int) (((double) displayMetrics.heightPixels) * 0.85d);
                getWindow().getAttributes().gravity = Gravity.BOTTOM;
                getWindow().setLayout(displayMetrics.widthPixels, windowHeight);
            }
            IntentFilter intentFilter = new IntentFilter(new IntentFilter("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE"));
            intentFilter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED");
            intentFilter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE");
            intentFilter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION");
            intentFilter.addAction("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
            // Only this app's own SDK commands send these actions, so other apps may not reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this.receiver, intentFilter);
            }
            // The receiver is registered before clearState shows the first screen, so broadcasts
            // caused by that screen can be received.
            clearState();
            return;
        }
        // Reached only when there is no launch intent; the activity closes without calling
        // setResult, so the caller gets the default canceled result.
        Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.EXCEPTION, "AppAuthenticationActivity", "onCreate()", "Malformed Intent");
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BaseLoginFragment.Mode previousMode;
        // The current fragment's canProceed is called first and its return value is ignored; the
        // back-stack count then decides what back does.
        Fragment fragment = this.fragmentManager.findFragmentById(R.id.login_activity_fragments_container);
        if (fragment != null && (fragment instanceof BaseLoginFragment)) {
            ((BaseLoginFragment) fragment).canProceed();
        }
        // One entry means only the first screen is left, so back cancels the login with code 5.
        // With two entries in SDKChangePhone mode, the change screen is popped and a fresh phone
        // login screen is pushed with the launch phone number.
        if (this.fragmentManager.getBackStackEntryCount() > 0) {
            if (this.fragmentManager.getBackStackEntryCount() == 1) {
                CallTracer.getInstance();
                finishWithFailure(5);
            } else if (this.fragmentManager.getBackStackEntryCount() == 2 && this.mode == BaseLoginFragment.Mode.SDKChangePhone) {
                this.fragmentManager.popBackStackImmediate();
                Bundle bundle = new Bundle();
                bundle.putString("com.lorvivel.android.EXTRA_PHONE_NUMBER", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
                showFragment(new PhoneLoginFragment(), BaseLoginFragment.Mode.LoginPhone, bundle);
            } else {
                // Otherwise mode is stepped back by this table before one screen is popped. For
                // example, back from ConfirmPhone sets LoginPhone, and modes not listed keep their
                // value.
                switch (this.mode) {
                    case LoginPhone:
                        previousMode = BaseLoginFragment.Mode.SDKPermissionsScreen;
                        break;
                    case ConfirmPhone:
                        hasPhoneFragment();
                        previousMode = BaseLoginFragment.Mode.LoginPhone;
                        break;
                    case CreateAccount:
                        previousMode = BaseLoginFragment.Mode.SDKPermissionsScreen;
                        break;
                    case SDKChangePhone:
                        previousMode = BaseLoginFragment.Mode.LoginPhone;
                        break;
                    default:
                        previousMode = this.mode;
                        break;
                }
                this.mode = previousMode;
                this.fragmentManager.popBackStackImmediate();
            }
        } else {
            // An empty back stack falls through to the default back behavior.
            super.onBackPressed();
        }
    }

    @Override
    public final void onError(int errorCode) {
        CallTracer.getInstance();
        finishWithFailure(errorCode);
    }

    @Override
    public final void clearState() {
        // Branches are chosen by the ordinal position of mode, so reordering the Mode constants
        // changes which branch runs. Ordinal 3 reopens verification without a token, ordinal 0
        // builds the permissions screen, ordinal 5 pushes phone login, and any other ordinal does
        // nothing.
        switch (this.mode.ordinal()) {
            case 3:
                hideFragmentProgress();
                showConfirmPhone(null);
                return;
            case 0:
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    finish();
                    return;
                }
                String appId = extras.getString("com.lorvivel.android.EXTRA_APP_ID");
                String hashKey = extras.getString("com.lorvivel.android.EXTRA_APP_HASH_KEY");
                String appSecret = extras.getString("com.lorvivel.android.EXTRA_APP_SECRET");
                String phoneNumber = extras.getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");
                String externalId = extras.getString("com.lorvivel.android.EXTRA_EXTERNAL_ID", null);
                // App id, hash key, secret and phone number are all required. A missing or empty
                // value logs a malformed intent and closes the activity, while the external id is
                // copied only when it is non-empty.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(hashKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(phoneNumber)) {
                    Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.EXCEPTION, "AppAuthenticationActivity", "onCreate()", "Malformed Intent");
                    finish();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("com.lorvivel.android.EXTRA_APP_ID", appId);
                bundle.putString("com.lorvivel.android.EXTRA_APP_HASH_KEY", hashKey);
                bundle.putString("com.lorvivel.android.EXTRA_APP_SECRET", appSecret);
                bundle.putString("com.lorvivel.android.EXTRA_PHONE_NUMBER", phoneNumber);
                if (!TextUtils.isEmpty(externalId)) {
                    bundle.putString("com.lorvivel.android.EXTRA_EXTERNAL_ID", externalId);
                }
                showFragment(new PermissionsFragment(), BaseLoginFragment.Mode.SDKPermissionsScreen, bundle);
                return;
            case 5:
                // Follows the same steps as showFragment but sets no arguments, so the phone login
                // screen gets no launch values.
                BaseLoginFragment phoneLoginFragment = new PhoneLoginFragment();
                BaseLoginFragment.Mode loginPhoneMode = BaseLoginFragment.Mode.LoginPhone;
                FragmentTransaction beginTransaction = this.fragmentManager.beginTransaction();
                phoneLoginFragment.loginPresenter = this;
                beginTransaction.setCustomAnimations(R.anim.lorvivel_sdk_fade_in, R.anim.lorvivel_sdk_fade_out);
                beginTransaction.add(R.id.login_activity_fragments_container, phoneLoginFragment);
                beginTransaction.addToBackStack(null);
                beginTransaction.commitAllowingStateLoss();
                this.mode = loginPhoneMode;
                return;
            default:
                return;
        }
    }

    /**
     * Pushes a screen with add rather than replace, so earlier screens stay in the manager, where
     * getPhoneNumberFromFragment can still find them. Each call adds one back-stack entry that
     * onBackPressed counts. commitAllowingStateLoss lets network callbacks change screens after
     * state has been saved, at the cost of losing that change on restore.
     */
    private void showFragment(BaseLoginFragment baseLoginFragment, BaseLoginFragment.Mode newMode, Bundle bundle) {
        FragmentTransaction beginTransaction = this.fragmentManager.beginTransaction();
        baseLoginFragment.loginPresenter = this;
        baseLoginFragment.setArguments(bundle);
        beginTransaction.setCustomAnimations(R.anim.lorvivel_sdk_fade_in, R.anim.lorvivel_sdk_fade_out);
        beginTransaction.add(R.id.login_activity_fragments_container, baseLoginFragment);
        beginTransaction.addToBackStack(null);
        beginTransaction.commitAllowingStateLoss();
        this.mode = newMode;
    }

    /**
     * Returns the first non-empty getEmail value from any PhoneLoginFragment, scanning in the
     * manager's list order, or null when there is none. showConfirmPhone falls back to the launch
     * extras when it gets null.
     */
    private String getPhoneNumberFromFragment() {
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (!(fragments == null || fragments.isEmpty())) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof PhoneLoginFragment) {
                    String email = ((PhoneLoginFragment) fragments.get(i)).getEmail();
                    if (!TextUtils.isEmpty(email)) {
                        return email;
                    }
                }
            }
            return null;
        }
        return null;
    }

    private boolean hasPhoneFragment() {
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof PhoneLoginFragment) {
                fragments.get(i);
                return false;
            }
        }
        return false;
    }

    @Override
    public final boolean isModeSupported(BaseLoginFragment.Mode newMode) {
        if (this.mode == newMode) {
            return false;
        }
        this.mode = newMode;
        return true;
    }

    @Override
    public final BaseLoginFragment.Mode getMode() {
        return this.mode;
    }

    @Override
    public final void setPermissions(final ArrayList<Permission> approvedPermissions) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            AppAuthBody authBody = new AppAuthBody(extras.getString("com.lorvivel.android.EXTRA_APP_ID"), extras.getString("com.lorvivel.android.EXTRA_APP_SECRET"), extras.getString("com.lorvivel.android.EXTRA_APP_HASH_KEY"), "android", Permission.getPermissionArrayForAuthentication(approvedPermissions), extras.getString("com.lorvivel.android.EXTRA_EXTERNAL_ID", null));
            new OAuthAuthorizeRequest(new RequestParams(this, ServerConfig.getApiUrl(getApplicationContext()), Request.Method.POST, new ResponseListener() {
                @Override
                public final void onResultSuccess(BaseResponseData data, Object originalBody) {
                    Logger.log(AppAuthenticationActivity.this.getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AppAuthenticationActivity", "onPermissionsApprovedByUser()", "SUCCESS");
                    if (data instanceof ApiResponse) {
                        ApiResponse response = (ApiResponse) data;
                        // A response without data is ignored and leaves the current screen in
                        // place.
                        if (response.data != null) {
                            boolean weaveLoggedIn = false;
                            if (!AppAuthenticationActivity.this.isThirdPartyApp()) {
                                LorvivelPreferences.getInstance(AppAuthenticationActivity.this.getApplicationContext()).setAccessToken(response.data.sdkToken);
                            }
                            LorvivelPreferences.getInstance(AppAuthenticationActivity.this.getApplicationContext()).setUserAuthToken(response.data.token);
                            AppAuthenticationActivity.this.authorizedApp.mPermissions = AppAuthenticationActivity.this.permissions;
                            AuthorizedAppsTable.getInstance();
                            AuthorizedAppsTable.save(AppAuthenticationActivity.this, AppAuthenticationActivity.this.authorizedApp);
                            Intent commandIntent = new Intent(AppAuthenticationActivity.this, CommandService.class);
                            commandIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 51);
                            AppAuthenticationActivity.this.startService(commandIntent);
                            if (DeviceNetworkUtils.isWeaveInstalled(AppAuthenticationActivity.this) && LorvivelPreferences.getInstance(AppAuthenticationActivity.this).isWeaveLoggedIn()) {
                                weaveLoggedIn = true;
                            }
                            if (weaveLoggedIn) {
                                Intent completeIntent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP");
                                completeIntent.putExtra("com.lorvivel.android.AUTHORIZED_APP", AppAuthenticationActivity.this.authorizedApp.mPackageName);
                                completeIntent.putExtra("com.lorvivel.android.EXTRA_TOKEN", response.data.token);
                                completeIntent.putExtra("com.lorvivel.android.EXTRA_SDK_TOKEN", response.data.sdkToken);
                                completeIntent.putExtra("com.lorvivel.android.EXTRA_APP_ID", AppAuthenticationActivity.this.authorizedApp.mAppId);
                                completeIntent.setPackage(AppAuthenticationActivity.this.authorizedApp.mPackageName);
                                completeIntent.setComponent(new ComponentName(AppAuthenticationActivity.this, LorvivelReceiver.class));
                                AppAuthenticationActivity.this.sendBroadcast(completeIntent);
                                if (AppAuthenticationActivity.this.isThirdPartyApp()) {
                                    AppAuthenticationActivity.this.finishWithSuccess();
                                }
                            } else if (!StateAlertManager.getInstance().openPermissionDialog(AppAuthenticationActivity.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
                                AppAuthenticationActivity.this.registerAppIfNeeded();
                            }
                        }
                    }
                }

                @Override
                public final void onResultError(String error, Object originalBody) {
                    Logger.log(AppAuthenticationActivity.this.getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AppAuthenticationActivity", "onPermissionsApprovedByUser()", "FAILED: " + error);
                    // On failure the user token is always cleared, and the access token is cleared
                    // only for this app's own package.
                    LorvivelPreferences.getInstance(AppAuthenticationActivity.this.getApplicationContext()).setUserAuthToken(null);
                    if (!AppAuthenticationActivity.this.isThirdPartyApp()) {
                        LorvivelPreferences.getInstance(AppAuthenticationActivity.this.getApplicationContext()).setAccessToken(null);
                    }
                    BaseLoginFragment fragment = (BaseLoginFragment) AppAuthenticationActivity.this.fragmentManager.findFragmentById(R.id.login_activity_fragments_container);
                    // An access_token_missing error while the permissions screen is showing
                    // redisplays the approved permissions. Any other error, or that error on
                    // another screen, logs out through ServiceController and ends with code 2.
                    if (!error.equalsIgnoreCase("access_token_missing") || !(fragment instanceof PermissionsFragment)) {
                        ServiceController.getInstance();
                        ServiceController.logout(AppAuthenticationActivity.this);
                        AppAuthenticationActivity.this.onError(2);
                        return;
                    }
                    ((PermissionsFragment) fragment).showPermissions(approvedPermissions);
                }
            }), authBody).execute();
            return;
        }
        Logger.getInstance(this).log(Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AppAuthenticationActivity", "onPermissionsApprovedByUser()", "Intent.getExtras return null - no Bundle is associated with this Activity - cannot complete authentication process.");
    }

    @Override
    public final void setAuthorizedApp(AuthorizedAppData authorizedAppData) {
        // Keeps a reference to the app's own permissions list rather than a copy, so later edits
        // through either reference are shared.
        this.authorizedApp = authorizedAppData;
        this.permissions = authorizedAppData.mPermissions;
    }

    @Override
    public final AuthorizedAppData getAuthorizedApp() {
        return this.authorizedApp;
    }

    public final boolean isThirdPartyApp() {
        // True only when an app is set and its package differs from this application's package;
        // with no app set it is false.
        return this.authorizedApp != null && !this.authorizedApp.mPackageName.equals(getPackageName());
    }

    /**
     * Assumes the container holds a BaseLoginFragment; an empty container or another fragment type
     * throws.
     */
    protected final void hideFragmentProgress() {
        ((BaseLoginFragment) this.fragmentManager.findFragmentById(R.id.login_activity_fragments_container)).setLoading(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionNames, @NonNull int[] grantResults) {
        // Only request code 1789 is inspected. Each granted fine-location entry starts location
        // updates and clears the matching notification.
        if (requestCode == 1789) {
            for (int index = 0; index < permissionNames.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED && "android.permission.ACCESS_FINE_LOCATION".equals(permissionNames[index])) {
                    LocationPrefs.getInstance();
                    BasePriority.PriorityLevel level = BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY;
                    LocationPrefs.requestLocationUpdate(this);
                    StateAlertManager.getInstance().removeNotification(this, "android.permission.ACCESS_FINE_LOCATION");
                }
            }
        }
        // Runs for every request code and result, so a denied prompt still continues to
        // registration.
        registerAppIfNeeded();
        super.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
    }

    final void finishWithSuccess() {
        // The disabled-sensor notice is sent only for third-party apps.
        if (isThirdPartyApp()) {
            SensorsManager.getInstance().notifyDisabledSensors(getApplicationContext());
        }
        CallTracer.getInstance();
        CallTracer.getInstance();
        // Each permission is turned into a JSON string so the list can travel inside
        // AuthenticateData. This fails if setAuthorizedApp has not set the list.
        ArrayList<String> permissionsJson = new ArrayList<>();
        for (int i = 0; i < this.permissions.size(); i++) {
            permissionsJson.add(this.permissions.get(i).toJson().toString());
        }
        // The access token is the user token stored for this app id, paired with the stored user
        // id.
        AuthenticateData authenticateData = new AuthenticateData(LorvivelPreferences.getInstance(this).getUserAuthToken(this.authorizedApp.mAppId), LorvivelPreferences.getInstance(this).getLorvivelId(), permissionsJson);
        Intent intent = new Intent("com.lorvivel.android.SDK_PHONE_BASED_AUTHENTICATE_SUCCESSFUL");
        intent.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", authenticateData);
        // The in-app success broadcast is limited to this package. The caller instead gets a
        // separate result intent, addressed to LorvivelReceiver, that carries the token and user
        // id.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        Intent resultIntent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
        resultIntent.putExtra("com.lorvivel.android.EXTRA_TOKEN", authenticateData.getAccessToken());
        resultIntent.putExtra("com.lorvivel.android.EXTRA_USER_LORVIVEL_ID", authenticateData.getLorvivelUserId());
        resultIntent.setComponent(new ComponentName(this, LorvivelReceiver.class));
        // The login time is recorded before the OK result is set and the activity closes.
        LorvivelPreferences.getInstance(this).setLoginTime(System.currentTimeMillis());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    final void registerAppIfNeeded() {
        // Data sync is requested only for this app's own package and expects authorizedApp to be
        // set.
        if (!isThirdPartyApp()) {
            ServiceController.getInstance();
            ServiceController.requestDataSync(getApplicationContext(), this.authorizedApp.mAppId);
        }
    }

    protected final void showConfirmPhone(String token) {
        // The phone number comes from the phone login screen when that screen holds a value, and
        // otherwise from the launch extras. A null or empty token is left out, so the verification
        // screen opens without one.
        Bundle bundle = new Bundle();
        String phoneNumberFromFragment = getPhoneNumberFromFragment();
        if (TextUtils.isEmpty(phoneNumberFromFragment)) {
            phoneNumberFromFragment = getIntent().getExtras().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");
        }
        bundle.putString("com.lorvivel.android.EXTRA_PHONE_NUMBER", phoneNumberFromFragment);
        if (!TextUtils.isEmpty(token)) {
            bundle.putString("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", token);
        }
        showFragment(new PhoneVerificationFragment(), BaseLoginFragment.Mode.ConfirmPhone, bundle);
    }

    /**
     * Reports a failure in two ways: a broadcast that carries the code as SDK_AUTHENTICATE_DATA,
     * and an activity result set to the same code. For example, back on the last screen gives 5
     * and an API failure gives 2.
     */
    private void finishWithFailure(int resultCode) {
        CallTracer.getInstance();
        Intent intent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
        intent.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", resultCode);
        sendBroadcast(intent);
        setResult(resultCode);
        finish();
    }
}
