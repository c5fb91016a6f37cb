/*
 * A custom View that draws the logbook chart's bottom axis: vertical separator lines at period
 * boundaries, a date label beside each line and a row of time labels above. setLeftEdge turns a
 * scroll offset in pixels into visible start and end times, rebuilds three parallel lists of mark
 * pixels, texts and times for the current period, then invalidates so onDraw can paint from those
 * lists. setPeriod and setCurrentTime only store values, so they affect the marks from the next
 * setLeftEdge call on. Date patterns sit in mDateFormatList, which is rebuilt when the system
 * 24-hour setting changes, and mCalendar is scratch state shared by generation and week drawing.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.logbook.views.LogbookPeriod;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ChartBottomAxis extends View {
    /**
     * Both edges start at -1 so onDraw draws nothing until setLeftEdge has positioned the view.
     */
    private long mLeftEdgeTime = -1;
    private long mRightEdgeTime = -1;
    private Paint mLinePaint;
    private Paint mTimeTextPaint;
    private Paint mDateTextPaint;
    private int mDateTextOffsetTop;
    private int mDateTextOffsetRight;
    private int mTimeTextOffset;
    private LogbookPeriod mPeriod = LogbookPeriod.getDefaultPeriod();
    /**
     * Parallel lists: index i of the pixel, text and time lists describes the same mark, and
     * generateAxisMarks recreates all three together.
     */
    private List<Integer> mPeriodEdgePixels;
    private List<String> mPeriodEdgeTexts;
    private List<Long> mPeriodEdgeTimes;
    /**
     * Shared scratch calendar; drawWeekAxes changes only its hour field, so its other fields stay
     * as the last generation step left them.
     */
    private Calendar mCalendar;
    /**
     * Anchor for week-style marks, set by setCurrentTime and moved by whole periods in
     * generateWeekAxes until it lies just beyond the visible right edge.
     */
    private long mCurrentRightEdgeDayTime;
    private int mSeparatorLineTopMargin;
    /**
     * Index 0 holds time plus full date, index 1 weekday plus month-day for the zoomed view, index
     * 2 the same patterns as 0 for week range labels.
     */
    private List<AxisDateFormat> mDateFormatList;
    /**
     * Set only by generateDayAxes and drawn only by drawDayAxes; when null, no daylight saving
     * label is drawn.
     */
    private PeriodUtils.DayLightSavingTimeEvent mDstTimeEvent;
    private boolean mIs24hTimeFormat;

    public ChartBottomAxis(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartBottomAxis(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Forced so the format list is always built once, since mIs24hTimeFormat starts false and
        // a 12-hour device would otherwise match it and skip the build.
        updateTimeFormat(true);
        mCalendar = GregorianCalendar.getInstance();
        mDateTextOffsetTop = (int) getResources().getDimension(R.dimen.logbook_chart_axis_label_margin_bottom);
        mDateTextOffsetRight = Math.round(MathUtils.convertDpToPixel(5f, context));
        mTimeTextOffset = Math.round(MathUtils.convertDpToPixel(33f, context));
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(getResources().getColor(R.color.chart_period_separator_line_color));
        mTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimeTextPaint.setColor(getResources().getColor(R.color.dario_t7));
        mTimeTextPaint.setTextSize(getResources().getDimension(R.dimen.dario_ts4));
        mDateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDateTextPaint.setColor(getResources().getColor(R.color.dario_t11));
        mDateTextPaint.setTextSize(getResources().getDimension(R.dimen.dario_ts2));
    }

    public void setLeftEdge(int leftEdge, boolean hideLastText) {
        // 8.64E07 is milliseconds per day, so the factor is milliseconds per pixel; if
        // sPixelsInOneDay were 864, each pixel is 100,000 ms and leftEdge 1728 gives 172,800,000
        // ms.
        mLeftEdgeTime = Math.round((leftEdge) * (8.64E07 / LogbookChartView.sPixelsInOneDay));
        mRightEdgeTime = Math.round((leftEdge + getWidth()) * (8.64E07 / LogbookChartView.sPixelsInOneDay));
        generateAxisMarks(hideLastText);
        invalidate();
    }

    private void generateAxisMarks(boolean hideLastText) {
        mPeriodEdgePixels = new ArrayList<>();
        mPeriodEdgeTexts = new ArrayList<>();
        mPeriodEdgeTimes = new ArrayList<>();
        switch (mPeriod) {
            case SINGLE_DAY:
                generateDayAxes();
                break;
            case SINGLE_DAY_ZOOMED:
                generateDayZoomedAxes();
                break;
            case LAST_3_DAYS:
                generateLast3DaysAxes();
                break;
            case LAST_WEEK:
                generateWeekAxes();
                break;
            case LAST_FEW_WEEKS:
                generateLastFewWeeksAxes();
                break;
        }
        // The zoomed view draws its labels from the time list rather than the text list, so
        // blanking applies only to other periods; the empty check keeps size() - 1 from being -1.
        if (hideLastText && mPeriod != LogbookPeriod.SINGLE_DAY_ZOOMED
                && !mPeriodEdgeTexts.isEmpty()) {
            mPeriodEdgeTexts.set(mPeriodEdgeTexts.size() - 1, "");
        }
    }

    /**
     * Adds the midnight of each day reached by stepping one day at a time from the left edge, then
     * the midnight of the day holding the right edge; a left-day midnight before the left edge
     * maps to a negative pixel, so its line and labels start off-screen.
     */
    private void generateDayAxes() {
        long iterationTime = mLeftEdgeTime;
        AxisDateFormat dateFormat = mDateFormatList.get(0);
        while (iterationTime < mRightEdgeTime) {
            mCalendar.setTimeInMillis(iterationTime);
            // The text is formatted before truncation, but the bottom pattern holds only the date,
            // so the label equals that of the midnight added below.
            mPeriodEdgeTexts.add(dateFormat.formatBot(new Date(mCalendar.getTimeInMillis())));
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            long time = mCalendar.getTimeInMillis();
            mPeriodEdgeTimes.add(time);
            mPeriodEdgePixels.add(convertTimeToPixel(time));
            iterationTime += AlarmManager.INTERVAL_DAY;
        }
        mCalendar.setTimeInMillis(mRightEdgeTime);
        mPeriodEdgeTexts.add(dateFormat.formatBot(new Date(mCalendar.getTimeInMillis())));
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        long time = mCalendar.getTimeInMillis();
        mPeriodEdgeTimes.add(time);
        mPeriodEdgePixels.add(convertTimeToPixel(time));
        // Searches only the visible range, stepping one hour at a time.
        mDstTimeEvent = PeriodUtils.findDSTTimeChange(mLeftEdgeTime, mRightEdgeTime, AlarmManager.INTERVAL_HOUR);
    }

    /**
     * Same midnight marks as the single-day view but without texts, because drawDayZoomedAxes
     * builds its labels from the stored times.
     */
    private void generateDayZoomedAxes() {
        long iterationTime = mLeftEdgeTime;
        while (iterationTime < mRightEdgeTime) {
            mCalendar.setTimeInMillis(iterationTime);
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            long time = mCalendar.getTimeInMillis();
            mPeriodEdgeTimes.add(time);
            mPeriodEdgePixels.add(convertTimeToPixel(time));
            iterationTime += AlarmManager.INTERVAL_DAY;
        }
        mCalendar.setTimeInMillis(mRightEdgeTime);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        long time = mCalendar.getTimeInMillis();
        mPeriodEdgeTimes.add(time);
        mPeriodEdgePixels.add(convertTimeToPixel(time));
    }

    private void generateWeekAxes() {
        int dayCount = mPeriod.getDayCountBetweenEdges();
        long period = 86400000 * dayCount;
        // Ends with the anchor at or past the right edge while one period earlier lies before it;
        // with dayCount 7 and the anchor 10 days past the right edge, one full block commits right
        // + 3 days, and the next block falls below the edge and stops.
        if (mCurrentRightEdgeDayTime > mRightEdgeTime) {
            // Step the right edge back day by day while a whole period still lies beyond the visible right edge
            long newRightEdgeDayTime = mCurrentRightEdgeDayTime;
            boolean keepGoing = true;
            while (keepGoing) {
                for (int i = 0; i < dayCount && keepGoing; i++) {
                    newRightEdgeDayTime -= AlarmManager.INTERVAL_DAY;
                    if (newRightEdgeDayTime < mRightEdgeTime) {
                        keepGoing = false;
                    }
                }
                if (keepGoing) {
                    mCurrentRightEdgeDayTime = newRightEdgeDayTime;
                }
            }
            mCalendar.setTimeInMillis(mCurrentRightEdgeDayTime);
            long lastWeekStartTime = mCurrentRightEdgeDayTime - period;
            AxisDateFormat dateFormat = mDateFormatList.get(2);
            // Each label spans from a mark to the day before the next mark; with dayCount 7 the
            // marks sit 14 and 7 days before the anchor.
            mPeriodEdgeTexts.add(dateFormat.formatBot(new Date(lastWeekStartTime - period)) + " - " + dateFormat.formatBot(new Date(lastWeekStartTime - (AlarmManager.INTERVAL_DAY))));
            mPeriodEdgeTexts.add(dateFormat.formatBot(new Date(lastWeekStartTime)) + " - " + dateFormat.formatBot(new Date(mCurrentRightEdgeDayTime - (AlarmManager.INTERVAL_DAY))));
            mPeriodEdgeTimes.add(lastWeekStartTime - period);
            mPeriodEdgeTimes.add(lastWeekStartTime);
            mPeriodEdgePixels.add(convertTimeToPixel(lastWeekStartTime - period));
            mPeriodEdgePixels.add(convertTimeToPixel(lastWeekStartTime));
        } else {
            // An anchor at or before the right edge is pushed forward one period and the method
            // recurses until it lies past the edge.
            mCurrentRightEdgeDayTime += period;
            generateWeekAxes();
        }
    }

    /**
     * Shares week generation; the period length comes from mPeriod.getDayCountBetweenEdges.
     */
    private void generateLastFewWeeksAxes() {
        generateWeekAxes();
    }

    private void generateLast3DaysAxes() {
        generateWeekAxes();
    }

    /**
     * Maps time linearly onto the view width: with left 0, right 100,000,000 and width 1000, time
     * 50,000,000 gives 500. It returns -1 for a zero span to avoid dividing by zero, and times
     * outside the range give pixels outside 0 to width.
     */
    private int convertTimeToPixel(long time) {
        if (mRightEdgeTime == mLeftEdgeTime) {
            return -1;
        }
        return (int) (getWidth() * (time - mLeftEdgeTime) / (mRightEdgeTime - mLeftEdgeTime));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing before setLeftEdge has run and when the span is zero, which would make the
        // pixel divisions below divide by zero.
        if (mLeftEdgeTime == mRightEdgeTime || mLeftEdgeTime == -1 || mRightEdgeTime == -1) {
            return;
        }
        switch (mPeriod) {
            case SINGLE_DAY:
                drawDayAxes(canvas);
                break;
            case SINGLE_DAY_ZOOMED:
                drawDayZoomedAxes(canvas);
                break;
            case LAST_3_DAYS:
                drawLast3DaysAxes(canvas);
                break;
            case LAST_WEEK:
                drawWeekAxes(canvas);
                break;
            case LAST_FEW_WEEKS:
                drawFewWeeksAxes(canvas);
                break;
        }
    }

    /**
     * Draws one label at the pixel of the daylight saving change, filled from a string resource
     * with a before time and an after time.
     */
    private void drawDSTimeZones(Canvas canvas) {
        if (mDstTimeEvent == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat(
                mIs24hTimeFormat ? "HH:mm" : "h:mm a");
        Paint theTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        theTextPaint.setColor(this.getResources().getColor(R.color.dario_t11));
        theTextPaint.setTextSize(MathUtils.convertDpToPixel(8f, getContext()));
        int textXPosition = convertTimeToPixel(mDstTimeEvent.getTime());
        Calendar theCal = Calendar.getInstance();
        theCal.setTimeInMillis(mDstTimeEvent.getTime());
        String afterTime = format.format(theCal.getTime());
        // The before time is built by moving back one date and shifting the hour by -1 for a
        // change to summer time, +1 otherwise.
        theCal.set(Calendar.DATE, theCal.get(Calendar.DATE) - 1);
        theCal.set(Calendar.HOUR, theCal.get(Calendar.HOUR) +
                (mDstTimeEvent.isToSummerTime() ? -1 : 1));
        String beforeTime = format.format(theCal.getTime());
        // The label is placed near the top of the view at mDateTextOffsetTop / 1.5.
        canvas.drawText(String.format(getResources().getString(R.string.hour_daylight_saving_time_change), beforeTime, afterTime), textXPosition, mDateTextOffsetTop / 1.5f, theTextPaint);
    }

    private void drawDayAxes(Canvas canvas) {
        if (mPeriodEdgeTexts == null || mPeriodEdgeTexts.isEmpty()) {
            return;
        }
        mDateTextPaint.setTextAlign(Paint.Align.LEFT);
        // Pixels per 3 hours: with width 800 and a one-day span, 800 * 10,800,000 / 86,400,000 =
        // 100.
        int hourDivisionInPixels = (int) (getWidth() * (AlarmManager.INTERVAL_HOUR * 3) / (mRightEdgeTime - mLeftEdgeTime));
        for (int i = 0; i < mPeriodEdgePixels.size(); i++) {
            // Separator lines here start at mSeparatorLineTopMargin; other views draw them from 0.
            canvas.drawLine(mPeriodEdgePixels.get(i), mSeparatorLineTopMargin, mPeriodEdgePixels.get(i), getHeight(), mLinePaint);
            canvas.drawText(mPeriodEdgeTexts.get(i), mPeriodEdgePixels.get(i) + mDateTextOffsetRight, getHeight() - mDateTextOffsetTop, mDateTextPaint);
            long hourTime = mPeriodEdgeTimes.get(i);
            int startX = mPeriodEdgePixels.get(i);
            long maxTime = Math.min(hourTime + AlarmManager.INTERVAL_DAY, mRightEdgeTime);
            // Time labels go every 3 hours from each midnight until the next day or the right
            // edge, whichever comes first.
            while (hourTime < maxTime) {
                canvas.drawText(mDateFormatList.get(0).formatTop(new Date(hourTime)).toLowerCase(), startX, getHeight() - mTimeTextOffset, mTimeTextPaint);
                startX += hourDivisionInPixels;
                hourTime += AlarmManager.INTERVAL_HOUR * 3;
            }
            // After the last mark, one more label is drawn at the time where the loop stopped,
            // closing the row on the right.
            if (i == mPeriodEdgePixels.size() - 1) {
                canvas.drawText(mDateFormatList.get(0).formatTop(new Date(hourTime)).toLowerCase(), startX, getHeight() - mTimeTextOffset, mTimeTextPaint);
            }
        }
        drawDSTimeZones(canvas);
    }

    private void drawDayZoomedAxes(Canvas canvas) {
        mDateTextPaint.setTextAlign(Paint.Align.CENTER);
        // Labels are centred half a day to the right of each midnight line: with width 1000 and a
        // two-day span, that is 250 px.
        int halfDayInPixels = (int) (getWidth() * 0.5 * AlarmManager.INTERVAL_DAY / (mRightEdgeTime - mLeftEdgeTime));
        for (int i = 0; i < mPeriodEdgePixels.size(); i++) {
            long date = mPeriodEdgeTimes.get(i);
            Date time = new Date(date);
            canvas.drawLine(mPeriodEdgePixels.get(i), 0, mPeriodEdgePixels.get(i), getHeight(), mLinePaint);
            canvas.drawText(mDateFormatList.get(1).formatBot(time), mPeriodEdgePixels.get(i) + halfDayInPixels, getHeight() - mDateTextOffsetTop, mDateTextPaint);
            canvas.drawText(mDateFormatList.get(1).formatTop(time), mPeriodEdgePixels.get(i) + halfDayInPixels, getHeight() - mTimeTextOffset, mTimeTextPaint);
        }
    }

    private void drawWeekAxes(Canvas canvas) {
        if (mPeriodEdgeTexts == null || mPeriodEdgeTexts.isEmpty()) {
            return;
        }
        mDateTextPaint.setTextAlign(Paint.Align.LEFT);
        // Needs at least two marks, which generateWeekAxes always adds; the spacing divided by 8
        // fits labels for hours 0, 3, ..., 21 between two marks, so 400 px gives 50 px each.
        int hourDivisionInPixels = (mPeriodEdgePixels.get(1) - mPeriodEdgePixels.get(0)) / 8;
        for (int i = 0; i < mPeriodEdgePixels.size(); i++) {
            canvas.drawLine(mPeriodEdgePixels.get(i), 0, mPeriodEdgePixels.get(i), getHeight(), mLinePaint);
            canvas.drawText(mPeriodEdgeTexts.get(i), mPeriodEdgePixels.get(i) + mDateTextOffsetRight, getHeight() - mDateTextOffsetTop, mDateTextPaint);
            int startX = mPeriodEdgePixels.get(i);
            for (int hour = 0; hour < 24; hour += 3) {
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                canvas.drawText(mDateFormatList.get(0).formatTop(new Date(mCalendar.getTimeInMillis())).toLowerCase(), startX, getHeight() - mTimeTextOffset, mTimeTextPaint);
                startX += hourDivisionInPixels;
            }
        }
    }

    /**
     * Returns 60% of the width of a time label formatted at epoch, which is more than the half of
     * a centred label that extends past its x; zoomed mode draws no such edge labels and returns
     * 0.
     */
    public int getEdgeTimeTextWidth() {
        if (mPeriod == LogbookPeriod.SINGLE_DAY_ZOOMED) {
            return 0;
        }
        String time = mDateFormatList.get(0).formatTop(new Date(0)).toLowerCase();
        return (int) (mTimeTextPaint.measureText(time, 0, time.length()) * 0.6f);
    }

    private void drawFewWeeksAxes(Canvas canvas) {
        drawWeekAxes(canvas);
    }

    private void drawLast3DaysAxes(Canvas canvas) {
        drawWeekAxes(canvas);
    }

    /**
     * Only stores the period; marks are regenerated on the next setLeftEdge call.
     */
    public void setPeriod(LogbookPeriod period) {
        mPeriod = period;
    }

    public void setCurrentTime(long currentTime) {
        mCurrentRightEdgeDayTime = currentTime;
    }

    /**
     * Applies only to the single-day view, the one view that reads this margin.
     */
    public void setPeriodsSeparatorLineTopMargin(int separatorLineIncreaseSize) {
        mSeparatorLineTopMargin = separatorLineIncreaseSize;
    }

    /**
     * Rebuilds the list when forced or when the system setting differs from the cached value.
     */
    private void updateTimeFormat(boolean calledFromInit) {
        boolean is24hFormat = DateFormat.is24HourFormat(getContext());
        if (calledFromInit || mIs24hTimeFormat != is24hFormat) {
            mIs24hTimeFormat = is24hFormat;
            mDateFormatList = new ArrayList<>(LogbookPeriod.values().length);
            mDateFormatList.add(new AxisDateFormat(
                    is24hFormat ? "HH:mm" : "h:mm a",
                    "yyyy, MMM dd, EEE"
            ));
            mDateFormatList.add(new AxisDateFormat("E", "MMM dd"));
            mDateFormatList.add(new AxisDateFormat(
                    is24hFormat ? "HH:mm" : "h:mm a",
                    "yyyy, MMM dd, EEE"
            ));
        }
    }

    /**
     * Rebuilds the format list only when the system 24-hour setting has changed since the last
     * build.
     */
    public void updateTimeFormat() {
        updateTimeFormat(false);
    }

    /**
     * Pairs a top pattern for the time row with a bottom pattern for the date row.
     */
    private static class AxisDateFormat {
        private SimpleDateFormat dateFormatTop;
        private SimpleDateFormat dateFormatBot;

        private AxisDateFormat(String topFormat, String bottomFormat) {
            dateFormatTop = new SimpleDateFormat(topFormat);
            dateFormatBot = new SimpleDateFormat(bottomFormat);
        }

        public String formatBot(Date date) {
            return dateFormatBot.format(date);
        }

        public String formatTop(Date date) {
            return dateFormatTop.format(date);
        }
    }
}
