/*
 * Shows a magnifying circle over a chart. showZoom draws the visible window of points, from
 * mLeftPointIndex to mRightPointIndex and shifted left by mLeftEdgePixel, into an offscreen bitmap
 * scaled by the zoom coefficient. onDraw fills a circle from that bitmap through a BitmapShader,
 * drawn HEIGHT_DELTA pixels above the touch position. setZoomPosition moves the circle and, unless
 * the period is expanded, picks the nearest drop, redraws the drops under the lens and reports
 * selection changes to the listener. hideZoom reports the last selection as a click and frees the
 * bitmap; points and period must be set before showZoom, and a position before the first draw.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.logbook.tools.DropType;
import com.cynevia.darioandroid.fragments.logbook.tools.OnChartPointClickListener;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookPeriod;

import java.util.HashMap;
import java.util.LinkedList;

public class ChartZoomCircle extends View {

    private Bitmap mBitmap;

    private BitmapShader mShader;
    private Matrix mMatrix;
    private Paint mPaint;
    private Paint mEmptyPaint;

    private Drawable mZoomMask;

    private float mZoomCoefficient;
    private Point mZoomPos;
    private int mCircleRadius;
    /**
     * Subtracted from each point's x so points are placed relative to the parent's visible area.
     */
    private int mLeftEdgePixel;
    /**
     * Index into mPoints of the selected drop, or -1 when nothing is selected.
     */
    private int mSelectedPointId = -1;

    //whether the zoom circle is currently shown
    private boolean mZooming = false;

    /**
     * Inclusive index window of points that are drawn and searched; indices outside mPoints are
     * skipped.
     */
    private int mLeftPointIndex;
    private int mRightPointIndex;

    private int mParentWidth;
    private int mParentHeight;

    private LinkedList<ChartDrop> mPoints;
    private Paint mLinePaint;

    private final int HEIGHT_DELTA = (int) getResources().getDimension(R.dimen.logbook_chart_zoom_circle_height_delta);
    /**
     * Compared against squared pixel distances, so it acts as a squared threshold: only drops
     * nearer than its square root can be selected.
     */
    private final float SHARED_CLOSEST_DISTANCE = getResources().getDimension(R.dimen.logbook_chart_zoom_shared_closest_distance);
    private final int CIRCLE_FRAME_OFFSET = (int) getResources().getDimension(R.dimen.logbook_chart_zoom_circle_frame_offset);

    //resources for resourceId
    private HashMap <Integer, Drawable> mResources = new HashMap<>();

    /**
     * Extra pixels (top, bottom) by which onDraw widens the clip so the lifted circle is not cut
     * off at the view edge.
     */
    private int [] mCircleClipHeight = new int [] {200, 200};
    private int [] mCircleClipWidth = new int [] {0, 0};

    private OnChartPointClickListener mListener;
    private LogbookPeriod mPeriod = LogbookPeriod.getDefaultPeriod();

    public ChartZoomCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartZoomCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mCircleRadius = (int) getResources().getDimension(R.dimen.logbook_chart_zoom_circle_radius);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.logbook_chart_drops_line_width) * 2);
        mLinePaint.setColor(getResources().getColor(R.color.dario_b16));

        Resources res = getResources();

        //initialize resources
        DropType [] types = DropType.values();
        // Caches the filled, zoomed and selected drawable of every drop type, so drawing needs no
        // resource lookups.
        for(DropType t: types) {
            Drawable dr = res.getDrawable(t.getFilledResId());
            mResources.put(t.getFilledResId(), dr);

            dr = res.getDrawable(t.getFilledZoomedResId());
            mResources.put(t.getFilledZoomedResId(), dr);

            dr = res.getDrawable(t.getFilledSelectedResId());
            mResources.put(t.getFilledSelectedResId(), dr);
        }

        mZoomMask = res.getDrawable(R.drawable.ls_zoom_circle_bg);

        mMatrix = new Matrix();
        mEmptyPaint = new Paint();
        mEmptyPaint.setColor(Color.WHITE);
    }

    public void setCircleClipHeight(int top, int bottom) {
        mCircleClipHeight[0] = top;
        mCircleClipHeight[1] = bottom;
    }

    public void setCircleClipWidth(int left, int right) {
        mCircleClipWidth[0] = left;
        mCircleClipWidth[1] = right;
    }

    public void setPoints(LinkedList<ChartDrop> points) {
        mPoints = points;
    }

    /**
     * Each call rebuilds the bitmap, so changes to points or period show only after the next call.
     */
    public void showZoom(int leftPointIndex, int rightPointIndex, int leftEdgePixel, int parentWidth, int parentHeight, float zoomCoefficient) {
        mLeftEdgePixel = leftEdgePixel;
        mLeftPointIndex = leftPointIndex;
        mRightPointIndex = rightPointIndex;
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;

        mZoomCoefficient = zoomCoefficient;
        mZooming = true;
        initBitmap();
        invalidate();
    }

    /**
     * The click is sent before the selection is reset so the listener receives the final selected
     * index; onDraw draws nothing once mZooming is false, so recycling the bitmap afterwards
     * leaves nothing that reads it.
     */
    public void hideZoom() {
        if(mSelectedPointId != -1 && mListener != null) {
            mListener.onClick(mSelectedPointId);
        }
        mSelectedPointId = -1;
        mZooming = false;

        invalidate();

        if(mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void setZoomPosition(Point p) {
        mZoomPos = p;
        // In an expanded period no drop is selected while the circle moves.
        if(!mPeriod.isExpanded()) {
            countSelectedPoint();
        }
        invalidate();
    }

    /**
     * Walks the point window, measuring squared distance from each drop to the touch position in
     * parent coordinates. It keeps the nearest drop under the threshold and collects every drop
     * close enough to appear in the lens. A drop at distance 0, exactly under the touch point, is
     * never selected.
     */
    private void countSelectedPoint() {
        if(mZooming == false) {
            return;
        }

        float globalMinimumDist = SHARED_CLOSEST_DISTANCE;
        int idx = -1;

        LinkedList<ChartDrop> updateZoom = new LinkedList<>();

        float minimum = Math.max(mResources.get(DropType.RED.getFilledResId()).getMinimumHeight(),
                mResources.get(DropType.RED.getFilledResId()).getMinimumWidth());

        // Squared lens reach, widened by the red drop's larger side: radius 100 and a 20 px drop
        // give 120² = 14400, so a drop at dx 60, dy 80 (distance 10000) is redrawn.
        float zoomRadius = (mCircleRadius + minimum) * (mCircleRadius + minimum);

        for(int i = 0; i <= mRightPointIndex - mLeftPointIndex; i++) {
            if(mLeftPointIndex + i >= 0 && mLeftPointIndex + i < mPoints.size()) {
                ChartDrop dr = mPoints.get(mLeftPointIndex + i);

                long dx = dr.x - mLeftEdgePixel - mZoomPos.x;
                long dy = dr.y - mZoomPos.y;

                float distance = dx * dx + dy * dy;

                if(distance < globalMinimumDist && distance > 0) {
                    globalMinimumDist = distance;
                    idx = mLeftPointIndex + i;
                }

                if(distance < zoomRadius) {
                    updateZoom.add(dr);
                }
            }
        }

        // An unchanged selection returns early, without redrawing or notifying the listener.
        if(idx == mSelectedPointId) {
            return;
        }

        // Nothing is near enough: the listener drops its selection and the lensed drops are
        // redrawn with their zoomed drawables.
        if(idx == -1) {
            mSelectedPointId = -1;

            if(mListener != null) {
                mListener.removeSelection();
            }

            reDrawDrops(updateZoom);
        } else {
            if(mListener != null) {
                mListener.onSelect(idx);
            }

            mSelectedPointId = idx;

            ChartDrop dr = mPoints.get(mSelectedPointId);

            reDrawDrops(updateZoom);
            if(globalMinimumDist < SHARED_CLOSEST_DISTANCE && dr != null) {
                Canvas selectedPoint = getBitmapCanvas();

                // The selected drawable gets the filled drawable's size, scaled, so it covers the
                // same area as the zoomed drawable it replaces.
                Drawable d = mResources.get(dr.dropType.getFilledResId());

                int zoomWidth = Math.round(d.getMinimumWidth() * mZoomCoefficient);
                int zoomHeight = Math.round(d.getMinimumHeight() * mZoomCoefficient);

                d = mResources.get(dr.dropType.getFilledSelectedResId());
                int centerX = Math.round((dr.x - mLeftEdgePixel) * mZoomCoefficient);
                int centerY = Math.round(dr.y * mZoomCoefficient);
                d.setBounds(centerX - zoomWidth/2, centerY - zoomHeight/2,
                        centerX + zoomWidth/2, centerY + zoomHeight/2);
                d.draw(selectedPoint);

                // A new shader and paint are built from the updated bitmap.
                mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP , Shader.TileMode.CLAMP);
                mPaint = new Paint();
                mPaint.setShader(mShader);
            }
        }
    }

    /**
     * Redraws the given drops with their zoomed drawables over the lens area. It first draws the
     * bitmap onto itself within a square of side twice the scaled radius, centred on the scaled
     * touch position.
     */
    private void reDrawDrops(LinkedList<ChartDrop> selectedDrops) {
        Canvas canvas = getBitmapCanvas();

        Paint removePaint = new Paint();
        removePaint.setColor(Color.WHITE);

        int centerX = Math.round(mZoomPos.x * mZoomCoefficient);
        int centerY = Math.round(mZoomPos.y * mZoomCoefficient);

        Rect rc = new Rect();
        int radius = Math.round(mCircleRadius * mZoomCoefficient);

        rc.left = centerX - radius;
        rc.right = centerX + radius;
        rc.top = centerY - radius;
        rc.bottom = centerY + radius;

        canvas.drawBitmap(mBitmap, rc, rc, removePaint);

        Drawable d;
        int zoomWidth, zoomHeight;

        for(ChartDrop dr: selectedDrops) {
            d = mResources.get(dr.dropType.getFilledResId());

            // Size comes from the filled drawable and the image from the zoomed one; with a 24 px
            // drawable and coefficient 2, a drop at x 150 with edge 50 spans 176 to 224 around
            // centre 200.
            zoomWidth = Math.round(d.getMinimumWidth() * mZoomCoefficient);
            zoomHeight = Math.round(d.getMinimumHeight() * mZoomCoefficient);

            d = mResources.get(dr.dropType.getFilledZoomedResId());
            centerX = Math.round((dr.x - mLeftEdgePixel) * mZoomCoefficient);
            centerY = Math.round(dr.y * mZoomCoefficient);
            d.setBounds(centerX - zoomWidth/2, centerY - zoomHeight/2,
                    centerX + zoomWidth/2, centerY + zoomHeight/2);
            d.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mZooming) {
            //extend the clip region so the circle can be drawn outside the view bounds
            Rect canvasRect = canvas.getClipBounds();
            canvasRect.top = canvasRect.top - mCircleClipHeight[0];
            canvasRect.bottom = canvasRect.bottom + mCircleClipHeight[1];
            canvasRect.left = canvasRect.left - mCircleClipWidth[0];
            canvasRect.right = canvasRect.right + mCircleClipWidth[1];

            // REPLACE lets the circle draw outside the view's own bounds, by the amounts set
            // through the clip setters.
            canvas.clipRect(canvasRect, Region.Op.REPLACE);

            mMatrix.reset();
            // Translating by pos·(1−k) maps bitmap pixel pos·k back onto pos: with x 100 and k 2
            // the shift is −100, so bitmap x 200 appears at 100. The circle is then lifted by
            // HEIGHT_DELTA.
            mMatrix.postTranslate(mZoomPos.x * (1.0f - mZoomCoefficient),
                    mZoomPos.y * (1.0f - mZoomCoefficient) - HEIGHT_DELTA);
            mPaint.getShader().setLocalMatrix(mMatrix);

            //set callout drawable background rect
            int left = mZoomPos.x - mCircleRadius;
            int top = mZoomPos.y - mCircleRadius - HEIGHT_DELTA;
            int right = mZoomPos.x + mCircleRadius;
            int bottom = mZoomPos.y + mCircleRadius - HEIGHT_DELTA;

            mZoomMask.setBounds(left, top, right, bottom);

            // White disc first, then the magnified content inset by CIRCLE_FRAME_OFFSET, then the
            // mask drawable on top as the frame.
            canvas.drawOval(new RectF(left, top, right, bottom), mEmptyPaint);
            canvas.drawCircle(mZoomPos.x, mZoomPos.y - HEIGHT_DELTA, mCircleRadius -
                    CIRCLE_FRAME_OFFSET, mPaint);

            mZoomMask.draw(canvas);
        }
    }

    /**
     * Each call wraps mBitmap in a new canvas whose clip is inset by one pixel on every side, so
     * drawing never touches the outermost pixels.
     */
    private Canvas getBitmapCanvas() {
        Canvas canvas = new Canvas(mBitmap);
        Rect bcRect = canvas.getClipBounds();
        bcRect.inset(1,1);
        canvas.clipRect(bcRect, Region.Op.REPLACE);

        return canvas;
    }

    /**
     * If the scaled bitmap cannot be allocated, an unscaled one is used. Drawing still multiplies
     * coordinates by mZoomCoefficient, so content beyond its size is cut off.
     */
    private void initBitmap() {
        clearBitmap();
        try {
            mBitmap = Bitmap.createBitmap(Math.round(mParentWidth * mZoomCoefficient),
                    Math.round(mParentHeight * mZoomCoefficient), Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError e) {
            //fall back to an unscaled bitmap
            mBitmap = Bitmap.createBitmap(Math.round(mParentWidth),
                    Math.round(mParentHeight), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = getBitmapCanvas();
        // Order matters: background, then connecting lines, then drops, so drops sit on top of the
        // lines.
        drawBackground(canvas);

        if(!mPeriod.isExpanded()) {
            drawLines(canvas);
        }

        drawPoints(canvas);

        mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP , Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setShader(mShader);
    }

    private void clearBitmap() {
        if(mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void drawBackground(Canvas c) {
        Paint background = new Paint();
        background.setColor(Color.WHITE);
        c.drawRect(0, 0, c.getWidth(), c.getHeight(), background);
    }

    private void drawLines(Canvas canvas) {
        // Joins consecutive points of the window with scaled segments, stopping at the end of the
        // list; draws nothing if the left index is out of range.
        if(mLeftPointIndex >= 0 && mLeftPointIndex < mPoints.size()) {
            Point firstPoint = mPoints.get(mLeftPointIndex);

            for(int i = 1; i <= mRightPointIndex - mLeftPointIndex && mLeftPointIndex + i < mPoints.size(); i++) {
                ChartDrop secondPoint = mPoints.get(mLeftPointIndex + i);
                canvas.drawLine((firstPoint.x - mLeftEdgePixel) * mZoomCoefficient,
                        firstPoint.y * mZoomCoefficient,
                        (secondPoint.x - mLeftEdgePixel) * mZoomCoefficient,
                        secondPoint.y * mZoomCoefficient,
                        mLinePaint);

                firstPoint = secondPoint;
            }
        }
    }

    private void drawPoints(Canvas canvas) {

        // Expanded periods draw one shared drawable for every drop, with half-sizes computed once.
        if(mPeriod.isExpanded()) {
            Drawable d = getResources().getDrawable(R.drawable.expanded_view_drop);
            int width = Math.round(d.getMinimumWidth() * mZoomCoefficient) / 2;
            int height = Math.round(d.getMinimumHeight() * mZoomCoefficient) / 2;

            for(int i = 0; i <= mRightPointIndex - mLeftPointIndex; i++) {
                if (mLeftPointIndex + i >= 0 && mLeftPointIndex + i < mPoints.size()) {
                    ChartDrop dr = mPoints.get(mLeftPointIndex + i);

                    int centerX = Math.round((dr.x - mLeftEdgePixel) * mZoomCoefficient);
                    int centerY = Math.round(dr.y * mZoomCoefficient);
                    d.setBounds(centerX - width, centerY - height, centerX + width,
                            centerY + height);
                    d.draw(canvas);
                }
            }
        } else {
            for(int i = 0; i <= mRightPointIndex - mLeftPointIndex; i++) {
                if (mLeftPointIndex + i >= 0 && mLeftPointIndex + i < mPoints.size()) {
                    ChartDrop dr = mPoints.get(mLeftPointIndex + i);

                    Drawable d = mResources.get(dr.dropType.getFilledResId());

                    int zoomWidth = Math.round(d.getMinimumWidth() * mZoomCoefficient);
                    int zoomHeight = Math.round(d.getMinimumHeight() * mZoomCoefficient);

                    d = mResources.get(dr.dropType.getFilledZoomedResId());

                    int centerX = Math.round((dr.x - mLeftEdgePixel) * mZoomCoefficient);
                    int centerY = Math.round(dr.y * mZoomCoefficient);
                    d.setBounds(centerX - zoomWidth/2, centerY - zoomHeight/2,
                                centerX + zoomWidth/2, centerY + zoomHeight/2);
                    d.draw(canvas);
                }
            }
        }
    }

    public void setListener(OnChartPointClickListener listener) {
        mListener = listener;
    }

    /**
     * Affects only later showZoom and setZoomPosition calls; the current bitmap is not rebuilt.
     */
    public void setPeriod(LogbookPeriod p) {
        mPeriod = p;
    }
}
