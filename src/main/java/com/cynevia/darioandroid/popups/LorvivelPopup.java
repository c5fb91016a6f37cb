/*
 * Builds a full-screen scrollable popup from lorvivel_popup_layout that records the user's yes or
 * no on the personalization manager. Both constructors fetch the shared resources and the manager
 * from the Dario singleton before init() inflates the layout, wires the buttons and starts the
 * view invisible. The close and enable buttons report refusal or agreement to the manager and then
 * call hide(). show() and hide() each check visibility first, and pair the visibility change with
 * an animation and a touch-swallowing listener. init() sets no text, so applyLocalization() must
 * be called separately to fill the views from resource keys.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.DarioTextView;
import com.cynevia.darioandroid.personalization.lorvivel.IPersonalizationManager;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.IntentUtils;

/**
 * Full-screen scrollable popup that asks the user to enable or refuse Lorvivel. It starts invisible
 * and is toggled only through show() and hide().
 */
public class LorvivelPopup extends ScrollView {
    /**
     * Shared manager from the app component; the close button reports a refusal to it and the
     * enable button reports an agreement.
     */
    private final IPersonalizationManager lorvivelManager;
    /**
     * Page opened in the external browser when the terms link is tapped.
     */
    public static final String HTTPS_WWW_THENEURA_COM_TERMS = "https://www.theneura.com/eula/";
    private ViewGroup contentView;
    private TextView enableButton;
    private DarioTextView mTitleUpper;
    private DarioTextView mTitleLower;
    private DarioTextView mMainCenterText;
    private DarioTextView mPowerByLorvivelUpperText;
    private DarioTextView mPowerByLorvivelLowerText;
    private DarioTextView mTermsAndConditions;

    /**
     * Source of localized strings, looked up by key in applyLocalization().
     */
    private final DarioResources mDarioResources;


    public LorvivelPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDarioResources = Dario.getInstance().getDarioResources();
        lorvivelManager = Dario.getInstance().getAppComponent().getLorvivelManager();

        // Called after both final fields are assigned, so the click listeners created there can
        // reach lorvivelManager when tapped.
        init();
    }

    public LorvivelPopup(Context context) {
        super(context);
        lorvivelManager = Dario.getInstance().getAppComponent().getLorvivelManager();
        mDarioResources = Dario.getInstance().getDarioResources();
        init();
    }

    private void init() {
        // Stretches the inflated content to the viewport height when it is shorter than the
        // screen.
        this.setFillViewport(true);

        this.setBackgroundResource(R.drawable.background_gradient);

        // Inflates into this view itself, so the id lookups below need the ids in
        // lorvivel_popup_layout to be present.
        inflate(getContext(), R.layout.lorvivel_popup_layout, this);
        // The container is where show() blocks touches, and it scopes the lookups for the enable
        // button and the logo.
        contentView = (ViewGroup) findViewById(R.id.lorvivel_popup_container);

        enableButton = (TextView) contentView.findViewById(R.id.lorvivel_popup_enable_button);

        mTitleUpper = (DarioTextView) findViewById(R.id.lorvivel_popup_title_text);
        mTitleLower = (DarioTextView) findViewById(R.id.lorvivel_popup_title_for_you_text);
        mMainCenterText = (DarioTextView) findViewById(R.id.lorvivel_popup_message_text);
        mPowerByLorvivelUpperText = (DarioTextView) findViewById(R.id.lorvivel_popup_powered_by_text);
        mPowerByLorvivelLowerText = (DarioTextView) findViewById(R.id.lorvivel_popup_terms_and_conditions_text);
        mTermsAndConditions = (DarioTextView) findViewById(R.id.lorvivel_terms_and_conditions_link);

        mMainCenterText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        mTermsAndConditions.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtils.openUrlInBrowser(HTTPS_WWW_THENEURA_COM_TERMS, v.getContext());
            }

        });

        ImageView lorvivelSymbolImageView = (ImageView) contentView.findViewById(R.id.lorvivel_symbol);
        // The color filter recolors the symbol image with the popup's logo color.
        lorvivelSymbolImageView.setColorFilter(getResources().getColor(R.color.lorvivel_popup_logo_color));

        findViewById(R.id.lorvivel_popup_close_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing counts as a refusal, not a plain dismissal: the manager is told before
                // the popup hides.
                lorvivelManager.userRefusedToUseLorvivel();
                hide();
            }

        });

        enableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lorvivelManager.userAgreedToUseLorvivel();
                hide();
            }
        });

        // Starting hidden lets the first show() pass its visibility check and animate in.
        setVisibility(View.INVISIBLE);
    }


    public void show() {


        // Repeated calls while visible do nothing, so the listener is not registered again and the
        // animation does not restart.
        if (getVisibility() != View.VISIBLE) {

            // Swallow touches so they don't reach views behind the popup
            contentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            setVisibility(View.VISIBLE);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_inapp_show));
        }
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            // Removing the listener lets touches on the container pass through again once the
            // popup is hidden.
            contentView.setOnTouchListener(null);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_inapp_hide));
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces all seven texts with strings looked up by key; until this runs, the views show
     * whatever the layout defines.
     */
    public void applyLocalization() {
        enableButton.setText(mDarioResources.getString("NREnableButton"));
        mTitleUpper.setText(mDarioResources.getString("NRTitleLabel"));
        mTitleLower.setText(mDarioResources.getString("NRSubtitleLabel"));
        mMainCenterText.setText(mDarioResources.getString("NRInfoLabel"));
        mPowerByLorvivelUpperText.setText(mDarioResources.getString("NRPoweredByLorvivel"));
        mPowerByLorvivelLowerText.setText(mDarioResources.getString("NRAgreeLabel"));
        mTermsAndConditions.setText(mDarioResources.getString("NRTermsLabel"));

        // ORs in the underline flag and keeps the other paint flags; repeated calls leave it set
        // only once.
        mTermsAndConditions.setPaintFlags(mTermsAndConditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


    }

}
