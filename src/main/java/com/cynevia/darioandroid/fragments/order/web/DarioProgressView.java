/*
 * Loading indicator that fades in or out and spins a circle while shown. show and hide only flip
 * the isShown flag and ask a handler built with 100 ms for an update. When the update runs, it
 * reads the flag as it is then and applies that state. Visibility fades over 100 ms, and each
 * showInternal restarts the rotation animation.
 */
package com.cynevia.darioandroid.fragments.order.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DelayedUpdateTaskHandler;

/**
 * View with rotating logo to indicate loading process
 */
public class DarioProgressView extends FrameLayout {

    private boolean isShown;
    private View rotatingCircle;

    public DarioProgressView(Context context) {
        this(context, null);
    }

    public DarioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dario_progress, this);
        rotatingCircle = findViewById(R.id.dario_progress_rotating_circle);
    }

    public void show() {
        // Calls that do not change state schedule nothing, so repeated show or hide calls are
        // ignored.
        if (!this.isShown) {
            handler.update();
            this.isShown = true;
        }
    }

    public void hide() {
        if (this.isShown) {
            handler.update();
            this.isShown = false;
        }
    }

    private DelayedUpdateTaskHandler handler = new DelayedUpdateTaskHandler(100L) {

        @Override
        protected void onUpdate() {
            // The flag is read at run time, not at scheduling time, so the latest show or hide
            // wins.
            if (DarioProgressView.this.isShown) {
                showInternal();
            } else {
                hideInternal();
            }
        }
    };

    private void showInternal() {
        DarioAnimationUtils.changeViewVisibilityState(this, true, 100);

        // The rotation is reloaded and restarted each time the view is shown.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.dario_logo_circle_rotate_anim);
        rotatingCircle.startAnimation(anim);
    }

    private void hideInternal() {
        DarioAnimationUtils.changeViewVisibilityState(this, false, 100);
    }
}
