/*
 * Base activity that adds shared UI helpers on top of a localized activity: it requires a double
 * back press to leave, opens the database adapter lazily, and reads the user's names from stored
 * static data. It also shows alerts and custom toasts, passes action sheet calls to
 * mPopupsController, and can close itself to open the tab activity. Text comes from mRes when it
 * is set, and alerts and toasts read it without checking for null.
 */
package com.cynevia.darioandroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.base.BaseFragment;
import com.cynevia.darioandroid.fragments.base.DarioLocalizedFragment;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.controller.PopupsController;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivity extends DarioLocalizedActivity {
	protected FragmentManager mFm;

	private String mFirstName;
	private String mLasttName;
	private DBAdapter mDbAdapter;
	protected PopupsController mPopupsController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragment manager is stored before super.onCreate, so it is already set while the
		// superclass runs its own creation steps.
		mFm = getSupportFragmentManager();
		FragmentManager.enableDebugLogging(false);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The first press shows a hint toast; a second press within the handler's delay calls
	 * super.onBackPressed directly, which skips this class's override and performs the real back
	 * action.
	 */
	private BaseActivity.DoubleBackPressHandler backPressHandler= new DoubleBackPressHandler() {
		@Override
		Toast onFirstlyBackPressed() {
			// Uses the Android string resource when mRes is null, and the localized key otherwise.
			String message = mRes == null ? getString(R.string.double_back_press_hint_message) : mRes.getString("DoubleBackPressHintMessage");
			Toast toast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
			toast.show();
			return toast;
		}

		@Override
		void onDoubleBackPressed(Toast toast) {
			BaseActivity.super.onBackPressed();
		}
	};
	
	/**
	 * Requires a second back press within the reset delay before the real
	 * back action is performed.
	 */
	private static abstract class DoubleBackPressHandler extends Handler {
		/**
		 * True from a first press until the reset runnable runs or a second press comes.
		 */
		boolean isBackPressedOnce;
		Toast toast;
		int resetDelay;
		/**
		 * Runs resetDelay ms after a first press; it hides the hint and clears the flag, so the
		 * next press counts as a first press again.
		 */
		final Runnable resetRunnable = new Runnable() {
			@Override
			public void run() {
				hideToast();
				isBackPressedOnce = false;
			}
		};

		public DoubleBackPressHandler(int resetDelay) {
			this.resetDelay = resetDelay;
		}

		public DoubleBackPressHandler() {
			// Default window of 3000 ms, because postDelayed takes milliseconds.
			this(3000);
		}

		private void hideToast() {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		}

		/**
		 * Example: a press at t=0 shows the toast and posts the reset for t=3000; a press at
		 * t=1000 cancels the toast, removes the pending reset and calls onDoubleBackPressed.
		 */
		void handleBackPressed() {
			if (isBackPressedOnce) {
				hideToast();
				removeCallbacks(resetRunnable);
				onDoubleBackPressed(toast);
			} else {
				toast = onFirstlyBackPressed();
				isBackPressedOnce = true;
				postDelayed(resetRunnable, resetDelay);
			}
		}

		abstract void onDoubleBackPressed(Toast toast);

		abstract Toast onFirstlyBackPressed();
	}

	@Override
	public void onBackPressed() {
		backPressHandler.handleBackPressed();
	}


	/**
	 * Reads keys "sfnm" and "slnm" from static data. A missing entry or a null value keeps the
	 * earlier cached field, so with only "Ann" stored and no earlier last name the result is "Ann
	 * null". It returns "" when there is no adapter.
	 */
	public String getFirstAndLastUserNamesFromDB() {

		if (getDBAdapter() == null)
		{
			
			return "";
		}

		String[] names = new String[] { "sfnm", "slnm" };

		HashMap<String, DarioEventStaticDataChange> events = getDBAdapter()
				.getStaticData(names);

		DarioEventStaticDataChange eventsfnm = events.get(names[0]);
		DarioEventStaticDataChange eventslnm = events.get(names[1]);

		if (eventsfnm != null && eventsfnm.getValue() != null) {
			mFirstName = eventsfnm.getValue().toString();
		}

		if (eventslnm != null && eventslnm.getValue() != null) {
			mLasttName = eventslnm.getValue().toString();
		}

		return mFirstName + " " + mLasttName;

	}

	public String getFirstUserName() {
		// Returns the value cached by the last getFirstAndLastUserNamesFromDB call, or null if
		// that method has not run.
		return mFirstName;
	}

	public void setActionSheetHideListener(
			PopupsController.ActionSheetHideListener actionSheetHideListener) {
		mPopupsController.setActionSheetHideListener(actionSheetHideListener);
	}

	public void startTabDarioActivity() {
		startTabDarioActivity(null);
	}

	public void startTabDarioActivity(Bundle extras) {
		DarioUtils.hideKeyboardClearFocus(this);
		// This activity finishes before the tab activity is started.
		finish();
		Intent intent = new Intent(this, TabDarioActivity.class);
		
		editStartTabDarioActivityIntent(intent);
		
		if(extras!=null) {
			// getExtras returns a copy, so the merged bundle must be written back with putExtras;
			// on a shared key, putAll lets the caller's extras replace those the hook added.
			Bundle resultExtras = intent.getExtras();
			if (resultExtras == null) {
				resultExtras = new Bundle(extras);
			} else {
				resultExtras.putAll(extras);
			}
			intent.putExtras(resultExtras);
		}
		// An existing TabDarioActivity on the back stack is reused, and the activities above it
		// are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// Hook for subclasses to adjust the intent before it is started.
	protected void editStartTabDarioActivityIntent(Intent intent){
		
	}
	
	public DarioLocalizedFragment findFragmentByTag(String tag) {
		// Returns null when no fragment has the tag; the cast throws if the fragment is of another
		// type.
		return (DarioLocalizedFragment) mFm.findFragmentByTag(tag);
	}

	/**
	 * Lazy double-checked initialization that locks on the class object, so threads share one
	 * DBAdapter.getInstance call per activity.
	 */
	public DBAdapter getDBAdapter() {
		if (mDbAdapter == null) {
			synchronized (BaseActivity.class) {
				if (mDbAdapter == null) {
					mDbAdapter = DBAdapter.getInstance(this);
				}
			}
		}
		return mDbAdapter;
	}

	public AlertDialogFragment showAlert(int id, String title, String message) {
		return showAlert(id, title, message, null);
	}

	public void showAlertForDarioInputValueMinMax(String min, String max) {
		// The localized template is formatted with min and max as its arguments and shown as a
		// toast with no warning icon.
		showCustomToast(
				MessageFormat.format(mRes.getString(
						"DarioInputValueAlertViewMessage", min, max), min, max),
				false);
	}

	public void showAlertInsulinManagementWarning(
			IAlertDialogResultListener resultListener) {
		showAlert(7, mRes
				.getString("QDEWarningTitle"), mRes
				.getString("DPICAlertMessage"), mRes
				.getString("DPICAlertApprove"), null, resultListener);
	}

	public void showCustomToast(String message, boolean isHasWarningIcon) {
		LayoutInflater inflater = getLayoutInflater();

		final Toast toast = new Toast(getApplicationContext());
		View toastLayout = inflater.inflate(R.layout.custom_toast_layout, null);
		// Touching the toast view dismisses it early instead of waiting for the long duration to
		// end.
		toastLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toast.cancel();
				return true;
			}
		});

		View toastIcon = toastLayout.findViewById(R.id.toast_icon);

		// A null message leaves the layout's default text in place.
		if (message != null)
			((FontTextView) toastLayout.findViewById(R.id.toast_message))
					.setText(message);

		if (isHasWarningIcon) {
			toastIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the icon from the layout, not only from view.
			toastIcon.setVisibility(View.GONE);
		}

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastLayout);
		toast.show();
	}

	public void hideActionSheet() {
		mPopupsController.hideActionSheet();
	}

	public void showActionSheet(BaseActionSheet actionSheet) {
		showActionSheet(actionSheet, null, null);
	}
	
	public void showActionSheet(BaseActionSheet actionSheet,BaseActionSheet.InitializeListener initializeListener) {
		showActionSheet(actionSheet, null, initializeListener);
	}

	public void showActionSheet(BaseActionSheet actionSheet,
			Object actionSheetData,
			BaseActionSheet.InitializeListener initListener) {
		mPopupsController.showActionSheet(actionSheet, actionSheetData,
				initListener);
	}

	public boolean isActionSheetShown() {
		return mPopupsController.isActionSheetShown();
	}

	@Override
	protected void clearAllFragments() {
		// getFragments can return null when there are no fragments, so that case is guarded here.
		List<Fragment> fragments = mFm.getFragments();
		if (fragments == null)
			return;
		for (Fragment fragment : fragments) {
			clearFragment(fragment);
		}

	}

	/**
	 * Walks depth-first through the child fragment managers; clearAdapter runs only on
	 * BaseFragment instances, but every fragment's children are visited.
	 */
	private static void clearFragment(Fragment fragment) {
		if (fragment instanceof BaseFragment) {
			BaseFragment bf = (BaseFragment) fragment;
			bf.clearAdapter();
		}
		List<Fragment> fragments = fragment.getChildFragmentManager()
				.getFragments();
		if (fragments == null)
			return;
		for (Fragment innerFragment : fragments) {
			clearFragment(innerFragment);
		}
	}

	public PopupsController getPopupsController() {
		return mPopupsController;
	}

}
