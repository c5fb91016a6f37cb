/*
 * Follow-up popup shown after a rating. show(type) fills the title, message, button text and face
 * image from the given RateResponseType, and its single button hides the popup and then runs that
 * type's response action.
 */
package com.cynevia.darioandroid.popups.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.popups.InfoTopPopup;
import com.cynevia.darioandroid.resource.DarioResources;

public class RateResponsePopup extends InfoTopPopup {
    private TextView titleView;
    private TextView messageView;
    private ImageView smileView;
    private TextView buttonView;

    public RateResponsePopup(Context context) {
        super(context);
    }

    public RateResponsePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        titleView = (TextView) findViewById(R.id.rate_response_popup_title);
        messageView = (TextView) findViewById(R.id.rate_response_popup_message);
        smileView = (ImageView) findViewById(R.id.rate_response_popup_smile_image);
        buttonView = (TextView) findViewById(R.id.rate_response_popup_button);
    }

    /**
     * The click listener is replaced on each call, so the button always acts for the type passed
     * to the latest show.
     */
    public void show(final RateResponseType responseType) {
        DarioResources res = Dario.getRes();

        titleView.setText(responseType.getTitle(res));
        messageView.setText(responseType.getMessage(res));
        buttonView.setText(responseType.getButtonText(res));
        smileView.setImageResource(responseType.getSmileId());

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides first, so the popup is gone before the type's action runs.
                hide();

                responseType.handleResponse();
            }
        });

        // Calls the inherited no-argument show to display the filled-in view.
        show();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rate_response_popup;
    }

    @Override
    protected boolean isHideOnOutsideTouch() {
        // Outside taps dismiss the popup without running the response action.
        return true;
    }
}
