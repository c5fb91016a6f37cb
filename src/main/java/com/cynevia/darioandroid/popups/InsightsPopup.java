/*
 * A popup that shows one insight message with a close button and a link to the full insights
 * screen. Its constructor lets the superclass build the default popup, then inflates the container
 * again, fills it with the insights layout, pads it like InfoTopPopup, and points the base fields
 * at the new views. Texts come from the shared DarioResources by key. Show-all hides the popup and
 * asks the hosting activity to switch to the insights fragment.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.fragments.insight.InsightsFragment;
import com.cynevia.darioandroid.resource.DarioResources;

public class InsightsPopup extends InfoDarioPopup {

	/**
	 * Set only when the popup's context is a TabDarioActivity.
	 */
	private TabDarioActivity mActivity;
	private DarioResources mRes ;
	
	/**
	 * These private fields shadow the superclass's close button; they refer to views in the
	 * insights layout, which findViews looks up.
	 */
	private FontTextView mCloseButton;
	private FontTextView mHeaderText;
	private FontTextView mMessageText;
	private FontTextView mShowAll;
	
	public InsightsPopup(Context context) {
		super(context);
		
		if(getContext() instanceof TabDarioActivity){
			mActivity = (TabDarioActivity)getContext();
		}
		mRes = Dario.getInstance().getDarioResources();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, the inflater returns the popup itself, so mBasePopupLayout
		// refers to this view.
		mBasePopupLayout = (ViewGroup) inflater.inflate(R.layout.info_popup_dario3_layout_container, this, true);
		mContentContainer = (LinearLayout) mBasePopupLayout.findViewById(R.id.popup_content_container3);
		mBasePopupLayout.setVisibility(View.GONE);
		
		mContent = (LinearLayout) inflater.inflate(R.layout.insights_popup, null);
		// Clears whatever content the found container already holds, so only the insights layout
		// remains in it.
		mContentContainer.removeAllViews();
		mContentContainer.addView(mContent);
		
		/* Same container setup as InfoTopPopup, with the insights popup top margin */
		((LinearLayout.LayoutParams) mContentContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
        int contentHorPadding = (int)getResources().getDimension(R.dimen.content_side_padding);
        int contactUsPadding = (int)getResources().getDimension(R.dimen.insights_popup_top_margin);
        mContentContainer.setPadding(contentHorPadding,contactUsPadding,contentHorPadding,0);

		findViews();
		initViews();
	}
	
	private void findViews(){
		
		mCloseButton = (FontTextView) mContentContainer.findViewById(R.id.insights_popup_close_button);
		mHeaderText = (FontTextView) mContentContainer.findViewById(R.id.insights_popup_header_text);
		mMessageText = (FontTextView) mContentContainer.findViewById(R.id.insights_popup_message_text);
		mShowAll = (FontTextView) mContentContainer.findViewById(R.id.insights_popup_message_show_all);
		
	};
	
	private void initViews(){
		mCloseButton.setText(mRes.getString("DarioAlertViewCloseButtonTitle"));
		mHeaderText.setText(mRes.getString("IPAlertTitle"));
		mShowAll.setText(mRes.getString("IPAlertShowAll"));
		
		mMessageText.setText("");//reset the text here
		
		mCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		mShowAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// hide only starts the exit animation; the fragment switch does not wait for it to
				// finish.
				hide();
				mActivity.switchMenuFragment(InsightsFragment.TAG,true);
			}
		});
		
	}
	
	public void setMessageText(String message){
		mMessageText.setText(message);
	}
	
	
	
}
