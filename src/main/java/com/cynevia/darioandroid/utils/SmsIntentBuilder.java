package com.cynevia.darioandroid.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.annotation.NonNull;

import com.cynevia.darioandroid.Dario;

import java.util.ArrayList;
import java.util.List;

public class SmsIntentBuilder {
	private static final String SMS_SUBJECT_KEY = "subject";
	private static final String SMS_BODY_KEY = "sms_body";
	private static final String IMAGE_MIME_TYPE = "image/*";
	private static final String TEXT_MIME_TYPE = "text/plain";
	private static final String SMS_MMS_SMS_MIME_TYPE = "vnd.android-dir/mms-sms";

	private final String smsBody;
	private String smsSubject = "";
	/**
	 * URIs are kept in the order added, and duplicates are allowed.
	 */
	private ArrayList<Uri> resourceUri = new ArrayList<Uri>();

	private boolean useChooser;

	/**
	 *
	 * @param smsBody Body information that need to be included in the message
	 */
	public SmsIntentBuilder(String smsBody) {
		this.smsBody = smsBody;
	}

	public SmsIntentBuilder addImage(@NonNull Uri resourceUri) {
		// A null URI is ignored despite the annotation.
		if (resourceUri != null) {
			this.resourceUri.add(resourceUri);
		}
		return this;
	}

	/**
	 * The subject must not be null because build() calls isEmpty on it. An empty subject leaves
	 * the extra out.
	 */
	public SmsIntentBuilder subject(@NonNull String subject) {
		this.smsSubject = subject;
		return this;
	}

	public SmsIntentBuilder chooser(boolean use) {
		useChooser = use;
		return this;
	}

	public Intent build() {
		Intent sendByApps = new Intent();

		sendByApps.putExtra(SMS_BODY_KEY, smsBody);
		sendByApps.setAction(Intent.ACTION_SEND);
		if (!smsSubject.isEmpty()) {
			sendByApps.putExtra(SMS_SUBJECT_KEY, smsSubject);
		}

		if (!resourceUri.isEmpty()) {
			sendByApps.setType(IMAGE_MIME_TYPE);
			if (resourceUri.size() > 1) {
				sendByApps.setAction(Intent.ACTION_SEND_MULTIPLE);
				sendByApps.putParcelableArrayListExtra(Intent.EXTRA_STREAM, resourceUri);
			} else {
				sendByApps.putExtra(Intent.EXTRA_STREAM, resourceUri.get(0));
			}
		} else {
			sendByApps.setType(TEXT_MIME_TYPE);
		}

		if (useChooser) {
			return Intent.createChooser(sendByApps, "");
		} else {
			if (Build.VERSION.SDK_INT >= 19) {
				// Uses the application singleton as context, so the builder needs no caller
				// context.
				String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(Dario.getInstance());
				if (defaultSmsPackage != null)
					sendByApps.setPackage(defaultSmsPackage);
			}
			return sendByApps;
		}
	}

	/**
	 * The phone list must not be empty, since deleteCharAt(0) on an empty builder throws. Each
	 * number is preceded by the delimiter and then only its first character is removed, so
	 * ["1","2"] on a non-Samsung device gives " 1; 2".
	 */
	private static String getPhonesListString(List<String> phones) {
		String delimiters = Build.MANUFACTURER.equalsIgnoreCase("Samsung") ? ", " : "; ";
		StringBuilder recipients = new StringBuilder();
		for (String phone : phones) {
			recipients.append(delimiters);
			recipients.append(phone);
		}
		recipients.deleteCharAt(0);
		return recipients.toString();
	}
}
