/*
 * Gives localized screens a common base: onCreate loads the application's shared resource set,
 * sets the layout direction and starts an Appsee session keyed by a hash of the stored email.
 * While the screen is resumed, it applies localization, listens for hot-replace notifications and
 * reports foreground or background state, and it stops listening in onPause. It also provides
 * tag-keyed alert fragments, a single shared progress dialog and a logout AsyncTask. The task
 * tears down sync, credentials, database and profiles, then opens the welcome or login screen.
 * Subclasses hook in through clearAllFragments, onAfterLogout and
 * isSendNotificationOnBackgroundStateChange.
 */
package com.cynevia.darioandroid;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.appsee.Appsee;
import com.cynevia.darioandroid.community.facebook.FacebookController;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.eventBusEvents.LogOutFromAppEvent;
import com.cynevia.darioandroid.fragments.registration.LoginActivity;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.audit.DarioNotificationLogout;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocApplyLocalization;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.ILocalizationHandler;
import com.cynevia.darioandroid.utils.DarioLayoutDirection;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.LocalizationCheckUtils;
import com.cynevia.darioandroid.welcome.WelcomeActivity;

public abstract class DarioLocalizedActivity extends FragmentActivity implements ILocalizationHandler {

    /**
     * Resource set taken from the application object in initializeDarioResources; it stays null
     * until onCreate runs, and dialogs and localization read strings from it.
     */
    protected DarioResources mRes;

    /**
     * Recreated on every onResume; onPause removes it by owner and notification class, so at most
     * one is registered while the screen is in front.
     */
    private DarioNotificationObserver mLocaleObserver;

