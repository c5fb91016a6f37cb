/*
 * Plots glucose measurements as coloured drops on a horizontally scrolling time axis, with a left
 * glucose axis, a zone-coloured background, a long-press zoom circle and a popup for a tapped
 * point. setData stores the events and thresholds, then posts a runnable that runs once the view
 * has a size. That runnable sets the pixels-per-day scale, redraws the background and axis, turns
 * events into ChartDrop points and hands them to the child views. Touches go to a gesture detector
 * and a pinch detector. Scrolling moves the absolute pixel mLeftEdgePixel, which
 * setLeftEdgeToChildren clamps, pushes to every child, and uses to load older events through
 * DataLoader when the edge passes a threshold.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.tools.ChartUtils;
import com.cynevia.darioandroid.fragments.logbook.tools.DropType;
import com.cynevia.darioandroid.fragments.logbook.tools.OnChartPointClickListener;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookPeriod;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.metadata.MetadataRanges;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LogbookChartView extends FrameLayout {

	/**
	 * In SINGLE_DAY, once the product of the pinch scale factors drops below this value,
	 * onPinchZoomOut fires and the product resets to 1.
	 */
	private static final float
			SCALE_FACTOR_ZOOM_OUT = 0.75f;

	/**
	 * In SINGLE_DAY_ZOOMED, once the product of the pinch scale factors rises above this value,
	 * onPinchZoomIn fires and the product resets to 1.
	 */
	private static final float
			SCALE_FACTOR_ZOOM_IN = 1.15f;

	private static final float DEFAULT_SCALE_FACTOR = 1.0f;
    /**
     * Running product of the pinch scale factors in the current zoom direction; it is reset only
     * when a threshold fires.
     */
    private float mScaleFactor = DEFAULT_SCALE_FACTOR;

    /* one day in milliseconds */
    private static final int DAY_MILLIS = 86400000;

    /**
     * Called from setLeftEdgeToChildren when the left edge passes mLeftPixelToLoad, so it must be
     * set before the user can scroll that far; a null loader there throws NullPointerException.
     */
    private DataLoader mDataLoader;

    public void setDataLoader(DataLoader dataLoader) {
		this.mDataLoader = dataLoader;
	}

	private GestureDetectorCompat mGestureDetector;

    /**
     * Glucose scale in mmol/L used by glucoseValueToPixel: values below 2.2 sit on the bottom
     * line, 2.2 to 11.1 fill the main linear band, 11.1 to 24.45 are squeezed into the top band,
     * and anything higher sits at the very top.
     */
    private static final float
            BOTTOM_VALUE_IN_MMOLL = 2.2f,
            TOP_NORMAL_VALUE_IN_MMOLL = 11.1f,
            TOP_VALUE_IN_MMOLL = 24.45f;

    public final static boolean SHOULD_OVERSCROLL_EDGES = true;
    /**
     * Extra pixels added beyond the day edge when recalculateBounds computes the scroll limits.
     */
    public final static int PIXELS_EDGE_OFFSET = 3;

    private ChartPointsView mChartPointsOnCanvas;
    private ChartZoomCircle mChartZoomCircle; // container of the zoom
    private ChartBottomAxis mChartBottomAxis;
    private ChartLines mChartLines;
    private RelativeLayout mAxisLayout;
    private FrameLayout mBackgroundLayout;
    private ChartPopup mChartPopup;
    private FrameLayout.LayoutParams mChartPopupLayoutParams;
    private ChartShadow mShadow;
    private int mAxisLayoutWidth;
    /**
     * Pixel offsets computed from dp in init: top of the linear normal band, top of the whole
     * plot, and the bottom margin below the lowest value.
     */
    private int mNormalValueOffset, mHyperValueOffset, mBottomValueOffset;
    /**
     * Pixel rows of the hyper and hypo warning levels, set by countZonesPixels and used to size
     * the purple and red zones.
     */
    private int mHyperValuePixel, mHypoValuePixel;
    /**
     * One shared unit-conversion object; each use sets a value in system units first and then
     * reads it back formatted in the user's units.
     */
    private ValueObject mTempValueObject;
    private Number mHypoWarningValue;
    private Number mHyperWarningValue;
    /**
     * Target ranges per meal reference; setDropType calls get(...).getAsArray() on it, so there
     * must be an entry for every meal reference that appears in the events.
     */
    private Map<MealReference, Range> ranges;
    /**
     * mEvents and mPoints are parallel: point i is drawn from event i, and showPopup reads both
     * lists with the same index.
     */
    private LinkedList<DarioEventBase> mEvents;
    private LinkedList<ChartDrop> mPoints;
    /**
     * Set by a long press and cleared on tap-up, ACTION_UP or ACTION_CANCEL; while it is set,
     * drags move the zoom circle instead of panning the chart.
     */
    private boolean mIsZooming;
    private boolean mIsMgdlUnit;
    private ScaleGestureDetector mPinchDetector;
	private PinchZoomEventListener mPinchZoomEventListener;

    /**
     * Cleared when a pinch threshold fires and set again by onPinchEffectEnd; while it is false,
     * computeScroll does not apply scroller motion.
     */
    private boolean mIsScrollAllowed;

	/**
	 * Balance band in glucose units, drawn green by drawBackground from value [0] up to value [1];
	 * null means no band.
	 */
	private float [] mBalanceRanges;
    private OverScroller mScroller;

	/**
	 * Number of left-axis labels and background grid steps for each orientation.
	 */
	private static int AXIS_LINES_COUNT_PORT = 10;
	private static int AXIS_LINES_COUNT_LAND = 6;

    /**
     * The "now" passed to setData; the right scroll bound, the expanded edge and the shadow
     * position all derive from it.
     */
    private long mCurrentTime;

    private LogbookPeriod mPeriod = LogbookPeriod.getDefaultPeriod();

    /**
     * Midnight following mCurrentTime, set by calcExpandedEdge; it anchors the rightmost period in
     * expanded layout and the time on the bottom axis.
     */
    private long mCurrentExpandedEdge;

    /**
     * Event whose point gets the popup after the next convertEventsToPoints; it is cleared once it
     * has been matched.
     */
    private DarioEventBase mSelectedEvent;

    public LogbookChartView(Context context) {
        this(context, null);
    }

    public LogbookChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogbookChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Creates the detectors, inflates the child views and caches them, wires up the click
     * listeners, and converts the dp offsets to pixels.
     */
    private void init(Context ctx) {

        mScroller = new OverScroller(ctx);
        setBackgroundColor(getResources().getColor(R.color.dario_b2));
        initPinchZoomDetector();
        initGestureDetector();

        /* Inflate main content of chart */
        inflate(ctx, R.layout.logbook_chart_view, this);

        mChartLines = (ChartLines) findViewById(R.id.lines);
        mChartPointsOnCanvas = (ChartPointsView) findViewById(R.id.points_on_canvas);
        mChartBottomAxis = (ChartBottomAxis) findViewById(R.id.bottom_axis);
        mChartZoomCircle = (ChartZoomCircle) findViewById(R.id.zoom_circle);

        mChartPopup = (ChartPopup) findViewById(R.id.popup);
        // These layout params are kept and changed in place by showPopup, which then calls
        // requestLayout.
        mChartPopupLayoutParams = (LayoutParams) mChartPopup.getLayoutParams();

        mShadow = (ChartShadow) findViewById(R.id.dimmed_area);

        /* Subscribe to get events about clicking on chart points */
        mChartPointsOnCanvas.setListener(new OnChartPointClickListener() {
            @Override
            public void onSelect(int index) {
                // stub
            }

            @Override
            public void removeSelection() {
                mChartPointsOnCanvas.setSelectedPoint(-1);
                hidePopup();
            }

            @Override
            public void onClick(int index) {
                showPopup(index);
            }
        });

        /* Save the height of the zoom circle + it's inner part height */
        int zoomCircleHeight = (int) getResources().getDimension(R.dimen.logbook_chart_zoom_circle_radius)
                + (int) getResources().getDimension(R.dimen.logbook_chart_zoom_circle_height_delta);

        mChartZoomCircle.setCircleClipHeight(zoomCircleHeight, 0);

        // While the zoom circle is showing, hovering over a point highlights it on the canvas and
        // a click also opens the popup.
        mChartZoomCircle.setListener(new OnChartPointClickListener() {
            @Override
            public void onSelect(int index) {
                mChartPointsOnCanvas.setSelectedPoint(index);
            }

            @Override
            public void removeSelection() {
                mChartPointsOnCanvas.setSelectedPoint(-1);
            }

            @Override
            public void onClick(int index) {
                mChartPointsOnCanvas.setSelectedPoint(index);
                showPopup(index);
            }
        });

        // The normal band starts 60dp from the top, the plot itself starts 20dp from the top, and
        // 58dp stays free at the bottom.
        mNormalValueOffset = Math.round(MathUtils.convertDpToPixel(60, ctx));
        mHyperValueOffset = Math.round(MathUtils.convertDpToPixel(20, ctx));
        mBottomValueOffset = Math.round(MathUtils.convertDpToPixel(58, ctx));

        mAxisLayoutWidth = (int) getResources().getDimension(R.dimen.logbook_chart_left_axis_width);

        // Lets child views such as the zoom circle and the popup draw outside their own bounds.
        setClipChildren(false);

		/* get current users bg units */
        mTempValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(Dario.getInstance().getDarioResources(), DBAdapter.getInstance(getContext()), TOP_NORMAL_VALUE_IN_MMOLL);

        mIsScrollAllowed = true;
    }

    /**
     * Only the two single-day periods consume pinch events; any other period returns false. In
     * SINGLE_DAY only factors below 1 are multiplied in, so frames of 0.9, 0.9 and 0.9 give 0.9,
     * 0.81 and 0.729, and the last one is below 0.75 and fires a zoom out. In the zoomed period,
     * three frames of 1.05 give 1.1576, which is above 1.15 and fires a zoom in.
     */
    private void initPinchZoomDetector() {
        mPinchDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
				if (mPeriod == LogbookPeriod.SINGLE_DAY) {
					float lastFactor = detector.getScaleFactor();
					if (lastFactor < 1.0f) { //zoom out
						mScaleFactor *= lastFactor;
						if ((mScaleFactor < SCALE_FACTOR_ZOOM_OUT)
								&& mPinchZoomEventListener != null) {
							mScaleFactor = DEFAULT_SCALE_FACTOR;
							mPinchZoomEventListener.onPinchZoomOut(new PinchZoomEventListener.OnPinchStateListener() {
								@Override
								public void onPinchEffectEnd() {
									mIsScrollAllowed = true;
								}
							});
							// Scroller motion is paused until the listener reports that its effect
							// has ended.
							mIsScrollAllowed = false;
						}
					}
					return true;
				} else if (mPeriod == LogbookPeriod.SINGLE_DAY_ZOOMED) {
					float lastFactor = detector.getScaleFactor();
					if (lastFactor > 1.0f) { //zoom in
						mScaleFactor *= lastFactor;
						if ((mScaleFactor > SCALE_FACTOR_ZOOM_IN)
								&& mPinchZoomEventListener != null) {
							mScaleFactor = DEFAULT_SCALE_FACTOR;

							mPinchZoomEventListener.onPinchZoomIn(new PinchZoomEventListener.OnPinchStateListener() {
								@Override
								public void onPinchEffectEnd() {
									mIsScrollAllowed = true;
								}
							});
							mIsScrollAllowed = false;
						}
					}
					return true;
				}
                return false;
            }
        });
    }

    /**
     * The listener's gestures share mIsZooming with onTouchEvent: a long press enters zoom mode,
     * and while in it scroll events move the circle and fling is ignored.
     */
    private void initGestureDetector() {
        mGestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public void onLongPress(MotionEvent event) {
                hidePopup();

                mIsZooming = true;
				/* show circle */
                if (mPeriod.isZoomEnabled()) {
                    if (mPeriod.isExpanded()) {
                        mChartZoomCircle.showZoom(0, mPoints.size() - 1, mLeftEdgePixel, getWidth(), getHeight(), 2f);
                    }
                    else {
                        mChartZoomCircle.showZoom(mChartLines.getLeftPointIndex(), mChartLines.getRightPointIndex(), mLeftEdgePixel, getWidth(), getHeight(), 2f);
                    }
                    // The circle grows from zero to full size around the touch point.
                    ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, event.getX(), event.getY());
                    anim.setDuration(250);
                    mChartZoomCircle.startAnimation(anim);
                    mChartZoomCircle.bringToFront();
                    invalidate();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                hidePopup();

                if (mIsZooming) {
                    return false;
                }
                if (mPoints != null) {
                    mScroller.forceFinished(true);

                    // The velocity is negated because a finger moving right must lower the
                    // left-edge pixel. The fling stays inside the current scroll bounds, and
                    // computeScroll applies it frame by frame.
                    mScroller.fling(mLeftEdgePixel, 0, (int) -velocityX, 0, mLeftBoundPixel, mRightBoundPixel, 0, 0);

                    ViewCompat.postInvalidateOnAnimation(LogbookChartView.this);
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                /* fix circle position */
                Point circlePos = new Point((int) e.getX(), (int) e.getY());
                if (mPeriod.isZoomEnabled()) {
                    mChartZoomCircle.setZoomPosition(circlePos);
                }

                // abort overScroll on touch
                mScroller.forceFinished(true);

                ViewCompat.postInvalidateOnAnimation(LogbookChartView.this);

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                hidePopup();

                if (mIsZooming) {
                    if (mPeriod.isZoomEnabled()) {
                        /* Change circle position */
                        Point circlePos = new Point((int) e2.getX(), (int) e2.getY());
                        mChartZoomCircle.setZoomPosition(circlePos);
                        mChartZoomCircle.bringToFront();
                    }
                    return false;
                } else {
                    // Only single-finger drags pan the chart, so a two-finger pinch does not also
                    // scroll it. A positive distanceX (finger moving left) raises the left edge
                    // and shows later times.
                    if (e2.getPointerCount() < 2) {
                        mLeftEdgePixel += distanceX;

                        setLeftEdgeToChildren();
                    }
                }

                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                hidePopup();

                // A tap ends zoom mode by shrinking the circle before hiding it; outside zoom
                // mode, in non-expanded layout, the tap is handed to the points view to find the
                // nearest point.
                if (mIsZooming) {
                    mIsZooming = false;

                    if (mPeriod.isZoomEnabled()) {
                        ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f, event.getX(), event.getY());
                        anim.setDuration(250);
                        anim.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mChartZoomCircle.hideZoom();
                            }
                        });
                        mChartZoomCircle.startAnimation(anim);
                    }
                } else {
                    if (!mPeriod.isExpanded()) {
                        mChartPointsOnCanvas.findClosestPoint(event);
                    }
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent event) {
                //nothing to do here
            }
        });
    }

    /**
     * Fills the popup with the measurement at pointIndex, then places it over the drop in view
     * coordinates. Each event is cast to a glucose measurement, so every event in mEvents must be
     * one.
     */
    private void showPopup(int pointIndex) {
        ChartDrop drop = mPoints.get(pointIndex);

        DarioEventGlucoseMeasurement data = (DarioEventGlucoseMeasurement) mEvents.get(pointIndex);
        String mealRef = data.getMealReference();

        if (mealRef.equals(MealReference.NONE.toString())) {
            mealRef = "";
        }

        // The stored glucose value is in system units; it is converted here for display in the
        // user's units.
        mTempValueObject.setValueInSystemUnits(data.getGlucoseValue());
        DarioFormatter formatter = mTempValueObject.getNumberFormatterForUserUnits();

        String value = formatter.format(mTempValueObject.getValueInUserUnits());
        mChartPopup.setData(value, mTempValueObject.getLabelForUserUnits(), mealRef,
                drop.dropType, data.getCheckedTransactionDts());
        mChartPopup.bringToFront();

        // Centres the popup over the drop: with drop.x 1500, a left edge of 1200 and a popup width
        // of 200, the left margin is 200.
        mChartPopupLayoutParams.leftMargin = drop.x - mLeftEdgePixel - mChartPopup.getWidth()/2;

        boolean showArrowOnTopFlag;

        // Points in the lower half get the popup above them with a down arrow; points in the upper
        // half get it below them with an up arrow.
        if (drop.y > (getHeight() / 2)) {
            mChartPopupLayoutParams.topMargin = drop.y - mChartPopup.getHeight();
            mChartPopup.setDownArrow();
            showArrowOnTopFlag = false;
        } else {
            mChartPopupLayoutParams.topMargin = drop.y;
            mChartPopup.setUpArrow();
            showArrowOnTopFlag = true;
        }

        /* prevent popup from drawing out of chart bounds */
        if (mChartPopupLayoutParams.leftMargin > getWidth() - mChartPopup.getWidth()) {
            int diff = mChartPopupLayoutParams.leftMargin - getWidth() + mChartPopup.getWidth();
            mChartPopupLayoutParams.leftMargin = getWidth() - mChartPopup.getWidth();
            mScroller.startScroll(mLeftEdgePixel, 0, diff, 0);
        } else if (mChartPopupLayoutParams.leftMargin < 0) {
            mScroller.startScroll(mLeftEdgePixel, 0, mChartPopupLayoutParams.leftMargin, 0);
            mChartPopupLayoutParams.leftMargin = 0;
        }

        if (mChartPopupLayoutParams.topMargin > getHeight() - mChartPopup.getHeight()) {
            mChartPopupLayoutParams.topMargin = getHeight() - mChartPopup.getHeight();
        } else if (mChartPopupLayoutParams.topMargin < 0) {
            mChartPopupLayoutParams.topMargin = 0;
        }

        mChartPopup.requestLayout();

        if (mChartPopup.getVisibility() == View.VISIBLE) {
            mChartPopup.setVisibility(View.GONE);
        }

        AnimationSet set  = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0, 1));

        // The scale pivot sits on the arrow side (top or bottom centre), so the popup appears to
        // grow out of the point.
        if (showArrowOnTopFlag) {
            set.addAnimation(new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f));
        } else {
            set.addAnimation(new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f));
        }

        set.setDuration(250);

        final Animation finalSet = set;

        set.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationStart(Animation animation) {
                mChartPopup.setVisibility(View.VISIBLE);
            }
        });
        // Posted so that the animation starts after the layout pass has applied the new margins.
        mChartPopup.post(new Runnable() {
            @Override
            public void run() {
				/* Delay the animation to have time for computing all
				* chart bounds and popup position.
                */
                mChartPopup.startAnimation(finalSet);
            }
        });
    }

    /**
     * Does nothing if the popup is already gone; otherwise it fades the popup out and clears the
     * highlighted point.
     */
    private void hidePopup() {
        if (mChartPopup.getVisibility() == View.GONE)
            return;
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(250);
        anim.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationStart(Animation animation) {
                mChartPopup.setVisibility(View.GONE);
            }
        });
        mChartPopup.startAnimation(anim);
        mChartPointsOnCanvas.setSelectedPoint(-1);
    }

    /**
     * Rebuilds the left axis from scratch and removes the previous axis layout first, so repeated
     * setData calls do not stack axes. Label i is 2*lineHeight tall with its top at
     * hyperOffset+(2i-1)*lineHeight, which centres it at hyperOffset+2i*lineHeight.
     */
    private void drawAxis(int lines) {

        int lineTopOffset;

        // The formatter comes from the top value; label 0 shows this 24.45 value converted into
        // the user's units.
        mTempValueObject.setValueInSystemUnits(TOP_VALUE_IN_MMOLL);
        DarioFormatter formatter = mTempValueObject.getNumberFormatterForUserUnits();

        if (mAxisLayout != null) {
            removeView(mAxisLayout);
        }

		/* create container for left axis */
        mAxisLayout = new RelativeLayout(getContext());
        mAxisLayout.setBackgroundColor(getResources().getColor(R.color.dario_b2));

        LayoutParams layoutParams = new LayoutParams(mAxisLayoutWidth, LayoutParams.MATCH_PARENT);
        addView(mAxisLayout, layoutParams);

        final int color = getResources().getColor(R.color.dario_t7);
        final float textSize = getResources().getDimension(R.dimen.dario_ts7);

        // The left side is all int arithmetic, so the division drops the fraction: a height of 858
        // with offsets 58 and 20 and 10 lines gives 780/18 = 43.
        final float lineHeight = (getHeight() - mBottomValueOffset - mHyperValueOffset) / (2 * lines - 2);

        for (int i = 0; i < lines; i++) {
            TextView label = new TextView(getContext());

            label.setTextColor(color);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setGravity(Gravity.CENTER);

            if (i == 0) {
                label.setText(formatter.format(mTempValueObject.getValueInUserUnits()));
            } else {
                // Labels step evenly from 11.1 down to 2.2: with 10 lines the step is 8.9/8 =
                // 1.1125, so i=1 gives 11.1 and i=9 gives 2.2.
                mTempValueObject.setValueInSystemUnits(BOTTOM_VALUE_IN_MMOLL + (lines - i - 1) * ((TOP_NORMAL_VALUE_IN_MMOLL - BOTTOM_VALUE_IN_MMOLL) / (lines - 2)));
                label.setText(formatter.format(mTempValueObject.getValueInUserUnits()));
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(2 * lineHeight));
            lp.topMargin = mHyperValueOffset + Math.round((i * 2 - 1) * lineHeight);

            mAxisLayout.addView(label, lp);
        }

        ImageView moreLinesImg = new ImageView(getContext());
        moreLinesImg.setImageResource(R.drawable.more_lines_indication_icon);
        moreLinesImg.setScaleType(ImageView.ScaleType.CENTER);

        // The "more lines" icon fills the top band, in place of the compressed scale above 11.1.
        lineTopOffset = mHyperValueOffset;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (lineHeight * 2));
        lp.topMargin = lineTopOffset;

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        mAxisLayout.addView(moreLinesImg, lp);

        /* create blood glucose label */
        TextView bgLabel = new TextView(getContext());
        float bgTextSize = getResources().getDimension(R.dimen.dario_ts2);
        bgLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bgTextSize);
        bgLabel.setTextColor(getResources().getColor(R.color.dario_t11));
        // The units caption is picked by mIsMgdlUnit, so setUnitsMgdl must be called before
        // setData for it to match.
        String bgUnitsText = Dario.getInstance().getDarioResources().getString(mIsMgdlUnit ?
			"SettingsDiabetesProfileGroupImperialTitle" : "SettingsDiabetesProfileGroupSiTitle");
        bgLabel.setText(bgUnitsText);
        bgLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        /** calculate the offset */
        Paint measure = new Paint();
        measure.setTextSize(bgTextSize);

        Rect textBounds = new Rect();

        measure.getTextBounds(bgUnitsText, 0, bgUnitsText.length(), textBounds);

        RelativeLayout.LayoutParams bgLabelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin is reduced by half the text height so that the caption is centred on
        // the configured margin.
        bgLabelLayoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.logbook_chart_axis_label_margin_bottom)
                - (textBounds.height() / 2);
        bgLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mAxisLayout.addView(bgLabel, bgLabelLayoutParams);
    }

    /**
     * Create and add to mBackgroundLayout a horizontal line of the given thickness and color,
     * centered at the pixel of the given glucose value.
     * @param thickness line height in pixels
     * @param color line color
     * @param glucose glucose value the line is drawn at
     */
    private void drawLine(int thickness, int color, float glucose) {
        View line = new View(getContext());
        line.setBackgroundColor(color);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, thickness);
        float halfOfHeight = thickness * 0.5f;
        // The top is moved up by half the thickness so that the line is centred on the value's
        // pixel row.
        lp.topMargin = (int) (glucoseValueToPixel(glucose) - halfOfHeight);
        mBackgroundLayout.addView(line, lp);
    }

    /**
     * Builds a new background layer and inserts it at index 0, behind every child. It needs the
     * zone pixels from countZonesPixels, so it must run after that method.
     */
    private void drawBackground(int lines) {

        if (mBackgroundLayout != null) {
            removeView(mBackgroundLayout);
        }

        mBackgroundLayout = new FrameLayout(getContext());

        final int color = getResources().getColor(R.color.dario_b16);
        int lineHeight = Math.round(MathUtils.convertDpToPixel(1, getContext()));
        float prevRange = 0;
        for (int i = 1; i < lines; i++) {

			/* get the bottom border of the range */
            float range = BOTTOM_VALUE_IN_MMOLL + (lines - i - 1) * ((TOP_NORMAL_VALUE_IN_MMOLL - BOTTOM_VALUE_IN_MMOLL) / ((float) lines - 2));
			/*  1 pixel line */
            drawLine(lineHeight, color, range);
            // From the second step on, a thinner line is added halfway between the previous value
            // and the current one.
            if (i > 1) {
				/* half of pixel line */
                drawLine(lineHeight/2, color, (prevRange + range) * 0.5f);
            }
            prevRange = range;
        }

		/* draw zones */
        View warning = new View(getContext());
        // Purple zone from the top of the plot down to the hyper level; with no hyper level its
        // height is zero.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHyperValuePixel - mHyperValueOffset);
        lp.topMargin = mHyperValueOffset;
        warning.setBackgroundResource(R.drawable.ls_purple_trans_bg);
        mBackgroundLayout.addView(warning, lp);

        warning = new View(getContext());
        // Red zone from the hypo level down to the bottom of the plot; with no hypo level its
        // height is zero.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, getHeight() - mBottomValueOffset - mHypoValuePixel);
        lp.topMargin =  mHypoValuePixel;
        warning.setBackgroundResource(R.drawable.ls_red_trans_bg);
        mBackgroundLayout.addView(warning, lp);

        if (mBalanceRanges != null) {
            warning = new View(getContext());
            // Pixels grow downwards as glucose rises, so the upper value [1] gives the top margin
            // and the difference of the two pixels gives the height.
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, glucoseValueToPixel(mBalanceRanges[0]) - glucoseValueToPixel(mBalanceRanges[1]));
            lp.topMargin = glucoseValueToPixel(mBalanceRanges[1]);
            warning.setBackgroundResource(R.drawable.ls_green_trans_bg);
            mBackgroundLayout.addView(warning, lp);
        }

        mChartLines.bringToFront();
        mChartPointsOnCanvas.bringToFront();

        /* shadow */
        warning = new View(getContext());
        warning.setBackgroundResource(R.drawable.ls_chart_shadow);
        LayoutParams shadowLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The shadow overlay starts to the right of the axis and below the top offset.
        shadowLayout.leftMargin = mAxisLayoutWidth;
        shadowLayout.topMargin = mHyperValueOffset;
        mBackgroundLayout.addView(warning, shadowLayout);

        addView(mBackgroundLayout, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * * * * * SCROLLING * * * *
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mIsScrollAllowed && mScroller.computeScrollOffset()) {
            mLeftEdgePixel = mScroller.getCurrX();
            invalidate();
            setLeftEdgeToChildren();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        // The || short-circuits, so super.onTouchEvent only runs when the gesture detector did not
        // handle the event. The pinch detector always receives the event.
        if (mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event))
            handled = true;

        mPinchDetector.onTouchEvent(event);

        // Lifting or cancelling the touch ends zoom mode here, because the gesture detector
        // reports no tap-up after a long press.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            hidePopup();

            if (mIsZooming) {
                mIsZooming = false;
                if (mPeriod.isZoomEnabled()) {
                    ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f, event.getX(), event.getY());
                    anim.setDuration(250);
                    anim.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mChartZoomCircle.hideZoom();
							/* we need this invalidate to force redraw invalidates after the animation */
                            if (mInvalidateScheduler != null) {
                            	mInvalidateScheduler.run();
                            }
                        }
                    });
                    mChartZoomCircle.startAnimation(anim);
                }
            }
        }

        // During zoom, onScroll returns false, so moves arrive here unhandled and drag the circle.
        if ((!handled) && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mPeriod.isZoomEnabled()) {
                if (mIsZooming) {
                    /* Change circle position */
                    Point circlePos = new Point((int) event.getX(), (int) event.getY());
                    mChartZoomCircle.setZoomPosition(circlePos);

					/* this forces the invalidates to keep view inside zoomcircle */
                    if (mInvalidateScheduler != null) {
						mInvalidateScheduler.run();
                    }
					handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Applies mLeftEdgePixel to every child. When the edge has passed mLeftPixelToLoad, older
     * events are loaded first, and the child indexes are shifted by the number loaded so that they
     * keep pointing at the same drops. The bounds are then recalculated and the edge is clamped to
     * them.
     */
    private void setLeftEdgeToChildren() {
        if (mLeftEdgePixel < mLeftPixelToLoad) {
            // loadNextValues must place the new events at indices 0..n-1 of mEvents, because those
            // indices are read to build the new drops.
            int pointsLoaded = mDataLoader.loadNextValues();

            addEventsToPixelsLeftSide(pointsLoaded);
            mChartLines.shiftIndexes(pointsLoaded);
            mChartPointsOnCanvas.shiftIndexes(pointsLoaded);

            if (pointsLoaded != 0) {
                // The next load triggers one day's width to the right of the second point, so
                // loading starts before the user reaches the oldest point.
                mLeftPixelToLoad = mPoints.get(mPoints.size() > 1 ? 1 : 0).x + sPixelsInOneDay;
                mLeftBoundPixel = mPoints.get(0).x;
            } else {
                Calendar calFrom = Calendar.getInstance();
                if (mPoints.size() != 0) {
                    calFrom.setTimeInMillis(pixelToTimeStamp(mPoints.get(0).x));
                }
                calFrom.set(Calendar.HOUR_OF_DAY, 0);
                // -1 marks that nothing is left to load.
                mLeftPixelToLoad = -1;
                mLeftBoundPixel = timeStampToPixel(calFrom.getTimeInMillis() - mAxisLayoutWidth - mPeriod.getOverScrollOffset(DarioUtils.isOrientationPortrait(getContext())));
            }
        }

        int leftEdgeBoundaryHysterisis = recalculateBounds(mPoints.isEmpty() ? mCurrentTime : pixelToTimeStamp(mPoints.get(0).x));
        if (mLeftEdgePixel < mLeftBoundPixel) {
            mLeftEdgePixel = mLeftBoundPixel;
        }
        if (mLeftEdgePixel > mRightBoundPixel) {
            mLeftEdgePixel = mRightBoundPixel;
        }
        // The bottom axis gets true once the edge is within the edge-text width of the right
        // bound.
        mChartBottomAxis.setLeftEdge(mLeftEdgePixel, mLeftEdgePixel <= mRightBoundPixel - leftEdgeBoundaryHysterisis ? false : true);
        mChartLines.setLeftEdge(mLeftEdgePixel);
        mChartPointsOnCanvas.setLeftEdge(mLeftEdgePixel);
        // Periods without a shadow get a position past the right bound plus the view width, so the
        // shadow stays off screen.
        mShadow.setValuePixel(mPeriod.shouldShowShadow() ?
            timeStampToPixel(mCurrentTime) : mRightBoundPixel + getWidth());
        mShadow.setLeftEdge(mLeftEdgePixel);
    }

    /**
     * Recalculates the left and right scroll bounds.
     * @param leftended time of the leftmost loaded point
     * @return the edge time text width that was added to both bounds
     */
    private int recalculateBounds(long leftended) {
        Calendar anc = Calendar.getInstance();

        // Expanded layout: the right bound puts the midnight after now at the right edge of the
        // view. The left bound steps back from that midnight by whole periods until it reaches
        // leftended. For example, with 7-day periods and leftended 10 days back, it steps back 7
        // and then 14 days.
        if (mPeriod.isExpanded()) {
            anc.setTimeInMillis(mCurrentTime);
            seekCalendarToTheStartOfDay(anc);
            long currentDay = anc.getTimeInMillis() + DAY_MILLIS;
            long dayOffset = mPeriod.getDayCountBetweenEdges() * DAY_MILLIS;

            mRightBoundPixel = timeStampToPixel(currentDay - pixelToTimeStamp(getWidth() - mAxisLayoutWidth)) - mAxisLayoutWidth + PIXELS_EDGE_OFFSET;

            while (currentDay > leftended) {
                currentDay -= dayOffset;
            }
            mLeftBoundPixel = timeStampToPixel(currentDay) - mAxisLayoutWidth - PIXELS_EDGE_OFFSET;
        } else {
            // where was the values start
            anc.setTimeInMillis(leftended);
            seekCalendarToTheStartOfDay(anc);
            long leftLimitAnchor = anc.getTimeInMillis() - (mPeriod.getDayCountBetweenEdges() - 1) * DAY_MILLIS;
            anc.setTimeInMillis(mCurrentTime);
            seekCalendarToTheStartOfDay(anc);
            long rightLimitAnchor = anc.getTimeInMillis() + DAY_MILLIS;

            // change bounds
            mLeftBoundPixel = timeStampToPixel(leftLimitAnchor) - mAxisLayoutWidth - PIXELS_EDGE_OFFSET;
            mRightBoundPixel = timeStampToPixel(rightLimitAnchor - pixelToTimeStamp(getWidth() - mAxisLayoutWidth)) - mAxisLayoutWidth;
        }

        int leftBoundEdgeGap = mChartBottomAxis.getEdgeTimeTextWidth();
        mLeftBoundPixel -= leftBoundEdgeGap;
        mRightBoundPixel += leftBoundEdgeGap;
        return leftBoundEdgeGap;
    }

    /**
     * Moves the calendar to 00:00:00.000 of its day in the calendar's own time zone.
     */
    private void seekCalendarToTheStartOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The absolute pixel at the view's left edge, before the axis, on the timestamp scale;
     * mLeftBoundPixel and mRightBoundPixel clamp it.
     */
    private int mLeftEdgePixel;
    private int mLeftBoundPixel, mRightBoundPixel;
    /**
     * Left-edge pixel below which older data is requested; -1 disables loading.
     */
    private int mLeftPixelToLoad;

    /**
     * Stores the data at once; the layout work is posted because it needs the view's width and
     * height. Inside the runnable the order matters: the pixel scale comes before any conversion,
     * the zones before the background, the expanded edge before the points, and the points before
     * the bounds.
     */
    public void setData(final LinkedList<DarioEventBase> events, final Number hypoWarningValue,
                        final Number hyperWarningValue, Map<MealReference, Range> ranges,
                        final long now, final long savedLeftEdgeTime) {

		/* get current users bg units */
        mTempValueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(Dario.getInstance().getDarioResources(),
                DBAdapter.getInstance(getContext()), TOP_NORMAL_VALUE_IN_MMOLL);
        this.ranges = ranges;
        mEvents = events;
        mHypoWarningValue = hypoWarningValue;
        mHyperWarningValue = hyperWarningValue;
        mCurrentTime = now;

        post(new Runnable() {
            @Override
            public void run() {
                boolean isPortrait = DarioUtils.isOrientationPortrait(getContext());
                hidePopup();
                // The day width is the plot width times the period's ratio: a plot 960 wide with a
                // ratio of 1 gives 960 px per day, or 40 px per hour.
                sPixelsInOneDay = Math.round((getWidth() - mAxisLayoutWidth) * mPeriod.getPixelsInDayRatio(isPortrait));

                countZonesPixels();

                int axisLinesForCurrentOrientation = isPortrait ? AXIS_LINES_COUNT_PORT : AXIS_LINES_COUNT_LAND;
                drawBackground(axisLinesForCurrentOrientation);
                drawAxis(axisLinesForCurrentOrientation);
                calcExpandedEdge(mCurrentTime);
                mChartBottomAxis.setCurrentTime(mCurrentExpandedEdge);
                mChartBottomAxis.setPeriodsSeparatorLineTopMargin(mHyperValueOffset);
                convertEventsToPoints();
                updateBounds();

                long periodJump = mPeriod.getOverScrollOffset(isPortrait);

                // Only the default left edge uses this right bound; setLeftEdgeToChildren
                // recomputes both bounds at the end and clamps the edge.
                mRightBoundPixel = timeStampToPixel(mCurrentTime + periodJump) - getWidth();
                // A saved time above zero restores that position with the axis width allowed for;
                // otherwise the chart opens at the right bound.
                mLeftEdgePixel = savedLeftEdgeTime > 0  ? timeStampToPixel(savedLeftEdgeTime) - mAxisLayoutWidth : mRightBoundPixel;

                /** Calculates points location in evenly distributed on given pixels range */
                if (!mPeriod.isExpanded() && mPoints != null && !mPoints.isEmpty()) {
                    List<Float> original = new ArrayList<>(mPoints.size());
                    for (ChartDrop drop : mPoints) {
                        original.add((float) drop.x - mLeftBoundPixel);
                    }

                    List<Float> repelledPositions = getRepelledPoints(original, original.get(original.size()-1)+ mPeriod.getPointsMinimalRange(getContext())*3);
                    int i = 0;
                    for (ChartDrop drop : mPoints) {
                        drop.x = mLeftBoundPixel + repelledPositions.get(i).intValue();
                        i++;
                    }
                }

                if (mPeriod.isExpanded()) {
                    mChartLines.setVisibility(GONE);
                } else {
                    mChartLines.setVisibility(VISIBLE);
                    mChartLines.setPoints(mPoints);
                }

                // In expanded layout the connecting lines are hidden, but the points and the zoom
                // circle still get the points.
                mChartZoomCircle.setVisibility(VISIBLE);
                mChartZoomCircle.setPoints(mPoints);
                mChartPointsOnCanvas.setPoints(mPoints);
                setLeftEdgeToChildren();
            }
        });
    }

    /**
     * Gives 00:00:00 of the day after now; the milliseconds carried over from now+DAY_MILLIS are
     * left unchanged.
     */
    private void calcExpandedEdge(long now) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now + DAY_MILLIS);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        mCurrentExpandedEdge = cal.getTimeInMillis();
    }

    /**
     * With points, loading first triggers at the second point and the left bound is the first
     * point. With none, the left bound is one view width left of the current clock time and
     * loading is off.
     */
    private void updateBounds() {
        if (mPoints != null && mPoints.size() > 0) {
            if (mPoints.size() > 1) {
                mLeftPixelToLoad = mPoints.get(1).x;
            } else {
                mLeftPixelToLoad = mPoints.get(0).x;
            }

            mLeftBoundPixel = mPoints.get(0).x;
        } else {
            mLeftBoundPixel = timeStampToPixel(System.currentTimeMillis()) - getWidth();
            mLeftPixelToLoad = -1;
        }
    }

    /**
     * The time at the left edge of the plot area, just right of the axis; setLeftTime is its
     * inverse.
     */
    public long getLeftTime() {
        return pixelToTimeStamp(mLeftEdgePixel + mAxisLayoutWidth);
    }

    public void setLeftTime(long time) {
        // Only the field changes; the children pick up the new edge at the next
        // setLeftEdgeToChildren.
        mLeftEdgePixel = timeStampToPixel(time) - mAxisLayoutWidth;
    }

    /**
     * A null warning level collapses its zone to zero height by putting the pixel on the zone's
     * outer edge.
     */
    private void countZonesPixels() {
        if (mHyperWarningValue != null) {
            mHyperValuePixel = glucoseValueToPixel(mHyperWarningValue.floatValue());
        } else {
            mHyperValuePixel = mHyperValueOffset;
        }
        if (mHypoWarningValue != null) {
            mHypoValuePixel = glucoseValueToPixel(mHypoWarningValue.floatValue());
        } else {
            mHypoValuePixel = getHeight() - mBottomValueOffset;
        }
    }

    /**
     * Expanded layout folds each period onto one block of width days*dayWidth. gNum counts the
     * whole periods between the event and the edge, and the event's time of day places it within
     * its block. With 100 px per day and 7-day periods, an event at 18:00 some 10 days before the
     * edge gives gNum 1 and x = edge - 700 - 0.25*700 = edge - 875.
     */
    private int calcPeriodPixelX(long eventTime, Calendar an) {
        long periodMillis = mPeriod.getDayCountBetweenEdges() * DAY_MILLIS;
        int periodPixelW = timeStampToPixel(periodMillis);
        int currentLeftPixel = timeStampToPixel(mCurrentExpandedEdge);
        int gNum = (int) ((mCurrentExpandedEdge - eventTime) / periodMillis);
        an.setTimeInMillis(eventTime);
        return (int) (currentLeftPixel - gNum * periodPixelW - (1f - (an.get(Calendar.HOUR_OF_DAY) + an.get(Calendar.MINUTE) / 60f) / 24f) * periodPixelW);
    }

    /**
     * Builds mPoints again from mEvents in the same order, so the two lists stay parallel; it does
     * nothing when mEvents is null.
     */
    private void convertEventsToPoints() {
        if (mEvents != null) {
            mPoints = new LinkedList<>();
            ChartDrop selectedDrop = null;
            int measureX;
            final boolean isFullStretchChart = !mPeriod.isExpanded();
            Calendar anc = Calendar.getInstance();

            for (DarioEventBase event : mEvents) {
                DarioEventGlucoseMeasurement glucoseEvent = (DarioEventGlucoseMeasurement) event;
                MetadataDarioEvent<MetadataExtraGlucoseMeasurement> metaEv =
                        MetadataDarioEvent.fromJson(glucoseEvent.getMetadata(), new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>() {});

                // Alert levels from the event's own metadata, when present, take the place of the
                // chart-wide hypo and hyper levels for that drop.
                MetadataRanges range = metaEv == null ? null : metaEv.getData().getExtra().getMetadataRanges();

                measureX = isFullStretchChart ? timeStampToPixel(glucoseEvent.getCheckedTransactionDts())
                        : calcPeriodPixelX(glucoseEvent.getCheckedTransactionDts(), anc);

                ChartDrop drop = new ChartDrop(measureX, glucoseValueToPixel(glucoseEvent.getGlucoseValue().floatValue()));

                setDropType(drop, glucoseEvent.getGlucoseValue(), glucoseEvent.getMealReference()
                        , range == null ? mHypoWarningValue : range.getHypoAlertLevel(), range == null ? mHyperWarningValue : range.getHyperAlertLevel());

                if (mSelectedEvent != null && event.getId().equals(mSelectedEvent.getId())) {
                    selectedDrop = drop;
                }

                mPoints.add(drop);
            }

            if (selectedDrop != null) {

                /*select dot and initialize info popup window */
                final int pointIndex = mPoints.indexOf(selectedDrop);
                mSelectedEvent = null; // prevent next iteration selecting

                // Posted so that the popup opens after the setData runnable has handed the points
                // to the child views.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup(pointIndex);
                    }
                });
            }
        }
    }

    /**
     * Delegates to ChartUtils with the period's minimal spacing, passing the limit on as
     * aspectRatioLeft.
     */
    private List<Float> getRepelledPoints(List<Float> positions, float aspectRatioLeft) {
        return ChartUtils.repelPoints_MirashHeuristic(positions, mPeriod.getPointsMinimalRange(getContext()), aspectRatioLeft);
    }

    /**
     * Builds drops for the numbersAdded events that were just loaded at the front of mEvents and
     * prepends them to mPoints. Reading from the highest index down and using addFirst leaves
     * event 0 first, so the list stays parallel with mEvents.
     */
    private void addEventsToPixelsLeftSide(int numbersAdded) {
        ChartDrop drop;
        int offsetPixel;
        int indexFrom;

        List<ChartDrop> points = new ArrayList<>(numbersAdded);
        List<Float> originalX = new ArrayList<>(numbersAdded);
        final boolean isFullStretchChart = !mPeriod.isExpanded();

        Calendar anc = Calendar.getInstance();
        for (indexFrom = numbersAdded - 1; indexFrom >= 0; indexFrom--) {
            DarioEventGlucoseMeasurement glucoseEvent = (DarioEventGlucoseMeasurement) mEvents.get(indexFrom);

            MetadataDarioEvent<MetadataExtraGlucoseMeasurement> metaEv
                    = MetadataDarioEvent.fromJson(glucoseEvent.getMetadata(), new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>() {});

            MetadataRanges range = metaEv == null ? null : metaEv.getData().getExtra().getMetadataRanges();

            offsetPixel = isFullStretchChart ? timeStampToPixel(glucoseEvent.getCheckedTransactionDts()) :
                    calcPeriodPixelX(glucoseEvent.getCheckedTransactionDts(), anc);

            drop = new ChartDrop(offsetPixel, glucoseValueToPixel(glucoseEvent.getGlucoseValue().floatValue()));

            setDropType(drop, glucoseEvent.getGlucoseValue(), glucoseEvent.getMealReference()
                    , range == null ? mHypoWarningValue : range.getHypoAlertLevel(), range == null ? mHyperWarningValue : range.getHyperAlertLevel());
            points.add(drop);
            originalX.add((float) (offsetPixel - mLeftBoundPixel));
        }

        // New drops are repelled only in full-stretch mode when points already exist. The repel
        // limit is the current first point, so new drops stay left of it.
        if (isFullStretchChart && mPoints != null && !mPoints.isEmpty()) {
            // The limit is the current first point, measured from the left bound, so the repelled
            // new drops stay to its left.
            List<Float> repelledPositions = getRepelledPoints(originalX, mPoints.getFirst().x - mLeftBoundPixel);
            Collections.reverse(repelledPositions);
            int i = 0;
            for (ChartDrop repelledPoint : points) {
                repelledPoint.x = mLeftBoundPixel + repelledPositions.get(i).intValue();
                mPoints.addFirst(repelledPoint);
                i++;
            }
        } else if (mPoints != null) {
            for (ChartDrop newPoint : points) {
                mPoints.addFirst(newPoint);
            }
        }
    }

    /**
     * Turns the glucose status into a drop colour. An UNDEFINED status is drawn green, like
     * IN_RANGE, and missing alert levels are passed on as null.
     */
    private void setDropType(ChartDrop drop, float value, String mealReference, Number hypoAlertLevel, Number hyperAlertLevel) {
        MealReference mealRef = MealReference.getReference(mealReference);
        Float hypo = hypoAlertLevel != null ? hypoAlertLevel.floatValue() : null;
        Float hyper = hyperAlertLevel != null ? hyperAlertLevel.floatValue() : null;
        GlucoseUtils.Status status = GlucoseUtils.getGlucoseRangeStatus(value, ranges.get(mealRef).getAsArray(), hypo, hyper, mIsMgdlUnit);

        switch (status) {
            case HIGH:
                drop.dropType = DropType.PURPLE;
                break;
            case ABOVE:
                drop.dropType = DropType.HYPER;
                break;
            case IN_RANGE:
                drop.dropType = DropType.GREEN;
                break;
            case BELOW:
                drop.dropType = DropType.HYPO;
                break;
            case LOW:
                drop.dropType = DropType.RED;
                break;
            case UNDEFINED:
                drop.dropType = DropType.GREEN;
                break;
        }
    }

    /**
     * A linear scale on absolute epoch milliseconds: at the default 900 px per day an hour is 37.5
     * px, rounded to 38. Because of the rounding, converting a pixel back with pixelToTimeStamp
     * can differ by up to half a pixel's worth of time.
     */
    private int timeStampToPixel(long value) {
        return (int) Math.round(value * (sPixelsInOneDay / (24 * 60 * 60 * 1000d)));
    }

    private long pixelToTimeStamp(int pixel){
        return Math.round(pixel * ((24 * 60 * 60 * 1000d) / sPixelsInOneDay));
    }

    /**
     * Piecewise mapping in which pixels grow downwards. With height 858 and offsets 60/20/58, the
     * value 6.65 (the middle of 2.2..11.1) maps to 60+round(740*0.5)=430. The value 17.775 gives
     * dValue 0.5 and 60+10-30=40. Both ends are continuous: 2.2 maps to 800, which is height minus
     * bottom, and 11.1 maps to 60.
     */
    private int glucoseValueToPixel(float value) {
        if (value < BOTTOM_VALUE_IN_MMOLL) {
            return getHeight() - mBottomValueOffset;
        } else if (value < TOP_NORMAL_VALUE_IN_MMOLL) {
            return mNormalValueOffset + Math.round((getHeight() - mNormalValueOffset - mBottomValueOffset) * (1 - (value - BOTTOM_VALUE_IN_MMOLL) / (TOP_NORMAL_VALUE_IN_MMOLL - BOTTOM_VALUE_IN_MMOLL)));
        } else if (value < TOP_VALUE_IN_MMOLL) {
            final float dValue = (value - TOP_NORMAL_VALUE_IN_MMOLL) / (TOP_VALUE_IN_MMOLL - TOP_NORMAL_VALUE_IN_MMOLL);
            return (int) (mNormalValueOffset + mHyperValueOffset * dValue - Math.round(mNormalValueOffset * dValue));
        }

        return mHyperValueOffset;
    }

    /**
     * Gesture handlers read the new period at once, but the point layout and bounds only follow it
     * when setData's runnable next runs.
     */
    public void setPeriod(LogbookPeriod period) {
        mPeriod = period;
        mChartBottomAxis.setPeriod(period);
        mChartZoomCircle.setPeriod(period);
        mChartPointsOnCanvas.setExpandedMode(period.isExpanded());
    }

    public void updateTimeFormat() {
        mChartBottomAxis.updateTimeFormat();
        mChartPopup.updateTimeFormat();
    }

    public LogbookPeriod getPeriod() {
        return mPeriod;
    }

    /**
     * Read by drawAxis for the caption and by setDropType, so it must be set before setData.
     */
    public void setUnitsMgdl(boolean mgdl) {
        mIsMgdlUnit = mgdl;
    }

    public void setBalanceAreaRange(Range range) {
        mBalanceRanges = range.getAsArray();
    }

    public void setEmptyBalanceAreaRange() {
        mBalanceRanges = null;
    }

    public void clearDrops() {
        mChartPointsOnCanvas.clear();
    }

    /**
     * Hosting code supplies this to force redraws while the zoom circle is dragged and after it
     * hides.
     */
    private Runnable mInvalidateScheduler;
	public void setInvalidateScheduler(Runnable scheduler) {
		mInvalidateScheduler = scheduler;
	}

    /**
     * The implementer must call onPinchEffectEnd when its effect finishes; until then
     * computeScroll ignores scroller motion.
     */
    public interface PinchZoomEventListener {
        interface OnPinchStateListener {
            void onPinchEffectEnd();
        }

        void onPinchZoomOut(OnPinchStateListener listener);
        void onPinchZoomIn(OnPinchStateListener listener);
    }

	public void setPinchZoomEventListener(PinchZoomEventListener listener) {
		mPinchZoomEventListener = listener;
    }

    public void setSelectedEvent(DarioEventBase selectedEvent) {
        mSelectedEvent = selectedEvent;
    }

    /**
     * Returns how many older events were put at the front of the event list; 0 stops any further
     * loading.
     */
    public interface DataLoader {
        int loadNextValues();
    }

    /**
     * Static, so every instance shares it; setData recomputes it from the view width, and it is
     * 900 until then.
     */
    public static int sPixelsInOneDay = 900;
}
