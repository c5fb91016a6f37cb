package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class used for generating a phone authentication request body
 */
public final class PhoneAuthBody extends JsonBody {

	/* ===================== LOCAL PARAMETERS ======================= */

	/**
	 * The user's phone number
	 */
	public String phone;

	/**
	 * The identifying token returned by the user verification request
	 */
	public String identifyingToken;

	/* ========================================================================== */

	/**
	 * Default constructor
	 *
	 * @param phone             user's phone number
	 */
	public PhoneAuthBody(String phone) {
		// identifyingToken stays null, so only phone is sent.
		this.phone = phone;
	}

	/**
	 * Concrete override of the JsonBody abstract method
	 *
	 * @see JsonBody#toJson()
	 */
	@Override
	public final JSONObject toJson() {
		// json objects declared locally
		JSONObject json = new JSONObject();

		// put the user's information into the json
		try {
			// Both fields are optional. Empty values are left out, so the body can be {}.
			if (!TextUtils.isEmpty(this.phone)) {
				json.put("phone", this.phone);
			}

			if (!TextUtils.isEmpty(this.identifyingToken)) {
				json.put("identifyingToken", this.identifyingToken);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// return created json
		return json;
	}

	/**
	 * Constructor with identifying token
	 *
	 * @param identifyingToken identifying token sent from user verification request
	 * @param phone            user's phone number
	 */
	public PhoneAuthBody(String identifyingToken, String phone) {
		// The token comes first in this signature. Swapping the two strings still compiles but
		// sends each under the wrong key.
		this.identifyingToken = identifyingToken;
		this.phone = phone;
	}

}
