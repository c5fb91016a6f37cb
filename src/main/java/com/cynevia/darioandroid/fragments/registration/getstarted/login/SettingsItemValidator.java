/*
 * Base class for field validators. A subclass maps the text to a ValidationState, and checkState
 * colours the target TextView only when that state changes, calling onStateUpdated with the old
 * and new state before storing the new one.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login;

import android.content.res.Resources;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public abstract class SettingsItemValidator {

    private ValidationState mState = ValidationState.DEFAULT;

    public void checkState(CharSequence seq, TextView target) {

        final ValidationState newState = checkValidState(seq);

        // An unchanged state does nothing, so a first check that gives DEFAULT leaves the text
        // colour as it is.
        if (mState != newState) {
            onStateUpdated(mState, newState);
            mState = newState;
            mState.updateTextView(target);
        }
    }

    public void onStateUpdated(ValidationState oldState, ValidationState newState) {}

    public abstract ValidationState checkValidState(CharSequence newText);


    /**
     * Each state supplies its own text colour, and only VALID reports itself as valid.
     */
    public enum ValidationState {

        DEFAULT {
            @Override
            public int getTextColor(Resources res) {
                return res.getColor(R.color.dario_t7);
            }
        }, VALID {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public int getTextColor(Resources res) {
                return res.getColor(R.color.dario_t16);
            }
        }, INVALID {
            @Override
            public int getTextColor(Resources res) {
                return res.getColor(R.color.dario_t19);
            }
        };

        public abstract int getTextColor(Resources res);

        public boolean isValid() {
            return false;
        }

        public void updateTextView(TextView textView) {
            textView.setTextColor(getTextColor(textView.getResources()));
        }
    }
}
