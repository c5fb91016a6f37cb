/*
 * Starts common view animations: color fades for text and backgrounds, a vertical scale,
 * height-based collapse and expand, alpha fades tied to visibility changes, and an unstarted
 * translation animator. Most helpers start the animation themselves and return it so callers can
 * cancel it or listen to it, while collapse and changeViewVisibilityState return nothing. Below
 * Honeycomb, the two color helpers set the final color at once and return null. Collapse and
 * expand resize the view by writing its LayoutParams height on each frame and calling
 * requestLayout.
 */
package com.cynevia.darioandroid.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class DarioAnimationUtils {

  public static ValueAnimator changeTextColor(final TextView view, int toColor, int duration) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Starts from the current text color, so a second call made mid-fade begins from the color
      // now showing; ArgbEvaluator yields an Integer for int inputs, which the listener casts
      // back.
      ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), view.getCurrentTextColor(), toColor);
      colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
          view.setTextColor((Integer) animator.getAnimatedValue());
        }
      });
      colorAnimation.setDuration(duration);
      colorAnimation.start();
      return colorAnimation;
    } else {
      //noinspection ResourceType
      view.setTextColor(toColor);
    }
    return null;
  }

  public static ObjectAnimator changeBackgroundColor(View backgroundView, int fromColorValue, int toColorValue, int animationDuration) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // The "backgroundColor" property resolves to View.setBackgroundColor, called with each
      // evaluated ARGB int; fromColorValue is the start, not the view's current background.
      ObjectAnimator colorAnim = ObjectAnimator.ofObject(backgroundView, "backgroundColor", new ArgbEvaluator(), fromColorValue, toColorValue);
      colorAnim.setDuration(animationDuration);
      colorAnim.start();
      return colorAnim;
    } else {
      backgroundView.setBackgroundColor(toColorValue);
    }
    return null;
  }

  public static ObjectAnimator scaleY(View view, float valueToPivotY, float valueToSetScaleY, int duration) {
    // The pivot is set first so the scale is anchored at that y offset; with a single target
    // value, ObjectAnimator reads the current scaleY as the start.
    view.setPivotY(valueToPivotY);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", valueToSetScaleY);
    scaleY.setDuration(duration);
    scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
    scaleY.start();
    return scaleY;
  }

  public static void collapse(final View view, int duration) {
    // The height is captured once at call time, and each frame writes a shrinking fraction of it
    // into the shared LayoutParams.
    final int initialHeight = view.getHeight();
    final ViewGroup.LayoutParams lp = view.getLayoutParams();

    Animation anim = new Animation() {

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setScaleY(1 - interpolatedTime);
        // On the last frame the view is set to GONE instead of getting height 0; e.g.
        // initialHeight 200 at interpolatedTime 0.25 gives height 150.
        if (interpolatedTime == 1) {
          view.setVisibility(View.GONE);
        } else {
          lp.height = initialHeight - (int) (initialHeight * interpolatedTime);
          view.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        // Returning true tells the framework that the view's bounds change while the animation
        // runs.
        return true;
      }
    };
    anim.setDuration(duration);
    view.startAnimation(anim);
  }

  public static Animation expand(final View view, final int totalHeight, final int animationDuration) {
    // The duration shrinks with the height already shown: initial 50, total 200 and duration 400
    // give 400 × (1 − 0.25) = 300 ms, and an initial height at or above totalHeight gives 0 ms.
    final int initialHeight = view.getHeight();
    final ViewGroup.LayoutParams lp = view.getLayoutParams();

    Animation anim = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setScaleY(interpolatedTime);
        // The height grows linearly toward totalHeight, e.g. 0 to 300 is 150 at 0.5, then switches
        // to WRAP_CONTENT on the final frame so the view sizes to its content afterwards.
        lp.height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : initialHeight + (int) ((totalHeight - initialHeight) * interpolatedTime);
        view.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // scale the duration by the height still left to expand
    anim.setDuration((long) (animationDuration * (1 - (Math.min(1f, (float) initialHeight / (float) totalHeight)))));
    // Made VISIBLE before starting so the growing view is drawn during the animation.
    view.setVisibility(View.VISIBLE);
    view.startAnimation(anim);
    return anim;
  }

  /**
   * Changes a view's visibility with a fade animation.
   *
   * @param view      The changed view.
   * @param state     One of View.GONE, View.INVISIBLE or View.VISIBLE. <br/>
   *                  View.VISIBLE fades the view in, any other state fades it out. <br/>
   *                  Any other value is treated as View.INVISIBLE.
   * @param duration  Animation duration in milliseconds.
   * @param offset    Animation offset in milliseconds.
   */
  public static void changeViewVisibilityState(final View view, int state, int duration, int offset) {
    // A call for the state the view already has returns without animating, so repeated calls do
    // not restart the fade.
    if (state == view.getVisibility()) {
      return; // do nothing
    }
    boolean visible = state == View.VISIBLE; // fade in when becoming visible, otherwise fade out
    Animation anim;
    if (visible) {
      anim = new AlphaAnimation(0.0f, 1.0f);
    } else { // make invisible is default behavior
      anim = new AlphaAnimation(1.0f, 0.0f);
    }
    // Keeps the end alpha applied until the listener clears the animation.
    anim.setFillAfter(true); // indicate this animation to last after execution
    anim.setDuration(duration);
    anim.setStartOffset(offset);
    anim.setAnimationListener(new AnimationListenerForLazy() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // Clearing removes the held alpha, so from then on the visibility value alone decides
        // whether the view shows.
        view.clearAnimation();
      }
    });
    // The visibility changes at once, before the fade plays; an unrecognized state is never
    // VISIBLE, so it always maps to INVISIBLE.
    if (state != View.INVISIBLE && state != View.VISIBLE && state != View.GONE) {
      view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    } else {
      view.setVisibility(state);
    }
    view.startAnimation(anim);
  }

  /**
   * Shows or hides the view with a fade, using only View.VISIBLE and View.INVISIBLE (never View.GONE).
   */
  public static void changeViewVisibilityState(final View view, boolean visible, int duration) {
    changeViewVisibilityState(view, visible ? View.VISIBLE : View.INVISIBLE, duration, 0);
  }

  /**
   * No-op animation listener; override only the callbacks needed.
   */
  public static class AnimationListenerForLazy implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }

  public static ObjectAnimator createTranslateYAnimator(View whichView, float destDp, int duration) {
    // Not started here, so the caller must call start(); it runs from the current translationY,
    // and destDp is used unconverted as the target translationY value.
    return ObjectAnimator.ofFloat(whichView, "translationY", whichView.getTranslationY(), destDp).setDuration(duration);
  }
}
