/*
 * An info popup variant that clears the content container's gravity and pads the container from
 * resource dimensions, taking the top padding from the contact-us popup margin, so the content's
 * position comes from the padding rather than from layout gravity.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;

public class InfoTopPopup extends InfoDarioPopup{
	public InfoTopPopup(Context context) {
		super(context);
	}
	public InfoTopPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void init() {
        // Runs during the superclass constructor, after the container and content have been
        // inflated.
        super.init();
        ((LinearLayout.LayoutParams)mContentContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
        
        int contentHorPadding = (int)getResources().getDimension(R.dimen.content_side_padding);
        int contactUsPadding = (int)getResources().getDimension(R.dimen.contact_us_popup_top_margin);

        mContentContainer.setPadding(contentHorPadding,contactUsPadding,contentHorPadding,0);
    }
}
