/*
 * Shows a five-face rating popup. A tap records that the prompt is done, hides the popup, posts a
 * RateEvent with the score and, for bad or top scores, asks RateUtils for a follow-up response
 * popup. Each face button gets its own listener holding a score and a RateResponseType, and all of
 * them funnel into handleEmojPickEvent.
 */
package com.cynevia.darioandroid.popups.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.popups.InfoTopPopup;
import com.cynevia.darioandroid.resource.DarioResources;

public class RatePopup extends InfoTopPopup {

    private TextView titleView;
    private TextView messageView;

    private View awfulButton;
    private View badButton;
    private View normalButton;
    private View goodButton;
    private View amazingButton;

    public RatePopup(Context context) {
        super(context);
    }

    public RatePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        titleView = (TextView) findViewById(R.id.rate_popup_title);
        messageView = (TextView) findViewById(R.id.rate_popup_message);
        awfulButton = findViewById(R.id.rate_awful);
        badButton = findViewById(R.id.rate_bad);
        normalButton = findViewById(R.id.rate_normal);
        goodButton = findViewById(R.id.rate_good);
        amazingButton = findViewById(R.id.rate_amazing);

        // Scores map to response types as 0 and 1 to BAD, 2 and 3 to NORMAL, and 4 to GOOD; NORMAL
        // shows no response popup.
        awfulButton.setOnClickListener(new EmojClickListener(RateResponseType.BAD, 0));
        badButton.setOnClickListener(new EmojClickListener(RateResponseType.BAD, 1));
        normalButton.setOnClickListener(new EmojClickListener(RateResponseType.NORMAL, 2));
        goodButton.setOnClickListener(new EmojClickListener(RateResponseType.NORMAL, 3));
        amazingButton.setOnClickListener(new EmojClickListener(RateResponseType.GOOD, 4));
    }

    private void handleEmojPickEvent(RateResponseType responseType, int rate) {
        // -1 is RateUtils.POPUP_SHOW_NEVER, so after any pick the measurement counter stops and
        // checkShowPopup no longer offers the popup.
        RateUtils.setMeasurementsCount(-1);
        hide();

        // The score is posted to the bus before any response popup is requested.
        DarioEventBus.getInstance().post(new RateEvent(rate));

        if (responseType.isShownResponsePopup()) {
            RateUtils.showRateResponsePopup(responseType);
        }
    }

    private void applyTextLabels() {
        DarioResources res = Dario.getRes();

        titleView.setText(res.getString("RSTitle"));
        messageView.setText(res.getString("RSMessage"));
    }

    @Override
    public void show() {
        // Labels are re-read from the resources on each show.
        applyTextLabels();

        super.show();
    }

    private class EmojClickListener implements View.OnClickListener {

        private RateResponseType responseType;
        private int rate;

        EmojClickListener(RateResponseType responseType, int rate /* 0..4 */) {
            this.responseType = responseType;
            this.rate = rate;
        }

        @Override
        public void onClick(View view) {
            handleEmojPickEvent(responseType, rate);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rate_popup;
    }

    @Override
    protected boolean isHideOnOutsideTouch() {
        // Tapping outside closes the popup without a pick, so the counter is not set to never on
        // that path.
        return true;
    }
}
