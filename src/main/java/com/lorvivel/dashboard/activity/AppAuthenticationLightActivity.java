/*
 * Runs a phone-number sign-in for the hosting app inside a dialog and reports the outcome through
 * the activity result and broadcasts. onCreate checks the launching Intent, builds the dialog and
 * registers receivers. It then fetches the app's public metadata and its permission list, and
 * fills appData and permissions from the callbacks. When a valid phone number came with the
 * Intent, authenticate runs on its own once loading ends; otherwise the dialog is shown for entry.
 * A registration reply carrying a confirmation token switches the dialog to 4-digit code entry,
 * and the code is typed or taken from an incoming SMS. Token replies go to onSdkToken, and the
 * activity ends with RESULT_OK only when authReceiver sees the event-definition broadcast for this
 * app's package; every failure path goes through finishWithFailure.
 */
package com.lorvivel.dashboard.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.dashboard.view.widget.RobotoLightTextView;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.lorvivel.sync.AppDetails;
import com.lorvivel.sync.AuthCodeBody;
import com.lorvivel.sync.AuthorizedAppsTable;
import com.lorvivel.sync.CallTracer;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.GetPermissionsRequestExecutor;
import com.lorvivel.sync.LocationPrefs;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.PhoneConfirmationRequest;
import com.lorvivel.sync.PublicApplicationRequest;
import com.lorvivel.sync.RequestParams;
import com.lorvivel.sync.ResponseListener;
import com.lorvivel.sync.ServerConfig;
import com.lorvivel.sync.ServiceController;
import com.lorvivel.sync.TokenResponse;
import com.lorvivel.sync.UserCreateRequest;
import com.lorvivel.sync.UserRegistrationBody;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AppAuthenticationLightActivity extends Activity {

    /**
     * Wraps phoneNumberInput and shows validation and server errors. The same field holds the
     * phone number first and the SMS code after onPendingConfirmation.
     */
    TextInputLayout phoneNumberLayout;
    EditText phoneNumberInput;
    TextSwitcher linkSwitcher;
    AlertDialog dialog;
    /**
     * Stays null until a registration reply carries a phone confirmation token. smsReceiver checks
     * it to decide between submitting a code at once and deferring it through smsCodePending.
     */
    String confirmationToken = null;
    String appId;
    /**
     * Stays null until both the metadata and the permission requests succeed. authReceiver ignores
     * every broadcast while it is null. permissions is set just before it in the same callback, so
     * a non-null appData means permissions is filled too.
     */
    AuthorizedAppData appData;

    ArrayList<Permission> permissions;
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Of the two actions registered for this receiver, only event-definition-done does any
            // work, and only for the package recorded in appData. Broadcasts for other apps, and
            // broadcasts that arrive before the metadata has loaded, fall through.
            if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE") && AppAuthenticationLightActivity.this.appData != null &&
                    AppAuthenticationLightActivity.this.appData.mPackageName.equals(intent.getStringExtra("com.lorvivel.android.EXTRA_PACKAGE"))) {
                final AppAuthenticationLightActivity appAuthenticationLightActivity = AppAuthenticationLightActivity.this;
                // Each Permission is serialized to its JSON string so the list can travel inside
                // AuthenticateData.
                ArrayList<String> perms = new ArrayList<>();
                for (int i = 0; i < appAuthenticationLightActivity.permissions.size(); i++) {
                    perms.add(appAuthenticationLightActivity.permissions.get(i).toJson().toString());
                }
                AuthenticateData authenticateData = new AuthenticateData(LorvivelPreferences.getInstance(appAuthenticationLightActivity).getUserAuthToken(appAuthenticationLightActivity.appData.mAppId),
                        LorvivelPreferences.getInstance(appAuthenticationLightActivity).getLorvivelId(), perms);

                Intent authenticateSuccessfulIntent = new Intent("com.lorvivel.android.SDK_PHONE_BASED_AUTHENTICATE_SUCCESSFUL");
                // setPackage limits delivery of the success broadcast to receivers inside this
                // app's own package.
                authenticateSuccessfulIntent.setPackage(appAuthenticationLightActivity.getPackageName());
                authenticateSuccessfulIntent.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", authenticateData);
                appAuthenticationLightActivity.sendBroadcast(authenticateSuccessfulIntent);

                Intent authenticateSuccessfulIntentCallback = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
                authenticateSuccessfulIntentCallback.putExtra("com.lorvivel.android.EXTRA_TOKEN", authenticateData.getAccessToken());
                authenticateSuccessfulIntentCallback.putExtra("com.lorvivel.android.EXTRA_USER_LORVIVEL_ID", authenticateData.getLorvivelUserId());
                // The result Intent names LorvivelReceiver as its component and carries the access
                // token and user id copied out of authenticateData. The login time is stored
                // before the activity finishes.
                authenticateSuccessfulIntentCallback.setComponent(new ComponentName(appAuthenticationLightActivity, LorvivelReceiver.class));
                LorvivelPreferences.getInstance(appAuthenticationLightActivity).setLoginTime(System.currentTimeMillis());
                appAuthenticationLightActivity.setResult(Activity.RESULT_OK, authenticateSuccessfulIntentCallback);
                appAuthenticationLightActivity.finish();
            }
        }
    };

    private ProgressBar progressBar;

    /**
     * Picks up the SMS verification code without the user typing it. Registration happens only on
     * KitKat and later with RECEIVE_SMS granted, because
     * Telephony.Sms.Intents.getMessagesFromIntent needs that API level.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            SmsMessage[] messages;
            int count;
            int index;
            String sms;
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                count = messages.length;
                for (index = 0; index < count; index++) {
                    sms = messages[index].getMessageBody();
                    // Only SMS mentioning "lorvivel" are scanned for a 4-digit verification code
                    String code = "";
                    if (!(sms == null || sms.length() == 0 || !sms.toLowerCase().contains("lorvivel"))) {
                        // Every non-digit run is stripped, so "Your lorvivel code: 1234" becomes
                        // "1234". "lorvivel code 1234, valid 10 min" becomes "123410", which the
                        // length check below rejects.
                        code = sms.replaceAll("[^0-9]+", "");
                    }
                    if (!TextUtils.isEmpty(code) && code.length() == 4) {
                        AppAuthenticationLightActivity.this.phoneNumberInput.setText(code);
                        CallTracer.trace();
                        // A code can arrive before the registration reply has supplied
                        // confirmationToken. In that case it is only flagged, and the success
                        // handler in authenticate sends it once the token is stored.
                        if (AppAuthenticationLightActivity.this.confirmationToken != null) {
                            AppAuthenticationLightActivity.this.sendCodeConfirmation();
                        } else {
                            AppAuthenticationLightActivity.this.smsCodePending = true;
                        }
                    }
                }
            }
        }
    };

    /**
     * Set when an SMS code arrives before confirmationToken exists. The registration success
     * handler reads it and clears it after sending.
     */
    boolean smsCodePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // Both the app id and the phone number extras are required, even when the phone number
            // is empty. A missing extra ends the activity before any view or receiver is set up.
            if (intent == null || !intent.hasExtra("com.lorvivel.android.EXTRA_APP_ID") || !intent.hasExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER")) {
                Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.EXCEPTION, "AppAuthenticationLightActivity", "onCreate()", "Malformed Intent");
                finish();
                return;
            }
            appId = intent.getExtras().getString("com.lorvivel.android.EXTRA_APP_ID");
            final AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.LorvivelAlertDialogCustom);
            View view = LayoutInflater.from(this).inflate(R.layout.lorvivel_sdk_custom_dialog, null);
            b.setView(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            phoneNumberInput = (EditText) view.findViewById(R.id.phone_number);
            phoneNumberLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout_phone_number);
            linkSwitcher = (TextSwitcher) view.findViewById(R.id.switcher_link);
            linkSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.lorvivel_sdk_fade_in_long));
            linkSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.lorvivel_sdk_fade_out_long));
            linkSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public final View makeView() {
                    return new RobotoLightTextView(AppAuthenticationLightActivity.this);
                }
            });
            // The opening prompt is formatted with the hosting app's label from its
            // ApplicationInfo.
            linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_message, this.getApplicationInfo().loadLabel(this.getPackageManager()).toString()));

            // This listener does nothing. The buttons are declared through the builder only so
            // they exist; the real handlers are attached to the button views after show. Replacing
            // the view listener stops AlertDialog from dismissing itself on click.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {

                }
            };

            b.setCancelable(false).setPositiveButton(getString(R.string.lorvivel_sdk_link_my_phone), listener).setNegativeButton(getString(R.string.lorvivel_sdk_dialog_cancel), listener);

            dialog = b.create();
            // phoneNum decides two things: whether the field is prefilled, and, further down,
            // whether the dialog is shown at all. It has effect only when it is non-empty and
            // PhoneNumberUtils accepts it as a global number.
            String phoneNum = getIntent().getExtras().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");
            if (!TextUtils.isEmpty(phoneNum) && PhoneNumberUtils.isGlobalPhoneNumber(phoneNum)) {
                phoneNumberInput.setText(phoneNum);
            }
            IntentFilter filter = new IntentFilter(new IntentFilter("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE"));
            filter.addAction("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");

            // Only this app's own SDK commands send these actions, so other apps may not reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(authReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(authReceiver, filter);
            }
            // Loads the app's public metadata with a GET keyed by appId, then chains a permission
            // fetch for the same id. Either failure ends the activity with status 2.
            new PublicApplicationRequest(new RequestParams(this, ServerConfig.getApiUrl(getApplicationContext()), Request.Method.GET, new ResponseListener() {
                @Override
                public final void onResultSuccess(BaseResponseData baseResponseData, Object requestParam) {
                    Logger.log(AppAuthenticationLightActivity.this.getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                            Logger.Type.CALLBACK, "AppAuthenticationLightActivity", "getAppMetadata()", "SUCCESS");
                    final AppDetails appDetails = (AppDetails) baseResponseData;
                    new GetPermissionsRequestExecutor(AppAuthenticationLightActivity.this).fetchPermissions(
                            AppAuthenticationLightActivity.this.getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_ID"),
                            new GetPermissionsRequestCallbacks() {
                                @Override
                                public final void onSuccess(List<Permission> permissionList) throws RemoteException {
                                    AppAuthenticationLightActivity.this.permissions = new ArrayList<Permission>(permissionList);
                                    AppAuthenticationLightActivity.this.appData = new AuthorizedAppData(appDetails.name, AppAuthenticationLightActivity.this.appId, appDetails.imageUrl, appDetails.getAndroidLink(), appDetails.getAndroidKey(), appDetails.permissions);
                                    AuthorizedAppsTable.getInstance();
                                    AuthorizedAppsTable.save(AppAuthenticationLightActivity.this, AppAuthenticationLightActivity.this.appData);
                                    // The running package must equal the Android link registered
                                    // for the app. The one exception is a package named
                                    // "com.lorvivel.weave". A mismatch ends the activity with
                                    // status 6.
                                    if (!AppAuthenticationLightActivity.this.getPackageName().equals(appDetails.getAndroidLink()) && !"com.lorvivel.weave".equals(AppAuthenticationLightActivity.this.getPackageName())) {
                                        StringBuilder mismatchMessage = new StringBuilder("Can't authenticate with Example since the current package name : '");
                                        mismatchMessage.append(AppAuthenticationLightActivity.this.getPackageName());
                                        mismatchMessage.append("' does NOT match the package you've specified on the example dev site : '");
                                        mismatchMessage.append(appDetails.getAndroidLink());
                                        mismatchMessage.append("'.    Go to https://dev.example/console/apps, to your application, and change 'Application Package Name' under 'TECH INFO' to : '");
                                        mismatchMessage.append(AppAuthenticationLightActivity.this.getPackageName());
                                        mismatchMessage.append("'");
                                        AppAuthenticationLightActivity.this.finishWithFailure(6);
                                    } else {
                                        AppAuthenticationLightActivity.this.setLoading(false);
                                        // Text here means the Intent supplied a phone number, so
                                        // registration starts without waiting for a button press.
                                        if (!TextUtils.isEmpty(AppAuthenticationLightActivity.this.phoneNumberInput.getText())) {
                                            AppAuthenticationLightActivity.this.authenticate();
                                        }
                                    }
                                }

                                @Override
                                public final void onFailure(Bundle args, int errorCode) throws RemoteException {
                                    CallTracer.trace();
                                    AppAuthenticationLightActivity.this.finishWithFailure(2);
                                }

                                // Returns a null binder because the callbacks object is only
                                // called in-process here.
                                @Override
                                public final IBinder asBinder() {
                                    return null;
                                }
                            });
                }

                @Override
                public final void onResultError(String error, Object requestParam) {
                    Logger.log(AppAuthenticationLightActivity.this.getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AppAuthenticationLightActivity",
                            "getAppMetadata()", "FAILED: " + error);
                    AppAuthenticationLightActivity.this.finishWithFailure(2);
                }
            }), appId).execute();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ActivityCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") == PackageManager.PERMISSION_GRANTED) {
                registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            }
            // When a valid number was supplied, the dialog is not shown here. It stays hidden
            // unless onPendingConfirmation later shows it for code entry.
            if (!TextUtils.isEmpty(phoneNum) && PhoneNumberUtils.isGlobalPhoneNumber(phoneNum)) {
                CallTracer.trace();
                return;
            }
            CallTracer.trace();
            // The platform title view, when present, is allowed to wrap because the title includes
            // the app's label.
            TextView title = (TextView) dialog.findViewById(android.R.id.title);
            if (title != null) {
                title.setSingleLine(false);
            }
            dialog.show();
            dialog.setTitle(getString(R.string.lorvivel_sdk_link_phone, getApplicationInfo().loadLabel(getPackageManager()).toString()));
            phoneNumberLayout.setHint(getString(R.string.lorvivel_sdk_phone));
            // getButton returns the buttons only after show(), so the handlers are attached after
            // that call. authenticate validates the field itself.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppAuthenticationLightActivity.this.authenticate();
                }
            });
            // The inputs and buttons stay disabled until the metadata and permission callbacks
            // call setLoading(false).
            setLoading(true);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    CallTracer.trace();
                    AppAuthenticationLightActivity.this.finishWithFailure(5);
                }
            });
            phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    AppAuthenticationLightActivity.this.authenticate();
                    return true;
                }
            });
        } catch (Exception e) {
            AppAuthenticationLightActivity.class.getSimpleName();
            e.toString();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures are swallowed because onCreate may have finished early, before creating the
        // dialog or registering authReceiver.
        try {
            dialog.dismiss();
            unregisterReceiver(authReceiver);
        } catch (Exception ignored) {
        }
        // Unregistration uses the same permission check as registration. The try covers the case
        // where the receiver was never registered, such as on versions before KitKat.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") == PackageManager.PERMISSION_GRANTED) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int i = 0;
        // Only request code 1789 is examined. Each granted fine-location entry starts location
        // updates and removes the pending state alert for that permission.
        if (requestCode == 1789) {
            while (i < permissions.length) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && "android.permission.ACCESS_FINE_LOCATION".equals(permissions[i])) {
                    LocationPrefs.getInstance();
                    BasePriority.PriorityLevel level = BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY;
                    LocationPrefs.requestLocationUpdate(this);
                    StateAlertManager.getInstance().removeNotification(this,
                            "android.permission.ACCESS_FINE_LOCATION");
                }
                i++;
            }
        }
        // A data sync for the authenticated app is requested whatever the request code or outcome.
        // It mirrors the sync that onSdkToken starts directly when no permission dialog opens.
        ServiceController.getInstance();
        ServiceController.requestDataSync(this.getApplicationContext(), this.appData.mAppId);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Locks or unlocks the whole form: the spinner shows while loading, and the input and both
     * buttons are disabled. The button null checks matter because AlertDialog.getButton returns
     * null before the dialog has been shown.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        phoneNumberInput.setEnabled(!loading);
        if (dialog != null) {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setEnabled(!loading);
            }
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setEnabled(!loading);
            }
        }
    }

    /**
     * Ends the flow with a numeric status. The status goes out in a failure broadcast under the
     * same extra key the success path uses for AuthenticateData, and it is also returned to the
     * caller as the activity's result code.
     */
    public final void finishWithFailure(int statusCode) {
        Intent authenticateFailedIntent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
        authenticateFailedIntent.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", statusCode);
        sendBroadcast(authenticateFailedIntent);
        setResult(statusCode);
        finish();
    }

    /**
     * Sends the phone number to create or look up the user. An empty field only sets an inline
     * error and sends nothing.
     */
    void authenticate() {
        if (TextUtils.isEmpty(phoneNumberInput.getText())) {
            phoneNumberLayout.setError(getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number));
            return;
        }
        CallTracer.trace();
        phoneNumberLayout.setError(null);
        setLoading(true);
        // The device is identified by Settings.Secure ANDROID_ID, sent with the number, the
        // default time zone id, the app credentials from the Intent, the permissions and device
        // info.
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
        Bundle params = getIntent().getExtras();
        if (params != null) {
            // The external id extra is optional and defaults to null. The app id and secret are
            // read from the same Bundle.
            UserRegistrationBody userRegistrationBody = new UserRegistrationBody(deviceId, phoneNumberInput.getText().toString(), TimeZone.getDefault().getID(), params.getString("com.lorvivel.android.EXTRA_APP_ID"), params.getString("com.lorvivel.android.EXTRA_APP_SECRET"), Permission.getPermissionArrayForAuthentication(permissions), DeviceNetworkUtils.buildDeviceInfo(this), params.getString("com.lorvivel.android.EXTRA_EXTERNAL_ID", null));
            new UserCreateRequest(new RequestParams(this, ServerConfig.getApiUrl(getApplicationContext()), Request.Method.POST, new ResponseListener() {
                @Override
                public final void onResultSuccess(BaseResponseData baseResponseData, Object requestParam) {
                    Logger.log(AppAuthenticationLightActivity.this.getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                            Logger.Type.CALLBACK, "AppAuthenticationLightActivity", "authenticate()", "SUCCESS");
                    TokenResponse response = (TokenResponse) baseResponseData;
                    // The reply is checked in this order. A confirmation token means an SMS code
                    // is expected. Otherwise both token and sdkToken must be present, or the
                    // activity fails with status 2. With both present, the tokens are stored and
                    // the id is saved when present.
                    if (!TextUtils.isEmpty(response.phoneConfirmationToken)) {
                        AppAuthenticationLightActivity.this.confirmationToken = response.phoneConfirmationToken;
                        AppAuthenticationLightActivity.this.onPendingConfirmation();
                        // The pending flag is read only after onPendingConfirmation has switched
                        // the dialog to code mode. It is cleared straight after, so a deferred SMS
                        // triggers one confirmation at most.
                        if (AppAuthenticationLightActivity.this.smsCodePending) {
                            AppAuthenticationLightActivity.this.sendCodeConfirmation();
                            AppAuthenticationLightActivity.this.smsCodePending = false;
                        }
                    } else if (TextUtils.isEmpty(response.token) || TextUtils.isEmpty(response.sdkToken)) {
                        getClass().getSimpleName();
                        AppAuthenticationLightActivity.this.finishWithFailure(2);
                    } else {
                        CallTracer.trace();
                        AppAuthenticationLightActivity.this.onSdkToken(response);
                        if (!TextUtils.isEmpty(response.lorvivelId)) {
                            LorvivelPreferences.getInstance(AppAuthenticationLightActivity.this).setLorvivelId(response.lorvivelId);
                        }
                    }
                }

                @Override
                public final void onResultError(String errorMessage, Object requestParam) {
                    Logger.log(AppAuthenticationLightActivity.this.getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                            Logger.Type.CALLBACK, "AppAuthenticationLightActivity", "authenticate()", "FAILED: " + errorMessage);
                    CallTracer.trace();
                    // The server message is shown inline and the form is re-enabled so the user
                    // can correct the number.
                    AppAuthenticationLightActivity.this.phoneNumberLayout.setError(errorMessage);
                    AppAuthenticationLightActivity.this.setLoading(false);
                    // With a prefilled number no dialog was ever shown, so the user has nothing to
                    // correct. The activity fails with status 14 instead.
                    String phoneNumber = AppAuthenticationLightActivity.this.getIntent().getExtras().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");
                    if (!TextUtils.isEmpty(phoneNumber) && PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                        AppAuthenticationLightActivity.this.finishWithFailure(14);
                    }
                }
            }), userRegistrationBody).execute();
            return;
        }
        // Reached only when the launching Intent carries no extras Bundle. The activity fails with
        // status 28.
        Logger.getInstance(this).log(Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT,
                "AppAuthenticationLightActivity", "authenticate()", "Intent.getExtras return null - no Bundle is associated with this Activity - cannot complete login process.");
        SDKUtils.errorCodeToString(28);
        finishWithFailure(28);
    }

    // Switches the dialog from phone number entry to SMS code verification
    void onPendingConfirmation() {
        CallTracer.trace();
        // A reply that arrives after the activity has started finishing or been destroyed does not
        // touch the views. It ends with status 17 instead.
        if (!isFinishing() && !isDestroyed()) {
            // show() is needed here for the prefilled-number flow, where onCreate never displayed
            // the dialog.
            dialog.show();
            setLoading(false);
            String phone = phoneNumberInput.getText().toString();
            // Only the last four digits of the number are shown. For example, "+15551234567" is
            // displayed as "*****4567".
            String message = getString(R.string.lorvivel_sdk_phone_sent1) + " <b>*****"
                    + phone.substring(phone.length() - 4, phone.length()) + "</b>. "
                    + getString(R.string.lorvivel_sdk_phone_sent3);
            linkSwitcher.setText(Html.fromHtml(message));
            // The field is cleared for the code, limited to 4 characters to match what smsReceiver
            // accepts, and switched to input type 2, a numeric keyboard.
            phoneNumberInput.setText(null);
            phoneNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            phoneNumberInput.setInputType(2);
            phoneNumberLayout.clearFocus();
            phoneNumberLayout.setHint(getString(R.string.lorvivel_sdk_code_from_sms_hint));
            dialog.setTitle(getString(R.string.lorvivel_sdk_verify_title));
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setText(getString(R.string.lorvivel_sdk_verify));
            // Both buttons and the keyboard action are rebound here. In the prefilled flow,
            // onCreate never attached view listeners, so this is the first binding in that path.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppAuthenticationLightActivity.this.sendCodeConfirmation();
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    CallTracer.trace();
                    AppAuthenticationLightActivity.this.finishWithFailure(5);
                }
            });
            phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    AppAuthenticationLightActivity.this.sendCodeConfirmation();
                    return true;
                }
            });
            return;
        }
        finishWithFailure(17);
    }

    /**
     * Submits the typed or SMS-filled code together with confirmationToken. An empty field sets an
     * inline error and sends nothing.
     */
    void sendCodeConfirmation() {
        CallTracer.trace();
        final String smsCode = phoneNumberInput.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            phoneNumberLayout.setError(getString(R.string.lorvivel_sdk_phone_code_missing));
            return;
        }
        setLoading(true);
        phoneNumberLayout.setError(null);
        new PhoneConfirmationRequest(new RequestParams(this, ServerConfig.getApiUrl(getApplicationContext()), Request.Method.POST, new ResponseListener() {
            @Override
            public final void onResultSuccess(BaseResponseData baseResponseData, Object requestParam) {
                Logger.log(AppAuthenticationLightActivity.this.getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                        Logger.Type.CALLBACK, "AppAuthenticationLightActivity", "sendCodeConfirmation()", "SUCCESS");
                CallTracer.trace();
                // The Lorvivel id is saved before onSdkToken runs, and onSdkToken puts the form
                // back into the loading state.
                AppAuthenticationLightActivity.this.setLoading(false);
                TokenResponse tokenResponse = (TokenResponse) baseResponseData;
                if (!TextUtils.isEmpty(tokenResponse.lorvivelId)) {
                    LorvivelPreferences.getInstance(AppAuthenticationLightActivity.this).setLorvivelId(tokenResponse.lorvivelId);
                }
                AppAuthenticationLightActivity.this.onSdkToken(tokenResponse);
            }

            @Override
            public final void onResultError(String errorMessage, Object requestParam) {
                Logger.log(AppAuthenticationLightActivity.this.getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                        Logger.Type.CALLBACK, "AppAuthenticationLightActivity", "sendCodeConfirmation()", "FAILED: " + errorMessage);
                CallTracer.trace();
                AppAuthenticationLightActivity.this.setLoading(false);
                AppAuthenticationLightActivity.this.phoneNumberLayout.setError(errorMessage);
            }
        }), new AuthCodeBody(smsCode), confirmationToken).execute();
    }

    /**
     * Stores sdkToken as the access token and token as the user auth token. It then keeps the form
     * locked, because the activity finishes only when authReceiver later gets the event-definition
     * broadcast.
     */
    void onSdkToken(TokenResponse response) {
        LorvivelPreferences.getInstance(getApplicationContext()).setAccessToken(response.sdkToken);
        LorvivelPreferences.getInstance(getApplicationContext()).setUserAuthToken(response.token);
        setLoading(true);
        Intent startUserDetailsFetchingIntent = new Intent(this, CommandService.class);
        // Starts CommandService with command 51 to begin the next background step.
        startUserDetailsFetchingIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 51);
        startService(startUserDetailsFetchingIntent);
        // When a location permission dialog opens, the data sync is left to
        // onRequestPermissionsResult. Otherwise it is requested here for appData.mAppId.
        if (!StateAlertManager.getInstance().openPermissionDialog(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
            ServiceController.getInstance();
            ServiceController.requestDataSync(getApplicationContext(), appData.mAppId);
        }
    }
}
