/*
 * Two-button form of the info alert popup: it uses its own layout, finds the header inside the
 * inflated content view, and makes its close button hide the popup.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.resource.DarioResources;

public class TwoButtonsPopup extends InfoAlertPopup {

	public TwoButtonsPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TwoButtonsPopup(Context context) {
		super(context);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.info_two_buttons_popup_layout;
	}

	@Override
	protected void initHeader() {
		mHeader = (TextView) mContent.findViewById(R.id.header);
	}

	@Override
	protected void init() {
		// Parent setup runs before the close button is looked up and given its hide action.
		super.init();
		mCloseButton = (TextView) findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();

			}
		});
	}

	@Override
	protected String getDefaultCancelTitle(DarioResources res) {
		// The cancel title is read from the app's string resources by key.
		return res.getString("SECancelButtonTitleLabel");
	}
}
