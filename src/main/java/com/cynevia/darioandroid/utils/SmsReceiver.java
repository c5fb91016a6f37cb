/*
 * Handles the SMS-sent status broadcast and ignores every other action. The send result code is
 * logged for the known failure kinds. Any result other than RESULT_OK shows a localized toast
 * through the application singleton, and development hints report the outcome for the phone in the
 * "sms_phone" extra when the environment enables them.
 */
package com.cynevia.darioandroid.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid._devmode.tool.DevTools;

public class SmsReceiver extends BroadcastReceiver {

	public static final String SMS_SENT_INTENT_ACTION = "com.cynevia.darioandroid.intent.action.SMS_SENT";
	public static final String SMS_CONTACT_NAME_KEY = "sms_phone";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The incoming intent must carry an action, since equals is called on it directly.
		if (!intent.getAction().equals(SMS_SENT_INTENT_ACTION)){
			return;
		}
		String phone = intent.getStringExtra(SMS_CONTACT_NAME_KEY);
		// This is the result code attached to this broadcast by its sender, meaning the SMS send
		// outcome.
		int resultCode = getResultCode();
		// Codes not listed are not logged but still count as failures below.
		switch (resultCode) {
			case Activity.RESULT_OK:
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				DarioUtils.logE("Generic failure cause");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				DarioUtils.logE("Radio was explicitly turned off");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				DarioUtils.logE("No pdu provided");
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				DarioUtils.logE("Service is currently unavailable");
				break;
		}

		if (resultCode != Activity.RESULT_OK) {
			if (Dario.ENVIRONMENT.isShowHints()) {
				DevTools.showHint("SMS failed for user  " + phone);
			}

			Toast.makeText(Dario.getInstance(), Dario.getInstance().getDarioResources().getString("ShareCantSendMessageText"), Toast.LENGTH_SHORT).show();
		} else {
			if (Dario.ENVIRONMENT.isShowHints()) {
				DevTools.showHint("SMS sent successfully for user " + phone);
			}
		}

	}
}
