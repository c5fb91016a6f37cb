/*
 * Wraps a measurement circle drawn over a background image and turns taps and horizontal flings on
 * it into callbacks on a single OnFlingListener, with taps also firing the view's click listener.
 * onMeasure forces the view square, and onLayout sizes the inner circle to 90% of the image's
 * shorter side, centred by equal margins. That edge length lives in the static sEdge, so every
 * instance shares one value, and each init resets it to 0. The progress and colour setters forward
 * to the inner circle and redraw it, doing nothing while it is null. A LayoutSizeWatcher, if set,
 * hears each new edge length.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.base.FrameLayoutToolTip;
import com.cynevia.darioandroid.custom.measurementStatistics.StatisticsGestureListener;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationConnect;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDisconnected;

/**
 * FrameLayoutToolTip containing a CustomMeasurementCircle and an ImageView
 */
public class MeasurementCircleView extends FrameLayoutToolTip {
    /**
     * Fraction of the image edge the circle covers; the other 10% is split evenly as margin on
     * each side, e.g. an edge of 200 gives a 180 circle with 10 on top and left.
     */
    private final static float PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT = 0.9f;

    /**
     * Static, so it is shared by all instances, and the last layout or setProgressSize(int, int)
     * call wins; 0 means no size has been taken yet.
     */
    public static int sEdge;

    private GestureDetectorCompat mGestureDetector;

    private LayoutSizeWatcher mLayoutSizeWatcher;

    private ImageView mCircleImage;
    public CustomMeasurementCircle mCircleProgress;

    private OnFlingListener mOnFlingListener;

    public interface OnFlingListener {
        public void onFling(boolean forward);

        public void onTouchUp();
    }

    public MeasurementCircleView(Context pContext, AttributeSet pAttrSet) {
        super(pContext, pAttrSet);
        // In the layout editor preview init is skipped, so the child views, the gesture detector
        // and the notification observers stay unset.
        if (!isInEditMode()) {
            init(pContext);
        }
    }

