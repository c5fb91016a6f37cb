/*
 * An activity shown as a dialog for a reminder notification, whose extras decide the message and
 * what OK does. When PARAM_KEY_LOGOUT_ONCONFIRM is true or absent, the message becomes the
 * localized another-user text, and OK broadcasts a reminder-logout notification and calls
 * executeLogout. When it is false, the message comes from the extras or is built from the email
 * plus the same-user text, and OK opens TabDarioActivity for that email and saves it as the last
 * user email. Both buttons first cancel the reminder notification by its id, and the captions and
 * header are set in applyLocalization.
 */
package com.cynevia.darioandroid.dialogs;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioLocalizedActivity;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.ReminderReceiver;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.notifications.audit.DarioNotificationReminderLogout;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class ReminderDialogActivity extends DarioLocalizedActivity {
	public final static String	PARAM_KEY_DIALOG_MESSAGE	  = "reminder_dialog_message";
	public final static String	PARAM_KEY_DIALOG_EMAIL_IN_MESSAGE	  = "reminder_email";
	public final static String	PARAM_KEY_LOGOUT_ONCONFIRM	  = "logout_onconfirm";

	private TextView mOkButton;
	private TextView mCancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, which is why this comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.dario3_alert_dialog_two_buttons_layout);
		
		final Bundle incomeIntentExtras = getIntent().getExtras();
		if(incomeIntentExtras != null) {
			String message = incomeIntentExtras.getString(PARAM_KEY_DIALOG_MESSAGE);
			// A missing flag counts as true, so only an explicit false keeps the caller's message
			// or builds the same-user text.
			if (incomeIntentExtras.getBoolean(PARAM_KEY_LOGOUT_ONCONFIRM, true))
			{
				message = mRes.getString("RNAnotherUserAlertMessageText");	
			}
			else if (message == null)
			{
				// For an email value E, the message becomes "E, " followed by the localized
				// same-user text.
				if(incomeIntentExtras.getString(PARAM_KEY_DIALOG_EMAIL_IN_MESSAGE) != null)
					message = incomeIntentExtras.getString(PARAM_KEY_DIALOG_EMAIL_IN_MESSAGE)+", "+ mRes.getString("RNSameUserAlertMessageText");
				else
					message = mRes.getString("RNSameUserAlertMessageText");	
			}
			
			if(message != null) {
				((TextView)findViewById(R.id.message)).setText(message);
			}
		}
		
		mOkButton = ((TextView)findViewById(R.id.button_ok));
		mOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelReminderNotification();
				// The same default of true applies here, so OK takes the logout branch unless the
				// extras hold an explicit false.
				if(incomeIntentExtras != null && !incomeIntentExtras.getBoolean(ReminderDialogActivity.PARAM_KEY_LOGOUT_ONCONFIRM, true)) {
					final Intent intent = new Intent(ReminderDialogActivity.this, TabDarioActivity.class);
					// CLEAR_TOP together with SINGLE_TOP reuses an existing TabDarioActivity in
					// the task. Activities above it are cleared, and it receives the intent
					// instead of a new instance being created.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Bundle extras = new Bundle();
					// The literal "reminder_email" equals PARAM_KEY_DIALOG_EMAIL_IN_MESSAGE, so
					// the same email is passed on and saved.
					extras.putString("email", incomeIntentExtras.getString("reminder_email"));
					((Dario)getApplication()).getPreferences().setLastUserMail(incomeIntentExtras.getString("reminder_email"));
					extras.putBoolean("isReminderTapped", true);
					intent.putExtras(extras);
					startActivity(intent);
					finish();
				}
				else
				{
					Dario.getNotificationManager().broadcast(new DarioNotificationReminderLogout());
					executeLogout(null, true);
				}
				
			}
		});
		
		mCancelButton = ((TextView)findViewById(R.id.button_cancel));
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelReminderNotification();
				finish();
			}
		});
	}
	
	/**
	 * Cancels the notification only when the launching intent carries REMINDER_ID_KEY, using that
	 * integer as the notification id.
	 */
	private void cancelReminderNotification()
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		//cancel reminder notification
		  Bundle extras;
		  if (getIntent() != null)
			  extras = getIntent().getExtras();
		  else extras = null;
		if (extras != null && extras.containsKey(ReminderReceiver.REMINDER_ID_KEY))
			notificationManager.cancel(extras.getInt(ReminderReceiver.REMINDER_ID_KEY));
	}
	
	/**
	 * The header text is set only here, and the button captions come from mRes rather than from
	 * the res argument.
	 */
	@Override
	public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
		mOkButton.setText(mRes.getString("AlertButtonOkTitle"));
		mCancelButton.setText(mRes.getString("LVDisclaimerAlertCancelButtonTitle"));
		((TextView)findViewById(R.id.header)).setText(mRes.getString("RNNotificationTitleText"));
	}
}
