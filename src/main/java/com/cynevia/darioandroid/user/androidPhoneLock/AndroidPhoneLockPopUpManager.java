/*
 * Wraps the unsupported-device alert in an Observable<Boolean>. Nothing happens until
 * subscription. Each subscription looks up the main activity, shows a one-button dialog with the
 * localized "ADUnsupportedDeviceMessage" text and emits true or false, then completes.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioLocalizedActivity;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.resource.DarioResources;

import rx.Observable;
import rx.Subscriber;

class AndroidPhoneLockPopUpManager {

    private final DarioResources mRes;
    private final Dario mDario;
    /**
     * Package-visible and overwritten on every subscription, so it holds the activity looked up by
     * the latest subscriber.
     */
    DarioLocalizedActivity activity;

    AndroidPhoneLockPopUpManager(Dario dario,
                                 DarioResources res) {
        mRes = res;
        mDario = dario;
    }

    /**
     * Cold observable: every subscription shows its own dialog and emits exactly one value before
     * completing.
     */
    public Observable<Boolean> showPhoneNotPermitterDialog() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Read on every subscription, so a main activity that appears later is picked up.
                activity = mDario.getMainActivityIfAvailable();
                // With no activity, nothing is shown and the observable reports a refusal.
                if (activity == null) {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                } else {
                    IAlertDialogResultListener listener = new IAlertDialogResultListener() {
                        @Override
                        public void onResult(final AlertDialogFragment alertDialog, final int choice) {
                            // Only the OK choice counts as agreement; any other choice code,
                            // including a cancel, emits false.
                            if (choice == IAlertDialogResultListener.OK) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            }
                            // The dialog is dismissed after the value and completion are
                            // delivered, so subscribers see the result before it disappears.
                            alertDialog.dismiss();
                        }
                    };
                    activity.showAlert(AlertDialogFragment.ONE_BUTTON_DIALOG_ID_NO_HEADER, null,
                            mRes.getString("ADUnsupportedDeviceMessage"),
                            listener);
                }
            }
        });
    }
}
