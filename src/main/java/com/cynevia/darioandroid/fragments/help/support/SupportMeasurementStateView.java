/*
 * Horizontal row showing a progress image, a status text and a status icon for one of four
 * SupportProgressState values. setState applies a state only when it differs from the current one.
 * Each enum constant supplies its text, text colour, icon and progress behaviour, with shared
 * defaults that hide the icon and the progress image. init starts the row in DEFAULT.
 */
package com.cynevia.darioandroid.fragments.help.support;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ProgressImageView;

public class SupportMeasurementStateView extends LinearLayout {

    private ProgressImageView mProgressImageView;
    private TextView mProgressTextView;
    private ImageView mImageView;

    /**
     * Null until the first setState in init, so DEFAULT is always applied once.
     */
    private SupportProgressState mSupportProgressState;

    public SupportMeasurementStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupportMeasurementStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx)
    {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(ctx, R.layout.help_support_progress_layout, this);

        mProgressImageView = (ProgressImageView) findViewById(R.id.support_progress_image);
        mProgressTextView = (TextView) findViewById(R.id.support_progress_text);
        mImageView = (ImageView) findViewById(R.id.support_state_image);

        setState(SupportProgressState.DEFAULT);
    }

    public void setState(SupportProgressState state)
    {
        // Repeating the current state does nothing; for example, two device-info notifications in
        // a row update the row once.
        if (mSupportProgressState != state)
        {
            mSupportProgressState = state;
            // Icon, text, colour and progress are all updated, so nothing from the previous state
            // stays behind.
            mSupportProgressState.updateIcon(mImageView);
            mProgressTextView.setText(state.getText());
            mProgressTextView.setTextColor(state.getTextColor(getResources()));
            mSupportProgressState.changeProgressViewState(mProgressImageView);
        }
    }

    public enum SupportProgressState {

        DEFAULT {
            @Override
            public String getText() {
                // DEFAULT shows empty text, and its colour value 0 is fully transparent.
                return "";
            }

            @Override
            public int getTextColor(Resources resources){
                return 0;
            }
        },
        CONNECTING {
            @Override
            public String getText() {
                // The text is read from the app's resources when setState runs, so it changes only
                // on the next state change.
                return getString("DSConnectingLabel");
            }

            @Override
            public void changeProgressViewState(ProgressImageView progressImageView) {
                // Only CONNECTING shows the progress image; every other state uses the default,
                // which hides it with GONE.
                progressImageView.show();
            }

            @Override
            public int getTextColor(Resources resources) {
                return resources.getColor(R.color.dario_t3);
            }
        },
        CONNECTED {
            @Override
            public int getTextColor(Resources resources) {
                return resources.getColor(R.color.dario_t16);
            }

            @Override
            public void updateIcon(ImageView icon) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.support_connected);
            }

            @Override
            public String getText() {
                // Unlike the other labels, this text is a fixed string, not a resource lookup.
                return "CONNECTED";
            }
        },
        FAIL {
            @Override
            public String getText() {
                return getString("DSErrorLabel");
            }

            @Override
            public int getTextColor(Resources resources) {
                return resources.getColor(R.color.dario_t19);
            }

            @Override
            public void updateIcon(ImageView icon) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.support_error);
            }
        };

        /**
         * Shared lookup into the app singleton's current resources for the localized labels.
         */
        private static String getString(String key)
        {
            return Dario.getInstance().getDarioResources().getString(key);
        }

        public abstract String getText();

        public abstract int getTextColor(Resources resources);

        /**
         * The default used by DEFAULT, CONNECTED and FAIL.
         */
        public void changeProgressViewState(ProgressImageView progressImageView) {
            progressImageView.hide(View.GONE);
        }

        /**
         * The default used by DEFAULT and CONNECTING; CONNECTED and FAIL override it to show their
         * own drawable.
         */
        public void updateIcon(ImageView icon) {
            icon.setVisibility(View.GONE);
        }
    }
}
