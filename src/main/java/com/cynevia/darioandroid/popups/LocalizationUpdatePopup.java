/*
 * A top popup that downloads and applies a new locale while showing three status rows and a
 * percentage bar. initialize must be called after construction: it sets the texts and cancel
 * button, registers an observer for progress notifications, and starts the update through
 * DarioResources. Progress notifications tick the rows and move the bar. On success the new locale
 * is applied and the popup hides; on a failure other than a cancel, an alert is shown first. hide
 * removes the observer and resets the rows, so each showing needs a fresh initialize.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioLocalizedActivity;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.communication.IResultHandler;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocProgressChange;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.LocUpdateCanceledException;

public class LocalizationUpdatePopup extends InfoTopPopup {

	private DarioLocalizedActivity mActivity;
	private DarioResources mResources;
	private Handler mHandler;
	/**
	 * Last progress values from a notification; the stored maximum is two below the notified one.
	 */
	private int mCurrentProgress;
	private int mMaxProgress;
	/**
	 * Keeps the second row from being re-marked on every notification once progress has started.
	 */
	private boolean mIsSecondRowUpdated;
	
	private View mFirstStatusRow;
	private View mSecondStatusRow;
	private View mThirdStatusRow;
	
	private DarioNotificationObserver mObserver;
	
	public LocalizationUpdatePopup(Context context) {
		super(context);
	}
	
	@Override
    protected void init() {
        super.init();
		
		// The rows are looked up in init, which the superclass constructor calls, so they exist
		// before initialize runs.
		mFirstStatusRow = (View)mContent.findViewById(R.id.first_row);
		mSecondStatusRow = (View)mContent.findViewById(R.id.second_row);
		mThirdStatusRow = (View)mContent.findViewById(R.id.third_row);
    }
	
	public void initialize(final DarioLocalizedActivity activity, int locale){
		mActivity = activity;
		mResources = activity.getRes();
		
		// Created on the thread that calls initialize, so runnables posted to it run on that
		// thread's looper; the success and cancel callbacks post their view changes through it.
		mHandler = new Handler();
		mHeader.setText(mResources.getString("LocalizationUpdateScreenTitle"));
		mCloseButton.setText(mResources.getString("LocalizationUpdateCancelButtonTitle"));
		// Cancelling asks DarioResources to stop the update and starts hiding at once, without
		// waiting for the error callback.
		mCloseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mResources.cancelLoacaleUpdate();
				hide();
			}
		});
		
		// The first row is checked immediately, before any progress is reported.
		updateLocalizationStatusRow(mFirstStatusRow);
		final LocalizationUpdateProgressView progressView = (LocalizationUpdateProgressView)findViewById(R.id.pgs_sync_with_server);
		// No maximum is set yet, so the bar draws no fill and the label reads 0%.
		progressView.setProgress(0);
		setStatusText(mFirstStatusRow,"LocalizationUpdateFirstStageTitle");
		setStatusText(mSecondStatusRow,"LocalizationUpdateSecondStageTitle");
		setStatusText(mThirdStatusRow,"LocalizationUpdateThirdStageTitle");
		
		mObserver = new DarioNotificationObserver(LocalizationUpdatePopup.this, DarioNotificationLocProgressChange.class) {

			@Override
			public void onNotify(DarioNotification notif) {
				// For a notification with maxProgress 10, the stored max is 8; progress 8 then
				// checks the second and third rows, any other positive progress checks only the
				// second, and progress 0 checks nothing new.
				mMaxProgress = ((DarioNotificationLocProgressChange) notif).maxProgress-2;
				mCurrentProgress = ((DarioNotificationLocProgressChange) notif).progress;

				if(mCurrentProgress == mMaxProgress){
					if(!mIsSecondRowUpdated){
						updateLocalizationStatusRow(mSecondStatusRow);
						mIsSecondRowUpdated = true;
					} 
					updateLocalizationStatusRow(mThirdStatusRow);
				}
				else if (mCurrentProgress > 0){
					if(!mIsSecondRowUpdated){
						updateLocalizationStatusRow(mSecondStatusRow);
						mIsSecondRowUpdated = true;
					} 
				}
				
				
				// The maximum is passed before the progress, so the redraw that setProgress
				// triggers uses the new maximum.
				progressView.setMaxProgress(mMaxProgress);
				progressView.setProgress(mCurrentProgress);
			}
		};
		
		Dario.getNotificationManager().registerObserver(mObserver);
		
		mResources.executeLocaleUpdate(locale, new IResultHandler() {
			
			@Override
			public void handleSuccess() {
				// The temporary modified time is copied into the stored one only after the update
				// succeeds.
				Dario.getInstance().getPreferences().setModifiedTime(Dario.getInstance().getPreferences().getTempModifiedTime());
				
				mResources.reinitLocaleResources();
				DarioPreferences prefs = Dario.getInstance().getPreferences();
				mResources.changeLocale(prefs.getUserLanguage(),prefs.getUserRegion());
				
				// View changes are posted to the handler's thread instead of being made inside the
				// callback.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The close button is disabled and relabelled as done before the exit
						// animation starts.
						mCloseButton.setEnabled(false);
						mCloseButton.setText(mResources.getString("LocalizationUpdateDoneButtonTitle"));
						hide();
					}
				});
			}
			
			@Override
			public void handleError(final Throwable e) {
				// A cancel ends quietly with a hide; any other error shows alert 1 and hides only
				// when the user answers it.
				if (!(e instanceof LocUpdateCanceledException)) {
					mActivity.showAlert(1, mResources.getString("CEVErrorMessageTitle"), 
							mResources.getString("ASLocalizationInvalidLocalizationJSONReceived"), new IAlertDialogResultListener() {
								
								@Override
								public void onResult(AlertDialogFragment dialogFragment, int which) {
									dialogFragment.dismiss();
									hide();
								}
							});
				}
				else {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							hide();
						}
					});
				}
			}
		});
	}
	
	@Override
	public void hide() {
		// Rows are reset right away, while the popup is still animating out. The progress
		// observer goes with it; the next initialize registers a new one.
		super.hide();
		Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationLocProgressChange.class);
		resetPopupProgressRowState(mFirstStatusRow);
		resetPopupProgressRowState(mSecondStatusRow);
		resetPopupProgressRowState(mThirdStatusRow);
	}
	
	/**
	 * Marks a row as done: the check icon is shown and the text takes the t7 colour;
	 * resetPopupProgressRowState reverses both, using t13.
	 */
	private void updateLocalizationStatusRow(View container) {
		container.findViewById(R.id.check_icon).setVisibility(View.VISIBLE);
		((TextView)container.findViewById(R.id.status_message)).setTextColor(getResources().getColor(R.color.dario_t7));
	}
	
	private void resetPopupProgressRowState(View container) {
		container.findViewById(R.id.check_icon).setVisibility(View.GONE);
		((TextView)container.findViewById(R.id.status_message)).setTextColor(getResources().getColor(R.color.dario_t13));
	}
	
	private void setStatusText(View container, String textKey) {
		((TextView)container.findViewById(R.id.status_message)).setText(mResources.getString(textKey));
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.info_popup_dario3_localization_update_layout;
	}

	
}