    /**
     * One dialog shared by all showIntermediateProgressDialog overloads; dismissProgressDialog
     * resets it to null.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super-class onCreate, so a subclass can use mRes as soon as its own call to
        // super.onCreate returns.
        initializeDarioResources();
        Appsee.start(getString(R.string.app_see_id));

        final DarioPreferences prefs = Dario.getInstance().getPreferences();
        final String userMail = prefs.getEmail();
        // The user id is set only for a non-empty stored email, and the email is sent as its MD5
        // hash rather than as plain text.
        if (!TextUtils.isEmpty(userMail)) {
            Appsee.setUserId(Crypto.md5Encrypt(userMail));
        }
    }

    protected void initializeDarioResources(){
        mRes = ((Dario) getApplicationContext()).getDarioResources();
        // The layout direction is derived from the localized string stored under this key in the
        // current resource set.
        DarioLayoutDirection.setLayoutDirection(((Dario) getApplicationContext()).getDarioResources().getString("LSCBigTextPage0"));
    }

    /**
     * Holds the most recent logout task so cancelLogOut can reach it; each executeLogout call
     * replaces it.
     */
    protected AsyncTask<Dario, Void, Boolean> mLogoutAsyncTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still on screen so it does not outlive the window it belongs
        // to.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies localization on every resume with the STARTUP reason, so changes made while
        // paused appear before new notifications arrive.
        applyLocalization(mRes, ApplyLocalizationReason.STARTUP);
        mLocaleObserver = new DarioNotificationObserver(DarioLocalizedActivity.this, DarioNotificationLocApplyLocalization.class) {
            @Override
            public void onNotify(DarioNotification notification) {
                applyLocalization(mRes, ApplyLocalizationReason.HOT_REPLACE);
            }
        };
        Dario.getNotificationManager().registerObserver(mLocaleObserver);
        // The boolean from isSendNotificationOnBackgroundStateChange decides whether this state
        // change also sends a notification.
        Dario.getInstance().setAppIsInBackgroundState(false, isSendNotificationOnBackgroundStateChange());
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, matching the registration in onResume.
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationLocApplyLocalization.class);
        Dario.getInstance().setAppIsInBackgroundState(true, isSendNotificationOnBackgroundStateChange());
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume key presses are swallowed only for device ids above zero; events with an id of
        // zero or below fall through to the default handling.
        if (event.getDeviceId() > 0){
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Unlike onKeyDown, volume key releases are consumed for every device.
        switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Show alert dialog fragment
     */
    public AlertDialogFragment showAlert(final int alertType, final String message, final String tag, final String positiveBtnName, final String negativeBtnName, final IAlertDialogResultListener resultListener){

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft;
        // Reuses a fragment already added under this tag, so repeated calls do not stack dialogs;
        // the existing fragment keeps its original message, buttons and listener, and the new
        // arguments are ignored.
        AlertDialogFragment frag = (AlertDialogFragment) fm.findFragmentByTag(tag);
        if (frag == null) {
            ft = fm.beginTransaction();
            frag = AlertDialogFragment.newInstance(alertType, message,tag, positiveBtnName, negativeBtnName,resultListener);
            ft.add(frag, tag);
            try {
                // Allowing state loss lets the alert be added after state is saved; if the commit
                // still throws, the error is logged and the uncommitted fragment is returned
                // anyway.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                DarioUtils.logE(e.toString());
            }
        }
        return frag;
    }

    /**
     * Show alert dialog fragment
     */
    public AlertDialogFragment showAlert(final int alertType, final String message, final String tag, final IAlertDialogResultListener resultListener){
        // Passes null button names, leaving the fragment to decide its button labels.
        return showAlert(alertType, message, tag, null, null, resultListener);
    }

    /**
     * Show dialog fragment with one "Ok" button and no result listener. <br>
     * If other callbacks are required, see the full variant of the method
     */
    public AlertDialogFragment showWarningAlert(final String message, final String tag, final String okBtn){
        // Uses alert type 1 with only a positive button name and no listener.
        return showAlert(1, message, tag, okBtn, null, null);
    }

    /**
     * Execution of the logout for the relevant user. This method contains a
     * working code that executes the logout process
     */
    public void executeLogout() {
        executeLogout(null);
    }

    /**
     * Execution of the logout for the relevant user. This method contains a
     * working code that executes the logout process
     *
     * @param forEmail
     *            the email that is stored as the last user mail after
     *            logout
     * @param shouldGoToLoginActivity
     *            pass <code>true</code> to navigate to {@link LoginActivity}
     *            rather then to {@link WelcomeActivity}
     */
    public void executeLogout(final String forEmail, final boolean shouldGoToLoginActivity) {
        // onPreExecute shows a progress dialog whose cancel action calls cancelLogOut;
        // doInBackground runs the teardown; onPostExecute closes the dialog and, on success,
        // clears session state and navigates.
        mLogoutAsyncTask = new AsyncTask<Dario, Void, Boolean>() {

            private DarioPreferences prefs;

            @Override
            protected void onPreExecute() {
                showIntermediateProgressDialog(mRes.getString("LVLogOutProgressTitle"), new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelLogOut();
                    }
                });
            }

            @Override
            protected Boolean doInBackground(Dario... params) {
                try {
                    Dario app = params[0];
                    app.terminateSynchronizer();
                    app.getEventLogSynchronizer().cancelSync();
                    // wait until the event log sync has finished
                    while (!app.getEventLogSynchronizer().isSyncFinished()) {
                        Thread.sleep(LET_THREAD_TO_FINISH_TIMEOUT);
                    }
                    // Created before credentials are cleared; onPostExecute later uses it to store
                    // forEmail as the last user mail.
                    prefs = new DarioPreferences(app);
                    // Cancellation is checked between stages so a cancelled logout stops early;
                    // AsyncTask then calls onCancelled instead of onPostExecute, so the false
                    // returned here is not delivered.
                    if (isCancelled()) {
                        return false;
                    }
                    // clear user credentials
                    app.clearUserCredentials("executeLogout");
                    if (isCancelled()) {
                        return false;
                    }
                    DBAdapter.cleanStatisticsInstance();
                    DBAdapter.getInstance(app).closeAllDBOs();
                    if (isCancelled()) {
                        return false;
                    }
                    clearAllFragments();
                    if (isCancelled()) {
                        return false;
                    }
                    FitnessAppSyncHelper.initRunKeeperAccessToken(app);
                    DarioUtils.deleteUsersDiabetesProfile(params[0]);
                    DarioUtils.deleteUsersPersonalProfile(params[0]);
                    RemindersSetterService.toggleSugarProfileReminders(app,false);
                    Dario.getNotificationManager().broadcast(new DarioNotificationLogout());

                } catch (Throwable t) {
                    t.printStackTrace();
                    return true;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissProgressDialog();
                // A false result, which comes through onCancelled, only dismisses the dialog and
                // leaves the user on this screen.
                if (result) {
                    DarioEventBus.getInstance().post(new LogOutFromAppEvent());
                    onAfterLogout();
                    LocalizationCheckUtils.setLastUpdateCheckTime(null);
                    FacebookController.getInstance().clearUserToken(null);
                    Dario.getInstance().setUserFacebookToken(null);

                    // prefs stays null when an exception is thrown before it is created, and in
                    // that case the last user mail is not stored.
                    if (forEmail != null && prefs != null) {
                        prefs.setLastUserMail(forEmail);
                    }
                    finish();
                    FitnessAppSyncHelper.initRunKeeperAccessToken(Dario.getInstance());
                    // executeLogout(email) passes false here, so it opens WelcomeActivity; only
                    // the two-argument call with true opens LoginActivity.
                    final Intent i = new Intent(DarioLocalizedActivity.this, shouldGoToLoginActivity ? LoginActivity.class : WelcomeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen
                    // and clears the activities above it; this activity has already called finish.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("show_splash_animation", false);
                    startActivity(i);
                }
            }

            @Override
            protected void onCancelled() {
                // Routes cancellation through onPostExecute with false, so the progress dialog is
                // still dismissed.
                onPostExecute(false);
            }
        };
        // Runs on the thread pool executor, and the application singleton becomes params[0].
        mLogoutAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Dario.getInstance());
    }

    public void executeLogout(final String forEmail) {
        executeLogout(forEmail, false);
    }

    public void cancelLogOut() {
        if (mLogoutAsyncTask != null) {
            // cancel(true) also interrupts the worker thread, which can break out of the sleep in
            // the sync wait loop.
            mLogoutAsyncTask.cancel(true);
        }
    }

    /**
     * Called during logout execution to clear all the fragments from the screen.
     */
    protected void clearAllFragments() {
        // subclasses override this to provide their own clearing
    }

    /**
     * If you want to send the notification when the application changes it's state between background and foreground, override this and return true (it's false by default)
     * */
    protected boolean isSendNotificationOnBackgroundStateChange() {
        // Defaults to false, so background state changes send no notification unless a subclass
        // overrides this.
        return false;
    }

    /**
     * When successfully logged out this method is called. Use it to perform some necessary behaviours,
     * resetting preferences for example.
     * */
    protected void onAfterLogout() {

    }

    /**
     * Delay in milliseconds between checks while waiting for the event log synchronizer to finish.
     * */
    private static final int LET_THREAD_TO_FINISH_TIMEOUT = 50;

    /**
     * Shows a progress dialog with the default wait message.
     */
    public void showIntermediateProgressDialog(final DialogInterface.OnCancelListener cancelListener){
        // Uses the localized default wait message and leaves the dialog cancelable.
        showIntermediateProgressDialog(mRes.getString("WaitProgressDialogMessage"), cancelListener);
    }

    public void showIntermediateProgressDialog(final String message, final DialogInterface.OnCancelListener cancelListener){
        // Defaults the cancelable flag to true.
        showIntermediateProgressDialog(message,cancelListener, true);
    }

    /**
     * Shows an indeterminate progress dialog unless one is already showing.
     */
    public void showIntermediateProgressDialog(final String message,final DialogInterface.OnCancelListener cancelListener, final boolean closedOnTouchOutside){
        // A new dialog is built only when none is showing; otherwise the visible one stays and the
        // new message and listener are ignored.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {

            mProgressDialog = new ProgressDialog(DarioLocalizedActivity.this, R.style.AlertDialogTheme);

            mProgressDialog.setMessage(message);
            // The flag is passed to setCancelable, so it controls whether the back key can cancel
            // the dialog and fire the cancel listener.
            mProgressDialog.setCancelable(closedOnTouchOutside);
            mProgressDialog.setIndeterminate(true);
            if (cancelListener != null) {
                mProgressDialog.setOnCancelListener(cancelListener);
            }
            mProgressDialog.show();

        }
    }

    /**
     * Shows a cancelable progress dialog with the default wait message and no cancel listener
     */
    public void showIntermediateProgressDialog(){
        // A null listener means cancelling the dialog only closes it.
        showIntermediateProgressDialog(null);
    }

    public void dismissProgressDialog(){
        try{
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so the next show call always creates a
            // fresh dialog.
            mProgressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared resource set, which is null if called before onCreate.
     */
    public DarioResources getRes() {
        return mRes;
    }
}
