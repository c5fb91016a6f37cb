/*
 * Edits a street address and a city in two text fields shown in an action sheet. init fills the
 * title, button text, hints and current values. Every hide, including the one from the close
 * button, first passes both fields' text to the OnCloseListener and then hides the keyboard and
 * the sheet.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontEditText;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

public class LocationActionSheet extends BaseActionSheet {

	private OnCloseListener mListener;
	private FontEditText mTopAddress;
	private FontEditText mCityAndCountry;

	public LocationActionSheet(Context context) {
		super(context);
		mContent = (RelativeLayout)mInflater.inflate(R.layout.location_action_sheet, null);
		super.addContent();
	}

	/**
	 * The title and button text come from mResources, while the hints come from the resources
	 * argument.
	 */
	public void init(String address, String city, DarioResources resources){
		((FontTextView)mContent.findViewById(R.id.title)).setText(mResources.getString("QDESetLocationTitle"));
		((FontTextView)mContent.findViewById(R.id.close)).setText(mResources.getString("DPCSaveButton"));
		// The close button only calls hide, and the hide override is what delivers the values.
		mContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		mTopAddress = (FontEditText) mContent.findViewById(R.id.top_address);
		mTopAddress.setHint(resources.getString("QDEStreetPlaceholder"));
		mCityAndCountry = (FontEditText) mContent.findViewById(R.id.city);
		mCityAndCountry.setHint(resources.getString("QDECityPlaceholder"));
		mTopAddress.setText(address);
		mCityAndCountry.setText(city);
	}

	public void setListener(OnCloseListener listener){
		mListener = listener;
	}

	public static interface  OnCloseListener{
		void onClose(String address, String city);
	}

	@Override
	public void hide() {
		if(mListener != null){
			mListener.onClose(mTopAddress.getText().toString(), mCityAndCountry.getText().toString());
		}
		// The keyboard is hidden before the base hide runs.
		DarioUtils.hideKeyboard(getContext(), this);
		super.hide();
	}


}