    public MeasurementCircleView(Context pContext, AttributeSet pAttrSet, int pDefStyle) {
        super(pContext, pAttrSet, pDefStyle);
        if (!isInEditMode()) {
            init(pContext);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes only through the gesture detector, and its result decides whether this
        // view keeps the rest of the gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    public void setFlingListener(OnFlingListener pOnFlingListener) {
        mOnFlingListener = pOnFlingListener;
    }

    private void init(Context pContext) {
        sEdge = 0;
        inflate(pContext, R.layout.measurment_circle_view, this);

        mCircleImage = (ImageView) findViewById(R.id.circle_image);

        mCircleProgress = (CustomMeasurementCircle) findViewById(R.id.measurement_circle_view);

        initGestureListener();

        // Both observers are created with this view as their first argument and handle only their
        // own notification class.
        Dario.getNotificationManager().registerObserver(mGMConnectionObserver);
        Dario.getNotificationManager().registerObserver(mGMDisconnecttionObserver);
    }

    private void initGestureListener() {
        mGestureDetector = new GestureDetectorCompat(getContext(),
                new StatisticsGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (mOnFlingListener != null) {
                            mOnFlingListener.onTouchUp();
                        }
                        // The listener is told first, then the view's ordinary click listener
                        // runs; returning false leaves the tap unconsumed for the detector.
                        callOnClick();
                        return false;
                    }

                    @Override
                    public float getMinimalFlingDistance() {
                        // A fling must travel at least 15% of the current width to count, e.g. 60
                        // px on a 400 px wide view.
                        return MeasurementCircleView.this.getWidth() * 0.15f;
                    }

                    @Override
                    public void onFling(boolean pRightSwipe) {
                        // The direction flag reaches the listener unchanged: true for a right
                        // swipe.
                        if (mOnFlingListener != null) {
                            mOnFlingListener.onFling(pRightSwipe);
                        }
                    }
                });
    }

    public CustomMeasurementCircle getMeasurementCircleProgress() {
        return mCircleProgress;
    }

    /**
     * Animates the circle to the new progress over the given number of milliseconds, and skips the
     * update while the circle is not yet inflated.
     */
    public void setMeasurementCircleProgress(int pProgress, int pTimeInMiliseconds) {
        if (mCircleProgress != null) {
            mCircleProgress.setSwipeAngleSmooth(pProgress, pTimeInMiliseconds);
            mCircleProgress.invalidate();
        }
    }

    public void setMeasurementCircleProgress(int pProgress) {
        if (mCircleProgress != null) {
            mCircleProgress.setSwipeAngleSmooth(pProgress);
            mCircleProgress.invalidate();
        }
    }

    /**
     * Unlike the other overloads, this sets the angle directly with no animation.
     */
    public void setMeasurementCircleProgressInstant(int pProgress) {
        if (mCircleProgress != null) {
            mCircleProgress.setSwipeAngle(pProgress);
            mCircleProgress.invalidate();
        }
    }

    public void setMeasurementCircleColor(int pColor) {
        if (mCircleProgress != null) {
            mCircleProgress.setBackgroundColor(pColor);
            mCircleProgress.invalidate();
        }
    }

    public void setUseSecondColor(int pColor) {
        if (mCircleProgress != null) {
            mCircleProgress.setUseSecondColor(pColor);
            mCircleProgress.invalidate();
        }
    }

    /**
     * Reuses the shared sEdge without changing it, so the result depends on whichever instance set
     * sEdge last; with sEdge at 0 the size and margins all become 0.
     */
    public void setProgressSize() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCircleProgress.getLayoutParams();
        layoutParams.height = Math.round(sEdge
                * PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT);
        layoutParams.width = Math.round(sEdge
                * PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT);

        layoutParams.topMargin = Math.round(sEdge
                * (1 - PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT) / 2);
        layoutParams.leftMargin = Math.round(sEdge
                * (1 - PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT) / 2);
    }

    public void setProgressSize(int pWidth, int pHeight) {
        // For a non-square area the shorter side is the edge, e.g. 300 by 200 gives sEdge 200, a
        // 180 circle and a top margin of 10.
        sEdge = Math.min(pWidth, pHeight);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCircleProgress.getLayoutParams();
        layoutParams.height = Math.round(sEdge
                * PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT);
        layoutParams.width = Math.round(sEdge
                * PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT);

        int diff = 0;
        // When the area is wider than tall, the surplus width is added to the left margin, so in
        // the 300 by 200 case the left margin is 10 + 100 = 110.
        if (pWidth > pHeight) {
            diff = pWidth - pHeight;
        }

        layoutParams.topMargin = Math.round(sEdge
                * (1 - PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT) / 2);
        layoutParams.leftMargin = Math.round(sEdge
                * (1 - PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT) / 2)
                + diff;
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
        // Keeps the view square by cutting the longer measured side down to the shorter one.
        int edge = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(edge, edge);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isInEditMode()) {
            // The edge is taken from the image's measured size, not from this view's, so the
            // circle follows the image.
            int edgeLength = Math.min(mCircleImage.getMeasuredHeight(),
                    mCircleImage.getMeasuredWidth());

            // Only a real change is applied, and a 0 edge from a not-yet-measured image is
            // ignored, so the layout is requested again only when the size actually changes.
            if (sEdge != edgeLength && edgeLength != 0) {
                sEdge = edgeLength;
                // change CustomMeasurementCircle size.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCircleProgress.getLayoutParams();
                layoutParams.height = Math.round(sEdge
                        * PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT);
                layoutParams.width = Math.round(sEdge
                        * PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT);

                layoutParams.topMargin = Math.round(sEdge
                        * (1 - PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT) / 2);
                layoutParams.leftMargin = Math.round(sEdge
                        * (1 - PROGRESS_BAR_TO_IMAGE_RESOURCE_COEFFICIENT) / 2);
                // The children are laid out already, so the new size takes another layout pass.
                mCircleProgress.requestLayout();

                if (mLayoutSizeWatcher != null) {
                    mLayoutSizeWatcher.onLayoutSizeChanged(sEdge);
                }
            }
        }
    }

    /**
     * Receives the new edge length from onLayout whenever the circle is resized.
     */
    public void setLayoutSizeWatcher(LayoutSizeWatcher measurementCircleView) {
        mLayoutSizeWatcher = measurementCircleView;
    }

    // region Glucometer Notification onNotify and connection observers
    private DarioNotificationObserver mGMConnectionObserver = new DarioNotificationObserver(this, DarioGMNotificationConnect.class) {

        @Override
        public void onNotify(DarioNotification pNotification) {

        }
    };

    private DarioNotificationObserver mGMDisconnecttionObserver = new DarioNotificationObserver(this, DarioGMNotificationDisconnected.class) {

        @Override
        public void onNotify(DarioNotification pNotification) {

        }
    };

    // endregion
    public interface LayoutSizeWatcher {
        /**
         * The argument is the square edge length, so it is both the width and the height.
         */
        void onLayoutSizeChanged(int width);
    }
}
