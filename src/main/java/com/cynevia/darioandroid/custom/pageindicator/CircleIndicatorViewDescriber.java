/*
 * Creates the dots of a page indicator and fades them. Each dot is an ImageView with the circle
 * drawable at 0.2 alpha, and selecting it fades it to full opacity. Dot ids key a map of running
 * fades, so a new fade on a dot cancels the one still running on it.
 */
package com.cynevia.darioandroid.custom.pageindicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.cynevia.darioandroid.R;

public class CircleIndicatorViewDescriber implements IndicatorViewDescriber<View> {
    private final float unselectedAlpha = 0.2f;
    private final int animDuration = 150;

    private SparseArray<Animator> animators = new SparseArray<>();
    private int count = 0;

    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        // Ids start at 0 and keep counting across calls, so each dot this instance creates gets
        // its own id.
        imageView.setId(count++);
        imageView.setImageResource(R.drawable.page_indicator_circle);
        imageView.setAlpha(unselectedAlpha);
        return imageView;
    }

    @Override
    public void selectView(View view) {
        animate(view, 1f);
    }

    @Override
    public void deselectView(View view) {
        animate(view, unselectedAlpha);
    }

    @Override
    public int getViewsMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.indicator_views_margin);
    }

    private void animate(View view, float alpha) {
        int id = view.getId();

        Animator animator = animators.get(id);
        if (animator != null) {
            animator.cancel();
        }

        float currentAlpha = view.getAlpha();
        float alphaDelta = Math.abs(currentAlpha - alpha);
        // The duration scales with the alpha distance left to travel. From 0.2 to 1 it is 150 *
        // 0.8 / 0.8 = 150 ms, and from 0.6 to 1 it is 75 ms.
        int duration = (int) (animDuration * alphaDelta / (1f - unselectedAlpha));

        // A zero duration means the dot is already at, or within a truncated millisecond of, the
        // target, so no animator is started.
        if (duration == 0) {
            return;
        }

        animator = ObjectAnimator.ofFloat(view, "alpha", currentAlpha, alpha)
                .setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(id);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        animators.put(id, animator);
    }
}
