/*
 * Runs the splash sequence as a chain of view animations, then hands control back to the caller.
 * startSplashAnimation waits for layout to measure how far the drop must fall; SplashDropView's
 * callbacks then reveal the logo circle, fade in the label and start the repeating preloader
 * rotation. Each rotation repeat is counted. Once at least two repeats have passed and the loading
 * flag is false, the ready circle fades in; then the task runs, the preloader is hidden and the
 * listener gets onSplashEnd. showWelcomeScreenLogoWithAnimation is a separate later step that
 * shrinks the logo toward a corner position.
 */
package com.cynevia.darioandroid.welcome.splashviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class SplashAnimationSceneView extends FrameLayout {
    /**
     * Fewest preloader repeats that must pass before the ready circle may appear, even if loading
     * finished earlier.
     */
    private final int MINIMAL_LOGO_ROTATE_COUNT = 2;

    /**
     * Final vertical scale of the welcome logo in showWelcomeScreenLogoWithAnimation; the
     * horizontal target repeats 0.33 as a literal.
     */
    public static final float LOGO_ICON_SCALE_FACTOR = 0.33f;

    private final float PIVOT = 0.5f;
    private SplashDropView mSplashDropView;
    private View mDarioLogoCircle;
    /**
     * Optional work run on the UI thread when the ready circle finishes fading in, before
     * onSplashEnd.
     */
    private Runnable mBackgroundTask;
    private View mOutlineCircle;
    /**
     * Counts preloader repeat callbacks; reset when the rotation starts and each time the ready
     * circle is triggered.
     */
    private int mLogoRotateCount;
    /**
     * While true, the spinner keeps going; setting it false takes effect only at the next rotation
     * repeat, not immediately.
     */
    private boolean isLoadingInProgress;
    private View mWelcomeScreenLogoView;
    private View mDarioLogoTitle;
    private View mDarioLogoLine;
    private View mPreloaderCircle;
    private View mDarioReadyCircle;
    public SplashAnimationListener mSplashAnimationListener;

    public SplashAnimationSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.splash_animation_scene_layout, this);
        mSplashDropView = (SplashDropView) findViewById(R.id.splash_drop_view);
        mDarioLogoCircle = findViewById(R.id.dario_logo_circle);
        mPreloaderCircle = mDarioLogoCircle.findViewById(R.id.dario_preloader_circle);
        mOutlineCircle = mDarioLogoCircle.findViewById(R.id.dario_outline_circle);
        mDarioReadyCircle = mDarioLogoCircle.findViewById(R.id.dario_circle);
        mDarioLogoTitle = findViewById(R.id.dario_logo_title);
        mDarioLogoLine = findViewById(R.id.dario_logo_line);
        mWelcomeScreenLogoView = findViewById(R.id.welcome_screen_splash_logo);
        mDarioLogoCircle.bringToFront();
    }


    /**
     * The title fades from transparent to opaque after a resource offset while the line scales
     * horizontally from zero about its centre, both over the same resource duration.
     */
    private void showLabelAnimation() {
        int logoLabelAnimDuration = getResources().getInteger(R.integer.logo_label_animation_duration);
        findViewById(R.id.dario_text_logo).setVisibility(VISIBLE);
        Animation fadeOutAnim = new AlphaAnimation(0, 1);
        fadeOutAnim.setStartOffset(getResources().getInteger(R.integer.logo_label_alpha_animation_offset));
        fadeOutAnim.setDuration(logoLabelAnimDuration);
        mDarioLogoTitle.startAnimation(fadeOutAnim);

        Animation showLineAnimation = new ScaleAnimation(0, 1f, 1f, 1, Animation.RELATIVE_TO_SELF, PIVOT, Animation.RELATIVE_TO_SELF, PIVOT);
        showLineAnimation.setDuration(logoLabelAnimDuration);
        mDarioLogoLine.startAnimation(showLineAnimation);
    }


    private void showPreloaderCircleAnimation() {
        mLogoRotateCount = 0;
        mDarioLogoCircle.setVisibility(VISIBLE);
        // The repeat callback is the only place loading completion is polled, so this resource
        // must repeat for the splash to advance.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dario_logo_circle_rotate_anim);
        rotateAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                mLogoRotateCount += 1;
                checkLoadingFinish();
            }
        });
        mPreloaderCircle.startAnimation(rotateAnimation);
    }


    private void showDarioReadyLogoCircle() {
        mDarioReadyCircle.setVisibility(VISIBLE);
        Animation darioReadyLogoCircleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dario_logo_circle_fade_in_anim);
        darioReadyLogoCircleAnim.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The task runs before the preloader is hidden and the listener notified, so its
                // work is done by the time onSplashEnd fires.
                if (mBackgroundTask != null) {
                    mBackgroundTask.run();
                }
                hideLoadingCircle();
                // Stops further repeat callbacks, so checkLoadingFinish is no longer polled.
                mPreloaderCircle.clearAnimation();
                if (mSplashAnimationListener != null) {
                    mSplashAnimationListener.onSplashEnd();
                }
            }
        });
        mDarioReadyCircle.startAnimation(darioReadyLogoCircleAnim);
    }

    private void hideLoadingCircle() {
        mPreloaderCircle.setVisibility(GONE);
        mOutlineCircle.setVisibility(GONE);
    }

    public void showWelcomeScreenLogoWithAnimation() {
        mWelcomeScreenLogoView.setVisibility(VISIBLE);
        mDarioLogoCircle.setVisibility(INVISIBLE);
        mDarioLogoLine.setVisibility(INVISIBLE);
        AlphaAnimation disappearWithAnim = new AlphaAnimation(1, 0);
        disappearWithAnim.setDuration(400);
        disappearWithAnim.setFillAfter(true);
        mDarioLogoTitle.setVisibility(INVISIBLE);
        mDarioLogoTitle.startAnimation(disappearWithAnim);

        AnimationSet finishLogoMorphAnimation = new AnimationSet(true);
        finishLogoMorphAnimation.setFillAfter(true);
        finishLogoMorphAnimation.setDuration(450);
        finishLogoMorphAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The six-argument constructor takes the pivot in absolute pixels, so (0.5, 0) is
        // essentially the logo's top-left corner.
        ScaleAnimation osle = new ScaleAnimation(1, 0.33f, 1, LOGO_ICON_SCALE_FACTOR, 0.5f, 0.0f);
        // Example with this view 1080×1920, logo 300×300, right margin 40 and top margin 60: X =
        // 540 + 300·0.17 − 40 = 551 px and Y = −960 + 300 + 60 = −600 px, moving right and up; the
        // halves use integer division.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, getWidth()/2 + (mWelcomeScreenLogoView.getWidth()*0.16999999f) - getResources().getDimension(R.dimen.welcome_slide_icon_margin_right), Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -(getHeight()/2) + mWelcomeScreenLogoView.getHeight() + (getResources().getDimension(R.dimen.welcome_slide_icon_margin_top_splash)));
        finishLogoMorphAnimation.addAnimation(osle);
        finishLogoMorphAnimation.addAnimation(translateAnimation);
        finishLogoMorphAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationEnd(Animation animation) {
                DarioAnimationUtils.changeViewVisibilityState(mWelcomeScreenLogoView, GONE, 150, 0);
            }
        });
        // Posting starts the morph on a later UI pass, after the visibility changes above are
        // applied.
        mWelcomeScreenLogoView.post(new Runnable() {
            @Override
            public void run() {
                mWelcomeScreenLogoView.startAnimation(finishLogoMorphAnimation);
            }
        });

    }


    public void startSplashAnimation() {
        // The drop range needs laid-out bottoms, so measuring is deferred; for example, circle
        // bottom 900 and drop bottom 300 give a 600 px fall.
        post(new Runnable() {
            @Override
            public void run() {
                mSplashDropView.startDropAnimation(mDarioLogoCircle.getBottom() - (mSplashDropView.getBottom()), getResources().getInteger(R.integer.drop_logo_translate_duration),
                        new SplashDropView.OnDropListener() {
                            @Override
                            public void onDrop() {
                                // Callbacks arrive as onMorph, onAlmostDrop, then onDrop, so the
                                // preloader starts only after the drop view's closing fade.
                                mSplashDropView.setVisibility(GONE);
                                showPreloaderCircleAnimation();

                            }

                            @Override
                            public void onMorph() {
                                showLabelAnimation();
                            }

                            @Override
                            public void onAlmostDrop() {
                                mDarioLogoCircle.setVisibility(VISIBLE);
                            }
                        });
            }
        });
    }

    /**
     * With loading already false, repeats one and two bring the count to 2 and trigger the ready
     * circle; after the reset, two more repeats would be needed to fire again.
     */
    private void checkLoadingFinish() {
        if (!isLoadingInProgress && mLogoRotateCount >= MINIMAL_LOGO_ROTATE_COUNT) {
            mLogoRotateCount = 0;
            showDarioReadyLogoCircle();
        }
    }

    public void setSplashAnimtaionTask(Runnable task) {
        this.mBackgroundTask = task;
    }

    public void setSplashAnimationListener(SplashAnimationListener l) {
        this.mSplashAnimationListener = l;
    }

    /**
     * To hold the splash on the spinner this must be true before the second rotation repeat.
     */
    public void setLoadingInProgress(boolean isLoadingInProgress) {
        this.isLoadingInProgress = isLoadingInProgress;
    }

    public interface SplashAnimationListener {

        void onSplashEnd();
    }
}
