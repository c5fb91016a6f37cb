/*
 * Shows one day of glucose readings as drop icons laid out across a timeline area, joined by a
 * grey rounded path, with a dimmed time-slot band, a long-press zoom circle and an inline
 * transaction view for the selected drop. setData fills the view by turning each event into a Drop
 * through addDrop. The next onLayout then runs setDropsParams once to turn cached proportions into
 * pixel margins, build the path and hand the points to the zoom circle. Touches pass through
 * onTouchEvent into a gesture detector: a long press starts zooming, moves steer the circle, and
 * lifting ends it and opens the picked drop through onDropClick. Selection state is spread over
 * mActiveTimelineImageView, mActiveLogbookTransactionView, mData's open flag and the handler's
 * drop id. addDrop only appends, so a reused view needs clearDrops before it is refilled.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.fragments.logbook.chart.ChartDrop;
import com.cynevia.darioandroid.fragments.logbook.chart.ChartZoomCircle;
import com.cynevia.darioandroid.fragments.logbook.list.TransactionUtils;
import com.cynevia.darioandroid.fragments.logbook.list.listview.LogbookTransactionView;
import com.cynevia.darioandroid.fragments.logbook.tools.ChartUtils;
import com.cynevia.darioandroid.fragments.logbook.tools.DropType;
import com.cynevia.darioandroid.fragments.logbook.tools.OnChartPointClickListener;
import com.cynevia.darioandroid.fragments.logbook.tools.OnScrollFinishTask;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TimeLineDayView extends RelativeLayout {

	/**
	 * Holds the formatted headline text written by setDate, not the raw timestamp.
	 */
	public String date;

	/**
	 * Fraction of the selection width left as a margin on each side when setTime splits the area
	 * into slots.
	 */
	private static final float DROPS_AREA_OFFSET = 0.02f;

	/**
	 * A selected drop is drawn at twice its size, and the zoom circle magnifies by the same
	 * factor.
	 */
	private static final float DROP_SELECTION_SCALE_FACTOR = 2f;
	private static final float ZOOM_CIRCLE_SCALE_FACTOR = DROP_SELECTION_SCALE_FACTOR;
	private TabDarioActivity mContextActivity;
	private FontTextView mHeadline;
	private DarioInputValueView mHeadlineAvgValueView;
	private DropsView mDropsArea;

	private DarioResources mRes;
	private View mTimeViewDimmedAreaLeft;
	private View mTimeViewDimmedAreaRight;
	private View mTimeViewSelectionArea;
	/**
	 * Kept in addDrop call order; mZoomSelectedIndex and the zoom range 0..size-1 index into this
	 * list.
	 */
	private ArrayList<Drop> mDrops = new ArrayList<Drop>();
	/**
	 * Centre of each drop in mDrops order, with the last point added twice; rebuilt by every
	 * setDropsParams call.
	 */
	private final ArrayList<Point> dropPoints = new ArrayList<Point>();
	private int mDisplayWidth;
	private float mPreviousWidth;
	/**
	 * -1 means no slot is selected; setTime treats 0 as the first slot and 4 as the last.
	 */
	private int mSelectionTime = -1;
	private int mDropWidth;
	private int mDropHeight;
	private String mLanguage, mRegion;
	private Paint mPathPaint;
	private Path mPathEffect;
	/**
	 * True at construction and after clearDrops, so the next onLayout positions the drops once.
	 */
	private boolean mShouldUpdateDropsView = true;
	/**
	 * Set when the width shrinks or the configuration changes; onLayout then replays setTime with
	 * skipping disabled.
	 */
	private boolean mShouldUpdateTimeSelections;
	private ChartZoomCircle mZoomCircle;
	private boolean mIsZooming;
	/**
	 * Index into mDrops reported by the zoom circle listener, or -1 when nothing is under the
	 * circle.
	 */
	private int mZoomSelectedIndex = -1;
	private Runnable mInvalidateScheduler;
	private boolean mIsDropSelected;
	/**
	 * Static, so every day view shares the width last measured by any of them.
	 */
	private static float sSelectionWidth;
	private ImageView mActiveTimelineImageView;
	/**
	 * Static; keeps the smallest drops-area height seen across instances.
	 */
	private static int sDropsAreaHeight;
	private GestureDetectorCompat mGestureDetector;
	private DayWithData mData;
	private LogbookTransactionView mTransactionView;
	private LogbookTransactionView mActiveLogbookTransactionView;

	private DaysAdapter.DaysAdapterExpandedViewHandler mExpandedViewHandler;

	public TimeLineDayView(Context context, DaysAdapter.DaysAdapterExpandedViewHandler expandedViewHandler) {
		super(context);
		init(context);
		mExpandedViewHandler = expandedViewHandler;
	}

	private void init(Context context) {

		if (context instanceof TabDarioActivity)
			mContextActivity = (TabDarioActivity) context;

		mRes = Dario.getInstance().getDarioResources();
		// Drop size follows the display width: a 1080 px wide display gives 1080/28 = 38 px wide
		// drops and 38*1.5 = 57 px high ones.
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		mDisplayWidth = size.x;
		mDropWidth = (mDisplayWidth / 28);
		mDropHeight = (int) ((mDropWidth * 1.5));

		inflate(context, R.layout.timeline_day_view, this);
		mHeadline = (FontTextView) findViewById(R.id.timeline_headline);
		mHeadlineAvgValueView = (DarioInputValueView) findViewById(R.id.timeline_headline_avg_value_input_value);

		final FontTextView headlineAvgTextView = (FontTextView) findViewById(R.id.timeline_headline_average);

		mDropsArea = (DropsView) findViewById(R.id.drops_area);

		mLanguage = Dario.getInstance().getPreferences().getUserLanguage();
		mRegion = Dario.getInstance().getPreferences().getUserRegion();

		mTimeViewDimmedAreaLeft = findViewById(R.id.timeline_selection_left);
		mTimeViewDimmedAreaRight = findViewById(R.id.timeline_selection_right);
		mTimeViewSelectionArea = findViewById(R.id.timeline_selection_invert);

		mTransactionView = (LogbookTransactionView) findViewById(R.id.timeline_logbooktransaction_view);

		mDropsArea.setBackgroundColor(Color.TRANSPARENT);
		headlineAvgTextView.setText(Dario.getInstance().getDarioResources().getString("LogbookAvg."));

		initPathEffect();
		initZoomCircle();
		initGestureDetector();
	}

	private void initZoomCircle() {

		mZoomCircle = (ChartZoomCircle) findViewById(R.id.timeline_zoom_circle);
		// Clip height is the zoom radius plus its height delta, each truncated to int separately.
		mZoomCircle.setCircleClipHeight((int) getResources().getDimension(R.dimen.logbook_chart_zoom_circle_radius)
				+ (int) (getResources().getDimension(R.dimen.logbook_chart_zoom_circle_height_delta)), 0);
		mZoomCircle.setCircleClipWidth(50, 50);
		mZoomCircle.setListener(new OnChartPointClickListener() {

			@Override
			public void onSelect(int index) {

				// Stored here and consumed by finishZooming when the finger lifts.
				mZoomSelectedIndex = index;
			}

			@Override
			public void removeSelection() {

				mZoomSelectedIndex = -1;

			}

			@Override
			public void onClick(int id) {

			}
		});
	}

	private void initGestureDetector() {
		mGestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {

				// Clamps y into the range 0 to the circle height, measured from the circle's top,
				// so the zoom point cannot leave the circle's band.
				float y = Math.max(0f, Math.min(e.getY() - mZoomCircle.getTop(), mZoomCircle.getHeight()));
				Point p = new Point((int) e.getX(), (int) y);
				mZoomCircle.setZoomPosition(p);
				ViewCompat.postInvalidateOnAnimation(TimeLineDayView.this);
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				// A tap ends an active zoom; otherwise it clears a selected drop.
				if (mIsZooming) {

					finishZooming();
				} else if (mIsDropSelected) {

					deactivateOldTimelineActiveDrop();
				}

				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				// While zooming, scrolls are reported as unhandled; the ACTION_MOVE branch in
				// onTouchEvent moves the circle instead.
				return !mIsZooming;
			}

			@Override
			public void onLongPress(MotionEvent e) {

				// Stops the parent from taking the move stream so the finger can steer the circle;
				// finishZooming releases this again.
				getParent().requestDisallowInterceptTouchEvent(true);
				mIsZooming = true;
				// Zooms over all drops across the full width, with the height extended by one drop
				// height so enlarged drops at the bottom still fit.
				mZoomCircle.showZoom(0, mDrops.size() - 1, 0, TimeLineDayView.this.getWidth(),
						TimeLineDayView.this.getHeight() + mDropHeight, ZOOM_CIRCLE_SCALE_FACTOR);
				// The circle grows from the press point to full size over 250 ms.
				ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, e.getX(), e.getY());
				anim.setDuration(250);
				mZoomCircle.startAnimation(anim);
				mZoomCircle.bringToFront();
				invalidate();

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				return !mIsZooming;
			}
		});
	}

	private void clearZoomingCircleImprints() {

		// Runs the external redraw set through setInvalidateScheduler; does nothing if none was
		// set.
		if (mInvalidateScheduler != null)
			mInvalidateScheduler.run();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The detector sees every event first; the switch below still acts on move, up and cancel
		// whatever the detector returned.
		boolean ret = mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
		final int pointerAction = event.getAction();
		switch (pointerAction) {
			case MotionEvent.ACTION_MOVE:
				if (mIsZooming) {

					float y = Math.max(0f, Math.min(event.getY() - mZoomCircle.getTop(), mZoomCircle.getHeight()));
					Point p = new Point((int) (event.getX() - mZoomCircle.getLeft()), (int) y);
					mZoomCircle.setZoomPosition(p);
					mZoomCircle.bringToFront();
					clearZoomingCircleImprints();
					// While zooming, moves are consumed here and do not reach the default return.
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				// Both up and cancel end zooming, so the parent always gets interception back.
				if (mIsZooming) {

					finishZooming();
				}
				break;
		}

		return ret;
	}

	/**
	 * Zoom state is cleared before onDropClick runs, so that call sees mIsZooming false and always
	 * deactivates first; picking the drop that is already active therefore closes it.
	 */
	private void finishZooming() {
		mIsZooming = false;
		getParent().requestDisallowInterceptTouchEvent(false);
		mZoomCircle.hideZoom();
		clearZoomingCircleImprints();
		if (mZoomSelectedIndex >= 0) {
			Drop drop = mDrops.get(mZoomSelectedIndex);
			onDropClick(drop, drop.dropView);
		}
	}

	public void deactivateOldTimelineActiveDrop() {

		// -1 tells the handler that no drop is expanded.
		if (mExpandedViewHandler != null)
			mExpandedViewHandler.setDropId(-1L);

		if (mActiveTimelineImageView != null) {
			// Shrinks the active drop from 2x back to 1x; mIsDropSelected drops to false when the
			// shrink starts, while it is set true only when a grow ends.
			scaleView(mActiveTimelineImageView, DROP_SELECTION_SCALE_FACTOR, 1, new DarioAnimationUtils.AnimationListenerForLazy() {
				@Override
				public void onAnimationStart(Animation animation) {

					mIsDropSelected = false;
				}
			});
			// The tag holds the default filled resource id stored in addDrop, which replaces the
			// zoomed image.
			mActiveTimelineImageView.setImageResource((Integer) mActiveTimelineImageView.getTag());
			mActiveTimelineImageView = null;
		}

		if (mActiveLogbookTransactionView != null) {
			mActiveLogbookTransactionView.setVisibility(View.GONE);
			// Relies on setData having set mData, and marks the day as closed.
			mData.setOpen(false);
			mActiveLogbookTransactionView = null;
		}

	}

	private void initPathEffect() {

		mPathPaint = new Paint();
		mPathPaint.setColor(Color.rgb(190, 190, 190));
		// Stroke and corner radius scale with the display: at 1080 px, integer division gives a 3
		// px stroke and a 36 px corner radius.
		mPathPaint.setStrokeWidth(mDisplayWidth / 300);
		mPathPaint.setDither(true);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setPathEffect(new CornerPathEffect(mDisplayWidth / 30));
		mPathPaint.setAntiAlias(true);
		mPathEffect = new Path();
	}

	public void setDate(long eventDateTimestamp) {

		// Formatted with the user's language and region; date then copies the resulting headline
		// text.
		setHeadlineText(DarioUtils.getLocalizedEventDateFormatWithYears(eventDateTimestamp, mLanguage, mRegion));
		date = mHeadline.getText().toString();
	}

	public void setHeadlineText(String text) {

		mHeadline.setText(text);
	}

	private void setTime(int timeIndex, boolean allowSkip) {

		// allowSkip lets repeated calls with the same index return early; the replay in onLayout
		// passes false to recompute pixel sizes after a width change.
		if (allowSkip && timeIndex == mSelectionTime)
			return;

		mSelectionTime = timeIndex;

		// -1 hides the band by making all three areas transparent.
		if (timeIndex == -1) {

			mTimeViewDimmedAreaLeft.setBackgroundColor(Color.TRANSPARENT);
			mTimeViewDimmedAreaRight.setBackgroundColor(Color.TRANSPARENT);

			mTimeViewSelectionArea.setBackgroundColor(Color.TRANSPARENT);
		} else {
			int dimmedColor = getResources().getColor(R.color.time_line_dimmed_selection_color);
			mTimeViewDimmedAreaLeft.setBackgroundColor(dimmedColor);
			mTimeViewDimmedAreaRight.setBackgroundColor(dimmedColor);

			mTimeViewSelectionArea.setBackgroundColor(Color.WHITE);

			// The drops area is split into 8 equal slots between the side offsets
			float standartLength = sSelectionWidth * (1 - DROPS_AREA_OFFSET * 2) / 8;
			// Example with width 1000: standartLength = 1000*0.96/8 = 120 and offset = 20; each
			// index i is centred on boundary 2i, so index 2 highlights from 380 to 620.
			float offset = sSelectionWidth * DROPS_AREA_OFFSET;

			boolean isFirst = timeIndex == 0;
			boolean isLast = timeIndex == 4;
			ViewGroup.MarginLayoutParams newParams = null;

			// Index 2 gives a left dimmed width of (1+4-2)*120+20 = 380; the first slot has no
			// left dimmed area.
			mTimeViewDimmedAreaLeft.getLayoutParams().width = isFirst ? 0 : ((int) ((1 + 2 * timeIndex - 2) * standartLength + offset));
			mTimeViewDimmedAreaLeft.requestLayout();

			newParams = (ViewGroup.MarginLayoutParams) mTimeViewDimmedAreaRight.getLayoutParams();
			// Index 2 gives a right margin of 5*120+20 = 620; for the last index the slot length
			// is rounded up.
			newParams.leftMargin = (int) ((2 * timeIndex + 1) * (isLast ? Math.ceil(standartLength) : standartLength) + offset);

			newParams = (ViewGroup.MarginLayoutParams) mTimeViewSelectionArea.getLayoutParams();
			// The first slot also covers the side offset (140 px in the example), the last is one
			// slot wide, and the others are two slots wide (240 px).
			newParams.width = (int) (isLast ? Math.ceil(standartLength) : (isFirst ? standartLength + offset : standartLength * 2));
			newParams.setMargins(isFirst ? 0 : (int) ((2 * timeIndex - 1) * standartLength + offset), 0, 0, 0);
			mTimeViewSelectionArea.requestLayout();

		}
	}

	public void setTime(int timeIndex) {

		// The public form skips the work when the index is unchanged.
		setTime(timeIndex, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int desiredHeight = getMeasuredHeight();
		final int desiredWidth = getMeasuredWidth();
		// Only a shrinking, non-zero width triggers a band recompute, because the band is sized in
		// pixels from sSelectionWidth.
		if (desiredWidth != 0 && desiredWidth < mPreviousWidth) {
			mShouldUpdateTimeSelections = true;
		}

		// Measured size is kept as is; the width is only recorded, both for this view and for all
		// views through the static field.
		mPreviousWidth = sSelectionWidth = desiredWidth;

		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (mShouldUpdateDropsView) {

			// Uses the height from the layout params, not a measured height.
			int areaHeight = ((RelativeLayout.LayoutParams) mDropsArea.getLayoutParams()).height;

			if (sDropsAreaHeight == 0 || (sDropsAreaHeight != 0 && sDropsAreaHeight > areaHeight))
				sDropsAreaHeight = areaHeight;

			// The view's own width (r - l) is the width the drops are laid out in.
			setDropsParams(r - l, areaHeight);
			mShouldUpdateDropsView = false;
		}
		if (mShouldUpdateTimeSelections) {

			mShouldUpdateTimeSelections = false;
			// Posted so the band's layout-param changes and requestLayout happen after the current
			// layout pass.
			post(new Runnable() {
				@Override
				public void run() {

					setTime(mSelectionTime, false);
				}
			});
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Geometry comes from the precomputed cache; the view is added with zero margins and stays
	 * there until setDropsParams runs on the next layout.
	 */
	public void addDrop(DarioEventGlucoseMeasurement event, CachedData cachedData) {

		final Drop drop = new Drop();
		drop.type = cachedData.dropType;
		drop.yIndex = cachedData.yPosition;
		drop.proportion = cachedData.proportionX;
		drop.proportionY = cachedData.proportionY;
		drop.eventDbId = event.getCheckedTransactionDts();

		ImageView dropView = new ImageView(getContext());
		int defaultDropId = drop.type.getFilledResId();
		dropView.setImageResource(defaultDropId);
		// The default image id is kept on the view so deactivateOldTimelineActiveDrop can restore
		// it.
		dropView.setTag(defaultDropId);
		drop.viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mDropsArea.addView(dropView, drop.viewParams);
		// Every drop view gets the fixed size computed in init.
		dropView.getLayoutParams().height = mDropHeight;
		dropView.getLayoutParams().width = mDropWidth;

		dropView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View dropView) {
				onDropClick(drop, dropView);
			}
		});

		mDrops.add(drop);

		drop.dropView = dropView;
	}

	protected void onDropClick(final Drop drop, View dropView) {

		// The handler is told of an expansion only when no transaction view is open yet.
		if (mActiveLogbookTransactionView == null && mExpandedViewHandler != null)
			mExpandedViewHandler.onDayViewExpand(this);

		ImageView castedImageView = (ImageView) dropView;
		// A drop is active when its ImageView is the one currently enlarged.
		final boolean isDropActive = mActiveTimelineImageView == castedImageView;

		// Any other drop, or the active one when not zooming, clears the old selection first;
		// clicking the active drop outside a zoom therefore toggles it off.
		if (!isDropActive || !mIsZooming) {

			deactivateOldTimelineActiveDrop();
		}
		if (isDropActive) {
			return;
		}

		if (mExpandedViewHandler != null)
			mExpandedViewHandler.setDropId(drop.eventDbId);
		mActiveTimelineImageView = castedImageView;

		mActiveTimelineImageView.bringToFront();
		// Grows from 1x to 2x; fillAfter in scaleView keeps it enlarged, and mIsDropSelected
		// becomes true when the animation ends.
		scaleView(mActiveTimelineImageView, 1, DROP_SELECTION_SCALE_FACTOR, new DarioAnimationUtils.AnimationListenerForLazy() {
			@Override
			public void onAnimationEnd(Animation animation) {

				mIsDropSelected = true;
			}
		});

		mActiveTimelineImageView.setImageResource(drop.type.getFilledZoomedResId());

		// The day is marked open and the transaction view shown before the lookup; the view is
		// recorded as active only when an event is found.
		mData.setOpen(true);
		mTransactionView.setVisibility(View.VISIBLE);

		// eventDbId holds the checked transaction dts, so the lookup is by that value.
		DarioEventBase darioEventBase = mContextActivity.getDBAdapter().getTransactionEventByDts(drop.eventDbId);

		if (darioEventBase != null) {

			DarioTransactionEventEntity entity = mContextActivity.getDBAdapter().getTransactionEventEntities((DarioEventTransaction)darioEventBase);
			OnScrollFinishTask onScrollFinishTask = new OnScrollFinishTask(0);

			TransactionUtils
					.makeLogbookTransactionView(mTransactionView, entity, mContextActivity, mRes, onScrollFinishTask, null, null, new Runnable() {
						@Override
						public void run() {

							if (mExpandedViewHandler != null)
								mExpandedViewHandler.onDayViewExpand(null);
						}
					});
			// The scroll task goes to the builder and is then run at once.
			onScrollFinishTask.run();

			mTransactionView.setHeaderVisibilityState(false);
			mActiveLogbookTransactionView = mTransactionView;
		}

	}

	public TabDarioActivity getActivity() {

		return mContextActivity;
	}

	public void clearDrops() {

		// A fresh list replaces the old one, the drop views are removed, and the layout pass is
		// re-armed.
		mDrops = new ArrayList<Drop>();
		mDropsArea.removeAllViews();
		mShouldUpdateDropsView = true;

	}

	public void setAverageValue(ValueObject avgResult) {
		mHeadlineAvgValueView.setValueObject(avgResult);
	}

	/**
	 * One placed reading: cached position data, its view and margins, and the dts used to look up
	 * its transaction.
	 */
	private static class Drop implements Comparable<Drop> {

		public float proportionY;
		public int yIndex;

		@Override
		public int compareTo(Drop another) {

			// Orders by horizontal proportion, for example 0.25 against 0.5 gives -1; equal
			// proportions give 0.
			return proportion < another.proportion ? -1 : (proportion == another.proportion ? 0 : 1);
		}

		public DropType type;
		public float proportion;
		public View dropView;
		public ViewGroup.MarginLayoutParams viewParams;
		public long eventDbId;

		@Override
		public boolean equals(Object o) {

			if (!(o instanceof Drop))
				return false;

			// Two drops are equal when they share the same event dts, whatever their position.
			return ((Drop) o).eventDbId == eventDbId;
		}
	}

	private void drawPathEffect() {

		// With no points, the path is not reset but is still handed to the drops area.
		if (dropPoints.size() > 0) {

			mPathEffect.reset();

			mPathEffect.moveTo(dropPoints.get(0).x, dropPoints.get(0).y);

			// Straight segments between drop centres; the paint's CornerPathEffect rounds the
			// joins.
			for (int i = 1; i < dropPoints.size(); i++)
				mPathEffect.lineTo(dropPoints.get(i).x, dropPoints.get(i).y);
		}

		mDropsArea.setDrawPath(mPathEffect, mPathPaint);
	}

	/**
	 * Each event must be a glucose measurement, and cachedEvents must hold an entry at each
	 * event's index. mDropDts picks the drop to show as selected.
	 */
	public void setData(final DayWithData dayWithData, long mDropDts) {

		if (dayWithData.isOpen()) {
			if (!(mTransactionView.getVisibility() == View.VISIBLE))
				mTransactionView.setVisibility(View.VISIBLE);
			// Rebinding the same day object keeps the transaction view already built.
			if (!dayWithData.equals(mData)) {
				DarioEventBase darioEventBase = mContextActivity.getDBAdapter()
						.getTransactionEventByDts(mDropDts);
				if (darioEventBase != null) {

					DarioTransactionEventEntity entity = mContextActivity.getDBAdapter()
							.getTransactionEventEntities((DarioEventTransaction)darioEventBase);
					OnScrollFinishTask onScrollFinishTask = new OnScrollFinishTask(0);

					TransactionUtils
							.makeLogbookTransactionView(mTransactionView, entity, mContextActivity, mRes, onScrollFinishTask, null, null, new Runnable() {
								@Override
								public void run() {

									if (mExpandedViewHandler != null)
										mExpandedViewHandler.onDayViewExpand(null);
								}
							});
					onScrollFinishTask.run();

					mTransactionView.setHeaderVisibilityState(false);
					mActiveLogbookTransactionView = mTransactionView;
				}
			}
		}else {
			if (mTransactionView.getVisibility() == View.VISIBLE) {
				mTransactionView.setVisibility(View.GONE);
			}

		}
		mData = dayWithData;
		setDate(dayWithData.startOfTheDay);
		// Cleared before the loop so that only a drop matching mDropDts becomes active.
		mActiveTimelineImageView = null;
		int i = 0;
		for (DarioEventBase ev : dayWithData.events) {
			DarioEventGlucoseMeasurement event = (DarioEventGlucoseMeasurement) ev;
			addDrop(event, dayWithData.cachedEvents.get(i++));
			if (event.getCheckedTransactionDts() == mDropDts) {
				mActiveTimelineImageView = (ImageView) mDrops.get(mDrops.size() - 1).dropView;
			}

			if (mActiveTimelineImageView != null) {
				mActiveTimelineImageView.bringToFront();
				// Zero duration shows the selected drop already at 2x when the day is rebound.
				scaleView(mActiveTimelineImageView, 1, DROP_SELECTION_SCALE_FACTOR, 0, new DarioAnimationUtils.AnimationListenerForLazy() {
					@Override
					public void onAnimationEnd(Animation animation) {

						mIsDropSelected = true;
					}
				});
			}
		}
		setAverageValue(dayWithData.avgResult);
	}

	/**
	 * Matches the first drop with this id; the click is posted so it runs after pending layout,
	 * and true is returned before the click happens.
	 */
	public boolean expandDropById(final long id) {
		for (final Drop dropView : mDrops) {
			if (dropView.eventDbId == id) {
				post(new Runnable() {
					@Override
					public void run() {

						onDropClick(dropView, dropView.dropView);
					}
				});

				return true;
			}
		}
		return false;
	}

	private void setDropsParams(int width, int height) {

		// The area is inset by one drop width horizontally and one drop height vertically, so
		// drops centred on the edge stay fully inside.
		int additionX = (mDropHeight * 2) / 2;
		int additionY = (mDropWidth * 2) / 2;

		Rect drawArea = new Rect(0, 0, width, height);
		drawArea.inset(additionY, additionX);

		// yIndex steps in quarters of the inner height; for example, a 300 px area with 57 px
		// drops gives an inner height of 186, a fourth of 46, and yIndex 2 sits 92 px below the
		// inner top.
		int fourth = drawArea.height() / 4;

		// Half-size negative margins make (x, y) the centre of the drop rather than its corner.
		int topMargin = -mDropHeight / 2;
		int leftMargin = -mDropWidth / 2;

		dropPoints.clear();

		LinkedList<ChartDrop> chartDrops = new LinkedList<ChartDrop>();

		List<Float> points = new ArrayList<Float>(mDrops == null ? 0 : mDrops.size());
		for (Drop drop : mDrops)
			points.add((float) Math.round(drawArea.width() * drop.proportion));

		List<Float> repelledPoints = getRepelledPoints(points, drawArea.width());
		// The repelled list is reversed before it is matched to mDrops by index.
		Collections.reverse(repelledPoints);

		for (int i = 0; i < mDrops.size(); i++) {

			int x = drawArea.left + repelledPoints.get(i).intValue();
			int y = drawArea.top + mDrops.get(i).yIndex * fourth;

			mDrops.get(i).viewParams.leftMargin = x + leftMargin;
			mDrops.get(i).viewParams.topMargin = y + topMargin;

			dropPoints.add(new Point(x, y));

			if (i == mDrops.size() - 1)
				dropPoints.add(new Point((x), (y)));

			// The zoom circle gets the same centres with each drop's type, so it can draw its own
			// copies.
			chartDrops.add(new ChartDrop(x, y, mDrops.get(i).type));
		}

		drawPathEffect();
		mZoomCircle.setPoints(chartDrops);
	}

	private void scaleView(View view, float start, float end, DarioAnimationUtils.AnimationListenerForLazy listener) {
		scaleView(view, start, end, 250, listener);
	}

	private void scaleView(View view, float start, float end, long duration, DarioAnimationUtils.AnimationListenerForLazy listener) {
		// Scales around the view's centre; fillAfter keeps the final scale after the animation
		// ends.
		ScaleAnimation anim = new ScaleAnimation(start, end, start, end,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}

	public void setInvalidateScheduler(Runnable r) {
		mInvalidateScheduler = r;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The band is recomputed on the next layout, whatever the width did.
		mShouldUpdateTimeSelections = true;
		requestLayout();
	}

	private List<Float> getRepelledPoints(List<Float> points, float areaWidth) {
		// Passes 0.67 of a drop width as the spacing argument, together with the area width.
		return ChartUtils.repelPoints_MirashHeuristic(points, mDropWidth * 0.67f, areaWidth);
	}

	public void expandTransactionViewCells() {

		// Does nothing unless a transaction view is open.
		if (mActiveLogbookTransactionView != null) {
			mActiveLogbookTransactionView.expandCells();
		}
	}

	public void collapseTransactionViewCells() {

		if (mActiveLogbookTransactionView != null) {
			mActiveLogbookTransactionView.collapseCells();
		}
	}
}
