/*
 * Drives the colors of one insulin cell: a value view, its description and an icon. setState
 * switches among four fixed color states. Each state animates the value and description text to
 * its color over EFFECT_DURATION and tints the icon, except DEFAULT, which removes the tint. EDIT
 * and DEFAULT take their colors from app resources, read once when the State enum is first loaded.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class InsulinCellViewHolder {

    private static final int EFFECT_DURATION = 200;
    private InsulinValueView mValueView;
    private TextView mDescriptionView;
    private ImageView mIconView;

    /**
     * Starts null, so the first setState call always applies its state.
     */
    private State mState;

    public InsulinCellViewHolder(InsulinValueView valueView, TextView descriptionView, ImageView icon) {
        mValueView = valueView;
        mDescriptionView = descriptionView;
        mIconView = icon;

        // Until a state is set, the icon carries the same fixed tint that EMPTY uses.
        mIconView.setColorFilter(0xffffffff);
    }

    /**
     * Setting the current state again does nothing, so running color animations are not restarted.
     */
    public void setState(State state) {
        if (mState != state) {
            this.mState = state;
            this.mState.update(mValueView, mDescriptionView, mIconView);
        }
    }

    enum State {
        EDIT(getColor(R.color.dario_t3)) {
            @Override
            public void update(InsulinValueView valueView, TextView descriptionView, ImageView icon) {
                valueView.changeTextColor(color, EFFECT_DURATION);
                DarioAnimationUtils.changeTextColor(descriptionView, color, EFFECT_DURATION);
                icon.setColorFilter(color);
            }
        },
        DEFAULT(getColor(R.color.dario_t6)) {
            @Override
            public void update(InsulinValueView valueView, TextView descriptionView, ImageView icon) {
                valueView.changeTextColor(color, EFFECT_DURATION);
                DarioAnimationUtils.changeTextColor(descriptionView, color, EFFECT_DURATION);
                // Clears the tint instead of applying the state's color, so the icon shows its own
                // drawable colors.
                icon.clearColorFilter();
            }
        },
        EMPTY(0xffffffff) {
            @Override
            public void update(InsulinValueView valueView, TextView descriptionView, ImageView icon) {
                valueView.changeTextColor(color, EFFECT_DURATION);
                DarioAnimationUtils.changeTextColor(descriptionView, color, EFFECT_DURATION);
                icon.setColorFilter(color);
            }
        },
        INACTIVE(0xffcccccc) {
            @Override
            public void update(InsulinValueView valueView, TextView descriptionView, ImageView icon) {
                valueView.changeTextColor(color, EFFECT_DURATION);
                DarioAnimationUtils.changeTextColor(descriptionView, color, EFFECT_DURATION);
                icon.setColorFilter(color);
            }
        };

        /**
         * Fixed per constant once the enum loads; resource colors are not read again later.
         */
        int color;

        State(int color) {
            this.color = color;
        }

        /**
         * Runs during enum initialization and reads the color through the object returned by
         * Dario.getInstance().
         */
        private static int getColor(int cId) {
            return Dario.getInstance().getResources().getColor(cId);
        }

        public abstract void update(InsulinValueView valueView, TextView descriptionView, ImageView icon);
    }
}
